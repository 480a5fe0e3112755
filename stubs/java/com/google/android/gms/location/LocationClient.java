// Stand-in for Google Play services' LocationClient, which no registry serves: the fixes come
// from the device's LocationManager; callbacks arrive on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {
    private final LocationManager locationManager;
    private final ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    @Override
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                callbacks.onConnected(null);
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
        for (android.location.LocationListener l : listeners.values()) {
            locationManager.removeUpdates(l);
        }
        listeners.clear();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /** The newest last known fix of any provider, or null. */
    public Location getLastLocation() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
        // Picks a single platform provider: GPS only when high accuracy is asked for and GPS is
        // enabled, otherwise network. The real client fuses its location sources instead.
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener l = new android.location.LocationListener() {
            int count;

            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
                if (++count >= request.numUpdates) {
                    removeLocationUpdates(listener);
                }
            }
        };
        listeners.put(listener, l);
        locationManager.requestLocationUpdates(provider, request.interval, 0, l, Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener l = listeners.remove(listener);
        if (l != null) {
            locationManager.removeUpdates(l);
        }
    }
}
