/*
 * Turns one storm from a tropical-weather JSON string into a card showing its wind, gusts,
 * pressure, category and movement, plus a fixed radar image. The constructor stores the raw JSON
 * and a storm index, and the card library later calls setupInnerViewElements, which binds the
 * views, parses the JSON and fills them in. The JSON is parsed again each time the views are set
 * up, and nothing is cached between calls.
 */
package com.david.ioweather.cards.tropics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.models.tropics.TropicsData;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import it.gmariotti.cardslib.library.internal.Card;

public class TropicsTwelveCard extends Card {

    ImageView stormRadar;
    TextView stormName;
    TextView stormSize;
    TextView stormWind;
    TextView stormWindGust;
    TextView stormPressure;
    TextView stormMoving;

    /**
     * Raw JSON text for the whole tropics response. It is parsed into TropicsData only when the
     * views are set up.
     */
    String result;

    /**
     * Index into the current-hurricane list. It must be below that list's size, or every get(i) in
     * setupInnerViewElements throws.
     */
    int i;

    /**
     * Delegates to the layout constructor so the card inflates tropics_card, then stores the
     * context, JSON and index that setup needs later.
     */
    public TropicsTwelveCard(final Context context, String result, int i){
        this(context, R.layout.tropics_card);
        this.mContext = context;
        this.result = result;
        this.i = i;
    }

    public TropicsTwelveCard(final Context context, int innerLayout) {
        super(context, innerLayout);

    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        stormRadar = (ImageView) parent.findViewById(R.id.storm_radar);
        stormName = (TextView) parent.findViewById(R.id.storm_name);
        stormSize = (TextView) parent.findViewById(R.id.storm_size);
        stormWind = (TextView) parent.findViewById(R.id.storm_winds);
        stormWindGust = (TextView) parent.findViewById(R.id.storm_wind_gust);
        stormPressure = (TextView) parent.findViewById(R.id.storm_pressure);
        stormMoving = (TextView) parent.findViewById(R.id.storm_moving);

        Gson gson = new Gson();
        // Each text below reads the same storm entry, get(i). For example, a wind speed of 85 is
        // shown as "85mph Winds" and category 2 as "Cat 2".
        TropicsData myObject = gson.fromJson(result, TropicsData.class);
        stormWind.setText(myObject.getCurrenthurricane().get(i).getCurrent().getWindSpeed().getMph() + "mph Winds");
        stormSize.setText("Cat " + myObject.getCurrenthurricane().get(i).getCurrent().getSaffirSimpsonCategory());
        stormWindGust.setText(myObject.getCurrenthurricane().get(i).getCurrent().getWindGust().getMph() + "mph Gust");
        stormPressure.setText(myObject.getCurrenthurricane().get(i).getCurrent().getPressure().getMb() + "mb ");
        stormMoving.setText("Moving " + myObject.getCurrenthurricane().get(i).getCurrent().getMovement().getText());

        // The image URL is fixed, so every storm card shows the same picture whatever its index.
        Picasso.with(mContext)
                .load("http://contours.hamweather.net/contours/640x480/tropics/activewithinvests_fulltropicsglobe.jpg")
                .into(stormRadar);
    }
}
