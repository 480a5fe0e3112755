// Stand-in for glob3's OpenWeatherMap globe, which no registry serves.
package com.glob3.mobile.owm.shared;

import com.glob3.mobile.owm.shared.data.WeatherForecast;

public interface G3MOWMListener {
    void onError(String error);

    void onWeatherForecast(WeatherForecast forecast);

    void onLocation(String location);

    void currentLocation();
}
