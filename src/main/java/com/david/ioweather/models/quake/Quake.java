package com.david.ioweather.models.quake;

import java.util.List;

/**
 * USGS earthquake feed (GeoJSON FeatureCollection), newest feature first.
 */
public class Quake {

    private List<Feature> features;

    public List<Feature> getFeatures() {
        return features;
    }
}
