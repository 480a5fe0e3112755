// Stand-in for SmartLocation, which no registry serves: fixes from the device's LocationManager.
package io.nlopez.smartlocation.location.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import io.nlopez.smartlocation.OnLocationUpdatedListener;

/**
 * One fix is the newest last known location of any provider, else the next update of an enabled
 * provider; updates arrive on the main looper until stop().
 */
public class LocationGooglePlayServicesWithFallbackProvider {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationListener updates;

    /**
     * Google Play Services are never used here; the library's provider of this name prefers the
     * fused location of Google Play Services and falls back to the LocationManager only when those
     * services are missing.
     */
    public LocationGooglePlayServicesWithFallbackProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start(final OnLocationUpdatedListener listener, final boolean oneFix) {
        stop();
        Location last = null;
        for (String provider : locationManager.getAllProviders()) {
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        final Location fix = last;
        final LocationListener l = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (oneFix) {
                    stop();
                }
                listener.onLocationUpdated(location);
            }
        };
        updates = l;
        if (fix != null && oneFix) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onLocationChanged(fix);
                }
            });
            return;
        }
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager.requestLocationUpdates(provider, 0, 0, l, Looper.getMainLooper());
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (updates != null) {
            locationManager.removeUpdates(updates);
            updates = null;
        }
    }
}
