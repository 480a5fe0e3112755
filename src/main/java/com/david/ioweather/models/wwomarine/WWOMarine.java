package com.david.ioweather.models.wwomarine;

/**
 * WorldWeatherOnline marine forecast (marine.ashx).
 */
public class WWOMarine {

    private Data data;

    public Data getData() {
        return data;
    }
}
