/*
 * Reads the first day's apparent maximum temperature and icon from a ForecastIO response, then
 * requests past-weather JSON for the given latitude and longitude over HTTP with Ion. The response
 * body is only logged. A failed request shows the exception text in the title view. The callback
 * runs after setupInnerViewElements has returned, so it can change the views later.
 */
package com.david.ioweather.cards;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.david.ioweather.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import dme.forecastiolib.FIODaily;
import dme.forecastiolib.ForecastIO;

import it.gmariotti.cardslib.library.internal.Card;

public class ComapreCard extends Card {
    ForecastIO forecastIO;
    TextView sensorText, sensorReading;
    String lat, lon, dailyCond;
    Double dailyTemp;
    Activity activity;

    public ComapreCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public ComapreCard(Context context, ForecastIO forecastIO, Activity activity, String lat, String lon) {
        this(context, R.layout.compare_card);
        this.mContext = context;
        this.forecastIO = forecastIO;
        this.activity = activity;
        this.lat = lat;
        this.lon = lon;
    }


    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        sensorText = (TextView) parent.findViewById(R.id.sensor_title);
        sensorReading = (TextView) parent.findViewById(R.id.sensor_reading);

        FIODaily fioDaily = new FIODaily(forecastIO);
        // Day 0 is the first entry of the daily block; both values are kept in card fields.
        dailyTemp = fioDaily.getDay(0).apparentTemperatureMax();
        dailyCond = fioDaily.getDay(0).icon();

        // lat and lon are joined with a comma into the q parameter exactly as passed, without URL
        // encoding, so they must already be plain numeric strings.
        String requestUrl = "http://api.worldweatheronline.com/premium/v1/past-weather.ashx?key=YOUR_API_KEY" +
                "&q=" + lat + "," + lon + "&format=json&date=2014-03-28";

        // Ion delivers setCallback results on the main thread by default, which lets the callback
        // touch views directly.
        Ion.with(mContext)
                .load(requestUrl)
                .asString()
                .setCallback(new FutureCallback<String>() {

                    @Override
                    public void onCompleted(Exception e, String jsonContent) {
                        // A non-null e means the request failed, and jsonContent is not used.
                        if (e != null) {
                            Log.e("weather", e.toString());
                            sensorText.setText(e.toString());
                        } else {
                            try {
                                Log.d("weather", "yesterday: " + jsonContent);
                            } catch (Exception e1) {
                                Log.e("weather", e1.toString());
                            }
                        }
                    }
                });
    }
}
