package com.david.ioweather.models;

import com.david.ioweather.models.owm.Main;
import com.david.ioweather.models.owm.Weather;
import com.david.ioweather.models.owm.Wind;

import java.util.List;

/**
 * OpenWeatherMap current weather (/data/2.5/weather). Gson fills the fields from the keys of the
 * same name.
 */
public class OwmModel {

    private List<Weather> weather;
    private Main main;
    private Wind wind;
    private String name;

    public List<Weather> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }

    public Wind getWind() {
        return wind;
    }

    public String getName() {
        return name;
    }
}
