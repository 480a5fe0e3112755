package com.david.ioweather.models.owm;

/**
 * Wind speed (mph for imperial, m/s for metric) and direction in degrees.
 */
public class Wind {

    private Double speed;
    private Double deg;

    public Double getSpeed() {
        return speed;
    }

    public Double getDeg() {
        return deg;
    }
}
