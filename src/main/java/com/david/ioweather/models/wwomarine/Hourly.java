package com.david.ioweather.models.wwomarine;

/**
 * The underscores follow the JSON keys (waterTemp_F, swellHeight_m), which Gson matches by name.
 * The values are strings, as the service sends them.
 */
public class Hourly {

    private String tempC;
    private String tempF;
    private String waterTemp_C;
    private String waterTemp_F;
    private String swellHeight_m;
    private String windspeedMiles;
    private String windspeedKmph;
    private String winddir16Point;

    public String getTempC() {
        return tempC;
    }

    public String getTempF() {
        return tempF;
    }

    public String getWaterTemp_C() {
        return waterTemp_C;
    }

    public String getWaterTemp_F() {
        return waterTemp_F;
    }

    public String getSwellHeight_m() {
        return swellHeight_m;
    }

    public String getWindspeedMiles() {
        return windspeedMiles;
    }

    public String getWindspeedKmph() {
        return windspeedKmph;
    }

    public String getWinddir16Point() {
        return winddir16Point;
    }
}
