/*
 * Fills a three-day forecast home-screen widget from the OpenWeatherMap daily forecast. For each
 * placed instance, onUpdate reads the unit preference and the current coordinates, builds a
 * request URL and starts an asynchronous Ion download. The callback parses the JSON with Gson into
 * Daily. It then writes the first three days' high and low temperatures, their condition icons and
 * the third day's weekday name into a RemoteViews, and pushes that to the widget. Tapping the
 * widget opens MainActivity, and a failed or unusable answer is logged and leaves the widget as it
 * was.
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
import com.david.ioweather.models.owm.daily.Daily;
import com.david.ioweather.service.LocationService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Receives widget update broadcasts from the system; all work starts in onUpdate, and each widget
 * is redrawn later, inside its download callback.
 */
public class OWMDayWidget extends AppWidgetProvider {

    private static final String LOG = "david";
    /**
     * Created anew on every onUpdate call and read for the coordinates on each pass of the loop
     * below.
     */
    LocationService locationService;

    /**
     * Set in onUpdate before any request starts; the callbacks use it after onUpdate has returned,
     * to build the layout and the click intent.
     */
    Context mContext;

    /**
     * The ids passed in are not used to choose which widgets update: the loop refreshes every
     * placed instance of this provider, so each call sends one request per widget. The method
     * returns once the requests are started, and each widget changes only when its own response
     * arrives.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        locationService = new LocationService(context);
        this.mContext = context;

        // Get all ids
        ComponentName thisWidget = new ComponentName(context,
                OWMDayWidget.class);
        // An empty array, with no widget placed, means the loop runs zero times and no request is
        // sent.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {



            String units = prefs.getString("units", null);
            // The coordinates are whatever LocationService returns at this pass; Double.toString
            // gives the plain decimal form for ordinary values, for example 48.85 becomes "48.85".
            String lat = Double.toString(locationService.getLatitude());
            String lon = Double.toString(locationService.getLongitude());
            String URL = "";

            // "i" asks for imperial units and "m" for metric; a missing preference or any other
            // value falls back to imperial, so the first and last branches build the same URL. For
            // example, units "m", lat 52.5 and lon 13.4 give
            // ...daily?lat=52.5&lon=13.4&cnt=14&units=metric. Fourteen days are requested, though
            // only the first three are shown.
            if (units != null && units.contentEquals("i")) {
                URL = "https://api.openweathermap.org/data/2.5/forecast/daily?lat="
                        + lat + "&lon=" + lon + "&cnt=14&units=imperial";
            } else if (units != null && units.contentEquals("m")) {
                URL = "https://api.openweathermap.org/data/2.5/forecast/daily?lat="
                        + lat + "&lon=" + lon + "&cnt=14&units=metric";
            } else {
                URL = "https://api.openweathermap.org/data/2.5/forecast/daily?lat="
                        + lat + "&lon=" + lon + "&cnt=14&units=imperial";
            }


            // Ion fetches the body as a string in the background. The callback captures widgetId
            // and appWidgetManager, so each response updates the widget whose loop pass started
            // it.
            Ion.with(mContext)
                    .load(URL)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A failed download is only logged; the widget keeps its previous
                            // content.
                            if (e != null) {
                                Log.e("weather", e.toString());
                                return;
                            }

                            // This fresh instance is replaced by the parse result below, which
                            // Gson returns as null for an empty body.
                            Daily owmResults = new Daily();

                            Gson gson = new Gson();

                            // Everything below expects at least three forecast days in the list,
                            // each with a temperature and at least one weather entry. An error
                            // answer or malformed text leaves the widget unchanged.
                            try {
                                owmResults = gson.fromJson(result, Daily.class);
                            } catch (JsonSyntaxException ex) {
                                owmResults = null;
                            }
                            // The length check covers the fixed indexes 0, 1 and 2 used below; a
                            // list of two days or fewer is rejected here.
                            if (owmResults == null || owmResults.getList() == null || owmResults.getList().size() < 3) {
                                Log.e("weather", "no forecast days in " + result);
                                return;
                            }


                            // A new RemoteViews is built for each response; anything not set on it
                            // here shows as defined in the widget_three_day layout.
                            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.widget_three_day);

                            // Math.round on a double gives the nearest long, with halves going up:
                            // 71.5 becomes 72 and -3.5 becomes -3, then the degree sign is
                            // appended. The unit follows the units parameter of the request.
                            views.setTextViewText(R.id.day_one_high, Math.round(owmResults.getList().get(0).getTemp().getMax()) + "°");
                            views.setTextViewText(R.id.day_one_low, Math.round(owmResults.getList().get(0).getTemp().getMin()) + "°");

                            views.setTextViewText(R.id.day_two_high, Math.round(owmResults.getList().get(1).getTemp().getMax()) + "°");
                            views.setTextViewText(R.id.day_two_low, Math.round(owmResults.getList().get(1).getTemp().getMin()) + "°");

                            views.setTextViewText(R.id.day_three_high, Math.round(owmResults.getList().get(2).getTemp().getMax()) + "°");
                            views.setTextViewText(R.id.day_three_low, Math.round(owmResults.getList().get(2).getTemp().getMin()) + "°");

                            // EEEE gives the full weekday name in the device's default locale; GMT
                            // makes the name depend only on the timestamp, not on the device's
                            // time zone.
                            DateFormat dfm1 = new SimpleDateFormat("EEEE");
                            dfm1.setTimeZone(TimeZone.getTimeZone("GMT"));
                            Date date3;
                            // dt is in seconds. The 1000L makes the multiplication run in long
                            // arithmetic, so 1,400,000,000 seconds becomes 1,400,000,000,000 ms
                            // without int overflow. For example, dt 86400 is 2 January 1970 in GMT
                            // and is formatted as Friday.
                            date3 = new Date(owmResults.getList().get(2).getDt() * 1000L);

                            // Only the third day's label is filled from the data here.
                            views.setTextViewText(R.id.day_three, dfm1.format(date3));

                            // Maps the icon code of day one's first weather entry to a drawable.
                            // Each two-digit code matches with either its d or n suffix, so both
                            // share one picture. Codes 09 and 10 both show rain, 50 shows light
                            // rain, and any code not listed falls through to the na picture.
                            if (owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("01d") ||
                                    owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("01n")) {
                                views.setImageViewResource(R.id.day_one_image, R.drawable.googlenowweatherv3_sunny);

                            } else if (owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("02d") ||
                                    owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("02n")) {
                                views.setImageViewResource(R.id.day_one_image, R.drawable.googlenowweatherv3_mostlysunny);
                            } else if (owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("03d") ||
                                    owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("03n")) {
                                views.setImageViewResource(R.id.day_one_image, R.drawable.googlenowweatherv3_cloudy);
                            } else if (owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("04d") ||
                                    owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("04n")) {
                                views.setImageViewResource(R.id.day_one_image, R.drawable.googlenowweatherv3_mostlycloudy);
                            } else if (owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("09d") ||
                                    owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("09n")) {
                                views.setImageViewResource(R.id.day_one_image, R.drawable.googlenowweatherv3_rain);
                            } else if (owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("10d") ||
                                    owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("10n")) {
                                views.setImageViewResource(R.id.day_one_image, R.drawable.googlenowweatherv3_rain);
                            } else if (owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("11d") ||
                                    owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("11n")) {
                                views.setImageViewResource(R.id.day_one_image, R.drawable.googlenowweatherv3_storm);
                            } else if (owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("13d") ||
                                    owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("13n")) {
                                views.setImageViewResource(R.id.day_one_image, R.drawable.googlenowweatherv3_snow);
                            } else if (owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("50d") ||
                                    owmResults.getList().get(0).getWeather().get(0).getIcon().contentEquals("50n")) {
                                views.setImageViewResource(R.id.day_one_image, R.drawable.googlenowweatherv3_lightrain);
                            } else {
                                views.setImageViewResource(R.id.day_one_image, R.drawable.googlenowweatherv3_na);
                            }


                            // Same mapping as for day one, applied to the second day's first
                            // weather entry.
                            if (owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("01d") ||
                                    owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("01n")) {
                                views.setImageViewResource(R.id.day_two_image, R.drawable.googlenowweatherv3_sunny);

                            } else if (owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("02d") ||
                                    owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("02n")) {
                                views.setImageViewResource(R.id.day_two_image, R.drawable.googlenowweatherv3_mostlysunny);
                            } else if (owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("03d") ||
                                    owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("03n")) {
                                views.setImageViewResource(R.id.day_two_image, R.drawable.googlenowweatherv3_cloudy);
                            } else if (owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("04d") ||
                                    owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("04n")) {
                                views.setImageViewResource(R.id.day_two_image, R.drawable.googlenowweatherv3_mostlycloudy);
                            } else if (owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("09d") ||
                                    owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("09n")) {
                                views.setImageViewResource(R.id.day_two_image, R.drawable.googlenowweatherv3_rain);
                            } else if (owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("10d") ||
                                    owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("10n")) {
                                views.setImageViewResource(R.id.day_two_image, R.drawable.googlenowweatherv3_rain);
                            } else if (owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("11d") ||
                                    owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("11n")) {
                                views.setImageViewResource(R.id.day_two_image, R.drawable.googlenowweatherv3_storm);
                            } else if (owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("13d") ||
                                    owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("13n")) {
                                views.setImageViewResource(R.id.day_two_image, R.drawable.googlenowweatherv3_snow);
                            } else if (owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("50d") ||
                                    owmResults.getList().get(1).getWeather().get(0).getIcon().contentEquals("50n")) {
                                views.setImageViewResource(R.id.day_two_image, R.drawable.googlenowweatherv3_lightrain);
                            } else {
                                views.setImageViewResource(R.id.day_two_image, R.drawable.googlenowweatherv3_na);
                            }


                            // Same mapping again, for the third day's first weather entry.
                            if (owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("01d") ||
                                    owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("01n")) {
                                views.setImageViewResource(R.id.day_three_image, R.drawable.googlenowweatherv3_sunny);

                            } else if (owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("02d") ||
                                    owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("02n")) {
                                views.setImageViewResource(R.id.day_three_image, R.drawable.googlenowweatherv3_mostlysunny);
                            } else if (owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("03d") ||
                                    owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("03n")) {
                                views.setImageViewResource(R.id.day_three_image, R.drawable.googlenowweatherv3_cloudy);
                            } else if (owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("04d") ||
                                    owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("04n")) {
                                views.setImageViewResource(R.id.day_three_image, R.drawable.googlenowweatherv3_mostlycloudy);
                            } else if (owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("09d") ||
                                    owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("09n")) {
                                views.setImageViewResource(R.id.day_three_image, R.drawable.googlenowweatherv3_rain);
                            } else if (owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("10d") ||
                                    owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("10n")) {
                                views.setImageViewResource(R.id.day_three_image, R.drawable.googlenowweatherv3_rain);
                            } else if (owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("11d") ||
                                    owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("11n")) {
                                views.setImageViewResource(R.id.day_three_image, R.drawable.googlenowweatherv3_storm);
                            } else if (owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("13d") ||
                                    owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("13n")) {
                                views.setImageViewResource(R.id.day_three_image, R.drawable.googlenowweatherv3_snow);
                            } else if (owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("50d") ||
                                    owmResults.getList().get(2).getWeather().get(0).getIcon().contentEquals("50n")) {
                                views.setImageViewResource(R.id.day_three_image, R.drawable.googlenowweatherv3_lightrain);
                            } else {
                                views.setImageViewResource(R.id.day_three_image, R.drawable.googlenowweatherv3_na);
                            }

                            Intent intent = new Intent(mContext, OWMDayWidget.class);

                            Intent clickIntent = new Intent(mContext, MainActivity.class);
                            // Request code 0 with the same MainActivity intent yields one shared
                            // PendingIntent for every widget; FLAG_UPDATE_CURRENT keeps that one
                            // and refreshes its extras.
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
