package com.david.ioweather.models.user;

/**
 * One saved location of the drawer. The list is stored by Gson as JSON in the "userlocs"
 * preference, so the field names are the stored keys.
 */
public class UserLocs {

    private String name;
    private double lat;
    private double lon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
