/*
 * Binds a list of strings to rows of R.layout.adapterrow, each showing one TextView, for both the
 * selected view and the drop-down list.
 */
package com.david.ioweather.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.david.ioweather.R;

import java.util.ArrayList;

//The ArrayAdapter that shows the list of selectable data sources
@SuppressLint("DefaultLocale")
public class DataSourceAdapter extends ArrayAdapter {

    private final Activity _context;
    /**
     * The caller's list is stored as is, not copied, and getCount and getItem read it, so they
     * follow its current contents; the ArrayAdapter superclass receives no items.
     */
    private final ArrayList<String> _itemList;

    public DataSourceAdapter(Activity context, ArrayList<String> item) {
        super(context, R.layout.adapterrow);
        _context = context;
        _itemList = item;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call, and the view passed in is never reused.
        LayoutInflater inflater = _context.getLayoutInflater();
        view = inflater.inflate(R.layout.adapterrow, null);
        final TextView layersName = (TextView) view.findViewById(R.id.layername);
        layersName.setText(_itemList.get(position));
        layersName.setGravity(Gravity.CENTER_VERTICAL);
        layersName.setBackgroundColor(_context.getResources().getColor(R.color.transparent));
        return view;
    }

    @Override
    public int getCount() {
        return _itemList.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = _context.getLayoutInflater();
        convertView = inflater.inflate(R.layout.adapterrow, null);
        TextView txt = (TextView) convertView.findViewById(R.id.layername);
        txt.setText(_itemList.get(position));
        txt.setGravity(Gravity.CENTER_VERTICAL);
        // Drop-down rows differ from getView rows only in that they also set the text color.
        txt.setTextColor(_context.getResources().getColor(R.color.google_now_text_color));
        txt.setBackgroundColor(_context.getResources().getColor(R.color.transparent));
        return convertView;
    }

    @Override
    public String getItem(int position) {
        return _itemList.get(position);
    }
}
