/*
 * Fills a traffic card for one coordinate pair: when the inner views are set up, it loads a
 * traffic-flow road map image centred on the point and asynchronously asks a traffic incidents
 * service about a box near it. The reply's estimated total is written into the reading view, with
 * fixed fallback texts when the request or the parsing fails.
 */
package com.david.ioweather.cards;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import it.gmariotti.cardslib.library.internal.Card;

import java.io.Reader;
import java.io.StringReader;

/**
 * Inner card that represents the estimated number of nearby traffic accidents
 */

public class TrafficCard extends Card {
    /**
     * Latitude and longitude as decimal text; both must parse as doubles when the views are set
     * up, or parseDouble throws before any request is made.
     */
    String lat;
    String lon;
    TextView sensorText;
    TextView sensorReading;
    ImageView trafficImage;

    public TrafficCard(Context context, String lat, String lon) {
        this(context, R.layout.traffic_card);
        mContext = context;
        this.lat = lat;
        this.lon = lon;
    }

    public TrafficCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        sensorText = (TextView) parent.findViewById(R.id.sensor_title);
        sensorReading = (TextView) parent.findViewById(R.id.sensor_reading);
        trafficImage = (ImageView) parent.findViewById(R.id.traffic_image);
        double latD = Double.parseDouble(lat);
        double lonD = Double.parseDouble(lon);
        // Rounding up before adding and subtracting one gives a two-degree box not centred on the
        // point: for lat 40.7 and lon -73.9, latD becomes 41.0 and lonD -73.0, so the box spans
        // latitudes 40.0 to 42.0 and longitudes -74.0 to -72.0.
        latD = Math.ceil(latD);
        lonD = Math.ceil(lonD);
        // Math.round returns a long, which widens back to double here, so each bound is text such
        // as "42.0".
        String maxLat = Double.toString(Math.round((latD + 1)));
        String minLat = Double.toString(Math.round((latD - 1)));
        String maxLon = Double.toString(Math.round((lonD + 1)));
        String minLon = Double.toString(Math.round((lonD - 1)));
        sensorText.setText("Nearby Traffic");
        // Bounds are joined south, west, north, east; the example above gives
        // "40.0,-74.0,42.0,-72.0".
        String locs = minLat + "," + minLon + "," + maxLat + "," + maxLon;
        String trafficRequest = "http://dev.virtualearth.net/REST/v1/Traffic/Incidents/" + locs + "?key=YOUR_BING_MAPS_KEY";
        Log.d("weather", "Traffic incidents request for " + locs);
        // The map image uses the unrounded coordinate strings at zoom 11 with the traffic-flow
        // layer.
        String trafficImageUrl = "http://dev.virtualearth.net/REST/V1/Imagery/Map/Road/" + lat + "," + lon + "/11?mapLayer=TrafficFlow&key=YOUR_BING_MAPS_KEY";
        Picasso.with(mContext).load(trafficImageUrl).into(trafficImage);
        Ion.with(mContext)
                .load(trafficRequest)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            Log.e("weather", e.toString());
                            sensorReading.setText("Traffic information unavailable");
                        } else {
                            String estimatedAccidents;
                            try {
                                Reader reader = new StringReader(result);
                                JsonReader jsonReader = new JsonReader(reader);
                                jsonReader.setLenient(true);
                                JsonParser parser = new JsonParser();
                                // Expects resourceSets[0].estimatedTotal; a missing key, an empty
                                // array or malformed text throws inside this try and falls to the
                                // catch below.
                                JsonObject mainObject = parser.parse(result).getAsJsonObject();
                                JsonArray resourceSetsArray = mainObject.getAsJsonArray("resourceSets");
                                JsonObject zeroObject = resourceSetsArray.get(0).getAsJsonObject();
                                JsonPrimitive estimatedTotal = zeroObject.getAsJsonPrimitive("estimatedTotal");
                                // toString gives the primitive's JSON form, so a number shows as 3
                                // while a string value would keep its quotes.
                                estimatedAccidents = estimatedTotal.toString();
                                sensorReading.setText("Estimated nearby accidents: " + estimatedAccidents);
                            } catch (Exception exp) {
                                sensorReading.setText("Traffic estimates not available");
                            }
                        }
                    }
                });
    }
}
