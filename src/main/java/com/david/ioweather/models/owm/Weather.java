package com.david.ioweather.models.owm;

/**
 * One condition entry of an OpenWeatherMap response. icon is a code such as "10d" (d day, n night).
 */
public class Weather {

    private String description;
    private String icon;

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
