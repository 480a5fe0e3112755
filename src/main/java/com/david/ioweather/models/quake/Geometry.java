package com.david.ioweather.models.quake;

import java.util.List;

public class Geometry {

    /**
     * GeoJSON order: longitude, latitude, depth in km.
     */
    private List<Double> coordinates;

    public List<Double> getCoordinates() {
        return coordinates;
    }
}
