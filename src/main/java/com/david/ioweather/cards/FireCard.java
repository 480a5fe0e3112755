/*
 * Shows a fire map image whose URL embeds today's date, reusing the card_fire layout. Each bind
 * formats the current date, builds the URL, logs it and hands it to Picasso with a translucent
 * placeholder.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.david.ioweather.R;
import com.squareup.picasso.Picasso;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FireCard extends Card {

    Context mContext;
    ImageView fireView;

    public FireCard(Context context) {
        this(context, R.layout.card_fire);
        this.mContext = context;

    }

    public FireCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        fireView = (ImageView) parent.findViewById(R.id.fire_image);
        // Formats in the device's default time zone, so the date in the URL is the local date,
        // written as four-digit year, two-digit month and two-digit day joined by hyphens.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        Date date=new Date();
        String now = parser.format(date);
        // The logged URL matches the one loaded below because both are built from the same now
        // string.
        Log.d("fire", "http://activefiremaps.fs.fed.us/data/lg_fire/lg_fire_nifc_" + now + "_browse.png");
        Picasso.with(mContext).load("http://activefiremaps.fs.fed.us/data/lg_fire/lg_fire_nifc_" + now + "_browse.png")
                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.translucent_white))).into(fireView);
    }
}
