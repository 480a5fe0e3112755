/*
 * Holds the marine forecast's days, each a Weather with hourly entries.
 */
package com.david.ioweather.models.wwomarine;

import java.util.List;

public class Data {

    private List<Weather> weather;

    public List<Weather> getWeather() {
        return weather;
    }
}
