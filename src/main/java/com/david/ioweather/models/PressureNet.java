/*
 * Gson maps the JSON keys latitude, longitude and reading onto three public strings, and none of
 * them is parsed to a number.
 */
package com.david.ioweather.models;

import com.google.gson.annotations.SerializedName;

public class PressureNet {

    @SerializedName("latitude")
    public String lat;

    @SerializedName("longitude")
    public String lon;

    @SerializedName("reading")
    public String reading;
}
