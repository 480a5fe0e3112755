package com.david.ioweather.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.david.ioweather.R;

/**
 * A plain about screen: the app name and where its data comes from.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
    }
}
