/*
 * Holds one point of a storm track: coordinates, category text, a numeric Saffir-Simpson category
 * and underscore-suffixed nested types for time, wind, pressure and quadrant or radius data. It
 * mirrors Current but has no gust, movement or Fspeed member. Each member is read and written only
 * through its getter and setter, and extra named values go into the additional-properties map.
 */
package com.david.ioweather.models.tropics;

import java.util.HashMap;
import java.util.Map;

public class Track {

    /**
     * These are boxed Doubles, so a missing coordinate is null, and auto-unboxing it throws
     * NullPointerException.
     */
    private Double lat;
    private Double lon;
    private String category;
    /**
     * This is an Integer here but a String in Current, so code comparing a track point with the
     * current state must convert one side.
     */
    private Integer saffirSimpsonCategory;
    private Time_ time;
    private TimeGMT_ timeGMT;
    private WindSpeed_ windSpeed;
    private Pressure_ pressure;
    private WindQuadrants_ windQuadrants;
    private WindRadius_ windRadius;
    private SeaQuadrants_ seaQuadrants;
    private SeaRadius_ seaRadius;
    /**
     * A fresh HashMap is created for each instance, and getAdditionalProperties hands out this
     * live map, not a copy.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Integer getSaffirSimpsonCategory() {
        return saffirSimpsonCategory;
    }

    public void setSaffirSimpsonCategory(Integer saffirSimpsonCategory) {
        this.saffirSimpsonCategory = saffirSimpsonCategory;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Time_ getTime() {
        return time;
    }

    public void setTime(Time_ time) {
        this.time = time;
    }

    public TimeGMT_ getTimeGMT() {
        return timeGMT;
    }

    public void setTimeGMT(TimeGMT_ timeGMT) {
        this.timeGMT = timeGMT;
    }

    public WindSpeed_ getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(WindSpeed_ windSpeed) {
        this.windSpeed = windSpeed;
    }

    public Pressure_ getPressure() {
        return pressure;
    }

    public void setPressure(Pressure_ pressure) {
        this.pressure = pressure;
    }

    public WindQuadrants_ getWindQuadrants() {
        return windQuadrants;
    }

    public void setWindQuadrants(WindQuadrants_ windQuadrants) {
        this.windQuadrants = windQuadrants;
    }

    public WindRadius_ getWindRadius() {
        return windRadius;
    }

    public void setWindRadius(WindRadius_ windRadius) {
        this.windRadius = windRadius;
    }

    public SeaQuadrants_ getSeaQuadrants() {
        return seaQuadrants;
    }

    public void setSeaQuadrants(SeaQuadrants_ seaQuadrants) {
        this.seaQuadrants = seaQuadrants;
    }

    public SeaRadius_ getSeaRadius() {
        return seaRadius;
    }

    public void setSeaRadius(SeaRadius_ seaRadius) {
        this.seaRadius = seaRadius;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name overwrites the earlier entry in the map.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
