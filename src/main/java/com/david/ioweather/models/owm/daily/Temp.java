/*
 * Daily minimum and maximum temperature; boxed, so null when absent.
 */
package com.david.ioweather.models.owm.daily;

public class Temp {

    private Double min;
    private Double max;

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }
}
