/*
 * Nests a PollenForecast whose four strings come from the keys in their SerializedName
 * annotations, and a Forecast that declares no fields and so keeps no data.
 */
package com.david.ioweather.models;

import com.google.gson.annotations.SerializedName;

public class Pollen {

    private PollenForecast pollenForecast;

    public static class Forecast {
    }

    public static class PollenForecast {

        @SerializedName("state")
        public String state;

        @SerializedName("zip")
        public String zip;

        @SerializedName("pp")
        public String pp;

        @SerializedName("timestamp")
        public String timestamp;

        private Forecast forecast;
    }
}
