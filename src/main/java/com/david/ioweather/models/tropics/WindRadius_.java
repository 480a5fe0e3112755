/*
 * Same layout as WindRadius and used by Track, but its members use the underscore-suffixed types
 * _34_, _50_ and _64_.
 */
package com.david.ioweather.models.tropics;

import java.util.HashMap;
import java.util.Map;

public class WindRadius_ {

    /**
     * The field names keep WindRadius's single leading underscore, so only the types differ, and
     * get34 and set34 still reach the field _34.
     */
    private _34_ _34;
    private _50_ _50;
    private _64_ _64;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public _34_ get34() {
        return _34;
    }

    public void set34(_34_ _34) {
        this._34 = _34;
    }

    public _50_ get50() {
        return _50;
    }

    public void set50(_50_ _50) {
        this._50 = _50;
    }

    public _64_ get64() {
        return _64;
    }

    public void set64(_64_ _64) {
        this._64 = _64;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
