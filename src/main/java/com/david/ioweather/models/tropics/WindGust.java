/*
 * Holds gust values in three units with mixed declared types, plus a map for extra named values.
 */
package com.david.ioweather.models.tropics;

import java.util.HashMap;
import java.util.Map;

public class WindGust {

    /**
     * Mph is a String while kph and kts are Object, so each getter's result needs its own
     * handling, and none is converted here.
     */
    private String Mph;
    private Object kph;
    private Object kts;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Object getKts() {
        return kts;
    }

    public void setKts(Object kts) {
        this.kts = kts;
    }

    public String getMph() {
        return Mph;
    }

    public void setMph(String Mph) {
        this.Mph = Mph;
    }

    public Object getKph() {
        return kph;
    }

    public void setKph(Object kph) {
        this.kph = kph;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
