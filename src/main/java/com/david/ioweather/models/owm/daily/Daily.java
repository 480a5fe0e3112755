package com.david.ioweather.models.owm.daily;

import java.util.List;

/**
 * OpenWeatherMap daily forecast (/data/2.5/forecast/daily): one entry per day, as many as cnt asks.
 */
public class Daily {

    private List<Day> list;

    public List<Day> getList() {
        return list;
    }
}
