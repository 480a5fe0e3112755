/*
 * Runs a Daydream screen saver that shows the apparent temperature and current summary in a
 * TextView that moves around inside a Bouncer view. onAttachedToWindow takes the last known
 * location, builds the Forecast.io URL from it and loads it asynchronously with Ion. The content
 * view is set only inside the callback, with either the weather text or a fallback message.
 */
package com.david.ioweather.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.service.dreams.DreamService;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.david.ioweather.utils.Bouncer;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import dme.forecastiolib.ForecastIO;

import java.text.DecimalFormat;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class WeatherDayDreamService extends DreamService{

    Context mContext;
    ForecastIO forecastIO;
    Location location;
    LocationManager locationManager;
    String lat;
    String lon;
    /**
     * Full-screen container for the weather text, moving at speed 200.
     */
    private Bouncer mBouncer;
    String feelString;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mContext = this;
        mBouncer = new Bouncer(mContext);
        mBouncer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mBouncer.setSpeed(200f);
        // If no provider or last known location is available, the exception is logged, and lat and
        // lon stay null when the URL is built below.
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // An empty Criteria sets no requirements, and passing false lets a disabled provider
            // be chosen.
            String provider = locationManager.getBestProvider(criteria, false);
            location = locationManager.getLastKnownLocation(provider);

            // Initialize the location fields
            lat = Double.toString(location.getLatitude());
            lon = Double.toString(location.getLongitude());
        } catch(Exception e){
            Log.e("weather", e.toString());
            Crashlytics.logException(e);

        }


        forecastIO = new ForecastIO("YOUR_FORECAST_IO_API_KEY"); //instantiate the class with the API KEY.
        Ion.with(mContext)
                .load(forecastIO.getUrl(lat, lon))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On a network error the content view is never set, so nothing is shown.
                if(e!= null){
                    Log.e("weather", e.toString());
                } else {
                    try{
                        Log.d("wether", result.toString());
                        // The text view gets a fixed 300 by 300 pixel area inside the Bouncer.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300,300);
                        forecastIO.getForecast(result.toString());
                        // The apparent temperature is rounded, so "###.#" prints a whole number.
                        // For example, 18.4 gives "18", which is shown as "18° and Clear".
                        long tempF = Math.round(forecastIO.getCurrently().get("apparentTemperature").asDouble());
                        final DecimalFormat df = new DecimalFormat("###.#");
                        feelString = df.format(tempF);
                        String summary = forecastIO.getCurrently().get("summary").toString();
                        summary = summary.replace("\"", "");
                        final TextView feelTemp = new TextView(mContext);
                        feelTemp.setText(feelString+'\u00B0'+" and " + summary);
                        mBouncer.addView(feelTemp, lp);
                        setContentView(mBouncer);
                    } catch (Exception e1) {
                        Log.e("weather", e1.toString());
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300,300);
                        final TextView feelTemp = new TextView(mContext);
                        feelTemp.setText("Weather data unavailable");
                        mBouncer.addView(feelTemp, lp);
                        setContentView(mBouncer);
                    }

                }
            }
        });
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300,300);
    }

}
