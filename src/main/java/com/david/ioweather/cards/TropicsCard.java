/*
 * Shows one storm from a tropics JSON reply: the constructor stores the whole reply string and the
 * storm's index, and each view setup parses the reply with Gson and writes the chosen storm's
 * name, category, wind, gust, pressure and movement into the text views. A fixed global tropics
 * image is loaded for every storm, and clicking the card opens the storm's page URL taken from the
 * same parsed object.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.models.tropics.TropicsData;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Shows details and metrics about a tropical storm along with a tropics radar image.
 * Clicking the card opens the storm's page.
 */
public class TropicsCard extends Card {
    TextView stormName, stormSize, stormWind, stormWindGust, stormPressure, stormMoving;
    ImageView stormRadar;
    String result;
    /**
     * Position of this storm in the parsed currenthurricane list; an index outside the list throws
     * when the views are set up.
     */
    int i;

    public TropicsCard(Context context, String result, int i) {
        this(context, R.layout.tropics_card);
        mContext = context;
        this.result = result;
        this.i = i;
    }

    public TropicsCard(Context context, int innerLayout) {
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
        // Final so the click listener below can read the same parsed data; every getter chain
        // after it assumes the nested objects are present.
        final TropicsData myObject = gson.fromJson(result, TropicsData.class);
        stormName.setText(myObject.getCurrenthurricane().get(i).getStormInfo().getStormName_Nice());
        stormWind.setText(myObject.getCurrenthurricane().get(i).getCurrent().getWindSpeed().getMph() + "mph Winds");
        stormSize.setText("Cat " + myObject.getCurrenthurricane().get(i).getCurrent().getSaffirSimpsonCategory());
        stormWindGust.setText(myObject.getCurrenthurricane().get(i).getCurrent().getWindGust().getMph() + "mph Gust");
        stormPressure.setText(myObject.getCurrenthurricane().get(i).getCurrent().getPressure().getMb() + "mb ");
        stormMoving.setText("Moving " + myObject.getCurrenthurricane().get(i).getCurrent().getMovement().getText());
        // The image URL is fixed, so each storm card shows the same picture.
        Picasso.with(mContext).load("http://contours.hamweather.net/contours/640x480/tropics/activewithinvests_fulltropicsglobe.jpg").into(stormRadar);
        // Set on every view setup, replacing any listener from an earlier binding; the URL is read
        // only at click time and opened with ACTION_VIEW.
        setOnClickListener(new OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myObject.getCurrenthurricane().get(i).getStormInfo().getWuiurl()));
                mContext.startActivity(intent);
            }
        });
    }
}
