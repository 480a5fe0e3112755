// Stand-in for the forecast library dme.forecastiolib (ForecastIOLib, dme package), which no registry serves: the "hourly" block,
// sized by the served com.github.dvdme FIOHourly.
package dme.forecastiolib;

public class FIOHourly {

    private final ForecastIO forecastIO;

    public FIOHourly(ForecastIO forecastIO) {
        this.forecastIO = forecastIO;
    }

    public int hours() {
        return new com.github.dvdme.ForecastIOLib.FIOHourly(forecastIO).hours();
    }

    public FIODataPoint getHour(int i) {
        return FIODataPoint.at(forecastIO.getHourly(), i);
    }
}
