/*
 * Publishes a weather status to the MindMe extension host. On each update it reads the device
 * position from LocationService into the lat and lon fields and stops GPS. It then builds a
 * forecast.io request URL from the saved units preference and the device language. Ion fetches the
 * JSON asynchronously, and the callback turns the current, minutely, hourly and daily data into an
 * icon and a multi-line summary that it hands to publishUpdate. Failures while building the
 * request or parsing the response publish a fixed error status instead. onCreate must run before
 * onUpdateData, because it creates the preferences and location service that the later steps use.
 */
package com.david.ioweather.service.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.david.ioweather.R;
import com.david.ioweather.activity.MainActivity;
import com.david.ioweather.service.LocationService;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mindmeapp.extensions.ExtensionData;
import com.mindmeapp.extensions.MindMeExtension;

import dme.forecastiolib.FIOCurrently;
import dme.forecastiolib.FIOMinutely;
import dme.forecastiolib.ForecastIO;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * MindMe extension that publishes the current weather summary
 */
public class BasicWeatherAlarm extends MindMeExtension {
    /**
     * Set to the service itself in onCreate and used as the Context for the location service and
     * the MainActivity intent.
     */
    Context mContext;
    LocationService locationService;
    /**
     * The coordinates are stored as decimal strings. onUpdateData writes them and getWeatherInfo
     * reads them when it builds the URL, so they always hold the last position read.
     */
    String lat;
    String lon;
    /**
     * Kept as a field so that the asynchronous callback parses the response into the same instance
     * that built the URL.
     */
    ForecastIO forecastIO;
    SharedPreferences sharedPreferences;

    /**
     * Sets up preferences and the location service
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(this);
        // Created once here, so every onUpdateData reuses one instance; onDestroy releases it.
        locationService = new LocationService(mContext);
    }

    /**
     * Gets the location and publishes the weather data
     */
    @Override
    protected void onUpdateData(int reason) {
        lat = Double.toString(locationService.getLatitude());
        lon = Double.toString(locationService.getLongitude());
        // GPS is stopped as soon as both values are read, since the coordinates are already copied
        // into strings for the request.
        locationService.stopUsingGPS();

        // Must run after lat and lon are assigned, because it reads those fields directly.
        this.getWeatherInfo();
    }

    /**
     * Stops using location services and does any clean up
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before onCreate has assigned the service.
        if (locationService != null) {
            locationService.onDestroy();
            locationService.stopUsingGPS();
            locationService.stopSelf();
        }
    }

    /**
     * Gets the weather info from the forecast.io api
     */
    private void getWeatherInfo() {
        try {
            forecastIO = new ForecastIO("YOUR_FORECAST_IO_API_KEY");

            // Maps the stored preference to forecast.io unit codes: "i" gives "us", "m" gives
            // "uk", and a missing or any other value falls back to "auto".
            final String units = sharedPreferences.getString("units", null);
            if (units != null && units.contentEquals("i")) {
                forecastIO.setUnits("us");
            } else if (units != null && units.contentEquals("m")) {
                forecastIO.setUnits("uk");
            } else {
                forecastIO.setUnits("auto");
            }

            String url = this.forecastIO.getUrl(lat, lon);

            // Only German, French, Dutch and Tetum add a lang parameter; any other language sends
            // none.
            String loc = Locale.getDefault().getLanguage();
            Log.d("weather", "locale: " + loc);
            if (loc.contentEquals("de")) {
                url += "&lang=de";
            } else if (loc.contentEquals("fr")) {
                url += "&lang=fr";
            } else if (loc.contentEquals("nl")) {
                url += "&lang=nl";
            } else if (loc.contentEquals("tet")) {
                url += "&lang=tet";
            }
            // The request runs asynchronously, so this method returns before the callback runs.
            // The outer catch below covers only errors thrown while setting up the request, not
            // errors inside the callback.
            Ion.with(this)
                    .load(url)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject jsonObject) {
                            // An error reported by Ion is only logged, and no update is published
                            // on this path.
                            if (e != null) {
                                Log.e("weather", e.toString());
                            } else {
                                try {
                                    // Loads the raw JSON into forecastIO so that the FIOCurrently
                                    // and FIOMinutely wrappers built next read from it.
                                    forecastIO.getForecast(jsonObject.toString());
                                    final FIOCurrently currently = new FIOCurrently(forecastIO);
                                    String minSummaryText;
                                    // Minutely data may fail to load. Any exception here leaves a
                                    // single space, and that space is the marker that drops the
                                    // "Next 60" line from the summary.
                                    try {
                                        final FIOMinutely minutely = new FIOMinutely(forecastIO);
                                        minSummaryText = minutely.get().summary();
                                        minSummaryText = minSummaryText.replace("\"", "");
                                    } catch (Exception ex) {
                                        minSummaryText = " ";
                                    }

                                    final long tempD = Math.round(currently.get().temperature());
                                    // The apparent temperature is rounded before formatting; for
                                    // example, 20.6 becomes 21 and shows as "Feels like: 21°".
                                    final long tempF = Math.round(currently.get().apparentTemperature());
                                    final DecimalFormat df = new DecimalFormat("###.#");
                                    df.format(tempD);
                                    final String feelString = df.format(tempF);
                                    String curSummaryText = currently.get().summary();
                                    curSummaryText = curSummaryText.replace("\"", "");
                                    String hourSummaryText = forecastIO.getHourly().get("summary").toString();
                                    // Every double quote is removed from each summary text before
                                    // display.
                                    hourSummaryText = hourSummaryText.replace("\"", "");
                                    String weekSummaryText = forecastIO.getDaily().get("summary").toString();
                                    weekSummaryText = weekSummaryText.replace("\"", "");
                                    final Intent mainIntent = new Intent(mContext,
                                            MainActivity.class);
                                    int iconWeather;
                                    // Maps the icon name to a drawable. Names that aren't listed
                                    // get the n/a drawable, while any exception while reading the
                                    // icon falls back to the launcher icon. Some names share a
                                    // drawable: sleet and hail both use icyrain, and thunderstorm
                                    // and hurricane both use chancestorm.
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
                                    } catch (Exception ex) {
                                        Log.e("weather", ex.toString());
                                        iconWeather = R.drawable.ic_launcher;
                                    }
                                    Log.d("weather", "icon " + iconWeather);
                                    String summary;
                                    // With minutely data the status has four lines (feels like,
                                    // next 60, next 24, next 7); without it, the next 60 line is
                                    // left out.
                                    if (minSummaryText.contentEquals(" ")) {
                                        summary = "Feels like: " + feelString + '\u00B0' + "\n" + "Next 24: " + hourSummaryText + "\n" + "Next 7: " + weekSummaryText;
                                    } else {
                                        summary = "Feels like: " + feelString + '\u00B0' + "\n" + "Next 60: " + minSummaryText + "\n" + "Next 24: " + hourSummaryText + "\n" + "Next 7: " + weekSummaryText;
                                    }

                                    // The speech language is fixed to US English, even when the
                                    // summaries were requested in another language.
                                    final ExtensionData data = new ExtensionData()
                                            .visible(true)
                                            .icon(iconWeather)
                                            .statusToDisplay(summary)
                                            .contentDescription(getString(R.string.source_description))
                                            .languageToSpeak(Locale.US);

                                    publishUpdate(data);
                                    // The location service is stopped after publishing on both the
                                    // success path and the parse-failure path.
                                    locationService.stopSelf();
                                } catch (Exception ex) {

                                    // Any exception while parsing the response is logged and
                                    // reported to Crashlytics, and a fixed error status is
                                    // published in place of the weather.
                                    Log.e("weather", ex.toString());
                                    Crashlytics.logException(ex);
                                    final ExtensionData data = new ExtensionData()
                                            .visible(true)
                                            .icon(R.drawable.ic_launcher)
                                            .statusToDisplay("Unable to retrieve weather")
                                            .contentDescription(getString(R.string.source_description))
                                            .languageToSpeak(Locale.US);

                                    publishUpdate(data);
                                    locationService.stopSelf();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached only when setting up the request throws; the published status reports a
            // location problem whatever the cause.
            Log.e("atmoshere", e.toString());
            Crashlytics.logException(e);
            final ExtensionData data = new ExtensionData()
                    .visible(true)
                    .icon(R.drawable.ic_launcher)
                    .statusToDisplay("Unable to find location")
                    .contentDescription(getString(R.string.source_description))
                    .languageToSpeak(Locale.US);

            publishUpdate(data);
            locationService.stopSelf();
        }
    }
}
