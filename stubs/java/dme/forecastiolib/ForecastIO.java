// Stand-in for the forecast library dme.forecastiolib (ForecastIOLib, dme package), which no registry serves: hands on to the
// served com.github.dvdme ForecastIOLib for parsing, with the URL built on the base in system property forecastio.base.
package dme.forecastiolib;

public class ForecastIO extends com.github.dvdme.ForecastIOLib.ForecastIO {

    private final String apiKey;

    public ForecastIO(String apiKey) {
        super(apiKey);
        this.apiKey = apiKey;
        setUnits("auto");
    }

    /** The forecast request URL; callers append further "&name=value" parameters to it. */
    @Override
    public String getUrl(String lat, String lon) {
        return System.getProperty("forecastio.base", "https://api.forecast.io/forecast/")
                + apiKey + "/" + lat + "," + lon + "?units=" + getUnits();
    }
}
