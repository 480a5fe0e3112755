/*
 * Holds a LatLng built once in the constructor and returned by getPosition for clustering, plus
 * the pressure text as both a public final field and a getter.
 */
package com.david.ioweather.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

//Map cluster item holding a position and a pressure value
public class MapClusterItem implements ClusterItem {
    private final LatLng mPosition;
    public final String pressure;

    public MapClusterItem(double lat, double lng, String pressureString) {
        mPosition = new LatLng(lat, lng);
        pressure = pressureString;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public String getPressure() {
        return pressure;
    }

}
