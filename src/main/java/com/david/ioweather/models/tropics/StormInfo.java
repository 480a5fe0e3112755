/*
 * Mutable bean holding three storm strings, each null until set, plus a map for extra keys.
 */
package com.david.ioweather.models.tropics;

import java.util.HashMap;
import java.util.Map;

public class StormInfo {

    private String stormName;
    private String stormName_Nice;
    private String wuiurl;
    /**
     * Starts empty and never null. setAdditionalProperty puts by name, so a repeated name replaces
     * the earlier value, and the getter hands back this same map.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getStormName() {
        return stormName;
    }

    public void setStormName(String stormName) {
        this.stormName = stormName;
    }

    public String getStormName_Nice() {
        return stormName_Nice;
    }

    public void setStormName_Nice(String stormName_Nice) {
        this.stormName_Nice = stormName_Nice;
    }

    public String getWuiurl() {
        return wuiurl;
    }

    public void setWuiurl(String wuiurl) {
        this.wuiurl = wuiurl;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
