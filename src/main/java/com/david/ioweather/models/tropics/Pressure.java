/*
 * Holds two pressure values with different declared types, String and Object, plus a map for extra
 * named values.
 */
package com.david.ioweather.models.tropics;

import java.util.HashMap;
import java.util.Map;

public class Pressure {

    private String mb;
    /**
     * Declared as Object, so getInches gives no type guarantee, and callers must check the runtime
     * type before using it.
     */
    private Object inches;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getMb() {
        return mb;
    }

    public void setMb(String mb) {
        this.mb = mb;
    }

    public Object getInches() {
        return inches;
    }

    public void setInches(Object inches) {
        this.inches = inches;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
