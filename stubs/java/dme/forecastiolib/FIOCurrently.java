// Stand-in for the forecast library dme.forecastiolib (ForecastIOLib, dme package), which no registry serves: the "currently" block.
package dme.forecastiolib;

public class FIOCurrently {

    private final ForecastIO forecastIO;

    public FIOCurrently(ForecastIO forecastIO) {
        this.forecastIO = forecastIO;
    }

    public FIODataPoint get() {
        return new FIODataPoint(forecastIO.getCurrently());
    }
}
