// Stand-in for the forecast library dme.forecastiolib (ForecastIOLib, dme package), which no registry serves: the "daily" block,
// sized by the served com.github.dvdme FIODaily.
package dme.forecastiolib;

public class FIODaily {

    private final ForecastIO forecastIO;

    public FIODaily(ForecastIO forecastIO) {
        this.forecastIO = forecastIO;
    }

    public int days() {
        return new com.github.dvdme.ForecastIOLib.FIODaily(forecastIO).days();
    }

    public FIODataPoint getDay(int i) {
        return FIODataPoint.at(forecastIO.getDaily(), i);
    }
}
