/*
 * Lists NwsMp3 entries by name and opens AudioPlayerActivity when a row is tapped, passing the
 * entry's name and mp3 as extras under the keys "name" and "mp3". Rows are recycled through a
 * ViewHolder stored in each row's tag. The click listener is set again on every bind, so a reused
 * row always opens the entry it currently shows rather than the one it was first built for.
 */
package com.david.ioweather.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.activity.AudioPlayerActivity;
import com.david.ioweather.models.NwsMp3;

import java.util.ArrayList;

public class NwsFeedAdapter extends BaseAdapter {
    Context context;
    private ArrayList<NwsMp3> item;
    private LayoutInflater mInflater;
    /**
     * Holds the row being bound at the moment; it is reassigned on each getView call.
     */
    private ViewHolder holder;

    public NwsFeedAdapter(Context c, ArrayList<NwsMp3> item) {
        this.context = c;
        mInflater = LayoutInflater.from(c);
        this.item = item;
    }

    /**
     * Replaces the backing list without notifying observers; the list view refreshes only when
     * told the data changed.
     */
    public void setData(ArrayList<NwsMp3> item) {
        this.item = item;
    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public NwsMp3 getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, which stays stable only while entries keep their order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            v = mInflater.inflate(R.layout.nws_list_item, null);
            holder = new ViewHolder();

            holder.mTitle = (TextView) v.findViewById(R.id.nws_item_name);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Declared final so the click listener below can capture this row's entry.
        final NwsMp3 mItem = item.get(position);

        holder.mTitle.setText(mItem.name);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the player with the context given to the constructor, carrying only the
                // two string extras.
                Intent audioPlayer = new Intent(context, AudioPlayerActivity.class);
                audioPlayer.putExtra("name", mItem.name);
                audioPlayer.putExtra("mp3", mItem.mp3);
                context.startActivity(audioPlayer);
            }
        });

        return v;
    }

    class ViewHolder {
        TextView mTitle;
    }
}
