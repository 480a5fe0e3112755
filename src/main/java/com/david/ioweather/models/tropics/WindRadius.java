/*
 * Groups three nested members, typed _34, _50 and _64, each with a getter and setter pair, plus a
 * map for extra named values.
 */
package com.david.ioweather.models.tropics;

import java.util.HashMap;
import java.util.Map;

public class WindRadius {

    /**
     * Each field shares its type's name, and the accessors drop the underscore, so the field _34
     * is reached through get34 and set34.
     */
    private _34 _34;
    private _50 _50;
    private _64 _64;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public _34 get34() {
        return _34;
    }

    public void set34(_34 _34) {
        this._34 = _34;
    }

    public _50 get50() {
        return _50;
    }

    public void set50(_50 _50) {
        this._50 = _50;
    }

    public _64 get64() {
        return _64;
    }

    public void set64(_64 _64) {
        this._64 = _64;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
