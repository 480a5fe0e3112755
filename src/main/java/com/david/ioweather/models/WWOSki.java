/*
 * Read-only Gson model of the ski forecast: data holds a list of days, and each day holds a snow
 * chance plus top, middle and bottom lists of Level readings. There are no setters, and every
 * getter returns null for a key the response lacked.
 */
package com.david.ioweather.models;

import java.util.List;

/**
 * WorldWeatherOnline ski forecast (ski.ashx). The values are strings, as the service sends them.
 */
public class WWOSki {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<Weather> weather;

        public List<Weather> getWeather() {
            return weather;
        }
    }

    /**
     * One day, with the temperatures at the top, middle and bottom of the mountain.
     */
    public static class Weather {

        private String chanceofsnow;
        private List<Level> top;
        private List<Level> mid;
        private List<Level> bottom;

        public String getChanceofsnow() {
            return chanceofsnow;
        }

        public List<Level> getTop() {
            return top;
        }

        public List<Level> getMid() {
            return mid;
        }

        public List<Level> getBottom() {
            return bottom;
        }
    }

    /**
     * Each temperature is kept as the text received, so callers must parse it before doing
     * arithmetic, and a missing key leaves it null.
     */
    public static class Level {

        private String maxtempC;
        private String maxtempF;
        private String mintempC;
        private String mintempF;

        public String getMaxtempC() {
            return maxtempC;
        }

        public String getMaxtempF() {
            return maxtempF;
        }

        public String getMintempC() {
            return mintempC;
        }

        public String getMintempF() {
            return mintempF;
        }
    }
}
