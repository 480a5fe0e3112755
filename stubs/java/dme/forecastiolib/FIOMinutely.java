// Stand-in for the forecast library dme.forecastiolib (ForecastIOLib, dme package), which no registry serves: the "minutely" block,
// sized by the served com.github.dvdme FIOMinutely.
package dme.forecastiolib;

public class FIOMinutely {

    private final ForecastIO forecastIO;

    public FIOMinutely(ForecastIO forecastIO) {
        this.forecastIO = forecastIO;
    }

    /** The block itself (its summary and icon); throws when the forecast has no minutely block. */
    public FIODataPoint get() {
        return new FIODataPoint(forecastIO.getMinutely());
    }

    public int minutes() {
        return new com.github.dvdme.ForecastIOLib.FIOMinutely(forecastIO).minutes();
    }

    public FIODataPoint getMinute(int i) {
        return FIODataPoint.at(forecastIO.getMinutely(), i);
    }
}
