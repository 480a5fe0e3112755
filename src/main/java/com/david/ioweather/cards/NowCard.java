/*
 * Shows a short text forecast under the heading "For now...", using the barometer_card layout's
 * sensor_title and sensor_reading views. The four-argument constructor stores the text, and
 * setupInnerViewElements writes it into sensor_reading.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.david.ioweather.R;

import it.gmariotti.cardslib.library.internal.Card;

public class NowCard extends Card {

    String lat;
    String lon;
    String weatherText;
    TextView sensorText, sensorReading;

    public NowCard(Context context, String lat, String lon, String weatherText) {
        this(context, R.layout.barometer_card);
        this.mContext = context;
        this.lat = lat;
        this.lon = lon;
        this.weatherText = weatherText;

    }

    /**
     * Goes to the base card's own constructor, with no inner layout and no weather text set.
     */
    public NowCard(Context context) {
        super(context);
    }

    public NowCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        sensorText = (TextView) parent.findViewById(R.id.sensor_title);
        sensorReading = (TextView) parent.findViewById(R.id.sensor_reading);
        sensorText.setText("For now...");
        sensorReading.setText(weatherText);
    }
}
