/*
 * Holds one photo record: Gson fills each public String from the JSON key named in its
 * SerializedName annotation, so url_l lands in originalUrl.
 */
package com.david.ioweather.models;

import com.google.gson.annotations.SerializedName;

public class FlickrPhoto {

    @SerializedName("id")
    public String id;

    @SerializedName("ownername")
    public String ownerName;

    @SerializedName("title")
    public String title;

    @SerializedName("url_l")
    public String originalUrl;
}
