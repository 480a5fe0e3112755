package com.david.ioweather.models.owm.hourly;

import java.util.List;

/**
 * OpenWeatherMap forecast (/data/2.5/forecast): one entry per 3-hour step.
 */
public class Hourly {

    private List<Hour> list;

    public List<Hour> getList() {
        return list;
    }
}
