/*
 * Displays a caller-supplied title and reading as plain text in the barometer_card layout, with no
 * parsing or formatting of its own.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.david.ioweather.R;

import it.gmariotti.cardslib.library.internal.Card;

public class BarometerCard extends Card {
    TextView sensorText, sensorReading;
    String title, reading;

    public BarometerCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public BarometerCard(Context context, String title, String reading) {
        this(context, R.layout.barometer_card);
        this.mContext = context;
        this.title = title;
        this.reading = reading;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        sensorText = (TextView) parent.findViewById(R.id.sensor_title);
        sensorReading = (TextView) parent.findViewById(R.id.sensor_reading);

        // Both strings are shown as given; null leaves the view empty.
        sensorText.setText(title);
        sensorReading.setText(reading);
    }
}
