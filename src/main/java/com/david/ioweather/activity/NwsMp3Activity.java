/*
 * Parses the raw JSON array synchronously in onCreate with Gson and hands the resulting list to
 * NwsFeedAdapter. A TypeToken supplies the full generic type so the elements come back as NwsMp3
 * objects.
 */
package com.david.ioweather.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.david.ioweather.R;
import com.david.ioweather.adapter.NwsFeedAdapter;
import com.david.ioweather.models.NwsMp3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Lists the NOAA Weather Radio feeds shipped in res/raw/nws_feeds.json; a row opens the player.
 */
public class NwsMp3Activity extends AppCompatActivity {

    ListView feedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nws_mp3_activity);
        feedList = (ListView) findViewById(R.id.nws_list);

        // The anonymous TypeToken subclass keeps ArrayList<NwsMp3> past erasure; ArrayList.class
        // alone would give Gson no element type.
        ArrayList<NwsMp3> feeds = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.nws_feeds)),
                new TypeToken<ArrayList<NwsMp3>>() {
                }.getType());
        feedList.setAdapter(new NwsFeedAdapter(this, feeds));
    }
}
