/*
 * Gson maps upper-case JSON keys such as UV_INDEX onto camel-case public String fields, so every
 * value, the index included, stays text.
 */
package com.david.ioweather.models;

import com.google.gson.annotations.SerializedName;

public class UvIndex {

    @SerializedName("ZIP_CODE")
    public String zip;

    @SerializedName("DATE_TIME")
    public String dateTime;

    @SerializedName("UV_INDEX")
    public String uvValue;

    @SerializedName("UV_ALERT")
    public String uvAlert;

    @SerializedName("ORDER")
    public String order;
}
