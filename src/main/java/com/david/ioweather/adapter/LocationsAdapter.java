/*
 * Feeds a list of UserLocs to a list view, one row per entry, and shows only each entry's name.
 * Rows are inflated once and then recycled, with a ViewHolder kept in each row's tag so getView
 * can skip repeated view lookups. getCount, getItem and getView all read the list last given to
 * the constructor or setData.
 */
package com.david.ioweather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.models.user.UserLocs;

import java.util.ArrayList;

public class LocationsAdapter extends BaseAdapter {
    Context context;
    private ArrayList<UserLocs> locations;
    private LayoutInflater mInflater;
    /**
     * Holder for the row most recently bound; getView reassigns it on every call, so it carries no
     * state between rows.
     */
    private ViewHolder holder;

    public LocationsAdapter(Context c, ArrayList<UserLocs> locations) {
        this.context = c;
        mInflater = LayoutInflater.from(c);
        this.locations = locations;
    }

    /**
     * Only swaps the reference and notifies no observers, so an attached list view keeps its old
     * rows until it is told the data changed.
     */
    public void setData(ArrayList<UserLocs> locations) {
        this.locations = locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public UserLocs getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an entry only while the list
        // order does not change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is stored as the tag.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.user_location_item, null);
            holder = new ViewHolder();

            holder.mTitle = (TextView) v.findViewById(R.id.user_loc_name);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Position comes from the list view and lies between 0 and getCount() - 1.
        UserLocs mItem = locations.get(position);

        holder.mTitle.setText(mItem.getName());

        return v;
    }

    class ViewHolder {
        TextView mTitle;
    }
}
