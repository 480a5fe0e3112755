// Stand-in for the forecast library dme.forecastiolib (ForecastIOLib, dme package), which no registry serves: the flags, as the
// served com.github.dvdme FIOFlags reads them.
package dme.forecastiolib;

public class FIOFlags extends com.github.dvdme.ForecastIOLib.FIOFlags {

    public FIOFlags(ForecastIO forecastIO) {
        super(forecastIO);
    }
}
