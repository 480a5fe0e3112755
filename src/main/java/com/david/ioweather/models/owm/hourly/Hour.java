/*
 * One 3-hour forecast step that reuses the current-weather Main, Weather and Wind models, so its
 * temperature, condition and wind read like OwmModel's.
 */
package com.david.ioweather.models.owm.hourly;

import com.david.ioweather.models.owm.Main;
import com.david.ioweather.models.owm.Weather;
import com.david.ioweather.models.owm.Wind;

import java.util.List;

public class Hour {

    /**
     * Seconds since the epoch at the start of the step.
     */
    private Long dt;
    private Main main;
    private List<Weather> weather;
    private Wind wind;

    public Long getDt() {
        return dt;
    }

    public Main getMain() {
        return main;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Wind getWind() {
        return wind;
    }
}
