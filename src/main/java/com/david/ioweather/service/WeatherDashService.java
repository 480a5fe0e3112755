/*
 * Provides a DashClock extension that shows current weather from the Forecast.io service for the
 * device's position. onCreate prepares the preferences and the LocationService. Each onUpdateData
 * stores the coordinates as strings and then calls getWeatherInfo, which builds the request URL
 * from them. The JSON response arrives asynchronously through Ion; the callback parses it into the
 * shared forecastIO object and publishes an icon, a status line and an expanded body. Failures
 * while building the request or parsing the response publish an error status instead.
 */
package com.david.ioweather.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.david.ioweather.R;
import com.david.ioweather.activity.MainActivity;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import dme.forecastiolib.FIOCurrently;
import dme.forecastiolib.FIOMinutely;
import dme.forecastiolib.ForecastIO;

import java.text.DecimalFormat;
import java.util.Locale;

public class WeatherDashService extends DashClockExtension {

    Context mContext;
    /**
     * Created anew on each request and shared with the Ion callback, which parses the response
     * into it and reads the current, hourly and daily sections back out.
     */
    ForecastIO forecastIO;
    LocationService locationService;
    /**
     * Decimal strings such as "51.5", written by onUpdateData and read by getWeatherInfo when it
     * builds the URL.
     */
    String lat;
    String lon;
    SharedPreferences sharedPreferences;


    /**
     * Runs once before any update, so onUpdateData can rely on sharedPreferences and
     * locationService being set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        locationService = new LocationService(mContext);
    }

    /**
     * The reason code is ignored, so every trigger fetches fresh data. The position is read once
     * here, and the request uses whatever LocationService holds at that moment.
     */
    @Override
    protected void onUpdateData(int reason) {

        lat = Double.toString(locationService.getLatitude());
        lon = Double.toString(locationService.getLongitude());
        // Only a single reading is needed per update, so GPS is released before the network
        // request starts.
        locationService.stopUsingGPS();
        getWeatherInfo();
    }

    /**
     * Shuts the location service down only if onCreate got as far as creating it.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(locationService != null){
            locationService.onDestroy();
            locationService.stopUsingGPS();
            locationService.stopSelf();
        }
    }


    /**
     * Builds the request URL from the unit preference, lat, lon and the device language, then
     * fetches it asynchronously. The method returns before any data arrives, and the update is
     * published later from the callback.
     */
    private void getWeatherInfo(){
        try {
            forecastIO = new ForecastIO("YOUR_FORECAST_IO_API_KEY"); //instantiate the class with the API KEY.
            // getString returns the null default when the preference was never saved, hence the
            // null checks. "i" maps to "us", "m" maps to "uk", and any other value, including
            // none, maps to "auto".
            String units = sharedPreferences.getString("units", null);
            if(units!=null && units.contentEquals("i")) {
                forecastIO.setUnits("us");
            } else if(units!=null && units.contentEquals("m")) {
                forecastIO.setUnits("uk");
            } else {
                forecastIO.setUnits("auto");
            }
            String currentUrl = forecastIO.getUrl(lat, lon);
            // The device language is mapped onto a lang parameter. For example, a German device
            // gives "de" and adds "&lang=de". Any language not listed adds no parameter.
            final String locale = Locale.getDefault().getLanguage();
            Log.d("weather", "locale: " + locale);


            if (locale.contentEquals("de")) {
                currentUrl = currentUrl + "&lang=de";
            } else if (locale.contentEquals("fr")) {
                currentUrl = currentUrl + "&lang=fr";
            } else if (locale.contentEquals("nl")) {
                currentUrl = currentUrl + "&lang=nl";
            } else if (locale.contentEquals("tet")) {
                currentUrl = currentUrl + "&lang=tet";
            } else if (locale.contentEquals("es")) {
                currentUrl = currentUrl + "&lang=es";
            }
            // Only the request setup is inside the outer try. Exceptions inside onCompleted are
            // handled by the inner catches, because the callback runs later.
            Ion.with(this)
                    .load(currentUrl)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // A network error is only logged, and nothing is published in this
                            // branch.
                            if(e != null){
                                Log.e("weather", e.toString());
                            } else{
                                try {

                                    // The response must be parsed into forecastIO first, because
                                    // FIOCurrently, FIOMinutely, getHourly and getDaily all read
                                    // from it.
                                    forecastIO.getForecast(result.toString());
                                    FIOCurrently currently = new FIOCurrently(forecastIO);
                                    String minSummaryText = null;
                                    // If the minutely block cannot be read, any exception sets the
                                    // text to a single space. That space later selects the body
                                    // without the "Next 60" line.
                                    try {
                                        FIOMinutely minutely = new FIOMinutely(forecastIO);
                                        minSummaryText = minutely.get().summary();
                                        minSummaryText = minSummaryText.replace("\"", "");
                                    } catch(Exception e1) {
                                        minSummaryText = " ";
                                    }

                                    // Temperatures are rounded to whole numbers, so the "###.#"
                                    // format shows no decimal. For example, 21.6 becomes 22, which
                                    // is formatted as "22".
                                    long tempD = Math.round(currently.get().temperature());
                                    long tempF = Math.round(currently.get().apparentTemperature());
                                    final DecimalFormat df = new DecimalFormat("###.#");
                                    final String tempString = df.format(tempD);
                                    String feelString = df.format(tempF);
                                    String curSummaryText = currently.get().summary();
                                    // Strips double quotes so a quoted JSON string such as "Clear"
                                    // (with quotes) is shown as Clear. The hourly and daily
                                    // summaries are cleaned the same way.
                                    curSummaryText = curSummaryText.replace("\"", "");
                                    String hourSummaryText = forecastIO.getHourly().get("summary").toString();
                                    hourSummaryText = hourSummaryText.replace("\"", "");
                                    String weekSummaryText = forecastIO.getDaily().get("summary").toString();
                                    weekSummaryText = weekSummaryText.replace("\"", "");
                                    // Tapping the DashClock entry opens MainActivity.
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    int iconWeather;
                                    // Each condition string maps to a drawable, and an
                                    // unrecognised string falls back to the "na" icon. If reading
                                    // the icon throws, the launcher icon is used instead.
                                    try {
                                        String iconType = currently.get().icon();
                                        iconType = iconType.replace("\"", "");

                                        if (iconType.contentEquals("clear-day")) {
                                            iconWeather = R.drawable.googlenowweatherv3_sunny;
                                        } else if (iconType.contentEquals("clear-night")) {
                                            iconWeather = R.drawable.googlenowweatherv3_sunny_n;
                                        } else if (iconType.contentEquals("rain")) {
                                            iconWeather = R.drawable.googlenowweatherv3_rain;
                                        } else if (iconType.contentEquals("snow")) {
                                            iconWeather = R.drawable.googlenowweatherv3_snow;
                                        } else if (iconType.contentEquals("sleet")) {
                                            iconWeather = R.drawable.googlenowweatherv3_icyrain;
                                        } else if (iconType.contentEquals("wind")) {
                                            iconWeather = R.drawable.weather_wind;
                                        } else if (iconType.contentEquals("fog")) {
                                            iconWeather = R.drawable.googlenowweatherv3_fog;
                                        } else if (iconType.contentEquals("cloudy")) {
                                            iconWeather = R.drawable.googlenowweatherv3_cloudy;
                                        } else if (iconType.contentEquals("partly-cloudy-day")) {
                                            iconWeather = R.drawable.googlenowweatherv3_mostlysunny;
                                        } else if (iconType.contentEquals("partly-cloudy-night")) {
                                            iconWeather = R.drawable.googlenowweatherv3_mostlysunny_n;
                                        } else if (iconType.contentEquals("hail")) {
                                            iconWeather = R.drawable.googlenowweatherv3_icyrain;
                                        } else if (iconType.contentEquals("thunderstorm")) {
                                            iconWeather = R.drawable.googlenowweatherv3_chancestorm;
                                        } else if (iconType.contentEquals("tornado")) {
                                            iconWeather = R.drawable.googlenowweatherv3_chancestorm_n;
                                        } else if (iconType.contentEquals("hurricane")) {
                                            iconWeather = R.drawable.googlenowweatherv3_chancestorm;
                                        } else if (iconType.contentEquals("haze")) {
                                            iconWeather = R.drawable.googlenowweatherv3_haze;
                                        } else {
                                            iconWeather = R.drawable.googlenowweatherv3_na;
                                        }

                                    } catch (Exception e1) {
                                        Log.e("weather", e1.toString());
                                        iconWeather = R.drawable.ic_launcher;
                                    }
                                    Log.d("weather", "icon " + iconWeather);
                                    String widgetString = null;
                                    // Without minutely data the body has three lines. With
                                    // minutely data a "Next 60" line is inserted after "Feels
                                    // like". For example, the first line reads "Feels like: 19°".
                                    if(minSummaryText.contentEquals(" ")) {
                                        widgetString = "Feels like: " + feelString + '\u00B0' + "\n" +
                                                "Next 24: " + hourSummaryText + "\n" +
                                                "Next 7: " + weekSummaryText;
                                    } else {
                                        widgetString = "Feels like: " + feelString + '\u00B0' + "\n" +
                                                "Next 60: " + minSummaryText + "\n" +
                                                "Next 24: " + hourSummaryText + "\n" +
                                                "Next 7: " + weekSummaryText;
                                    }
                                    // The status reads, for example, "22° Clear", and the
                                    // multi-line text goes into the expanded body.
                                    publishUpdate(new ExtensionData().visible(true).clickIntent(intent).icon(iconWeather).status(tempString + '\u00B0' + " " + curSummaryText).expandedBody(widgetString));
                                    // The location service is stopped once data has been published
                                    // for this update.
                                    locationService.stopSelf();

                                } catch (Exception e1){
                                    Log.e("weather", e1.toString());
                                    Crashlytics.logException(e1);
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    publishUpdate(new ExtensionData().visible(true).clickIntent(intent).icon(R.drawable.googlenowweatherv3_na).status("Unable to retrieve weather"));
                                    locationService.stopSelf();
                                }
                            }
                        }
                    });
        } catch(Exception e){
            // Reached only when building the request throws, for example if the URL cannot be
            // formed from lat and lon.
            Log.e("atmoshere", e.toString());
            Crashlytics.logException(e);
            Intent intent = new Intent(mContext, MainActivity.class);
            publishUpdate(new ExtensionData().visible(true).clickIntent(intent).icon(R.drawable.googlenowweatherv3_na).status("Error finding location"));
            locationService.stopSelf();
        }

    }
}
