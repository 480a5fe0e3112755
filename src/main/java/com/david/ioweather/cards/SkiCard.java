/*
 * Shows a ski resort's top, middle and bottom high and low temperatures, plus a chance of snow,
 * parsed from a JSON string into WWOSki with Gson. The constructor stores the JSON and the
 * preferences. setupInnerViewElements binds seven text views, reads the "units" preference and
 * fills the views from the first weather entry. Any exception during parsing or lookup is caught
 * and turned into a single unavailable message.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.models.WWOSki;
import com.google.gson.Gson;

import it.gmariotti.cardslib.library.internal.Card;

public class SkiCard extends Card {
    TextView topHigh;
    TextView topLow;
    TextView midHigh;
    TextView midLow;
    TextView bottomHigh;
    TextView bottomLow;
    TextView snowChance;
    /**
     * Raw JSON, parsed again each time the inner views are set up.
     */
    String resultJ;

    /**
     * Read only for the "units" key.
     */
    SharedPreferences sharedPreferences;

    public SkiCard(Context context, String resultJ,SharedPreferences sharedPreferences) {
        this(context, R.layout.ski_card);
        mContext = context;
        this.resultJ = resultJ;
        this.sharedPreferences = sharedPreferences;
    }

    public SkiCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        topHigh = (TextView) parent.findViewById(R.id.top_high);
        topLow = (TextView) parent.findViewById(R.id.top_low);
        midHigh = (TextView) parent.findViewById(R.id.mid_high);
        midLow = (TextView) parent.findViewById(R.id.mid_low);
        bottomHigh = (TextView) parent.findViewById(R.id.bottom_high);
        bottomLow = (TextView) parent.findViewById(R.id.bottom_low);
        snowChance = (TextView) parent.findViewById(R.id.snow_chance);

        try {
            WWOSki myObject = new WWOSki();
            Gson gson = new Gson();
            // The empty WWOSki made above is discarded here. A null resultJ makes Gson return
            // null, so the next getData call throws, and the catch below handles it.
            myObject = gson.fromJson(resultJ, WWOSki.class);

            final String units = sharedPreferences.getString("units", null);

            // "i" selects Fahrenheit and "m" selects Celsius. Every value comes from index 0 of
            // the weather list and of each level list, so an empty list throws and lands in the
            // catch.
            if (units != null && units.contentEquals("i")){

                topHigh.setText(myObject.getData().getWeather().get(0).getTop().get(0).getMaxtempF() + "°");
                topLow.setText(myObject.getData().getWeather().get(0).getTop().get(0).getMintempF() + "°");
                midHigh.setText(myObject.getData().getWeather().get(0).getMid().get(0).getMaxtempF() + "°");
                midLow.setText(myObject.getData().getWeather().get(0).getMid().get(0).getMintempF() + "°");
                bottomHigh.setText(myObject.getData().getWeather().get(0).getBottom().get(0).getMaxtempF() + "°");
                bottomLow.setText(myObject.getData().getWeather().get(0).getBottom().get(0).getMintempF() + "°");

            }else if (units != null && units.contentEquals("m")){
                topHigh.setText(myObject.getData().getWeather().get(0).getTop().get(0).getMaxtempC() + "°");
                topLow.setText(myObject.getData().getWeather().get(0).getTop().get(0).getMintempC() + "°");
                midHigh.setText(myObject.getData().getWeather().get(0).getMid().get(0).getMaxtempC() + "°");
                midLow.setText(myObject.getData().getWeather().get(0).getMid().get(0).getMintempC() + "°");
                bottomHigh.setText(myObject.getData().getWeather().get(0).getBottom().get(0).getMaxtempC() + "°");
                bottomLow.setText(myObject.getData().getWeather().get(0).getBottom().get(0).getMintempC() + "°");
            }else {
                topHigh.setText(myObject.getData().getWeather().get(0).getTop().get(0).getMaxtempF() + "°");
                topLow.setText(myObject.getData().getWeather().get(0).getTop().get(0).getMintempF() + "°");
                midHigh.setText(myObject.getData().getWeather().get(0).getMid().get(0).getMaxtempF() + "°");
                midLow.setText(myObject.getData().getWeather().get(0).getMid().get(0).getMintempF() + "°");
                bottomHigh.setText(myObject.getData().getWeather().get(0).getBottom().get(0).getMaxtempF() + "°");
                bottomLow.setText(myObject.getData().getWeather().get(0).getBottom().get(0).getMintempF() + "°");
            }

            String chanceSnow = myObject.getData().getWeather().get(0).getChanceofsnow();
            // The raw value gets a suffix, for example "40" becomes "40% chance of snow".
            snowChance.setText(chanceSnow + "% chance of snow");


        }catch (Exception e){

            // Only the snow line changes here; temperature views already filled before the failing
            // call keep their text.
            snowChance.setText("Ski information unavailable");

        }
    }



}
