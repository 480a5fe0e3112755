/*
 * Shows a weather radar image centred on a latitude and longitude inside a cardslib card, and
 * opens RadarActivity with the same coordinates when the card is tapped. The three-argument
 * constructor stores the context and coordinates. The card library then calls
 * setupInnerViewElements, which binds the views, installs the click listener and starts the image
 * load through newMaps. newMaps chains Picasso loads through error callbacks, so each fallback URL
 * is requested only after the one before it fails.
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RadarCard extends Card {
    /**
     * Used for resources, Picasso and starting the activity; only the three-argument constructor
     * sets it, so the card must be built that way before its views are set up.
     */
    Context mContext;
    ImageView radarView;
    ImageView mapLocate;
    /**
     * Kept as strings and pasted unchanged into both the image URLs and the intent extras.
     */
    String lat;
    String lon;

    public RadarCard(Context context,String lat,String lon) {
        // this() must come first in a Java constructor, so the layout is chosen before the fields
        // are assigned.
        this(context, R.layout.radar_card);
        mContext = context;
        this.lat = lat;
        this.lon = lon;


    }

    public RadarCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        radarView = (ImageView) parent.findViewById(R.id.radar_webview);

        mapLocate = (ImageView) parent.findViewById(R.id.map_locate);
        // Tints the locate icon with the card text colour.
        mapLocate.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));

        // A tap opens RadarActivity with the coordinates as the string extras "lat" and "lon".
        setOnClickListener(new OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                Intent radarIntent = new Intent(mContext,RadarActivity.class);
                radarIntent.putExtra("lat",lat);
                radarIntent.putExtra("lon",lon);
                mContext.startActivity(radarIntent);
            }
        });

            // Runs on every view setup, so each rebind requests the image again.
            newMaps();
    }
    private void newMaps(){
        // Both service URLs ask for a 650x480 image with radius 175 around the point and differ
        // only in the key segment of the path.
        final String loadApi ="http://api.wunderground.com/api/YOUR_WUNDERGROUND_API_KEY/radar/image.png?centerlat="+lat+"&centerlon="+lon+"&radius=175&width=650&height=480&newmaps=1";
        final String loadAlt ="http://api.wunderground.com/api/YOUR_WUNDERGROUND_FALLBACK_API_KEY/radar/image.png?centerlat="+lat+"&centerlon="+lon+"&radius=175&width=650&height=480&newmaps=1";
        Log.d("weather",loadApi);

        // The pattern yields twelve digits down to the minute, in GMT rather than device time, for
        // the map's ts parameter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        String gmtTime = sdf.format(new Date());
        // The last fallback is a fixed nationwide composite and is not centred on lat and lon.
        final String radMapUrl = "http://mesonet.agron.iastate.edu/GIS/radmap.php?layers[]=nexrad&sector=conus&ts="+gmtTime;
        Log.d("weather",radMapUrl);

        // Try the first key, then the second one, then the Mesonet composite map.
        Picasso.with(mContext)
                .load(loadApi)


                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.translucent_white)))
                .into(radarView,new Callback() {
                    @Override
                    public void onSuccess() {
                        //do nothing
                    }

                    @Override
                    public void onError() {
                        // Runs only when the first URL fails, and loads the alternate URL into the
                        // same view with the same placeholder.
                        Picasso.with(mContext)
                                .load(loadAlt)


                                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.translucent_white)))
                                .into(radarView,new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        //do nothing
                                    }

                                    @Override
                                    public void onError() {


                                        // Has no callback, so if this load also fails nothing else
                                        // is tried.
                                        Picasso.with(mContext)
                                                .load(radMapUrl)


                                                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.translucent_white)))
                                                .into(radarView);
                                    }

                                });
                    }

                });

    }


    /**
     * Loads only the composite map, with no fallback chain, and both of its callbacks do nothing.
     */
    private void setUpRadMap(){
        Date now = new Date();
        long timePadFinal = (System.currentTimeMillis()/1000)-72000;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        String gmtTime = sdf.format(new Date());
        final String radMapUrl = "http://mesonet.agron.iastate.edu/GIS/radmap.php?layers[]=nexrad&sector=conus&ts="+gmtTime;

        Picasso.with(mContext)
                .load(radMapUrl)
                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.translucent_white)))
                .into(radarView,new Callback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {

            }
        });

    }


}
