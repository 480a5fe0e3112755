// Stand-in for the Netatmo weather station API, which no registry serves: the latest readings
// of a station (degrees, mbar, ppm, dB, %).
package com.netatmo.weatherstation.api.model;

public class Measures {
    private final long beginTime;
    private double temperature;
    private double pressure;
    private int co2;
    private int noise;
    private int humidity;

    public Measures(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public int getCO2() {
        return co2;
    }

    public void setCO2(int co2) {
        this.co2 = co2;
    }

    public int getNoise() {
        return noise;
    }

    public void setNoise(int noise) {
        this.noise = noise;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }
}
