/*
 * Loads one fixed remote solar image into the card's image view with Picasso, showing a
 * translucent white placeholder while it loads. The image is requested again each time the inner
 * views are set up.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.david.ioweather.R;
import com.squareup.picasso.Picasso;

import it.gmariotti.cardslib.library.internal.Card;

public class SolarCard extends Card {
    Context mContext;
    ImageView radarView;

    public SolarCard(Context context) {
        this(context, R.layout.solar_card);
        // Only this constructor sets the context; setupInnerViewElements needs it for Picasso and
        // the placeholder colour.
        mContext = context;


    }

    public SolarCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        radarView = (ImageView) parent.findViewById(R.id.radar_webview);

        Picasso.with(mContext)
                .load("http://www.swpc.noaa.gov/sxi/images/latest_goes15.png")
                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.translucent_white)))
                .into(radarView);


    }



}
