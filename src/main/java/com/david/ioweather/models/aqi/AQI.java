package com.david.ioweather.models.aqi;

import com.google.gson.annotations.SerializedName;

/**
 * One AirNow observation. The response is a JSON array of these, one per pollutant.
 */
public class AQI {

    /**
     * The capitalised keys are mapped explicitly because Gson matches names case-sensitively.
     */
    @SerializedName("ParameterName")
    private String parameterName;

    @SerializedName("AQI")
    private Integer aqi;

    @SerializedName("Category")
    private Category category;

    public String getParameterName() {
        return parameterName;
    }

    public Integer getAQI() {
        return aqi;
    }

    public Category getCategory() {
        return category;
    }
}
