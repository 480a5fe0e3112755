package com.david.ioweather.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * The device's position for screens, widgets and extensions that create it with
 * new LocationService(context). It asks every enabled provider for updates and answers with the
 * newest fix it has seen or the LocationManager still holds; 0.0 when there is none.
 */
public class LocationService extends Service implements LocationListener {

    // Updates at most once a minute or every 100 meters.
    private static final long MIN_TIME_BW_UPDATES = 60000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;

    private final Context mContext;
    private LocationManager locationManager;
    private Location location;

    public LocationService(Context context) {
        mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
            }
        } catch (Exception e) {
            // No location permission: every answer is 0.0.
            Log.e("weather", "location updates " + e.toString());
        }
    }

    /**
     * The newest of the last update and each provider's last known fix, or null.
     */
    private Location getLocation() {
        Location best = location;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (Exception e) {
            Log.e("weather", "last location " + e.toString());
        }
        return best;
    }

    public double getLatitude() {
        Location loc = getLocation();
        return loc != null ? loc.getLatitude() : 0.0;
    }

    public double getLongitude() {
        Location loc = getLocation();
        return loc != null ? loc.getLongitude() : 0.0;
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopUsingGPS();
    }

    @Override
    public void onLocationChanged(Location loc) {
        location = loc;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
