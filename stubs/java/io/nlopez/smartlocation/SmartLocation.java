// Stand-in for SmartLocation, which no registry serves: one location control per context, so
// stop() ends what start() began with the same context.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.LocationManager;

import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.util.Map;
import java.util.WeakHashMap;

public class SmartLocation {
    private static final Map<Context, LocationControl> CONTROLS = new WeakHashMap<>();
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    /**
     * The control is kept per context, so a oneFix() set earlier stays in force for later
     * location() calls with that context until location(provider) clears it; SmartLocation's own
     * location() hands out a new control each time.
     */
    public LocationControl location() {
        synchronized (CONTROLS) {
            LocationControl control = CONTROLS.get(context);
            if (control == null) {
                control = new LocationControl(context, new LocationGooglePlayServicesWithFallbackProvider(context));
                CONTROLS.put(context, control);
            }
            return control;
        }
    }

    public LocationControl location(LocationGooglePlayServicesWithFallbackProvider provider) {
        LocationControl control = location();
        control.stop();
        control.provider = provider;
        control.oneFix = false;
        return control;
    }

    public static class LocationControl {
        private final Context context;
        private LocationGooglePlayServicesWithFallbackProvider provider;
        private boolean oneFix;

        LocationControl(Context context, LocationGooglePlayServicesWithFallbackProvider provider) {
            this.context = context;
            this.provider = provider;
        }

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public LocationState state() {
            return new LocationState((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        }

        public void start(OnLocationUpdatedListener listener) {
            provider.start(listener, oneFix);
        }

        public void stop() {
            provider.stop();
        }
    }

    public static class LocationState {
        private final LocationManager locationManager;

        LocationState(LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        /** True when any provider but the passive one is enabled. */
        public boolean locationServicesEnabled() {
            for (String provider : locationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    return true;
                }
            }
            return false;
        }
    }
}
