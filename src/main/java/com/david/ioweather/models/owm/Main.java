package com.david.ioweather.models.owm;

import com.google.gson.annotations.SerializedName;

/**
 * Temperatures in the requested units, pressure in hPa (mb), humidity in percent. Boxed, so null
 * when absent.
 */
public class Main {

    private Double temp;
    @SerializedName("temp_min")
    private Double tempMin;
    @SerializedName("temp_max")
    private Double tempMax;
    private Double pressure;
    private Integer humidity;

    public Double getTemp() {
        return temp;
    }

    public Double getTempMin() {
        return tempMin;
    }

    public Double getTempMax() {
        return tempMax;
    }

    public Double getPressure() {
        return pressure;
    }

    public Integer getHumidity() {
        return humidity;
    }
}
