// Stand-in for Google Play services maps, which no registry serves: the visible region of a
// Web Mercator map of 256 dp tiles around the camera target, for the view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion region;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        double world = 256 * Math.pow(2, camera.zoom);
        double halfLon = widthDp / 2 / world * 360;
        double y = 0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2)) / (2 * Math.PI);
        double north = toLat(Math.max(0, y - heightDp / 2 / world));
        double south = toLat(Math.min(1, y + heightDp / 2 / world));
        double west = halfLon >= 180 ? -180 : camera.target.longitude - halfLon;
        double east = halfLon >= 180 ? 180 : camera.target.longitude + halfLon;
        region = new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    private static double toLat(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }

    public VisibleRegion getVisibleRegion() {
        return region;
    }
}
