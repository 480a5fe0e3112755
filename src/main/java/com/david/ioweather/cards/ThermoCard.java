/*
 * Shows a reading string unchanged under the fixed title "Thermo Test", reusing the barometer card
 * layout and setting the text again each time the inner views are set up.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.david.ioweather.R;

import it.gmariotti.cardslib.library.internal.Card;

public class ThermoCard extends Card {
    TextView sensorText;
    TextView sensorReading;
    String reading;

    public ThermoCard(Context context,String reading) {
        // The reading is stored after the layout constructor runs and is shown only when
        // setupInnerViewElements binds the views.
        this(context, R.layout.barometer_card);
        mContext = context;
        this.reading = reading;


    }

    public ThermoCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {


        sensorText = (TextView) parent.findViewById(R.id.sensor_title);
        sensorReading = (TextView) parent.findViewById(R.id.sensor_reading);
        sensorText.setText("Thermo Test");
        // A null reading leaves the text view empty.
        sensorReading.setText(reading);



    }



}
