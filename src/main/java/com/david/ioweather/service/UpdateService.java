/*
 * Runs one weather refresh per start: when the "notification" preference is on, it takes a single
 * location fix, gets a forecast JSON either from the network or from the copy cached in
 * preferences, and shows it as an ongoing notification, a second notification for wearables, and
 * in every home-screen widget. Control goes onStartCommand → getLocation → location listener →
 * getStandardLocation → (network callback or cache) → notification and then updateAppWidgets. The
 * lat and lon fields are filled by the location listener before getStandardLocation reads them.
 * The preference keys "data", "last_update" and "data_loc" carry the cached response between runs.
 * onCreate must have set the preferences, editor and widget manager before any of this runs.
 */
package com.david.ioweather.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.david.ioweather.R;
import com.david.ioweather.activity.MainActivity;
import com.david.ioweather.widget.WeatherWidget;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import dme.forecastiolib.FIOCurrently;
import dme.forecastiolib.FIOMinutely;
import dme.forecastiolib.ForecastIO;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A started, not bound, service; each start command runs at most one fetch-and-render cycle, and
 * notification() ends it with stopSelf.
 */
public class UpdateService extends Service {

    /**
     * Default preferences of the app; keys read here are "notification", "last_update",
     * "data_loc", "data", "units" and "note_icon".
     */
    SharedPreferences sharedPreferences;
    public static final int RESULT_SETTINGS = 1;
    /**
     * Reassigned on every refresh; the network callbacks read this field when they complete, not a
     * local copy, and parse the response into it.
     */
    ForecastIO forecastIO;
    Context mContext;
    /**
     * Latitude as the decimal text from Double.toString, set by the location listener; it is
     * passed to getUrl and parsed back to a double for the place key.
     */
    String lat;
    String lon;
    /**
     * Widget manager and the ids of all WeatherWidget instances, both captured once in onCreate;
     * every widget update in this class goes to exactly these ids.
     */
    AppWidgetManager manager;
    private int[] mAllWidgetIds;
    /**
     * One editor made in onCreate and reused for each cache write, so every write goes through the
     * same commit call.
     */
    SharedPreferences.Editor editor;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only works through startService
        // and onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        // Kept as a Context for library calls made from inside anonymous listeners and callbacks,
        // where "this" would be the listener.
        mContext = this;
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        manager = AppWidgetManager.getInstance(this);
        // The id array is a snapshot taken at creation; widgets placed after the service was
        // created are not in it until the service is created again.
        mAllWidgetIds = manager.getAppWidgetIds(new ComponentName(this, WeatherWidget.class));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location request so the one-fix listener cannot call back into a service that
        // has already been destroyed.
        SmartLocation.with(mContext).location().stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("weather", "onStart Called " + Integer.toString(startId));

        // The "notification" preference defaults to false, so with no stored value nothing is
        // fetched and the service stops right away.
        if (sharedPreferences.getBoolean("notification", false)) {
            getLocation();
        } else {
            this.stopSelf();
        }

        // START_NOT_STICKY means that if the system kills the process, the service is not
        // restarted on its own; the next refresh needs a new start command.
        return Service.START_NOT_STICKY;
    }

    private void getLocation() {

        // Checks only whether the device's location services are switched on; it does not fetch a
        // position.
        boolean locationEnabled = SmartLocation.with(mContext).location()
                .state().locationServicesEnabled();
        if (locationEnabled) {
            // oneFix asks for a single position, so the listener below runs once; the provider
            // uses Play Services location and falls back to the platform providers.
            SmartLocation.with(mContext).location(new LocationGooglePlayServicesWithFallbackProvider(mContext))
                    .oneFix()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            // Coordinates are stored as strings because getUrl takes strings; for
                            // example 52.37 becomes "52.37".
                            lat = Double.toString(location.getLatitude());
                            lon = Double.toString(location.getLongitude());
                            Log.d("weather", "already had lat lon " + lat + lon);
                            // The weather step is started from inside the listener, so lat and lon
                            // are always set before getStandardLocation reads them on this path.
                            getStandardLocation();
                        }
                    });
        } else {
            // With location services off there is no position, so no forecast is fetched or read
            // from the cache; the user only sees this toast before the service stops.
            Toast.makeText(mContext, "Error getting location information and could not find a saved location", Toast.LENGTH_LONG).show();
            this.stopSelf();
        }
    }

    private void getStandardLocation() {
        Log.d("weather", lat + " " + lon);

        // A stored last_update of 0, which is also the default, means no forecast has been fetched
        // yet; that case goes to the final else branch, which always fetches.
        if (sharedPreferences.getLong("last_update", 0) != 0) {
            // Both times are milliseconds since the epoch. For example lastUpdate 1,000,000 and
            // curTime 1,899,999 differ by 899,999, so the cache is used if the place key still
            // matches; at curTime 1,900,000 the difference reaches 900,000 and a fetch starts.
            long lastUpdate = sharedPreferences.getLong("last_update", 0);
            long curTime = new Date().getTime();

            // refresh from the network at most every 15 minutes, and for another place (a saved
            // location's forecast in "data") at once
            if (curTime - lastUpdate >= 900000L || !MainActivity.placeKey(Double.parseDouble(lat), Double.parseDouble(lon))
                    .equals(sharedPreferences.getString("data_loc", null))) {

                // Exceptions thrown while building and sending the request are caught below; a
                // failure of the request itself reaches the callback as e instead.
                try {
                    forecastIO = new ForecastIO("YOUR_FORECAST_IO_API_KEY");

                    // Maps the "units" preference to the service's unit names: "i" gives "us", "m"
                    // gives "uk", and a missing or any other value gives "auto".
                    String units = sharedPreferences.getString("units", null);

                    if (units != null && units.contentEquals("i")) {
                        forecastIO.setUnits("us");
                    } else if (units != null && units.contentEquals("m")) {
                        forecastIO.setUnits("uk");
                    } else {
                        forecastIO.setUnits("auto");
                    }
                    // getLanguage gives the bare language code, such as "de"; only the five
                    // languages below add a lang parameter, all others send the request without
                    // one.
                    String locale = Locale.getDefault().getLanguage();
                    Log.d("weather", "locale: " + locale);
                    // The language is appended with "&", so this relies on getUrl returning a URL
                    // that already has a query string.
                    String url = forecastIO.getUrl(lat, lon);

                    if (locale.contentEquals("de")) {
                        url = url + "&lang=de";
                    } else if (locale.contentEquals("fr")) {
                        url = url + "&lang=fr";
                    } else if (locale.contentEquals("nl")) {
                        url = url + "&lang=nl";
                    } else if (locale.contentEquals("tet")) {
                        url = url + "&lang=tet";
                    } else if (locale.contentEquals("es")) {
                        url = url + "&lang=es";
                    }

                    // Ion loads the URL asynchronously and returns at once; everything after the
                    // response, including stopping the service, happens in onCompleted.
                    Ion.with(mContext).load(url).asString().setCallback(new FutureCallback<String>() {

                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A null exception means the body arrived; anything else skips both
                            // rendering steps and only stops the service, leaving any earlier
                            // notification as it was.
                            if (e == null) {
                                try {
                                    // Caches the raw JSON together with the fetch time and the
                                    // place key it belongs to; these three values drive the
                                    // freshness and place test on the next run.
                                    editor.putString("data", result);
                                    editor.putLong("last_update", new Date().getTime());
                                    editor.putString("data_loc", MainActivity.placeKey(Double.parseDouble(lat), Double.parseDouble(lon)));
                                    // commit writes synchronously; if any step of the cache write
                                    // throws, the error is only logged and the forecast is still
                                    // shown.
                                    editor.commit();
                                } catch (Exception ex) {
                                    Log.e("weather", ex.toString());
                                }

                                // The response is parsed into the shared forecastIO;
                                // notification() and updateAppWidgets() both read from this parsed
                                // state.
                                forecastIO.getForecast(result.toString());
                                // The notification is posted before the widgets are updated, and
                                // notification() calls stopSelf at its end, so the widget update
                                // runs after the stop request.
                                notification(forecastIO);
                                try {
                                    // A widget failure only produces a toast; the notification has
                                    // already been posted by then.
                                    updateAppWidgets(forecastIO);
                                } catch (Exception ex) {
                                    Toast.makeText(mContext, "Unable to update widget", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                UpdateService.this.stopSelf();
                            }
                        }

                    });
                } catch (Exception e) {
                    // Reached when setting up the request throws; the message is shown to the user
                    // and the stack trace is printed.
                    Toast.makeText(this, "Error getting weather " + e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else {
                // Cache path: the JSON stored under "data" by an earlier fetch is parsed without
                // any network access.
                forecastIO = new ForecastIO("YOUR_FORECAST_IO_API_KEY");
                forecastIO.getForecast(sharedPreferences.getString("data", null));
                notification(forecastIO);
                try {
                    // Same order as after a fetch: notification first, then widgets, with widget
                    // errors turned into a toast.
                    updateAppWidgets(forecastIO);
                } catch (Exception ex) {
                    Toast.makeText(mContext, "Unable to update widget", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // No earlier update is recorded, so a fetch always starts here, with the same unit and
            // language rules as the branch above.
            try {
                forecastIO = new ForecastIO("YOUR_FORECAST_IO_API_KEY");
                String units = sharedPreferences.getString("units", null);


                if (units != null && units.contentEquals("i")) {
                    forecastIO.setUnits("us");
                } else if (units != null && units.contentEquals("m")) {
                    forecastIO.setUnits("uk");
                } else {
                    forecastIO.setUnits("auto");
                }
                String locale = Locale.getDefault().getLanguage();
                Log.d("weather", "locale: " + locale);
                String url = forecastIO.getUrl(lat, lon);

                if (locale.contentEquals("de")) {
                    url = url + "&lang=de";
                } else if (locale.contentEquals("fr")) {
                    url = url + "&lang=fr";
                } else if (locale.contentEquals("nl")) {
                    url = url + "&lang=nl";
                } else if (locale.contentEquals("tet")) {
                    url = url + "&lang=tet";
                } else if (locale.contentEquals("es")) {
                    url = url + "&lang=es";
                }

                Ion.with(mContext).load(url).asString().setCallback(new FutureCallback<String>() {

                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            try {
                                // The first successful fetch seeds "data", "last_update" and
                                // "data_loc", so later runs can take the cache path within the
                                // 15-minute window.
                                editor.putString("data", result);
                                editor.putLong("last_update", new Date().getTime());
                                editor.putString("data_loc", MainActivity.placeKey(Double.parseDouble(lat), Double.parseDouble(lon)));
                                editor.commit();
                            } catch (Exception ex) {
                                Log.e("weather", ex.toString());
                            }

                            forecastIO.getForecast(result.toString());
                            notification(forecastIO);
                            try {
                                updateAppWidgets(forecastIO);
                            } catch (Exception ex) {
                                Toast.makeText(mContext, "Unable to update widget", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // On a network error the service stops without posting anything.
                            UpdateService.this.stopSelf();
                        }
                    }

                });
            } catch (Exception e) {
                Toast.makeText(this, "Error getting weather " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the actual notification.
     */
    public void notification(ForecastIO forecastIO) {
        // Wraps the current-conditions block of the parsed forecast; a missing block is not caught
        // here and would fail the whole method.
        FIOCurrently currently = new FIOCurrently(forecastIO);

        String minutelySummary;
        String temperatureText;
        String feelTemperatureText;
        String currentSummaryText;
        String minutelySummaryText;
        String hourSummaryText;
        String weekSummaryText;

        // Minute-by-minute data is optional: if it is missing or has no summary, the single space
        // set in the catch marks it as unavailable.
        try {
            FIOMinutely minutely = new FIOMinutely(forecastIO);
            minutelySummary = minutely.get().summary();
            minutelySummary = minutelySummary.replace("\"", "");
        } catch (Exception e) {
            // This exact single space is the marker tested when the expanded text is built, which
            // then leaves out the "Next 60" line.
            minutelySummary = " ";
        }

        int notificationIcon = 0;

        //-------------------------------
        // Prepare intent which is triggered if the
        // notification is selected
        Intent intent = new Intent(this, MainActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity
        // instead of adding a new one on each refresh.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //--------------------------------
        // Get current weather info
        long temp;
        // Temperatures are rounded to whole numbers so they can pick one of the per-degree
        // status-bar icons below.
        long feelTemp;

        // Math.round rounds half up: 21.5 becomes 22 and -3.5 becomes -3, since it takes the floor
        // of the value plus 0.5.
        temp = Math.round(currently.get().temperature());
        feelTemp = Math.round(currently.get().apparentTemperature());

        // Only whole numbers are formatted here, so the optional fraction digit never shows: 22
        // gives "22" and -3 gives "-3".
        DecimalFormat format = new DecimalFormat("###.#");
        temperatureText = format.format(temp);
        feelTemperatureText = format.format(feelTemp);

        currentSummaryText = currently.get().summary();
        // Removes any double-quote characters, so that a value carrying JSON quotes does not show
        // them in the title.
        currentSummaryText = currentSummaryText.replace("\"", "");

        minutelySummaryText = minutelySummary;

        // Get hourly and weekly outlook info
        String hourSummary = forecastIO.getHourly().get("summary").toString();
        // toString on these JSON values can keep the surrounding quotes, which is why both
        // summaries are stripped of quotes just below.
        String weekSummary = forecastIO.getDaily().get("summary").toString();

        hourSummaryText = hourSummary;
        weekSummaryText = weekSummary;

        hourSummaryText = hourSummaryText.replace("\"", "");
        weekSummaryText = weekSummaryText.replace("\"", "");


        // Each whole temperature from -20 to 110 has its own status-bar drawable; for example 72
        // gives ic_stat_72, while 111 or -21 gives the generic cloud icon. The number is in the
        // units chosen by the "units" preference.
        if (temp == -20) {
            notificationIcon = R.drawable.ic_stat__20;
        } else if (temp == -19) {
            notificationIcon = R.drawable.ic_stat__19;
        } else if (temp == -18) {
            notificationIcon = R.drawable.ic_stat__18;
        } else if (temp == -17) {
            notificationIcon = R.drawable.ic_stat__17;
        } else if (temp == -16) {
            notificationIcon = R.drawable.ic_stat__16;
        } else if (temp == -15) {
            notificationIcon = R.drawable.ic_stat__15;
        } else if (temp == -14) {
            notificationIcon = R.drawable.ic_stat__14;
        } else if (temp == -13) {
            notificationIcon = R.drawable.ic_stat__13;
        } else if (temp == -12) {
            notificationIcon = R.drawable.ic_stat__12;
        } else if (temp == -11) {
            notificationIcon = R.drawable.ic_stat__11;
        } else if (temp == -10) {
            notificationIcon = R.drawable.ic_stat__10;
        } else if (temp == -9) {
            notificationIcon = R.drawable.ic_stat__9;
        } else if (temp == -8) {
            notificationIcon = R.drawable.ic_stat__8;
        } else if (temp == -7) {
            notificationIcon = R.drawable.ic_stat__7;
        } else if (temp == -6) {
            notificationIcon = R.drawable.ic_stat__6;
        } else if (temp == -5) {
            notificationIcon = R.drawable.ic_stat__5;
        } else if (temp == -4) {
            notificationIcon = R.drawable.ic_stat__4;
        } else if (temp == -3) {
            notificationIcon = R.drawable.ic_stat__3;
        } else if (temp == -2) {
            notificationIcon = R.drawable.ic_stat__2;
        } else if (temp == -1) {
            notificationIcon = R.drawable.ic_stat__1;
        } else if (temp == 0) {
            notificationIcon = R.drawable.v0;
        } else if (temp == 1) {
            notificationIcon = R.drawable.v1;
        } else if (temp == 2) {
            notificationIcon = R.drawable.v2;
        } else if (temp == 3) {
            notificationIcon = R.drawable.v3;
        } else if (temp == 4) {
            notificationIcon = R.drawable.v4;
        } else if (temp == 5) {
            notificationIcon = R.drawable.v5;
        } else if (temp == 6) {
            notificationIcon = R.drawable.v6;
        } else if (temp == 7) {
            notificationIcon = R.drawable.v7;
        } else if (temp == 8) {
            notificationIcon = R.drawable.v8;
        } else if (temp == 9) {
            notificationIcon = R.drawable.v9;
        } else if (temp == 10) {
            notificationIcon = R.drawable.v10;
        } else if (temp == 11) {
            notificationIcon = R.drawable.v11;
        } else if (temp == 12) {
            notificationIcon = R.drawable.v12;
        } else if (temp == 13) {
            notificationIcon = R.drawable.v13;
        } else if (temp == 14) {
            notificationIcon = R.drawable.v14;
        } else if (temp == 15) {
            notificationIcon = R.drawable.v15;
        } else if (temp == 16) {
            notificationIcon = R.drawable.v16;
        } else if (temp == 17) {
            notificationIcon = R.drawable.v17;
        } else if (temp == 18) {
            notificationIcon = R.drawable.v18;
        } else if (temp == 19) {
            notificationIcon = R.drawable.v19;
        } else if (temp == 20) {
            notificationIcon = R.drawable.v20;
        } else if (temp == 21) {
            notificationIcon = R.drawable.v21;
        } else if (temp == 22) {
            notificationIcon = R.drawable.v22;
        } else if (temp == 23) {
            notificationIcon = R.drawable.v23;
        } else if (temp == 24) {
            notificationIcon = R.drawable.v24;
        } else if (temp == 25) {
            notificationIcon = R.drawable.v25;
        } else if (temp == 26) {
            notificationIcon = R.drawable.v26;
        } else if (temp == 27) {
            notificationIcon = R.drawable.v27;
        } else if (temp == 28) {
            notificationIcon = R.drawable.v28;
        } else if (temp == 29) {
            notificationIcon = R.drawable.v29;
        } else if (temp == 30) {
            notificationIcon = R.drawable.v30;
        } else if (temp == 31) {
            notificationIcon = R.drawable.v31;
        } else if (temp == 32) {
            notificationIcon = R.drawable.v32;
        } else if (temp == 33) {
            notificationIcon = R.drawable.v33;
        } else if (temp == 34) {
            notificationIcon = R.drawable.v34;
        } else if (temp == 35) {
            notificationIcon = R.drawable.v35;
        } else if (temp == 36) {
            notificationIcon = R.drawable.v36;
        } else if (temp == 37) {
            notificationIcon = R.drawable.v37;
        } else if (temp == 38) {
            notificationIcon = R.drawable.v38;
        } else if (temp == 39) {
            notificationIcon = R.drawable.v39;
        } else if (temp == 40) {
            notificationIcon = R.drawable.v40;
        } else if (temp == 41) {
            notificationIcon = R.drawable.ic_stat_41;
        } else if (temp == 42) {
            notificationIcon = R.drawable.ic_stat_42;
        } else if (temp == 43) {
            notificationIcon = R.drawable.ic_stat_43;
        } else if (temp == 44) {
            notificationIcon = R.drawable.ic_stat_44;
        } else if (temp == 45) {
            notificationIcon = R.drawable.ic_stat_45;
        } else if (temp == 46) {
            notificationIcon = R.drawable.ic_stat_46;
        } else if (temp == 47) {
            notificationIcon = R.drawable.ic_stat_47;
        } else if (temp == 48) {
            notificationIcon = R.drawable.ic_stat_48;
        } else if (temp == 49) {
            notificationIcon = R.drawable.ic_stat_49;
        } else if (temp == 50) {
            notificationIcon = R.drawable.ic_stat_50;
        } else if (temp == 51) {
            notificationIcon = R.drawable.ic_stat_51;
        } else if (temp == 52) {
            notificationIcon = R.drawable.ic_stat_52;
        } else if (temp == 53) {
            notificationIcon = R.drawable.ic_stat_53;
        } else if (temp == 54) {
            notificationIcon = R.drawable.ic_stat_54;
        } else if (temp == 55) {
            notificationIcon = R.drawable.ic_stat_55;
        } else if (temp == 56) {
            notificationIcon = R.drawable.ic_stat_56;
        } else if (temp == 57) {
            notificationIcon = R.drawable.ic_stat_57;
        } else if (temp == 58) {
            notificationIcon = R.drawable.ic_stat_58;
        } else if (temp == 59) {
            notificationIcon = R.drawable.ic_stat_59;
        } else if (temp == 60) {
            notificationIcon = R.drawable.ic_stat_60;
        } else if (temp == 61) {
            notificationIcon = R.drawable.ic_stat_61;
        } else if (temp == 62) {
            notificationIcon = R.drawable.ic_stat_62;
        } else if (temp == 63) {
            notificationIcon = R.drawable.ic_stat_63;
        } else if (temp == 64) {
            notificationIcon = R.drawable.ic_stat_64;
        } else if (temp == 65) {
            notificationIcon = R.drawable.ic_stat_65;
        } else if (temp == 66) {
            notificationIcon = R.drawable.ic_stat_66;
        } else if (temp == 67) {
            notificationIcon = R.drawable.ic_stat_67;
        } else if (temp == 68) {
            notificationIcon = R.drawable.ic_stat_68;
        } else if (temp == 69) {
            notificationIcon = R.drawable.ic_stat_69;
        } else if (temp == 70) {
            notificationIcon = R.drawable.ic_stat_70;
        } else if (temp == 71) {
            notificationIcon = R.drawable.ic_stat_71;
        } else if (temp == 72) {
            notificationIcon = R.drawable.ic_stat_72;
        } else if (temp == 73) {
            notificationIcon = R.drawable.ic_stat_73;
        } else if (temp == 74) {
            notificationIcon = R.drawable.ic_stat_74;
        } else if (temp == 75) {
            notificationIcon = R.drawable.ic_stat_75;
        } else if (temp == 76) {
            notificationIcon = R.drawable.ic_stat_76;
        } else if (temp == 77) {
            notificationIcon = R.drawable.ic_stat_77;
        } else if (temp == 78) {
            notificationIcon = R.drawable.ic_stat_78;
        } else if (temp == 79) {
            notificationIcon = R.drawable.ic_stat_79;
        } else if (temp == 80) {
            notificationIcon = R.drawable.ic_stat_80;
        } else if (temp == 81) {
            notificationIcon = R.drawable.ic_stat_81;
        } else if (temp == 82) {
            notificationIcon = R.drawable.ic_stat_82;
        } else if (temp == 83) {
            notificationIcon = R.drawable.ic_stat_83;
        } else if (temp == 84) {
            notificationIcon = R.drawable.ic_stat_84;
        } else if (temp == 85) {
            notificationIcon = R.drawable.ic_stat_85;
        } else if (temp == 86) {
            notificationIcon = R.drawable.ic_stat_86;
        } else if (temp == 87) {
            notificationIcon = R.drawable.ic_stat_87;
        } else if (temp == 88) {
            notificationIcon = R.drawable.ic_stat_88;
        } else if (temp == 89) {
            notificationIcon = R.drawable.ic_stat_89;
        } else if (temp == 90) {
            notificationIcon = R.drawable.ic_stat_90;
        } else if (temp == 91) {
            notificationIcon = R.drawable.ic_stat_91;
        } else if (temp == 92) {
            notificationIcon = R.drawable.ic_stat_92;
        } else if (temp == 93) {
            notificationIcon = R.drawable.ic_stat_93;
        } else if (temp == 94) {
            notificationIcon = R.drawable.ic_stat_94;
        } else if (temp == 95) {
            notificationIcon = R.drawable.ic_stat_95;
        } else if (temp == 96) {
            notificationIcon = R.drawable.ic_stat_96;
        } else if (temp == 97) {
            notificationIcon = R.drawable.ic_stat_97;
        } else if (temp == 98) {
            notificationIcon = R.drawable.ic_stat_98;
        } else if (temp == 99) {
            notificationIcon = R.drawable.ic_stat_99;
        } else if (temp == 100) {
            notificationIcon = R.drawable.ic_stat_100;
        } else if (temp == 101) {
            notificationIcon = R.drawable.ic_stat_101;
        } else if (temp == 102) {
            notificationIcon = R.drawable.ic_stat_102;
        } else if (temp == 103) {
            notificationIcon = R.drawable.ic_stat_103;
        } else if (temp == 104) {
            notificationIcon = R.drawable.ic_stat_104;
        } else if (temp == 105) {
            notificationIcon = R.drawable.ic_stat_105;
        } else if (temp == 106) {
            notificationIcon = R.drawable.ic_stat_106;
        } else if (temp == 107) {
            notificationIcon = R.drawable.ic_stat_107;
        } else if (temp == 108) {
            notificationIcon = R.drawable.ic_stat_108;
        } else if (temp == 109) {
            notificationIcon = R.drawable.ic_stat_109;
        } else if (temp == 110) {
            notificationIcon = R.drawable.ic_stat_110;
        } else {
            notificationIcon = R.drawable.ic_stat_collections_cloud;
        }
        // The launcher icon is the large icon when "note_icon" is off, and also when reading the
        // icon throws, because the catch below leaves this value unchanged.
        int circleWeatherIcon = R.drawable.ic_launcher;

        try {
            // "note_icon" defaults to true, so the condition icon is shown unless the user turned
            // it off.
            if (sharedPreferences.getBoolean("note_icon", true)) {
                // The service's icon name, with quotes stripped, is matched exactly; a name not in
                // this list gets the "na" drawable.
                String icon = currently.get().icon();
                icon = icon.replace("\"", "");
                if (icon.contentEquals("clear-day")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_sunny;
                } else if (icon.contentEquals("clear-night")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_sunny_n;
                } else if (icon.contentEquals("rain")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_rain;
                } else if (icon.contentEquals("snow")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_snow;
                } else if (icon.contentEquals("sleet")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_icyrain;
                } else if (icon.contentEquals("wind")) {
                    circleWeatherIcon = R.drawable.weather_wind;
                } else if (icon.contentEquals("fog")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_fog;
                } else if (icon.contentEquals("cloudy")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_cloudy;
                } else if (icon.contentEquals("partly-cloudy-day")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_mostlysunny;
                } else if (icon.contentEquals("partly-cloudy-night")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_mostlysunny_n;
                } else if (icon.contentEquals("hail")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_icyrain;
                } else if (icon.contentEquals("thunderstorm")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_chancestorm;
                } else if (icon.contentEquals("tornado")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_chancestorm_n;
                } else if (icon.contentEquals("hurricane")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_chancestorm;
                } else if (icon.contentEquals("haze")) {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_haze;
                } else {
                    circleWeatherIcon = R.drawable.googlenowweatherv3_na;
                }
            } else {
                circleWeatherIcon = R.drawable.ic_launcher;
            }
        } catch (Exception e) {

        }
        String notificationContent;

        // With no minutely summary the expanded text has three lines (feels-like, 24-hour, 7-day);
        // otherwise the 60-minute line is inserted as the second line.
        if (minutelySummaryText.contentEquals(" ")) {
            notificationContent = "Feels like: " + feelTemperatureText + '\u00b0' + '\n' +
                    "Next 24: " + hourSummaryText + '\n' +
                    "Next 7: " + weekSummaryText;
        } else {
            notificationContent = "Feels like: " + feelTemperatureText + '\u00b0' + '\n' +
                    "Next 60: " + minutelySummaryText + '\n' +
                    "Next 24: " + hourSummaryText + '\n' +
                    "Next 7: " + weekSummaryText;
        }

        //---------------------------------
        //Build main notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(notificationIcon)
                        .setTicker(minutelySummary)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), circleWeatherIcon))
                        .setContentTitle(temperatureText + '\u00b0'
                                + " " + currentSummaryText)
                        .setContentText(minutelySummary)
                        .setContentIntent(pIntent)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationContent))
                        .setOnlyAlertOnce(true)
                        .setOngoing(true)
                        .setGroup("GROUP")
                        .setGroupSummary(true);

        //Build extra notification for wearable devices
        Bitmap wearableWeatherIcon;

        // The tests are case-sensitive, which is why both capitalisations are checked: "Light
        // Rain" matches "Rain", while "RAIN" matches none.
        if (currently.get().summary().contains("rain") || currently.get().summary().contains("snow") || currently.get().summary().contains("Rain") ||
                currently.get().summary().contains("Snow") || currently.get().summary().contains("drizzle") || currently.get().summary().contains("Drizzle")) {
            wearableWeatherIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rain_weather);
        } else {
            wearableWeatherIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.normal_weather);
        }
        // Same content as the main notification, but not ongoing and not the group summary, so it
        // shows as a dismissable child of the "GROUP" group.
        NotificationCompat.Builder wearBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(notificationIcon)
                        .setTicker(minutelySummary)
                        .setLargeIcon(wearableWeatherIcon)
                        .setContentTitle(temperatureText + '\u00b0'
                                + " " + currentSummaryText)
                        .setContentText(minutelySummary)
                        .setContentIntent(pIntent)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationContent))
                        .setOnlyAlertOnce(true)
                        .setOngoing(false)
                        .setGroup("GROUP")
                        .setGroupSummary(false);


        //--------------------------------
        // Actual notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // The fixed ids 0 and 1 make each refresh replace the previous two notifications instead
        // of adding new ones; setOnlyAlertOnce keeps an update from alerting the user again.
        notificationManager.notify(
                0,
                mBuilder.build());

        notificationManager.notify(
                1,
                wearBuilder.build());

        // stopSelf without a start id stops the service even if later start commands have arrived
        // since this one.
        stopSelf();
    }

    /**
     * Fills the widget layout from the parsed forecast and pushes it to all widget ids captured in
     * onCreate; on any failure it pushes a fallback layout that has only a summary line.
     */
    private void updateAppWidgets(ForecastIO forecastIO) {
        try {
            FIOCurrently fiocurrently = new FIOCurrently(forecastIO);
            // Unlike notification(), this method needs minute-by-minute data: if it is missing,
            // the summary read below throws and the fallback layout is used.
            FIOMinutely minutely = new FIOMinutely(forecastIO);


            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                    R.layout.widget_view);
            long temp;
            long feelTemp;
            double humidity;
            String temperatureText;
            String feelTemperatureText;
            String humidityText;
            String curSummaryText;
            String minSummaryText;


            temp = Math.round(fiocurrently.get().temperature());
            feelTemp = Math.round(fiocurrently.get().apparentTemperature());
            // Humidity is a fraction; for example 0.5 becomes the text "50.0" after it is
            // multiplied by 100.
            humidity = fiocurrently.get().humidity();

            // Same whole-number formatting as in the notification, so the widget and the
            // notification show the same temperature text.
            DecimalFormat format = new DecimalFormat("###.#");
            temperatureText = format.format(temp);
            feelTemperatureText = format.format(feelTemp);
            humidityText = Double.toString(humidity * 100);

            curSummaryText = fiocurrently.get().summary();
            curSummaryText = curSummaryText.replace("\"", "");
            minSummaryText = minutely.get().summary();
            minSummaryText = minSummaryText.replace("\"", "");

            remoteViews.setTextViewText(R.id.weather_temp, temperatureText + '\u00b0');
            remoteViews.setTextViewText(R.id.weather_feel_temp, "Feels like " + feelTemperatureText + '\u00b0');
            remoteViews.setTextViewText(R.id.weather_summary, minSummaryText);
            remoteViews.setTextViewText(R.id.weather_now_summary, curSummaryText);

            String icon = fiocurrently.get().icon();

            icon = icon.replace("\"","");

            // Same exact-match mapping on the quote-stripped icon name as the notification's large
            // icon, here applied to the widget's image view, with "na" for unknown names.
            if (icon.contentEquals("clear-day")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_sunny);
            } else if (icon.contentEquals("clear-night")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_sunny_n);
            } else if (icon.contentEquals("rain")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_rain);
            } else if (icon.contentEquals("snow")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_snow);
            } else if (icon.contentEquals("sleet")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_icyrain);
            } else if (icon.contentEquals("wind")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.weather_wind);
            } else if (icon.contentEquals("fog")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_fog);
            } else if (icon.contentEquals("cloudy")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_cloudy);
            } else if (icon.contentEquals("partly-cloudy-day")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_mostlysunny);
            } else if (icon.contentEquals("partly-cloudy-night")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_mostlycloudy_n);
            } else if (icon.contentEquals("hail")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_icyrain);
            } else if (icon.contentEquals("thunderstorm")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_storm);
            } else if (icon.contentEquals("tornado")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_storm);
            } else if (icon.contentEquals("hurricane")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_storm);
            } else if (icon.contentEquals("haze")) {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_haze);
            } else {
                remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.googlenowweatherv3_na);
            }

            // create PendingIntent to launch MainActivity when clicked
            Intent clickIntent = new Intent(getApplicationContext(), MainActivity.class);
            // The application context with request code 0 and the same flag gives one
            // PendingIntent that is reused on each refresh.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Tapping anywhere on the widget's root view opens MainActivity.
            remoteViews.setOnClickPendingIntent(R.id.root_view, pendingIntent);

            try {
                // One RemoteViews object is applied to every captured id, so all widgets show the
                // same forecast.
                manager.updateAppWidget(mAllWidgetIds, remoteViews);
            } catch (Exception ex) {
                Log.e("atmoshere", ex.toString());
            }
        } catch (Exception e) {
            // Any exception from reading the forecast or building the views ends up here; the
            // error is logged and a fresh layout with only the summary text set is pushed.
            Log.d("weather", e.toString());
            //-----------------------------
            // Fallback view when the forecast data can't be read
            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                    R.layout.widget_view);
            // Only the summary view is given a value; the layout's other views keep whatever the
            // layout itself defines.
            remoteViews.setTextViewText(R.id.weather_summary, "Minutely data unavailable");


            try {
                manager.updateAppWidget(mAllWidgetIds, remoteViews);
            } catch (Exception ex) {
                Log.e("atmoshere", ex.toString());
            }
        }
    }
}
