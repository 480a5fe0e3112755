/*
 * Gson fills the public mp3 and name strings from the JSON keys with the same names.
 */
package com.david.ioweather.models;

import com.google.gson.annotations.SerializedName;

public class NwsMp3 {

    @SerializedName("mp3")
    public String mp3;

    @SerializedName("name")
    public String name;
}
