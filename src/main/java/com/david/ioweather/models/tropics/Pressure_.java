/*
 * Same layout as Pressure and used by Track, but both values are declared as Object, plus a map
 * for extra named values.
 */
package com.david.ioweather.models.tropics;

import java.util.HashMap;
import java.util.Map;

public class Pressure_ {

    private Object mb;
    private Object inches;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Returns Object, unlike Pressure's String getter, so code shared between the two classes must
     * test the runtime type.
     */
    public Object getMb() {
        return mb;
    }

    public void setMb(Object mb) {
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
