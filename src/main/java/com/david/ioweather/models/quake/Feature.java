/*
 * One earthquake of the feed: its properties (magnitude, place, time) and coordinates.
 */
package com.david.ioweather.models.quake;

public class Feature {

    private Properties properties;
    private Geometry geometry;

    public Properties getProperties() {
        return properties;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
