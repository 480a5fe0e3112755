package com.david.ioweather.models.wwomarine;

import java.util.List;

/**
 * One day of the marine forecast, with its 3-hourly entries.
 */
public class Weather {

    private List<Hourly> hourly;

    public List<Hourly> getHourly() {
        return hourly;
    }
}
