package com.david.ioweather.models.aqi;

import com.google.gson.annotations.SerializedName;

/**
 * AirNow category of a reading; Name is e.g. "Good" or "Moderate".
 */
public class Category {

    @SerializedName("Name")
    private String name;

    public String getName() {
        return name;
    }
}
