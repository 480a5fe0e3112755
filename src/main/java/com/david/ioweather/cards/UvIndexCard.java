/*
 * Shows the daily UV index for a location as text and as a tinted icon. When a postal code is
 * given, setup queries a daily UV service by that code directly; otherwise it starts an inner
 * background task that turns the coordinates into a postal code with the platform Geocoder and
 * then makes the same query from the UI thread. Both paths write into the reading view and tint
 * the icon looked up during setup, so setup finds those views before starting either request.
 */
package com.david.ioweather.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.R;
import com.david.ioweather.models.UvIndex;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.List;
import java.util.Locale;

/**
 * Inner card that represents the daily uv index of a user's location
 */
public class UvIndexCard extends Card {
    /**
     * Declared here, so it hides the inherited field of the same name; the code in this file,
     * including the inner task, reads this one, which the first constructor sets.
     */
    Context mContext;
    /**
     * Only the geocoding path uses it, as the Geocoder's context.
     */
    Activity activity;
    String lat, lon;
    TextView sensorText;
    TextView sensorReading;
    ImageView indexColor;
    Gson mGson;
    /**
     * Holds the geocoding task started when no postal code is known.
     */
    CityAsyncTask cst;
    /**
     * A null value selects the geocoding path; lat and lon then must parse as doubles.
     */
    String zipCode;

    public UvIndexCard(Context context, Activity activity, String lat, String lon, Gson gson, String zipCode) {
        this(context, R.layout.uv_card);
        this.mContext = context;
        this.activity = activity;
        this.lat = lat;
        this.lon = lon;
        this.mGson = gson;
        this.zipCode = zipCode;

    }

    public UvIndexCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    /**
     * Each binding starts a fresh lookup; the title is set at once, before any reply arrives.
     */
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        sensorText = (TextView) parent.findViewById(R.id.sensor_title);
        sensorReading = (TextView) parent.findViewById(R.id.sensor_reading);
        indexColor = (ImageView) parent.findViewById(R.id.index_color);
        // Starts from the uv_one drawable multiplied by white, which leaves its colours unchanged
        // until a reading picks a tint.
        indexColor.setImageDrawable(mContext.getResources().getDrawable(R.drawable.uv_one));
        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

        if (zipCode != null) {
            String request = "http://iaspub.epa.gov/enviro/efservice/getEnvirofactsUVDAILY/ZIP/" + zipCode + "/JSON";
            Log.d("weather", request);
            Ion.with(mContext)
                    .load(request)
                    .as(new TypeToken<List<UvIndex>>() {
                    })
                    .setCallback(new FutureCallback<List<UvIndex>>() {
                        @Override
                        public void onCompleted(Exception e, List<UvIndex> result) {
                            if (e != null) {
                                Log.e("weather", e.toString());
                                sensorReading.setText("UV Index information unavailable");
                            } else {
                                Log.d("weather", result.toString());
                                try {
                                    // Only the first list entry is used; an empty list throws
                                    // IndexOutOfBoundsException, caught below as unavailable.
                                    sensorReading.setText("Daily Uv Index: " + result.get(0).uvValue + "\nUv Index Alerts: " + result.get(0).uvAlert);
                                    // The value is parsed again in each test: 0 keeps white, 1 and
                                    // 2 share uv_two, 3 to 10 use their own colour, 11 and above
                                    // use uv_eleven, and only a negative value reaches the
                                    // black_overlay branch.
                                    if (Integer.parseInt(result.get(0).uvValue) == 0)
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                                    else if (Integer.parseInt(result.get(0).uvValue) == 1)
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.uv_two), PorterDuff.Mode.MULTIPLY);
                                    else if (Integer.parseInt(result.get(0).uvValue) == 2)
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.uv_two), PorterDuff.Mode.MULTIPLY);
                                    else if (Integer.parseInt(result.get(0).uvValue) == 3)
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.uv_three), PorterDuff.Mode.MULTIPLY);
                                    else if (Integer.parseInt(result.get(0).uvValue) == 4)
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.uv_four), PorterDuff.Mode.MULTIPLY);
                                    else if (Integer.parseInt(result.get(0).uvValue) == 5)
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.uv_five), PorterDuff.Mode.MULTIPLY);
                                    else if (Integer.parseInt(result.get(0).uvValue) == 6)
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.uv_six), PorterDuff.Mode.MULTIPLY);
                                    else if (Integer.parseInt(result.get(0).uvValue) == 7)
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.uv_seven), PorterDuff.Mode.MULTIPLY);
                                    else if (Integer.parseInt(result.get(0).uvValue) == 8)
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.uv_eight), PorterDuff.Mode.MULTIPLY);
                                    else if (Integer.parseInt(result.get(0).uvValue) == 9)
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.uv_nine), PorterDuff.Mode.MULTIPLY);
                                    else if (Integer.parseInt(result.get(0).uvValue) == 10)
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.uv_ten), PorterDuff.Mode.MULTIPLY);
                                    else if (Integer.parseInt(result.get(0).uvValue) >= 11)
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.uv_eleven), PorterDuff.Mode.MULTIPLY);
                                    else
                                        indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.black_overlay), PorterDuff.Mode.MULTIPLY);
                                } catch (IndexOutOfBoundsException exp) {
                                    Log.e("weather", exp.toString());
                                    sensorReading.setText("UV index information currently unavailable");
                                }
                            }
                        }
                    });

        } else {
            // The task is an inner class, so it later writes into this card's sensorReading and
            // indexColor and uses its mContext; the coordinates are parsed here on the UI thread.
            cst = new UvIndexCard.CityAsyncTask(activity, Double.parseDouble(lat), Double.parseDouble(lon));
            cst.execute();
        }

        // Runs before either request completes, so the title shows while the reading still waits.
        sensorText.setText("Uv Index");

    }

    /**
     * Looks up the postal code of the given coordinates and then loads the daily uv index for it.
     */
    public class CityAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Context for the Geocoder; the coordinates are those of the enclosing card.
         */
        Activity act;
        double latitude;
        double longitude;

        public CityAsyncTask(Activity act, double latitude, double longitude) {
            this.act = act;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * Runs off the UI thread because Geocoder lookups can block; up to 10 addresses are
         * requested but only the first is read.
         */
        @Override
        protected String doInBackground(String... aurl) {
            // Stays empty if the lookup throws or returns no address, since get(0) on an empty
            // list throws into the catch; getPostalCode may also give null.
            String postalCode = "";
            Geocoder geocoder = new Geocoder(act, Locale.getDefault());
            try {

                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 10);

                Address fetchedAddress = addresses.get(0);
                postalCode = fetchedAddress.getPostalCode();

            } catch (Exception e) {

                e.printStackTrace();

            }
            return postalCode;
        }

        /**
         * Runs on the UI thread with the postal code from doInBackground, so it may touch the
         * card's views.
         */
        @Override
        protected void onPostExecute(String ZipCode) {
            super.onPostExecute(ZipCode);
            // Logging is guarded so that an exception from it, such as for a null code, is only
            // recorded and the request still goes out.
            try {
                Log.d("weather", ZipCode);
            } catch (Exception exp) {
                Log.e("weather", exp.toString());

            }
            // An empty or null code is still pasted into the path as text, giving ZIP//JSON or
            // ZIP/null/JSON.
            String request = "http://iaspub.epa.gov/enviro/efservice/getEnvirofactsUVDAILY/ZIP/" + ZipCode + "/JSON";
            Log.d("weather", request);
            Ion.with(mContext)
                    .load(request)
                    .as(new TypeToken<List<UvIndex>>() {
                    })
                    .setCallback(new FutureCallback<List<UvIndex>>() {
                        @Override
                        public void onCompleted(Exception e, List<UvIndex> result) {
                            if (e != null) {
                                Log.e("weather", e.toString());
                                sensorReading.setText("UV Index information unavailable");
                            } else {
                                try {
                                    sensorReading.setText("Daily Uv Index: " + result.get(0).uvValue + "\nUv Index Alerts: " + result.get(0).uvAlert);
                                    // The tint follows the same scale as on the postal code path.
                                    int uv = Integer.parseInt(result.get(0).uvValue);
                                    // Indexed by the reading itself: tints[7] is uv_seven, while a
                                    // reading of 12 selects uv_eleven and -1 selects
                                    // black_overlay, as in the chain in setup.
                                    int[] tints = {R.color.white, R.color.uv_two, R.color.uv_two, R.color.uv_three, R.color.uv_four, R.color.uv_five,
                                            R.color.uv_six, R.color.uv_seven, R.color.uv_eight, R.color.uv_nine, R.color.uv_ten};
                                    indexColor.getDrawable().setColorFilter(mContext.getResources().getColor(uv < 0 ? R.color.black_overlay
                                            : uv >= 11 ? R.color.uv_eleven : tints[uv]), PorterDuff.Mode.MULTIPLY);
                                } catch (IndexOutOfBoundsException exp) {
                                    Log.e("weather", exp.toString());
                                    sensorReading.setText("UV index information unavailable");
                                }
                            }
                        }
                    });
        }

    }
}
