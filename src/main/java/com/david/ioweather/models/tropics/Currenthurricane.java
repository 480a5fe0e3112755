/*
 * Mutable bean for one storm. track and additionalProperties start as empty collections rather
 * than null, so their getters return a list or map even before anything is set.
 */
package com.david.ioweather.models.tropics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One storm: its names, its current state and its track. Current keeps its capital letter, as in
 * the JSON.
 */
public class Currenthurricane {

    private StormInfo stormInfo;
    private Current Current;
    private List<Track> track = new ArrayList<Track>();
    /**
     * Catch-all for keys with no field. setAdditionalProperty adds or replaces one entry by name,
     * and the getter returns this live map, not a copy.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public StormInfo getStormInfo() {
        return stormInfo;
    }

    public void setStormInfo(StormInfo stormInfo) {
        this.stormInfo = stormInfo;
    }

    public Current getCurrent() {
        return Current;
    }

    public void setCurrent(Current Current) {
        this.Current = Current;
    }

    public List<Track> getTrack() {
        return track;
    }

    public void setTrack(List<Track> track) {
        this.track = track;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
