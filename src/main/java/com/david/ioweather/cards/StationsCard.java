/*
 * Lists the data sources named in a ForecastIO response under a fixed "Weather Sources" title,
 * reusing the barometer card layout.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.david.ioweather.R;

import dme.forecastiolib.FIOFlags;
import dme.forecastiolib.ForecastIO;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.Arrays;

public class StationsCard extends Card {
    Context mContext;
    TextView sensorText;
    TextView sensorReading;
    ForecastIO forecastIO;


    public StationsCard(Context context, ForecastIO forecastIO) {
        this(context, R.layout.barometer_card);
        mContext = context;
        // The ForecastIO object should already hold a response, because the flags are read from it
        // when the views are set up.
        this.forecastIO = forecastIO;


    }

    public StationsCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        FIOFlags fioFlags = new FIOFlags(forecastIO);


        sensorText = (TextView) parent.findViewById(R.id.sensor_title);
        sensorReading = (TextView) parent.findViewById(R.id.sensor_reading);
        sensorText.setText("Weather Sources");

        // Turns the sources array into list text and strips the brackets, so for example [a, b]
        // becomes "a, b".
        String s = Arrays.asList(fioFlags.sources()).toString().replace("[","").replace("]", "");

        sensorReading.setText(s);



    }



}
