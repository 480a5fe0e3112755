/*
 * The work runs as a chain of callbacks. The fix handler fills lat and lon, getAlerts reads them
 * to build the request URL, and the Ion completion handler parses the body into forecastIO and
 * passes FIOAlerts to notification. These fields are state shared across the callbacks, so
 * getAlerts must not run before a fix has set them. stopSelf is called when location services are
 * off, and after the download either succeeds or fails.
 */
package com.david.ioweather.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.david.ioweather.R;
import com.david.ioweather.activity.MainActivity;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import dme.forecastiolib.FIOAlerts;
import dme.forecastiolib.ForecastIO;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

/**
 * Started service that gets one location fix, loads the forecast, posts notification 2 with the
 * forecast's alerts (nothing when there are none) and stops itself.
 */
public class WeatherAlertService extends Service {

    ForecastIO forecastIO;
    Context mContext;
    String lat;
    String lon;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        mContext = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending SmartLocation request so that no fix is delivered after the service is
        // gone.
        SmartLocation.with(mContext).location().stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With location services off no fix could arrive, so the service stops at once instead of
        // waiting.
        if (SmartLocation.with(mContext).location().state().locationServicesEnabled()) {
            SmartLocation.with(mContext).location(new LocationGooglePlayServicesWithFallbackProvider(mContext))
                    .oneFix()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            // Stored as text, the form in which getAlerts passes them to getUrl.
                            lat = Double.toString(location.getLatitude());
                            lon = Double.toString(location.getLongitude());
                            getAlerts();
                        }
                    });
        } else {
            this.stopSelf();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service by
        // itself, so a new check needs a new start.
        return Service.START_NOT_STICKY;
    }

    private void getAlerts() {
        forecastIO = new ForecastIO("YOUR_FORECAST_IO_API_KEY");
        // Ion downloads the body as a string and calls back once, with either an exception or the
        // result.
        Ion.with(mContext).load(forecastIO.getUrl(lat, lon)).asString().setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                if (e == null) {
                    try {
                        // getForecast parses the JSON into forecastIO, which FIOAlerts then reads;
                        // a parse failure is logged and no notification is posted.
                        forecastIO.getForecast(result);
                        notification(new FIOAlerts(forecastIO));
                    } catch (Exception ex) {
                        Log.e("weather", ex.toString());
                    }
                } else {
                    Log.e("weather", e.toString());
                }
                // Reached after success or failure, so the service ends once its single request is
                // done.
                WeatherAlertService.this.stopSelf();
            }
        });
    }

    /**
     * Posts one notification holding every alert: the first alert's title and description, and
     * each alert's title, description, issue and expiry time in the expanded text.
     */
    private void notification(FIOAlerts fioAlerts) {
        if (fioAlerts.NumberOfAlerts() == 0) {
            return;
        }
        String alertsText = "";
        for (int i = 0; i < fioAlerts.NumberOfAlerts(); i++) {
            // Each alert adds four lines, so two alerts give eight lines; trim below removes the
            // final newline.
            alertsText = alertsText + fioAlerts.getAlertTitle(i) + '\n'
                    + fioAlerts.getAlertDescription(i) + '\n'
                    + "Issued: " + fioAlerts.getAlertTime(i) + '\n'
                    + "Expires: " + fioAlerts.getAlertExpireTime(i) + '\n';
        }

        Intent intent = new Intent(this, MainActivity.class);
        // Request code 2 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens MainActivity
        // on tap.
        PendingIntent pIntent = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_collections_cloud)
                        .setTicker(fioAlerts.getAlertTitle(0))
                        .setContentTitle(fioAlerts.getAlertTitle(0))
                        .setContentText(fioAlerts.getAlertDescription(0))
                        .setContentIntent(pIntent)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(alertsText.trim()))
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(true);

        // Id 2 makes a newer post replace the earlier alert notification, and setOnlyAlertOnce
        // keeps that replacement from sounding again.
        NotificationManagerCompat.from(this).notify(2, mBuilder.build());
    }
}
