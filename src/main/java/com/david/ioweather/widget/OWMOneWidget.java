/*
 * Fills a small current-weather widget from the OpenWeatherMap current weather endpoint. onUpdate
 * builds one request per placed widget from the unit preference and the current coordinates, then
 * downloads it asynchronously with Ion. The callback parses the JSON with Gson into OwmModel and
 * writes the rounded temperature and a condition icon into a RemoteViews. It pushes that to the
 * widget, and a tap on the widget opens MainActivity. A failed or unusable answer is logged and
 * leaves the widget unchanged.
 */
package com.david.ioweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.david.ioweather.R;
import com.david.ioweather.activity.MainActivity;
import com.david.ioweather.models.OwmModel;
import com.david.ioweather.service.LocationService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import dme.forecastiolib.ForecastIO;

public class OWMOneWidget extends AppWidgetProvider {

    private static final String LOG = "david";
    ForecastIO forecastIO;
    /**
     * Set at the start of every onUpdate and read for the coordinates inside the loop.
     */
    LocationService locationService;

    /**
     * Used later from the download callbacks, after onUpdate has already returned.
     */
    Context mContext;

    /**
     * Refreshes every placed instance of this provider rather than only appWidgetIds; with none
     * placed, the loop sends nothing. Each widget is redrawn only when its own response arrives.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        locationService = new LocationService(context);
        this.mContext = context;

        // Get all ids
        ComponentName thisWidget = new ComponentName(context,
                OWMOneWidget.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {



            String units = prefs.getString("units", null);
            String lat = Double.toString(locationService.getLatitude());
            String lon = Double.toString(locationService.getLongitude());
            String URL = "";

            // "m" selects metric; "i", a missing preference or any other value selects imperial.
            // For example, units "i", lat 40.7 and lon -74.0 give
            // ...weather?lat=40.7&lon=-74.0&units=imperial.
            if (units != null && units.contentEquals("i")) {
                URL = "https://api.openweathermap.org/data/2.5/weather?lat="
                        + lat + "&lon=" + lon + "&units=imperial";
            } else if (units != null && units.contentEquals("m")) {
                URL = "https://api.openweathermap.org/data/2.5/weather?lat="
                        + lat + "&lon=" + lon + "&units=metric";
            } else {
                URL = "https://api.openweathermap.org/data/2.5/weather?lat="
                        + lat + "&lon=" + lon + "&units=imperial";
            }

            Log.d("weather", URL);


            // The callback captures widgetId, so each response goes to the widget whose loop pass
            // started it.
            Ion.with(mContext)
                    .load(URL)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e != null) {
                                Log.e("weather", e.toString());
                                return;
                            }

                            OwmModel owmResults = new OwmModel();

                            Gson gson = new Gson();

                            // The code below expects a main block with a temperature and at least
                            // one weather entry. An error answer or malformed text leaves the
                            // widget unchanged, as a failed request does.
                            try {
                                // Gson returns null for an empty body, and the check below treats
                                // that like a parse failure.
                                owmResults = gson.fromJson(result, OwmModel.class);
                            } catch (JsonSyntaxException ex) {
                                owmResults = null;
                            }
                            if (owmResults == null || owmResults.getMain() == null
                                    || owmResults.getWeather() == null || owmResults.getWeather().isEmpty()) {
                                Log.e("weather", "no weather in " + result);
                                return;
                            }


                            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.widget_one);

                            // The temperature is rounded to the nearest whole number, with halves
                            // going up: 21.5 shows as 22° and -0.5 as 0°.
                            views.setTextViewText(R.id.one_temp, Math.round(owmResults.getMain().getTemp()) + "°");

                            // Same icon-code mapping as in the three-day widget: d and n variants
                            // share one drawable, 09 and 10 both show rain, 50 shows light rain,
                            // and unlisted codes show na.
                            if (owmResults.getWeather().get(0).getIcon().contentEquals("01d") ||
                                    owmResults.getWeather().get(0).getIcon().contentEquals("01n")) {
                                views.setImageViewResource(R.id.one_icon, R.drawable.googlenowweatherv3_sunny);

                            } else if (owmResults.getWeather().get(0).getIcon().contentEquals("02d") ||
                                    owmResults.getWeather().get(0).getIcon().contentEquals("02n")) {
                                views.setImageViewResource(R.id.one_icon, R.drawable.googlenowweatherv3_mostlysunny);
                            } else if (owmResults.getWeather().get(0).getIcon().contentEquals("03d") ||
                                    owmResults.getWeather().get(0).getIcon().contentEquals("03n")) {
                                views.setImageViewResource(R.id.one_icon, R.drawable.googlenowweatherv3_cloudy);
                            } else if (owmResults.getWeather().get(0).getIcon().contentEquals("04d") ||
                                    owmResults.getWeather().get(0).getIcon().contentEquals("04n")) {
                                views.setImageViewResource(R.id.one_icon, R.drawable.googlenowweatherv3_mostlycloudy);
                            } else if (owmResults.getWeather().get(0).getIcon().contentEquals("09d") ||
                                    owmResults.getWeather().get(0).getIcon().contentEquals("09n")) {
                                views.setImageViewResource(R.id.one_icon, R.drawable.googlenowweatherv3_rain);
                            } else if (owmResults.getWeather().get(0).getIcon().contentEquals("10d") ||
                                    owmResults.getWeather().get(0).getIcon().contentEquals("10n")) {
                                views.setImageViewResource(R.id.one_icon, R.drawable.googlenowweatherv3_rain);
                            } else if (owmResults.getWeather().get(0).getIcon().contentEquals("11d") ||
                                    owmResults.getWeather().get(0).getIcon().contentEquals("11n")) {
                                views.setImageViewResource(R.id.one_icon, R.drawable.googlenowweatherv3_storm);
                            } else if (owmResults.getWeather().get(0).getIcon().contentEquals("13d") ||
                                    owmResults.getWeather().get(0).getIcon().contentEquals("13n")) {
                                views.setImageViewResource(R.id.one_icon, R.drawable.googlenowweatherv3_snow);
                            } else if (owmResults.getWeather().get(0).getIcon().contentEquals("50d") ||
                                    owmResults.getWeather().get(0).getIcon().contentEquals("50n")) {
                                views.setImageViewResource(R.id.one_icon, R.drawable.googlenowweatherv3_lightrain);
                            } else {
                                views.setImageViewResource(R.id.one_icon, R.drawable.googlenowweatherv3_na);
                            }




                            Intent intent = new Intent(mContext, OWMOneWidget.class);

                            Intent clickIntent = new Intent(mContext, MainActivity.class);
                            // Request code 0 and an identical intent give all widgets the same
                            // PendingIntent; FLAG_UPDATE_CURRENT keeps it and updates its extras.
                            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                            // A tap anywhere on the remote_base view starts MainActivity.
                            views.setOnClickPendingIntent(R.id.remote_base, pendingIntent);

                            // Instruct the widget manager to update the widget
                            appWidgetManager.updateAppWidget(widgetId, views);
                        }

                    });

        }}
}
