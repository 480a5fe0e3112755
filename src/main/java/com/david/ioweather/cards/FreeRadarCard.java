/*
 * Displays a nationwide radar image and, on tap, opens RadarActivity with the card's coordinates
 * as string extras "lat" and "lon". setupInnerViewElements tints the locate icon, registers the
 * card click listener and then calls newMaps, which builds a timestamped image URL and loads it
 * with Picasso. The coordinates go only into the intent; the image does not depend on them.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.david.ioweather.R;
import com.david.ioweather.activity.RadarActivity;
import com.squareup.picasso.Picasso;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FreeRadarCard extends Card {
    Context mContext;
    /**
     * Kept as strings and passed through unchanged to RadarActivity.
     */
    String lat, lon;
    ImageView mapLocate;
    ImageView radarView;


    public FreeRadarCard(Context context, String lat, String lon) {
        this(context, R.layout.free_radar_card);
        this.mContext = context;
        this.lat = lat;
        this.lon = lon;

    }

    public FreeRadarCard(Context context, int innerLayout) {
        super(context, innerLayout);


    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        radarView = (ImageView) parent.findViewById(R.id.radar_webview);
        mapLocate = (ImageView) parent.findViewById(R.id.map_locate);
        mapLocate.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        setOnClickListener(new OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                Intent radarIntent = new Intent(mContext, RadarActivity.class);
                radarIntent.putExtra("lat", lat);
                radarIntent.putExtra("lon", lon);
                mContext.startActivity(radarIntent);
            }
        });
        newMaps();
    }

    private void newMaps() {
        // The time zone is forced to GMT so the ts parameter is the same on every device at a
        // given moment; the pattern yields twelve digits, from year through minute.
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyyMMddHHmm");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = new Date();
        String gmtTime = dateFormatGmt.format(d);

        // The timestamp changes each minute, so a bind in a new minute builds a different URL and
        // Picasso cannot reuse the image cached under an earlier one.
        String radMapUrl = "http://mesonet.agron.iastate.edu/GIS/radmap.php?layers[]=nexrad&sector=conus&ts=" + gmtTime;
        Log.d("weather", radMapUrl);
        Picasso.with(mContext).load(radMapUrl).placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.translucent_white))).into(radarView);
    }
}
