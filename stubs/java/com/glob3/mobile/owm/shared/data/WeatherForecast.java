// Stand-in for glob3's OpenWeatherMap globe, which no registry serves: the forecast its
// listener would receive (the stand-in sends none).
package com.glob3.mobile.owm.shared.data;

public class WeatherForecast {
}
