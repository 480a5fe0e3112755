// Stand-in for Google Play services location, which no registry serves: the request settings
// LocationClient reads.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int numUpdates = Integer.MAX_VALUE;
    long interval = 3600000;
    int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
