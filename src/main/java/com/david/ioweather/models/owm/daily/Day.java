package com.david.ioweather.models.owm.daily;

import com.david.ioweather.models.owm.Weather;

import java.util.List;

public class Day {

    /**
     * Seconds since the epoch, around midday of the day.
     */
    private Long dt;
    private Temp temp;
    private Integer humidity;
    private List<Weather> weather;
    /**
     * Wind speed; the daily forecast puts it at the top level, not in a wind object.
     */
    private Double speed;

    public Long getDt() {
        return dt;
    }

    public Temp getTemp() {
        return temp;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Double getSpeed() {
        return speed;
    }
}
