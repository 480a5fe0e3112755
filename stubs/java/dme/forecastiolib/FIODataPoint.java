// Stand-in for the forecast library dme.forecastiolib (ForecastIOLib, dme package), which no registry serves: one data point,
// its values read by the served com.github.dvdme FIODataPoint, its times as Dates for the callers' formats.
package dme.forecastiolib;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Date;

public class FIODataPoint {

    private final JsonObject json;
    private final com.github.dvdme.ForecastIOLib.FIODataPoint point;

    FIODataPoint(JsonObject json) {
        this.json = json;
        this.point = new com.github.dvdme.ForecastIOLib.FIODataPoint(json);
    }

    static FIODataPoint at(JsonObject block, int i) {
        return block == null ? null : new FIODataPoint(block.get("data").asArray().get(i).asObject());
    }

    public String summary() { return point.summary(); }
    public String icon() { return point.icon(); }
    public String precipType() { return point.precipType(); }
    public Double precipIntensity() { return point.precipIntensity(); }
    public Double precipProbability() { return point.precipProbability(); }
    public Double temperature() { return point.temperature(); }
    public Double temperatureMax() { return point.temperatureMax(); }
    public Double temperatureMin() { return point.temperatureMin(); }
    public Double apparentTemperature() { return point.apparentTemperature(); }
    public Double apparentTemperatureMax() { return point.apparentTemperatureMax(); }
    public Double humidity() { return point.humidity(); }
    public Double cloudCover() { return point.cloudCover(); }
    public Double ozone() { return point.ozone(); }
    public Double visibility() { return point.visibility(); }

    /** Null when the point has no moon phase. */
    public Double moonPhase() {
        JsonValue v = json.get("moonPhase");
        return v == null ? null : v.asDouble();
    }

    /** The point's time; callers format it in the forecast's time zone. */
    public Date hourTime() { return date("time"); }
    public Date sunriseTime() { return date("sunriseTime"); }
    public Date sunsetTime() { return date("sunsetTime"); }

    private Date date(String key) {
        return new Date(json.get(key).asLong() * 1000L);
    }
}
