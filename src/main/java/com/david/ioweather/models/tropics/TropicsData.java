/*
 * Top-level bean for the hurricane response: a list of storms plus a map for any other keys, both
 * created empty.
 */
package com.david.ioweather.models.tropics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current hurricane response: one entry per storm now active.
 */
public class TropicsData {

    /**
     * Starts as an empty list, so callers can loop over it without a null check unless a setter
     * stores null.
     */
    private List<Currenthurricane> currenthurricane = new ArrayList<Currenthurricane>();
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public List<Currenthurricane> getCurrenthurricane() {
        return currenthurricane;
    }

    public void setCurrenthurricane(List<Currenthurricane> currenthurricane) {
        this.currenthurricane = currenthurricane;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
