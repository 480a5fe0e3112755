/*
 * Holds wind speed values in three units, plus a map for extra named values.
 */
package com.david.ioweather.models.tropics;

import java.util.HashMap;
import java.util.Map;

public class WindSpeed {

    /**
     * Mph is a String, while kph and kts are boxed Integers that stay null when unset, and
     * unboxing such a null into an int throws NullPointerException.
     */
    private String Mph;
    private Integer kph;
    private Integer kts;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Integer getKts() {
        return kts;
    }

    public void setKts(Integer kts) {
        this.kts = kts;
    }

    public String getMph() {
        return Mph;
    }

    public void setMph(String Mph) {
        this.Mph = Mph;
    }

    public Integer getKph() {
        return kph;
    }

    public void setKph(Integer kph) {
        this.kph = kph;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
