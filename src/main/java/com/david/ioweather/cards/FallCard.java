/*
 * Shows a fixed remote foliage map image in the card_fire layout and retitles the card with the
 * fall_foliage string; Picasso fetches the image asynchronously and shows a translucent white
 * placeholder until it arrives.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.squareup.picasso.Picasso;

import it.gmariotti.cardslib.library.internal.Card;

public class FallCard extends Card {

    Context mContext;
    ImageView fireView;
    TextView cardTtile;

    public FallCard(Context context) {
        this(context, R.layout.card_fire);
        // Assigned after the delegating call because this() must come first; the two-argument
        // constructor alone leaves mContext unset, and setupInnerViewElements needs it.
        this.mContext = context;

    }

    public FallCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        fireView = (ImageView) parent.findViewById(R.id.fire_image);
        cardTtile = (TextView) parent.findViewById(R.id.sensor_title);
        cardTtile.setText(mContext.getString(R.string.fall_foliage));
        // The URL is constant, so every bind requests the same image.
        Picasso.with(mContext).load("http://image.weather.com/images/maps/special/foliage_us_cur_720x486.jpg")
                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.translucent_white))).into(fireView);
    }
}
