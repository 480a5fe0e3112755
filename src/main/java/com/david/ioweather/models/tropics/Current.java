/*
 * Holds the present state of a tropics record: coordinates, category text and nested objects for
 * time, wind, gusts, movement, pressure and quadrant or radius data, each with a getter and setter
 * pair. It has no logic of its own, so whatever fills it sets the fields one at a time. Values it
 * does not model can go into the additional-properties map. Track holds a similar set, but with
 * underscore-suffixed nested types and with no gust, movement or Fspeed member.
 */
package com.david.ioweather.models.tropics;

import java.util.HashMap;
import java.util.Map;

public class Current {

    /**
     * These are boxed Doubles, so an absent coordinate stays null, and unboxing it into a double
     * throws NullPointerException.
     */
    private Double lat;
    private Double lon;
    /**
     * This is kept as a String here, while Track stores its saffirSimpsonCategory as an Integer,
     * so comparing the two needs a conversion.
     */
    private String SaffirSimpsonCategory;
    private String category;
    private Time time;
    private TimeGMT timeGMT;
    /**
     * The fields WindSpeed, WindGust, Movement and Pressure share their types' names. In an
     * expression such as a getter's return, Java resolves the name to this field.
     */
    private WindSpeed WindSpeed;
    private WindGust WindGust;
    private Fspeed fspeed;
    private Movement Movement;
    private Pressure Pressure;
    private WindQuadrants windQuadrants;
    private WindRadius windRadius;
    private SeaQuadrants seaQuadrants;
    private SeaRadius seaRadius;
    /**
     * A fresh map is created for each instance and holds only what setAdditionalProperty puts into
     * it.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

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

    public String getSaffirSimpsonCategory() {
        return SaffirSimpsonCategory;
    }

    public void setSaffirSimpsonCategory(String SaffirSimpsonCategory) {
        this.SaffirSimpsonCategory = SaffirSimpsonCategory;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Time getTime() {
        return time;
    }

    public void setTime(Time time) {
        this.time = time;
    }

    public TimeGMT getTimeGMT() {
        return timeGMT;
    }

    public void setTimeGMT(TimeGMT timeGMT) {
        this.timeGMT = timeGMT;
    }

    public WindSpeed getWindSpeed() {
        return WindSpeed;
    }

    public void setWindSpeed(WindSpeed WindSpeed) {
        this.WindSpeed = WindSpeed;
    }

    public WindGust getWindGust() {
        return WindGust;
    }

    public void setWindGust(WindGust WindGust) {
        this.WindGust = WindGust;
    }

    public Fspeed getFspeed() {
        return fspeed;
    }

    public void setFspeed(Fspeed fspeed) {
        this.fspeed = fspeed;
    }

    public Movement getMovement() {
        return Movement;
    }

    public void setMovement(Movement Movement) {
        this.Movement = Movement;
    }

    public Pressure getPressure() {
        return Pressure;
    }

    public void setPressure(Pressure Pressure) {
        this.Pressure = Pressure;
    }

    public WindQuadrants getWindQuadrants() {
        return windQuadrants;
    }

    public void setWindQuadrants(WindQuadrants windQuadrants) {
        this.windQuadrants = windQuadrants;
    }

    public WindRadius getWindRadius() {
        return windRadius;
    }

    public void setWindRadius(WindRadius windRadius) {
        this.windRadius = windRadius;
    }

    public SeaQuadrants getSeaQuadrants() {
        return seaQuadrants;
    }

    public void setSeaQuadrants(SeaQuadrants seaQuadrants) {
        this.seaQuadrants = seaQuadrants;
    }

    public SeaRadius getSeaRadius() {
        return seaRadius;
    }

    public void setSeaRadius(SeaRadius seaRadius) {
        this.seaRadius = seaRadius;
    }

    /**
     * Returns the live map, not a copy, so changes a caller makes to it show up in this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name replaces the earlier value, as HashMap.put does, and iteration order over
     * the entries is not defined.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
