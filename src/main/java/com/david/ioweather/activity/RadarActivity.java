/*
 * Copies the "lat" and "lon" intent extras into a new Bundle and uses it as the arguments of a
 * MapHolderFragment placed in radar_container.
 */
package com.david.ioweather.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.david.ioweather.R;
import com.david.ioweather.fragment.MapHolderFragment;

/**
 * The map screens for the "lat"/"lon" extras that RadarCard and FreeRadarCard send.
 */
public class RadarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radar_activity);

        // The fragment is added only on first creation; after recreation the restored fragment
        // keeps its arguments.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("lat", getIntent().getStringExtra("lat"));
            bundle.putString("lon", getIntent().getStringExtra("lon"));
            MapHolderFragment mapHolderFragment = new MapHolderFragment();
            mapHolderFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.radar_container, mapHolderFragment).commit();
        }
    }
}
