package com.david.ioweather.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Lays the items of another adapter out in rows of the given number of columns, for wide screens.
 * Each row is a horizontal LinearLayout whose items share its width equally.
 */
public class MimicryAdapter extends BaseAdapter {

    Context mContext;
    int columns;
    ListAdapter adapter;

    public MimicryAdapter(Context context, int columns, ListAdapter adapter) {
        this.mContext = context;
        this.columns = columns;
        this.adapter = adapter;
        // Changes to the wrapped adapter reach the list through this one.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        return (adapter.getCount() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position * columns);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        View[] old = new View[columns];
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            for (int i = 0; i < columns && i < row.getChildCount(); i++) {
                old[i] = row.getChildAt(i);
            }
            row.removeAllViews();
        } else {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // A last row with fewer items keeps each one a column wide.
            row.setWeightSum(columns);
        }
        for (int i = 0; i < columns && position * columns + i < adapter.getCount(); i++) {
            View item = adapter.getView(position * columns + i, old[i], row);
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }
}
