// Stand-in for the forecast library dme.forecastiolib (ForecastIOLib, dme package), which no registry serves: the alerts, as the
// served com.github.dvdme FIOAlerts reads them.
package dme.forecastiolib;

public class FIOAlerts extends com.github.dvdme.ForecastIOLib.FIOAlerts {

    public FIOAlerts(ForecastIO forecastIO) {
        super(forecastIO);
    }
}
