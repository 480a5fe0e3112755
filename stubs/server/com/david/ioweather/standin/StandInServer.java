// Stands in for the web services the app calls: forecast.io, OpenWeatherMap, AirNow,
// WorldWeatherOnline, USGS, Flickr, EPA UV, Claritin pollen, Bing Maps, Weather Underground and the
// image, map tile and radio hosts. A loopback HTTP server, reached through the proxy settings (and
// the forecastio.base property), answering each URL (http, or https handed to it as a plain proxy
// request) in that service's JSON shape with values computed from the request (position, units,
// zip code, name) and the clock.
package com.david.ioweather.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.List;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

import static java.lang.Math.*;
import static java.nio.charset.StandardCharsets.*;

/**
 * One instance owns one loopback listening socket and answers every connection on its own daemon
 * thread. The three volatile fields can be replaced from any thread at any time. Each request
 * reads them once, so a change applies from the next request on.
 */
public class StandInServer {

    /** A request whose whole URL (http[s]://host/path?query) matches is answered by resetting the connection. */
    public volatile Predicate<String> failing = url -> false;
    /** A request whose whole URL matches gets the answer to a refused key: 401 and a JSON error object. */
    public volatile Predicate<String> refusing = url -> false;
    /** The clock the answers are computed from, in ms. */
    public volatile LongSupplier clock = System::currentTimeMillis;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Per condition: forecast.io summary and icon, OpenWeatherMap id, main, description and icon, WWO code. */
    static final String[][] COND = {{"Clear", "clear-", "800", "Clear", "sky is clear", "01", "113"},
            {"Clear", "clear-", "801", "Clouds", "few clouds", "02", "116"},
            {"Partly Cloudy", "partly-cloudy-", "802", "Clouds", "scattered clouds", "03", "116"},
            {"Mostly Cloudy", "partly-cloudy-", "803", "Clouds", "broken clouds", "04", "119"},
            {"Overcast", "cloudy", "804", "Clouds", "overcast clouds", "04", "122"},
            {"Foggy", "fog", "741", "Fog", "fog", "50", "248"},
            {"Drizzle", "rain", "300", "Drizzle", "light intensity drizzle", "09", "266"},
            {"Light Rain", "rain", "500", "Rain", "light rain", "10", "296"},
            {"Rain", "rain", "501", "Rain", "moderate rain", "10", "302"},
            {"Light Snow", "snow", "600", "Snow", "light snow", "13", "326"},
            {"Snow", "snow", "601", "Snow", "snow", "13", "332"}};
    /**
     * Sixteen compass points, 22.5 degrees apart and clockwise from north; dir() maps a bearing to
     * index round(deg / 22.5) mod 16.
     */
    static final String[] DIR = "N NNE NE ENE E ESE SE SSE S SSW SW WSW W WNW NW NNW".split(" ");
    /**
     * Indexed by AQI category minus one, so category 1 gives "Good" and category 6 gives
     * "Hazardous".
     */
    static final String[] AQI_CAT = {"Good", "Moderate", "Unhealthy for Sensitive Groups", "Unhealthy", "Very Unhealthy", "Hazardous"};
    /**
     * Indexed by the storm slot k in hurricanes(), so slot 0 always carries the first name.
     */
    static final String[] STORMS = ("Arthur Bertha Cristobal Dolly Edouard Fay Gonzalo Hanna Isaias Josephine Kyle Laura Marco Nana"
            + " Omar Paulette Rene Sally Teddy Vicky Wilfred").split(" ");
    /**
     * Rows of {name, latitude, longitude}; quakes() casts the two numbers back from Object to
     * Double.
     */
    static final Object[][] QUAKE_AREAS = {{"The Geysers, CA", 38.78, -122.76}, {"Anchorage, Alaska", 61.22, -149.9},
            {"Ridgecrest, CA", 35.62, -117.67}, {"Volcano, Hawaii", 19.43, -155.24}, {"Tonopah, Nevada", 38.07, -117.23},
            {"Guanica, Puerto Rico", 17.97, -66.9}, {"Hachinohe, Japan", 40.51, 141.49}, {"Iquique, Chile", -20.21, -70.15}};

    /**
     * Closing this socket is the only thing that ends the accept loop.
     */
    private final ServerSocket socket;

    /**
     * The only instances come from start(), which binds the socket before any thread uses it.
     */
    private StandInServer(ServerSocket socket) {
        this.socket = socket;
    }

    /**
     * Port 0 lets the OS pick a free port, which port() reports; the backlog is 50 and the address
     * is loopback only. The accept loop runs on a daemon thread, so a running server never keeps
     * the JVM alive. A bind failure is rethrown unchecked.
     */
    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")));
            daemon(server::accept);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Valid only after start() has bound the socket, which the constructor path guarantees.
     */
    public int port() {
        return socket.getLocalPort();
    }

    /**
     * After the close, accept() throws and its loop exits. Threads already serving a connection
     * still finish that request. A second call is harmless.
     */
    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Points HttpURLConnection (Picasso) and the forecast library stand-in at this server. */
    public void routeJvm() {
        // http.proxyHost and http.proxyPort are the standard JDK properties, so HttpURLConnection
        // sends plain-http requests here with the absolute URL in the request line, which serve()
        // splits into host and path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port()));
        System.setProperty("forecastio.base", "http://127.0.0.1:" + port() + "/forecast/");
    }

    /**
     * Every server thread gets the same name and is a daemon, so open connections never block JVM
     * exit.
     */
    static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        t.start();
    }

    /**
     * One thread per accepted connection. An IOException, normally caused by stop() closing the
     * socket, ends the loop silently.
     */
    private void accept() {
        try {
            while (true) {
                Socket c = socket.accept();
                daemon(() -> serve(c));
            }
        } catch (IOException stopped) {
        }
    }

    /** One request per connection, on a raw socket: HttpServer refuses the '|' of the static map URLs. */
    private void serve(Socket c) {
        // Try-with-resources closes the socket after one response, which matches the "Connection:
        // close" header that is sent.
        try (Socket s = c) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            // The request line splits into method, target and version. A blank line has no line[1]
            // and throws; the outer catch swallows that and sends no response.
            String[] line = readLine(in).split(" ");
            // The Host header supplies the host for origin-form targets such as "/forecast/...".
            // An absolute target below overrides it.
            String host = "", target = line[1];
            long length = 0;
            // Header names are lowercased so "Host" and "HOST" match. Only host and content-length
            // are read.
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                String name = h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT), value = h.substring(h.indexOf(':') + 1).trim();
                if (name.equals("host")) host = value;
                if (name.equals("content-length")) length = Long.parseLong(value);
            }
            // Any request body is read and discarded, because route() never uses one. A body
            // shorter than its Content-Length makes skipNBytes throw EOFException, and no answer
            // is written.
            in.skipNBytes(length);
            String scheme = target.startsWith("https://") ? "https://" : "http://";
            if (target.startsWith(scheme)) {
                int slash = target.indexOf('/', scheme.length());
                host = target.substring(scheme.length(), slash < 0 ? target.length() : slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            host = host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            // The failing predicate is tested before CONNECT handling and before refusing, so a
            // matching URL is reset whatever its method.
            if (failing.test(scheme + host + target)) {
                s.setSoLinger(true, 0); // a reset fails the client at once; after a plain close Ion waits for its timeout
                return;
            }
            // The query string is split off so that route() matches on the bare path, while the
            // parameters go through query().
            int q = target.indexOf('?');
            Object[] r;
            try {
                // A CONNECT tunnel is never opened: it gets null and therefore 404. A refused URL
                // gets the fixed 401 JSON. The clock is read once here, so every value in one
                // answer is computed for the same instant.
                r = line[0].equals("CONNECT") ? null
                        : refusing.test(scheme + host + target) ? new Object[]{401, "application/json",
                                "{\"cod\":401,\"message\":\"Invalid API key.\"}".getBytes(UTF_8)}
                        : route(host, q < 0 ? target : target.substring(0, q), query(q < 0 ? "" : target.substring(q + 1)), clock.getAsLong());
            } catch (RuntimeException e) {
                // Any RuntimeException from routing becomes a 400 whose body names the exception.
                // Examples are a missing parameter (NullPointerException from d()), a bad number,
                // a bad date or too few path parts.
                r = new Object[]{400, "text/plain", ("Bad request: " + e).getBytes(UTF_8)};
            }
            // Unmatched URLs, and CONNECT, end up here as 404.
            if (r == null) r = new Object[]{404, "text/plain", "Not found".getBytes(UTF_8)};
            byte[] body = (byte[]) r[2];
            OutputStream out = s.getOutputStream();
            // Status 200 gets reason "OK" and every other status gets "Error". equals(200) works
            // because the status is stored as an autoboxed Integer. Content-Length is the byte
            // length of the body, not its character count.
            out.write(("HTTP/1.1 " + r[0] + (r[0].equals(200) ? " OK" : " Error") + "\r\nContent-Type: " + r[1]
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception ignored) {
            // The client went away or sent no request line.
        }
    }

    /**
     * Reads one byte at a time up to LF, so the buffered stream never reads past the header
     * section into the body. CR bytes are dropped, so CRLF and bare LF both work, and each byte
     * becomes one Latin-1 char. End of stream before LF throws EOFException, which serve()
     * swallows.
     */
    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch = in.read(); ch != '\n'; ch = in.read()) {
            if (ch < 0) throw new EOFException();
            if (ch != '\r') b.append((char) ch);
        }
        return b.toString();
    }

    /**
     * Splits on '&'. A parameter without '=' maps to "", and empty pieces (including the single
     * piece of an empty query) are skipped. Keys are lowercased but not decoded; values are
     * URL-decoded, with '+' becoming a space, and kept raw if decoding fails. For a repeated key
     * the last value wins. Example: "Lat=1.5&units=si&x" gives {lat=1.5, units=si, x=""}.
     */
    static Map<String, String> query(String qs) {
        Map<String, String> m = new HashMap<>();
        for (String p : qs.split("&")) {
            int i = p.indexOf('=');
            String v = i < 0 ? "" : p.substring(i + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception ignored) {
            }
            if (!p.isEmpty()) m.put((i < 0 ? p : p.substring(0, i)).toLowerCase(Locale.ROOT), v);
        }
        return m;
    }

    /** {status, content type, body} for a request, or null for an unknown URL (404). */
    Object[] route(String host, String path, Map<String, String> q, long now) {
        // p is lowercased for matching only; path keeps its case for the substrings passed on. ext
        // is the text after the last dot, or the whole path when there is no dot;
        // "/tiles/3/2/1.png" gives "png".
        String p = path.toLowerCase(Locale.ROOT), ext = p.substring(p.lastIndexOf('.') + 1);
        // substring(10) drops "/forecast/", leaving "KEY/lat,lon" for forecast().
        if (p.startsWith("/forecast/") && host.matches("127\\.0\\.0\\.1|localhost|api\\.forecast\\.io|api\\.darksky\\.net"))
            return json(forecast(path.substring(10), q, now));
        // substring(10) drops "/data/2.5/", leaving "weather", "forecast" or "forecast/daily";
        // owm() treats anything but the first two as daily.
        if (host.endsWith("api.openweathermap.org") && p.matches("/data/2\\.5/(weather|forecast|forecast/daily)"))
            return json(owm(p.substring(10), q, now));
        // Both coordinates are required; a missing one throws inside d() and becomes a 400.
        if (host.endsWith("airnowapi.org") && p.startsWith("/aq/observation/latlong/current"))
            return json(airNow(d(q, "latitude"), d(q, "longitude"), now));
        // Passes the last path segment, such as "ski.ashx"; wwo() treats any name other than ski
        // or marine as past weather.
        if (host.endsWith("worldweatheronline.com") && p.matches(".*/(ski|marine|past-weather)\\.ashx"))
            return json(wwo(p.substring(p.lastIndexOf('/') + 1), q, now));
        if (host.endsWith("earthquake.usgs.gov") && p.endsWith("/summary/all_hour.geojson")) return json(quakes("http://" + host + path, now));
        // Only the search method is answered; any other Flickr method falls through to 404.
        if (host.endsWith("flickr.com") && p.startsWith("/services/rest") && "flickr.photos.search".equals(q.get("method")))
            return json(flickr(q));
        // The zip code is the second-to-last segment: ".../getenvirofactsuvdaily/zip/02139/json"
        // gives "02139".
        if (host.endsWith("epa.gov") && p.matches(".*/getenvirofactsuvdaily/zip/[^/]*/json"))
            return json(uv(p.split("/")[p.split("/").length - 2], now));
        // The offset 13 is the length of "/getforecast/", so the rest of the path is the zip code.
        // The map is turned into JSON text first, and json() then serializes that String again.
        // The body is therefore a quoted JSON string that contains the JSON object.
        if (host.endsWith("claritin.com") && p.contains("/getforecast/"))
            return json(GSON.toJson(pollen(p.substring(p.indexOf("/getforecast/") + 13), now)));
        // The offset 27 is the length of "/rest/v1/traffic/incidents/". Slashes are removed and
        // the rest is split on commas into south, west, north, east. Fewer than four numbers
        // throws and becomes a 400.
        if (host.endsWith("virtualearth.net") && p.startsWith("/rest/v1/traffic/incidents/"))
            return json(traffic(p.substring(27).replace("/", "").split(","), now));
        if (host.endsWith("wunderground.com") && p.endsWith("/currenthurricane/view.json")) return json(hurricanes(now));
        if (ext.equals("m3u"))
            return new Object[]{200, "audio/x-mpegurl", ("#EXTM3U\n#EXTINF:-1," + path + "\nhttp://" + host
                    + path.substring(0, path.length() - 4) + ".mp3\n").getBytes(UTF_8)};
        // Any path on a host whose name contains "radio" or "stream" gets audio, not only paths
        // ending in .mp3.
        if (ext.equals("mp3") || host.contains("radio") || host.contains("stream")) return new Object[]{200, "audio/mpeg", mp3()};
        // Images are matched by extension, by known map paths, or by a WMS GetMap request. The
        // format follows the extension and defaults to png, so "/staticmap" yields a PNG. Tile
        // mode applies to "/z/x/y.png" paths, hosts containing "tile", and requests with a bbox.
        if (ext.matches("png|jpg|jpeg|gif") || p.endsWith("/radmap.php") || p.endsWith("/staticmap")
                || p.contains("/imagery/map/") || "getmap".equalsIgnoreCase(q.get("request")))
            return image(host + path, ext.matches("jpe?g") ? "jpeg" : ext.equals("gif") ? "gif" : "png", q,
                    p.matches(".*/\\d+/\\d+/\\d+\\.png") || host.contains("tile") || q.containsKey("bbox"));
        return null;
    }

    /**
     * Every JSON answer is 200 with a UTF-8 body. A String argument comes out as a quoted JSON
     * string rather than as raw text.
     */
    static Object[] json(Object o) {
        return new Object[]{200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF_8)};
    }

    // ---- the weather: a smooth function of latitude, season, hour and a travelling "front" phase (metric units) ----

    static final class W {
        /**
         * All values are metric. t, dew and app are in degrees C; hum, cloud and prob are
         * fractions from 0 to 1; mm is a precipitation rate in mm per hour; wind is in m/s; bear
         * is in degrees within [0, 360); vis is in km. c indexes COND.
         */
        double t, hum, cloud, prob, mm, wind, bear, pres, oz, vis, dew, app;
        /**
         * snow marks precipitation as snow. day is true while the sun's elevation is above -0.833
         * degrees.
         */
        boolean snow, day;
        int c;

        /**
         * The result depends only on its arguments, so every service and every request reports the
         * same weather for the same place and instant. doy is wrapped into [0, 365.2422) even for
         * times before the epoch. ph is a front phase with a 4.7-day period shifted by position.
         * diurnal peaks at solar 15:00 and bottoms out at 03:00.
         */
        W(double lat, double lon, long ms) {
            double days = ms / 864e5, doy = (days % 365.2422 + 365.2422) % 365.2422, al = abs(lat);
            double ph = 2 * PI * days / 4.7 + lat * 0.21 + lon * 0.13, diurnal = cos(2 * PI * (solarHour(lon, ms) - 15) / 24);
            // Each degree of latitude beyond 10 costs 0.5 C, and the seasonal swing grows with
            // latitude and changes sign south of the equator. At lat 45 in mid-January: 28 − 17.5
            // − 13.5 = −3 C, before ±5 for the hour and up to ±6 from the front term.
            t = 28 - 0.5 * max(0, al - 10) - 0.3 * al * cos(2 * PI * (doy - 20) / 365.2422) * (lat < 0 ? -1 : 1)
                    + 5 * diurnal + (4 * sin(ph) + 2 * sin(2 * PI * days / 2.1 + lon * 0.05)) * (0.3 + 0.7 * min(1, al / 45));
            cloud = clamp(0.5 + 0.45 * sin(ph + 1.2) + 0.2 * sin(2 * PI * days / 1.3 + lat * 0.3), 0, 1);
            hum = clamp(0.55 + 0.3 * cloud - 0.12 * diurnal + 0.08 * sin(2.3 * ph + lon), 0.15, 0.99);
            // Precipitation needs cloud above 0.75. Cloud 0.9 gives prob 0.48 and mm 1.08. At
            // most, cloud 1 gives prob 0.8 and mm 3.0. Rain starts only once prob exceeds 0.3,
            // that is cloud above about 0.84.
            prob = cloud > 0.75 ? min(1, (cloud - 0.75) * 3.2) : 0;
            mm = prob > 0.3 ? (prob - 0.3) * 6 : 0;
            // At 1 C or below, all precipitation is reported as snow.
            snow = t <= 1;
            wind = 2 + 2 * (1 + sin(1.7 * ph + lon * 0.02)) + al / 30;
            bear = ((ph * 172 + lon) % 360 + 360) % 360;
            pres = 1013 + 10 * cos(ph) - 8 * cloud;
            oz = 290 + al * 0.6 + 20 * sin(2 * PI * doy / 365.2422 + 1);
            // Precipitation lowers visibility, for example 1 mm gives 7 km, with a floor of 1.5
            // km. When it is dry, humidity above 0.93 gives 0.8 km, which is below 1 and so
            // selects Foggy below.
            vis = mm > 0 ? max(1.5, 10 - 3 * mm) : hum > 0.93 ? 0.8 : 16.09;
            dew = t - (1 - hum) * 20;
            app = t + 0.33 * hum * 6.105 * exp(17.27 * t / (237.7 + t)) - 0.7 * wind - 4; // Steadman
            day = elevation(lat, lon, ms) > -0.833;
            // Wet hours pick their condition by amount: snow below 1 mm is Light Snow, otherwise
            // Snow; rain below 0.3 is Drizzle, below 2.5 Light Rain, otherwise Rain. Dry hours use
            // fog first, then cloud thresholds; cloud 0.8 with no rain gives 3, Mostly Cloudy.
            c = mm > 0 ? (snow ? (mm < 1 ? 9 : 10) : mm < 0.3 ? 6 : mm < 2.5 ? 7 : 8)
                    : vis < 1 ? 5 : cloud > 0.9 ? 4 : cloud > 0.75 ? 3 : cloud > 0.4 ? 2 : cloud > 0.15 ? 1 : 0;
        }

        /**
         * Icons ending in '-' take a day or night suffix, for example "partly-cloudy-" becomes
         * "partly-cloudy-night". Others such as "rain" are used unchanged.
         */
        String icon(boolean daytime) {
            String i = COND[c][1];
            return i.endsWith("-") ? i + (daytime ? "day" : "night") : i;
        }

        /**
         * The OpenWeatherMap icon is the code plus "d" or "n", for example "10d" for rain by day.
         */
        Map<String, Object> owm(boolean daytime) {
            return map("id", Integer.parseInt(COND[c][2]), "main", COND[c][3], "description", COND[c][4], "icon", COND[c][5] + (daytime ? "d" : "n"));
        }
    }

    /** The 24 hours of a local day from its start (ms), with the hours of its extremes. */
    static final class Day {
        /**
         * h[i] is the weather i hours of elapsed time after start, so on a daylight-saving change
         * day the hours do not match wall-clock hours.
         */
        final W[] h = new W[24];
        /**
         * These are the hour indexes of the lowest temperature, highest temperature, highest
         * apparent temperature and most precipitation. They start at 0, and the strict comparisons
         * keep the earliest hour on ties.
         */
        int lo, hi, ahi, wet;
        double prob, sum;

        /**
         * h[i] is assigned before the comparisons, so hour 0 compares against itself and every
         * index always refers to a filled slot.
         */
        Day(double lat, double lon, long start) {
            for (int i = 0; i < 24; i++) {
                W w = h[i] = new W(lat, lon, start + i * 3600000L);
                if (w.t < h[lo].t) lo = i;
                if (w.t > h[hi].t) hi = i;
                if (w.app > h[ahi].app) ahi = i;
                if (w.mm > h[wet].mm) wet = i;
                // prob is the highest hourly chance, and sum adds the 24 hourly rates into a daily
                // total in mm.
                prob = max(prob, w.prob);
                sum += w.mm;
            }
        }

        /**
         * Returns the wettest hour if the day has any precipitation, otherwise hour 12, which is
         * local noon when start is local midnight.
         */
        W main() {
            return h[wet].mm > 0 ? h[wet] : h[12];
        }
    }

    /**
     * A double-to-double conversion, used for the unit lambdas in owm().
     */
    interface F {
        double f(double v);
    }

    /**
     * Rounds half up and prints no decimals: 2.5 gives "3", while -2.5 gives "-2".
     */
    static String s(double v) {
        return Long.toString(round(v));
    }

    /**
     * The US locale forces a dot as the decimal separator whatever the JVM default: 3.14159 gives
     * "3.1".
     */
    static String f1(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    static double clamp(double v, double lo, double hi) {
        return max(lo, min(hi, v));
    }

    /**
     * Rounds to two decimals: 3.14159 gives 3.14.
     */
    static double r2(double v) {
        return round(v * 100) / 100.0;
    }

    /**
     * A missing key throws NullPointerException and a malformed number throws
     * NumberFormatException. serve() turns both into 400.
     */
    static double d(Map<String, String> q, String k) {
        return Double.parseDouble(q.get(k).trim());
    }

    /**
     * Only the first letter stays upper case: "Light Rain" gives "Light rain". An empty string
     * throws.
     */
    static String cap(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase(Locale.ROOT);
    }

    /**
     * The bearing is wrapped into [0, 360) and then rounded to a 22.5-degree step. 100 gives step
     * 4, "E"; 350 gives 15.56, which rounds to 16, and the final mod 16 wraps it back to "N".
     */
    static String dir(double deg) {
        return DIR[(int) round((deg % 360 + 360) % 360 / 22.5) % 16];
    }

    static double fahrenheit(double c) {
        return c * 9 / 5 + 32;
    }

    /**
     * The US locale fixes the day and month names and the AM/PM markers.
     */
    static DateTimeFormatter fmt(String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US);
    }

    /**
     * The time zone comes from zone()'s position rules, not from a real zone lookup.
     */
    static ZonedDateTime at(long ms, double lat, double lon) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.of(zone(lat, lon)));
    }

    /**
     * Solar hour is the UTC hour plus longitude / 15, wrapped into [0, 24). At 12:00 UTC and lon
     * -90 it is 6.
     */
    static double solarHour(double lon, long ms) {
        return ((ms / 36e5 + lon / 15) % 24 + 24) % 24;
    }

    /**
     * The result is in radians. Day 172 gives sin(2π·456/365), which is about 1, so about +23.44
     * degrees.
     */
    static double declination(int doy) {
        return toRadians(23.44 * sin(2 * PI * (284 + doy) / 365.0));
    }

    /**
     * Uses the UTC date's day of year and an hour angle of 15 degrees per solar hour from noon.
     * The result is in degrees, which W compares with -0.833.
     */
    static double elevation(double lat, double lon, long ms) {
        double dec = declination(LocalDate.ofEpochDay(floorDiv(ms, 86400000L)).getDayOfYear());
        double phi = toRadians(lat), h = toRadians((solarHour(lon, ms) - 12) * 15);
        return toDegrees(asin(sin(phi) * sin(dec) + cos(phi) * cos(dec) * cos(h)));
    }

    /** Sunrise and sunset (epoch s) of a date: declination, equation of time, hour angle at -0.833 degrees. */
    static long[] sun(double lat, double lon, LocalDate date) {
        // The equation of time is in minutes. Solar noon in epoch seconds is UTC midnight plus
        // (720 − 4·lon − eot) minutes, so lon -75 puts noon near 17:00 UTC. w0 is the half-day
        // length in degrees of hour angle, at 240 s per degree.
        int n = date.getDayOfYear();
        double dec = declination(n), b = 2 * PI * (n - 81) / 364.0, phi = toRadians(lat);
        double eot = 9.87 * sin(2 * b) - 7.53 * cos(b) - 1.5 * sin(b);
        // The clamp covers polar cases. A value above 1 gives w0 = 0, so sunrise equals sunset at
        // noon (polar night). A value below -1 gives w0 = 180, so the sun rises 12 h before noon
        // and sets 12 h after (polar day).
        double w0 = toDegrees(acos(clamp((sin(toRadians(-0.833)) - sin(phi) * sin(dec)) / (cos(phi) * cos(dec)), -1, 1)));
        double noon = date.toEpochDay() * 86400 + (720 - 4 * lon - eot) * 60;
        return new long[]{round(noon - w0 * 240), round(noon + w0 * 240)};
    }

    /** Fraction of the lunation at noon UTC of the date (0 new, 0.5 full), from the new moon of 6 Jan 2000. */
    static double moonPhase(LocalDate date) {
        // Adding 2440588 turns the epoch day into a Julian day number. The quotient is reduced to
        // its fraction at a resolution of 1e-6, and r2 then rounds it to two decimals.
        double f = r2(floorMod(round((date.toEpochDay() + 2440588.0 - 2451550.1) / 29.530588853 * 1e6), 1000000L) / 1e6);
        // Rounding to two decimals can turn 0.996 into 1.0, which is the same point in the cycle
        // as 0, so it is reported as 0.
        return f >= 1 ? 0 : f;
    }

    /**
     * Three plain latitude-longitude rectangles for the contiguous states, Alaska and Hawaii, with
     * no borders. Any point inside a box counts.
     */
    static boolean inUS(double lat, double lon) {
        return lat >= 24 && lat <= 49 && lon >= -125 && lon <= -66 || lat >= 51 && lat <= 72 && lon >= -170 && lon <= -129
                || lat >= 18 && lat <= 23 && lon >= -161 && lon <= -154;
    }

    /**
     * Hawaii and Alaska are tested before the contiguous box. Within the US, the longitude
     * cut-offs pick the zone: lon -90 gives Chicago. Elsewhere the zone is the nearest 15-degree
     * offset; lon 30 gives "Etc/GMT-2", which in that zone naming is UTC+2.
     */
    static String zone(double lat, double lon) {
        if (lat >= 18 && lat <= 23 && lon >= -161 && lon <= -154) return "Pacific/Honolulu";
        if (lat >= 51 && lat <= 72 && lon >= -170 && lon <= -129) return "America/Anchorage";
        if (inUS(lat, lon)) return lon >= -87.5 ? "America/New_York" : lon >= -101 ? "America/Chicago"
                : lon >= -114.5 ? "America/Denver" : "America/Los_Angeles";
        if (lat >= 49.8 && lat <= 61 && lon >= -10.5 && lon <= 1.8) return "Europe/London";
        int n = (int) round(lon / 15);
        return n == 0 ? "Etc/GMT" : "Etc/GMT" + (n > 0 ? "-" : "+") + abs(n);
    }

    /**
     * Example: 42.361, -71.057 gives "42.36N 71.06W".
     */
    static String place(double lat, double lon) {
        return String.format(Locale.US, "%.2f%s %.2f%s", abs(lat), lat < 0 ? "S" : "N", abs(lon), lon < 0 ? "W" : "E");
    }

    /** Stable coordinates for a place name that the server cannot look up, or a "lat,lon" pair. */
    static double[] latLon(String q) {
        // A text with only one comma-separated part, or a non-number, throws, and the name is then
        // hashed instead.
        try {
            return new double[]{Double.parseDouble(q.split(",")[0].trim()), Double.parseDouble(q.split(",")[1].trim())};
        } catch (RuntimeException e) {
            // Case and surrounding spaces do not change the result. Latitude falls in [-60, 70)
            // and longitude in [-180, 180). The hash divided by 13000 truncates toward zero, and
            // floorMod keeps both values in range.
            int h = q.trim().toLowerCase(Locale.ROOT).hashCode();
            return new double[]{r2(floorMod(h, 13000) / 100.0 - 60), r2(floorMod(h / 13000, 36000) / 100.0 - 180)};
        }
    }

    /** Rough centre of a US zip code from its first three digits, or null if it is no zip code. */
    static double[] zipPos(String zip) {
        // Anything other than exactly five digits gives null. Callers answer null with an empty
        // result.
        if (!zip.matches("\\d{5}")) return null;
        double[][] c = {{42.5, -71.5}, {41.5, -75.5}, {37.5, -78.5}, {31.5, -84.5}, {40.5, -84.5}, {44.5, -93.5},
                {39.5, -92.5}, {31.5, -96.5}, {40.5, -108.5}, {37.5, -120.5}};
        // The first digit picks the regional centre, and the next two digits (00 to 99) shift it.
        // Example "02139": d = 0 and rest = 21, so latitude is 42.5 − 0.87 = 41.63 and longitude
        // is −71.5 − 1.6 = −73.1.
        int d = zip.charAt(0) - '0', rest = Integer.parseInt(zip.substring(1, 3));
        return new double[]{c[d][0] + (rest / 100.0 - 0.5) * 3, c[d][1] + (rest % 10 / 10.0 - 0.5) * 4};
    }

    /** An ordered JSON object; null values are left out. */
    static Map<String, Object> map(Object... kv) {
        // Takes key-value pairs. Skipping nulls lets callers pass optional fields, such as
        // precipType or a rain block, without testing them. A repeated key keeps its first
        // position but takes the later value.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- forecast.io ----

    /** Metric to the unit set: us F mph miles in/h; si C m/s km mm/h; uk C mph km mm/h (uk2's miles came later); ca C km/h km mm/h. */
    static double cv(char kind, double v, String u) {
        // 'P' takes the default branch. Example for 'W', 5 m/s: us and uk give 11.18 mph, ca gives
        // 18 km/h and si gives 5. For 'V', 10 km becomes 6.21 in us only.
        boolean us = u.equals("us"), miles = us || u.equals("uk");
        switch (kind) {
            case 'T': return r2(us ? fahrenheit(v) : v);
            case 'W': return r2(miles ? v * 2.23694 : u.equals("ca") ? v * 3.6 : v);
            case 'V': return r2(us ? v * 0.621371 : v);
            // Precipitation becomes inches per hour for us (mm divided by 25.4) and keeps four
            // decimals, so light rates do not round to 0.
            default: return round((us ? v / 25.4 : v) * 10000) / 10000.0;
        }
    }

    /**
     * Time is sent in epoch seconds. full = false, used for minutely data, sends only time and the
     * precipitation fields. precipType is left out when dry.
     */
    static Map<String, Object> point(W w, long t, String u, boolean full) {
        Map<String, Object> m = map("time", t / 1000);
        if (full) m.putAll(map("summary", COND[w.c][0], "icon", w.icon(w.day)));
        m.putAll(map("precipIntensity", cv('P', w.mm, u), "precipProbability", r2(w.prob), "precipType", w.mm > 0 ? (w.snow ? "snow" : "rain") : null));
        if (full) m.putAll(map("temperature", cv('T', w.t, u), "apparentTemperature", cv('T', w.app, u), "dewPoint", cv('T', w.dew, u),
                "humidity", r2(w.hum), "windSpeed", cv('W', w.wind, u), "windBearing", round(w.bear), "visibility", cv('V', w.vis, u),
                "cloudCover", r2(w.cloud), "pressure", r2(w.pres), "ozone", r2(w.oz)));
        return m;
    }

    /** forecast.io's block summary: "Light rain starting in 12 min.", "Clear for the hour." */
    static String span(List<W> ws, String unit, String whole) {
        // first is the first wet item, and end is the first dry item after first. mode is the most
        // frequent condition, and on a tie the earlier leader is kept.
        int first = -1, end = -1, wet = 0, mode = 0;
        int[] count = new int[COND.length];
        for (int i = 0; i < ws.size(); i++) {
            W w = ws.get(i);
            if (++count[w.c] > count[mode]) mode = w.c;
            if (w.mm > ws.get(wet).mm) wet = i;
            if (w.mm > 0 && first < 0) first = i;
            if (w.mm <= 0 && first >= 0 && end < 0) end = i;
        }
        // Uses the wettest item's condition when there is any precipitation, otherwise the most
        // common condition.
        String kind = cap(COND[first < 0 ? mode : ws.get(wet).c][0]);
        int n = first > 0 ? first : end;
        // Dry at the start and wet later gives "starting in"; wet at the start and dry later gives
        // "stopping in". Fully dry or fully wet spans fall back to the whole phrase. Dry minutes 0
        // to 11 then rain gives "Light rain starting in 12 min."; hours are plural except for
        // exactly 1.
        if (first > 0 || first == 0 && end > 0)
            return kind + (first > 0 ? " starting in " : " stopping in ") + n + " " + unit + (unit.equals("hour") && n != 1 ? "s." : ".");
        return kind + " " + whole + ".";
    }

    static String mode(List<Map<String, Object>> data) {
        Map<Object, Integer> n = new HashMap<>();
        Object best = null;
        // Counts each icon and keeps the first to reach the highest count; getOrDefault(null, 0)
        // handles the initial state. An empty list returns null.
        for (Map<String, Object> m : data) if (n.merge(m.get("icon"), 1, Integer::sum) > n.getOrDefault(best, 0)) best = m.get("icon");
        return (String) best;
    }

    Map<String, Object> forecast(String rest, Map<String, String> q, long now) {
        // The key segment before the first slash is skipped. Only the first two comma values are
        // read, so a third value such as a time is ignored.
        String[] a = rest.substring(rest.indexOf('/') + 1).split(",");
        double lat = Double.parseDouble(a[0]), lon = Double.parseDouble(a[1]);
        boolean us = inUS(lat, lon);
        // Units default to us. "auto" becomes us inside the US boxes and si elsewhere, and any
        // unknown set falls back to us.
        String u = q.getOrDefault("units", "us").replace("auto", us ? "us" : "si"), tz = zone(lat, lon);
        if (!u.matches("us|si|uk|ca")) u = "us";
        ZonedDateTime local = at(now, lat, lon);
        // The offset is reported in whole hours, which is exact here because zone() only yields
        // whole-hour offsets.
        Map<String, Object> m = map("latitude", lat, "longitude", lon, "timezone", tz, "offset", local.getOffset().getTotalSeconds() / 3600);
        W cur = new W(lat, lon, now);
        m.put("currently", point(cur, now, u, true));

        List<W> ws = new ArrayList<>();
        List<Map<String, Object>> data = new ArrayList<>();
        // 60 one-minute points from the start of the current minute.
        for (long t = now - now % 60000; data.size() < 60; t += 60000) {
            ws.add(new W(lat, lon, t));
            data.add(point(ws.get(ws.size() - 1), t, u, false));
        }
        m.put("minutely", map("summary", span(ws, "min", "for the hour"), "icon", cur.icon(cur.day), "data", data));

        ws = new ArrayList<>();
        data = new ArrayList<>();
        // Points start at the current hour: 49 hourly points, or 169 with extend=hourly. The
        // summary and icon use only the first 24.
        for (long t = now - now % 3600000; data.size() < ("hourly".equals(q.get("extend")) ? 169 : 49); t += 3600000) {
            ws.add(new W(lat, lon, t));
            data.add(point(ws.get(ws.size() - 1), t, u, true));
        }
        m.put("hourly", map("summary", span(ws.subList(0, 24), "hour", "throughout the day"), "icon", mode(data.subList(0, 24)), "data", data));

        data = new ArrayList<>();
        List<String> wetDays = new ArrayList<>(), names = new ArrayList<>();
        Day[] days = new Day[8];
        String deg = u.equals("us") ? "°F" : "°C", wetKind = null;
        int hiDay = 0, loDay = 0;
        for (int i = 0; i < 8; i++) {
            // Each day starts at local midnight, so Day's hour 12 is local noon and the sunrise
            // and moon phase use the local date.
            ZonedDateTime date = local.truncatedTo(ChronoUnit.DAYS).plusDays(i);
            long start = date.toInstant().toEpochMilli();
            Day d = days[i] = new Day(lat, lon, start);
            W w = d.main(), wet = d.h[d.wet];
            long[] s = sun(lat, lon, date.toLocalDate());
            names.add(date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
            if (w.mm > 0) wetDays.add(names.get(i));
            if (w.mm > 0 && wetKind == null) wetKind = cap(COND[w.c][0]);
            // Tracks the warmest and coldest of the 8 days, keeping the earliest on ties, for the
            // weekly trend.
            if (d.h[d.hi].t > days[hiDay].h[days[hiDay].hi].t) hiDay = i;
            if (d.h[d.lo].t < days[loDay].h[days[loDay].lo].t) loDay = i;
            // The daily entry is built from the noon hour. The point temperatures are then removed
            // because the daily block reports min and max instead.
            Map<String, Object> day = point(d.h[12], start, u, true);
            day.remove("temperature");
            day.remove("apparentTemperature");
            // The part of the day comes from the wettest hour: before 6 overnight, before 12
            // morning, before 18 afternoon, otherwise evening. A dry day uses its noon condition
            // with "throughout the day."
            day.putAll(map("summary", cap(COND[w.c][0]) + (w.mm <= 0 ? " throughout the day." : d.wet < 6 ? " overnight."
                            : d.wet < 12 ? " in the morning." : d.wet < 18 ? " in the afternoon." : " in the evening."),
                    "icon", w.icon(true), "sunriseTime", s[0], "sunsetTime", s[1], "moonPhase", moonPhase(date.toLocalDate()),
                    "precipIntensity", cv('P', d.sum / 24, u), "precipIntensityMax", cv('P', wet.mm, u), "precipProbability", r2(d.prob),
                    "precipType", wet.mm > 0 ? (wet.snow ? "snow" : "rain") : null, "temperatureMin", cv('T', d.h[d.lo].t, u),
                    "temperatureMax", cv('T', d.h[d.hi].t, u), "apparentTemperatureMax", cv('T', d.h[d.ahi].app, u)));
            data.add(day);
        }
        int n = wetDays.size();
        // With no wet days: "No precipitation throughout the week". With more than 3: "X
        // throughout the week". Otherwise wet days are listed, e.g. "Rain on Monday, Tuesday and
        // Friday". The kind comes from the first wet day.
        String week = n == 0 ? "No precipitation throughout the week" : n > 3 ? wetKind + " throughout the week"
                : wetKind + " on " + (n == 1 ? "" : String.join(", ", wetDays.subList(0, n - 1)) + " and ") + wetDays.get(n - 1);
        // If the warmest day is not before the coldest, the text reads "rising to" the peak;
        // otherwise it reads "falling to" the low. Example: warmest day 5 and coldest day 2 give
        // "rising to 78°F on Friday".
        String trend = hiDay >= loDay ? "rising to " + round(cv('T', days[hiDay].h[days[hiDay].hi].t, u)) + deg + " on " + names.get(hiDay)
                : "falling to " + round(cv('T', days[loDay].h[days[loDay].lo].t, u)) + deg + " on " + names.get(loDay);
        m.put("daily", map("summary", week + ", with temperatures " + trend + ".", "icon", mode(data), "data", data));

        // The alert rule: a US position north of 40 degrees is under one alert, issued at the last
        // 6-hour mark, for 18 hours: a Winter Weather Advisory from November to March, else a Severe
        // Thunderstorm Watch. Positions elsewhere get none.
        if (us && lat > 40) {
            // The local hour is rounded down to a multiple of 6, so 14:37 gives 12:00. The winter
            // test uses that time's month.
            ZonedDateTime from = local.truncatedTo(ChronoUnit.HOURS).minusHours(local.getHour() % 6);
            boolean winter = from.getMonthValue() >= 11 || from.getMonthValue() <= 3;
            String title = winter ? "Winter Weather Advisory" : "Severe Thunderstorm Watch";
            // The whole description is upper-cased, including the formatted expiry time and the
            // place text.
            m.put("alerts", List.of(map("title", title, "time", from.toEpochSecond(), "expires", from.toEpochSecond() + 18 * 3600,
                    "description", ("..." + title + " in effect until " + from.plusHours(18).format(fmt("h:mm a z EEE MMM d yyyy"))
                            + " for the area around " + place(lat, lon) + "...\n" + (winter ? "Snow and sleet may make travel hazardous. Lows near "
                            + round(cv('T', days[0].h[days[0].lo].t, u)) + deg + "." : "Damaging winds and large hail are possible."))
                            .toUpperCase(Locale.ROOT),
                    "uri", "http://alerts.weather.gov/cap/wwacapget.php?x=US" + round(lat) + round(-lon) + from.toEpochSecond())));
        }
        // The list of source names depends only on whether the position is inside the US boxes.
        m.put("flags", map("sources", ((us ? "nwspa sref rtma rap nam lamp darksky " : "metno ") + "isd nearest-precip fnmoc cmc gfs madis").split(" "),
                "units", u));
        return m;
    }

    // ---- OpenWeatherMap 2.5: units imperial (F, mph), metric (C, m/s), default Kelvin ----

    Object owm(String what, Map<String, String> q, long now) {
        // A q name takes priority over lat and lon. Any units value other than imperial or metric,
        // including the default "standard", gives Kelvin.
        String name = q.get("q"), u = q.getOrDefault("units", "standard");
        double[] pos = name != null ? latLon(name) : new double[]{d(q, "lat"), d(q, "lon")};
        double lat = pos[0], lon = pos[1];
        if (name == null) name = place(lat, lon);
        // A stable city id from name and position, always in 1000000 to 9999999.
        int id = floorMod((name + lat + lon).hashCode(), 9000000) + 1000000;
        String country = inUS(lat, lon) ? "US" : zone(lat, lon).equals("Europe/London") ? "GB" : "";
        // Example for 20 C: imperial gives 68, metric gives 20, and anything else gives 293.15.
        F temp = c -> r2(u.equals("imperial") ? fahrenheit(c) : u.equals("metric") ? c : c + 273.15);
        F speed = v -> r2(u.equals("imperial") ? v * 2.23694 : v);
        List<Map<String, Object>> list = new ArrayList<>();
        if (what.equals("weather")) {
            // temp_min and temp_max span now and three hours either side. The sunrise date is the
            // UTC date.
            W w = new W(lat, lon, now), before = new W(lat, lon, now - 10800000), after = new W(lat, lon, now + 10800000);
            long[] s = sun(lat, lon, LocalDate.ofEpochDay(floorDiv(now, 86400000L)));
            return map("coord", map("lon", lon, "lat", lat), "sys", map("type", 1, "id", id % 10000, "message", 0.01, "country", country,
                            "sunrise", s[0], "sunset", s[1]), "weather", List.of(w.owm(w.day)), "base", "cmc stations",
                    "main", map("temp", temp.f(w.t), "pressure", r2(w.pres), "humidity", round(w.hum * 100),
                            "temp_min", temp.f(min(w.t, min(before.t, after.t))), "temp_max", temp.f(max(w.t, max(before.t, after.t)))),
                    "visibility", round(min(10000, w.vis * 1000)), "wind", map("speed", speed.f(w.wind), "deg", round(w.bear)),
                    "clouds", map("all", round(w.cloud * 100)), w.snow ? "snow" : "rain", w.mm > 0 ? map("3h", r2(w.mm * 3)) : null,
                    "dt", now / 1000, "id", id, "name", name, "cod", 200);
        } else if (what.equals("forecast")) {
            // Steps of 3 hours from the next 3-hour UTC boundary. cnt is capped at 40, and cnt 0
            // gives an empty list.
            for (long t = now - now % 10800000 + 10800000; list.size() < min(40, Integer.parseInt(q.getOrDefault("cnt", "40"))); t += 10800000) {
                W w = new W(lat, lon, t);
                list.add(map("dt", t / 1000, "main", map("temp", temp.f(w.t), "temp_min", temp.f(w.t - 0.5), "temp_max", temp.f(w.t + 0.5),
                                "pressure", r2(w.pres), "humidity", round(w.hum * 100)), "weather", List.of(w.owm(w.day)),
                        "clouds", map("all", round(w.cloud * 100)), "wind", map("speed", speed.f(w.wind), "deg", round(w.bear)),
                        w.snow ? "snow" : "rain", w.mm > 0 ? map("3h", r2(w.mm * 3)) : null, "sys", map("pod", w.day ? "d" : "n"),
                        "dt_txt", fmt("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochMilli(t).atZone(ZoneOffset.UTC))));
            }
        } else {
            // Daily entries start at local midnight. cnt defaults to 7 and is capped at 16. dt is
            // the day's noon, start plus 43200 s.
            ZonedDateTime midnight = at(now, lat, lon).truncatedTo(ChronoUnit.DAYS);
            for (int i = 0; i < min(16, Integer.parseInt(q.getOrDefault("cnt", "7"))); i++) {
                long start = midnight.plusDays(i).toInstant().toEpochMilli();
                Day d = new Day(lat, lon, start);
                W w = d.main(), noon = d.h[12];
                list.add(map("dt", start / 1000 + 43200, "temp", map("day", temp.f(noon.t), "min", temp.f(d.h[d.lo].t),
                                "max", temp.f(d.h[d.hi].t), "night", temp.f(d.h[0].t), "eve", temp.f(d.h[18].t), "morn", temp.f(d.h[6].t)),
                        "pressure", r2(noon.pres), "humidity", round(noon.hum * 100), "weather", List.of(w.owm(true)),
                        "speed", speed.f(noon.wind), "deg", round(noon.bear), "clouds", round(noon.cloud * 100),
                        w.snow ? "snow" : "rain", d.sum > 0 ? r2(d.sum) : null));
            }
        }
        // cod is the string "200" here but the number 200 in the current-weather answer.
        return map("cod", "200", "message", 0.0049, "city", map("id", id, "name", name, "coord", map("lon", lon, "lat", lat),
                "country", country), "cnt", list.size(), "list", list);
    }

    // ---- AirNow, WorldWeatherOnline, USGS, Flickr, EPA, Claritin, Bing, Weather Underground ----

    /** O3 rises with sun and heat, PM2.5 with humidity and calm air; AirNow covers the US only. */
    Object airNow(double lat, double lon, long now) {
        List<Object> list = new ArrayList<>();
        W w = new W(lat, lon, now);
        ZonedDateTime t = at(now, lat, lon);
        // O3 grows with solar elevation, shrinks with cloud, and adds 1.5 per degree above 15 C.
        // With the sun overhead, a clear sky and 25 C: 15 + 40 + 15 = 70.
        long o3 = round(15 + max(0, elevation(lat, lon, now)) / 90 * 40 * (1 - 0.6 * w.cloud) + max(0, w.t - 15) * 1.5);
        // Wind above 10 m/s turns the humidity term negative; the result is floored at 5.
        long pm = round(max(5, 20 + 25 * w.hum * (1 - w.wind / 10) + 10 * sin(toRadians(lon * 7))));
        // Outside the US boxes the array is empty, so the answer is an empty list.
        for (long aqi : inUS(lat, lon) ? new long[]{o3, pm} : new long[0]) {
            // Categories run 1 to 6 by AQI band, so 70 gives 2, "Moderate".
            int cat = aqi <= 50 ? 1 : aqi <= 100 ? 2 : aqi <= 150 ? 3 : aqi <= 200 ? 4 : aqi <= 300 ? 5 : 6;
            // The first entry is labelled O3 and the second PM2.5, decided by whether the list is
            // still empty.
            list.add(map("DateObserved", t.toLocalDate() + " ", "HourObserved", t.getHour(), "LocalTimeZone", t.format(fmt("z")),
                    "ReportingArea", place(lat, lon), "Latitude", r2(lat), "Longitude", r2(lon), "ParameterName", list.isEmpty() ? "O3" : "PM2.5",
                    "AQI", aqi, "Category", map("Number", cat, "Name", AQI_CAT[cat - 1])));
        }
        return list;
    }

    /** WWO ski (3 days, top/mid/bottom at -9/-5/-1 C from the valley), marine (2 days) and past weather (the date asked). */
    Object wwo(String api, Map<String, String> q, long now) {
        // With no q the position is 0,0. A date parameter must be ISO yyyy-MM-dd, otherwise
        // parsing throws and the answer is 400.
        double[] pos = latLon(q.getOrDefault("q", "0,0"));
        double lat = pos[0], lon = pos[1];
        ZoneId z = ZoneId.of(zone(lat, lon));
        boolean ski = api.equals("ski.ashx"), marine = api.equals("marine.ashx");
        LocalDate first = q.containsKey("date") ? LocalDate.parse(q.get("date")) : at(now, lat, lon).toLocalDate();
        int n = ski ? 3 : marine ? 2 : 1;
        List<Object> weather = new ArrayList<>();
        for (LocalDate date = first; weather.size() < n; date = date.plusDays(1)) {
            Day d = new Day(lat, lon, date.atStartOfDay(z).toInstant().toEpochMilli());
            double hi = d.h[d.hi].t, lo = d.h[d.lo].t;
            Map<String, Object> day = map("date", date.toString());
            if (ski) {
                // hi − 5 is the mid band's maximum. The full chance applies when that is 2 C or
                // below, half when only the mid band's minimum is, and zero otherwise. Snowfall is
                // the day's total when the mid band's minimum is 2 C or below.
                day.put("chanceofsnow", s(d.prob * 100 * (hi - 5 <= 2 ? 1 : lo - 5 <= 2 ? 0.5 : 0)));
                day.put("totalSnowfall_cm", f1(lo - 5 <= 2 ? d.sum : 0));
                // Band b is offset −9 + 4b from the valley: top −9, mid −5, bottom −1.
                for (int b = 0; b < 3; b++)
                    day.put(new String[]{"top", "mid", "bottom"}[b], List.of(map("maxtempC", s(hi - 9 + 4 * b), "maxtempF", s(fahrenheit(hi - 9 + 4 * b)),
                            "mintempC", s(lo - 9 + 4 * b), "mintempF", s(fahrenheit(lo - 9 + 4 * b)))));
            } else {
                day.putAll(map("maxtempC", s(hi), "maxtempF", s(fahrenheit(hi)), "mintempC", s(lo), "mintempF", s(fahrenheit(lo))));
            }
            List<Object> hourly = new ArrayList<>();
            // Eight entries, every third hour, labelled "0", "300", up to "2100".
            for (int h = 0; h < 24; h += 3) {
                W w = d.h[h];
                Map<String, Object> m = map("time", "" + h * 100, "tempC", s(w.t), "tempF", s(fahrenheit(w.t)),
                        "windspeedMiles", s(w.wind * 2.23694), "windspeedKmph", s(w.wind * 3.6), "winddirDegree", s(w.bear),
                        "winddir16Point", dir(w.bear), "weatherCode", COND[w.c][6], "weatherDesc", List.of(map("value", COND[w.c][0])),
                        "precipMM", f1(w.mm), "humidity", s(w.hum * 100), "visibility", s(w.vis), "pressure", s(w.pres), "cloudcover", s(w.cloud * 100));
                // Water temperature follows the air, lags toward a 15:00 peak, and is floored at
                // -1.8 C.
                double swell = 0.5 + w.wind * 0.15 + abs(sin(w.bear)), sea = max(-1.8, w.t - 5 * cos(2 * PI * (h - 15) / 24) - 2);
                if (marine) m.putAll(map("sigHeight_m", f1(swell * 1.2), "swellHeight_m", f1(swell), "swellDir", s((w.bear + 20) % 360),
                        "swellPeriod_secs", f1(6 + swell * 2), "waterTemp_C", s(sea), "waterTemp_F", s(fahrenheit(sea))));
                hourly.add(m);
            }
            day.put("hourly", hourly);
            weather.add(day);
        }
        return map("data", map("request", List.of(map("type", "LatLon", "query", String.format(Locale.US, "Lat %.2f and Lon %.2f", lat, lon))),
                "weather", weather));
    }

    /** USGS past-hour feed, newest first: one chance in two of a quake in each 10-minute slot, near one of a few seismic areas. */
    Object quakes(String url, long now) {
        List<Object> features = new ArrayList<>();
        // Walks back through the 10-minute slots whose start lies within the last hour, always six
        // slots with the current one first, which gives the newest-first order.
        for (long slot = now / 600000; slot * 600000 > now - 3600000; slot--) {
            // Seeding by slot gives each slot the same event on every request. The draws happen in
            // a fixed order, before the skip test, so the sequence never shifts.
            Random r = new Random(slot * 7919L);
            long time = slot * 600000 + r.nextInt(600000);
            // The fourth power makes most quakes small: a draw of 0.5 gives 0.875, which rounds to
            // 0.9. The maximum is 6.5.
            double mag = round((0.5 + 6 * pow(r.nextDouble(), 4)) * 10) / 10.0;
            // A quake in the current slot stays hidden until the clock passes its time.
            if (r.nextDouble() > 0.5 || time > now) continue;
            Object[] area = QUAKE_AREAS[r.nextInt(QUAKE_AREAS.length)];
            int km = 1 + r.nextInt(60);
            // The epicentre is km away on bearing b, at 111 km per degree of latitude and with
            // longitude scaled by cos(lat).
            double b = r.nextDouble() * 360, lat = (Double) area[1] + km * cos(toRadians(b)) / 111;
            double lon = (Double) area[2] + km * sin(toRadians(b)) / (111 * cos(toRadians(lat)));
            String id = (lat > 50 ? "ak" : lon < -114 ? "nc" : "us") + slot % 100000000, place = km + "km " + dir(b) + " of " + area[0];
            features.add(map("type", "Feature", "properties", map("mag", mag, "place", place, "time", time,
                            "url", "http://earthquake.usgs.gov/earthquakes/eventpage/" + id, "tsunami", mag >= 5 ? 1 : 0, "net", id.substring(0, 2),
                            "type", "earthquake", "title", "M " + mag + " - " + place),
                    "geometry", map("type", "Point", "coordinates", List.of(r2(lon), r2(lat), r2(1 + r.nextDouble() * 30))), "id", id));
        }
        return map("type", "FeatureCollection", "metadata", map("generated", now, "url", url, "title", "USGS All Earthquakes, Past Hour",
                "status", 200, "count", features.size()), "features", features);
    }

    /** 4 to 11 photos per search (seeded by its terms), each with url_l on a Flickr farm host this server draws. */
    Object flickr(Map<String, String> q) {
        String text = q.getOrDefault("text", ""), extras = q.getOrDefault("extras", "");
        // Absent parameters join as "null", so the same search always yields the same photos.
        Random r = new Random((q.get("lat") + q.get("lon") + q.get("group_id") + text + q.get("tags")).hashCode());
        // Between 4 and 11 photos, capped by per_page, so per_page=2 gives 2.
        int per = Integer.parseInt(q.getOrDefault("per_page", "100")), n = min(per, 4 + r.nextInt(8));
        List<Object> photos = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Ids are 11 digits. The forced high bit keeps every secret at 8 hex digits.
            String id = "" + (10000000000L + floorMod(r.nextLong(), 9000000000L)), secret = Integer.toHexString(r.nextInt() | 0x10000000);
            int server = 1000 + r.nextInt(8000), farm = 1 + r.nextInt(9);
            // The url_l path ends in .jpg, so fetching it from this server gives a JPEG from
            // image().
            photos.add(map("id", id, "secret", secret, "server", "" + server, "farm", farm,
                    "title", (text.isEmpty() ? "Landscape" : cap(text)) + " " + (i + 1),
                    "ownername", extras.contains("owner_name") ? "photographer" + server : null,
                    "url_l", extras.contains("url_l") ? "http://farm" + farm + ".staticflickr.com/" + server + "/" + id + "_" + secret + "_b.jpg" : null));
        }
        return map("photos", map("perpage", per, "total", "" + n, "photo", photos), "stat", "ok");
    }

    /** EPA daily UV: the clear-sky noon index for the zip's latitude and date, dimmed by the noon cloud cover. */
    Object uv(String zip, long now) {
        double[] pos = zipPos(zip);
        if (pos == null) return List.of();
        ZonedDateTime noon = at(now, pos[0], pos[1]).truncatedTo(ChronoUnit.DAYS).plusHours(12);
        // Noon elevation is 90 − |lat − declination|. At lat 42 and 23.44 degrees this is 71.44,
        // giving 12.5 · 0.875 = 10.9 under a clear sky; cloud 0.5 scales it by 0.7 to 7.66, so 8
        // with UV_ALERT 1.
        double elev = 90 - abs(pos[0] - toDegrees(declination(noon.getDayOfYear())));
        long uv = round(12.5 * pow(sin(toRadians(elev)), 2.5) * (1 - 0.6 * new W(pos[0], pos[1], noon.toInstant().toEpochMilli()).cloud));
        return List.of(map("ZIP_CODE", Integer.parseInt(zip), "UV_INDEX", uv, "UV_ALERT", uv >= 8 ? 1 : 0,
                "DATE_TIME", noon.format(fmt("MMM/dd/yyyy")).toUpperCase(Locale.ROOT)));
    }

    /** Claritin: 4 days of pollen (0-12) from the month's level, the zip and the rain chance; sent as a JSON string. */
    Object pollen(String zip, long now) {
        double[] pos = zipPos(zip);
        if (pos == null) return map("pollenForecast", map("zip", zip, "forecast", List.of(), "pp", ""));
        // Base pollen level for each month, indexed by month − 1.
        double[] level = {1.5, 3, 6.5, 9.5, 9, 7.5, 6, 7, 8, 5, 2.5, 1.2};
        ZonedDateTime t = at(now, pos[0], pos[1]);
        List<Double> forecast = new ArrayList<>();
        for (ZonedDateTime day = t; forecast.size() < 4; day = day.plusDays(1)) {
            W w = new W(pos[0], pos[1], day.truncatedTo(ChronoUnit.DAYS).plusHours(12).toInstant().toEpochMilli());
            // Base level plus a ±1.5 wobble by day and zip, minus three times the noon rain
            // chance, clamped to 0–12 with one decimal. April with no wobble and prob 0.5 gives
            // 8.0.
            double v = level[day.getMonthValue() - 1] + 1.5 * sin(day.toLocalDate().toEpochDay() + Integer.parseInt(zip)) - 3 * w.prob;
            forecast.add(round(clamp(v, 0, 12) * 10) / 10.0);
        }
        int month = t.getMonthValue();
        // The state comes from the zip's first digit, the same index zipPos() uses for the region.
        return map("pollenForecast", map("zip", zip, "state", "MA NY VA GA OH MN MO TX CO CA".split(" ")[zip.charAt(0) - '0'], "forecast", forecast,
                "pp", month >= 3 && month <= 5 ? "Maple, Oak and Birch." : month <= 7 && month > 5 ? "Grasses."
                        : month >= 8 && month <= 10 ? "Ragweed, Sagebrush and Nettle." : "Juniper and Cedar.",
                "timestamp", t.format(fmt("M/d/yyyy h:mm:ss a"))));
    }

    /** Bing traffic incidents in a south,west,north,east box: more in the US and at rush hours. */
    Object traffic(String[] box, long now) {
        double s = Double.parseDouble(box[0]), w = Double.parseDouble(box[1]), n = Double.parseDouble(box[2]), e = Double.parseDouble(box[3]);
        // The local hour is taken at the box centre.
        int hour = at(now, (s + n) / 2, (w + e) / 2).getHour();
        // Seeded by box and UTC hour, so the answer holds steady for a whole hour.
        Random r = new Random(String.join(",", box).hashCode() * 31L + now / 3600000);
        // 1 incident base, or 2 in the US, plus 3 at local hours 7–9 and 16–18, plus 0 to 3 more.
        // A US box at 8:00 gets 5 to 8.
        int count = (inUS((s + n) / 2, (w + e) / 2) ? 2 : 1) + (hour >= 7 && hour <= 9 || hour >= 16 && hour <= 18 ? 3 : 0) + r.nextInt(4);
        List<Object> incidents = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int type = r.nextInt(3);
            double lat = r2(s + r.nextDouble() * (n - s)), lon = r2(w + r.nextDouble() * (e - w));
            incidents.add(map("point", map("type", "Point", "coordinates", List.of(lat, lon)),
                    "description", new String[]{"Accident", "Congestion", "Construction"}[type] + " near " + place(lat, lon) + ".",
                    "severity", 1 + r.nextInt(4), "type", new int[]{1, 2, 9}[type], "roadClosed", type == 0 && r.nextInt(4) == 0,
                    "start", "/Date(" + (now - r.nextInt(7200000)) + ")/"));
        }
        return map("authenticationResultCode", "ValidCredentials", "resourceSets", List.of(map("estimatedTotal", count, "resources", incidents)),
                "statusCode", 200, "statusDescription", "OK");
    }

    /** Atlantic storms: from 1 June to 30 November one forms about every 10 days and lives 5 to 9 days. */
    Object hurricanes(long now) {
        // The day of year is fractional, so storms begin and end partway through a UTC day.
        LocalDate date = LocalDate.ofEpochDay(floorDiv(now, 86400000L));
        double doy = date.getDayOfYear() + floorMod(now, 86400000L) / 864e5;
        List<Object> storms = new ArrayList<>();
        for (int k = 0; k < 19; k++) {
            // Seeding by year and slot keeps each storm the same for the whole year.
            Random r = new Random(date.getYear() * 100L + k);
            int start = 152 + k * 10 + r.nextInt(5), len = 5 + r.nextInt(5), peak = 45 + r.nextInt(110), speed = 8 + r.nextInt(12);
            // Starts fall at day 152 + 10k + 0..4 and last 5–9 days. Storms not yet started,
            // already over, or ending after day 335 are skipped.
            if (doy < start || doy >= start + len || start + len > 335) continue;
            // f is the fraction of the storm's life. The heading is 292.5 degrees until 60 %, then
            // turns from 337.5 toward 360, which dir() reports as N.
            double f = (doy - start) / len, heading = f < 0.6 ? 292.5 : 337.5 + 22.5 * (f - 0.6) / 0.4;
            // Wind rises from 30 mph to its peak at mid-life and back, following a sine arc.
            long wind = round(30 + (peak - 30) * sin(PI * f));
            // Thresholds in mph: below 39 is −1, a depression; below 74 is 0, a storm; then
            // hurricane categories 1–5. Wind 100 gives 2.
            int cat = wind < 39 ? -1 : wind < 74 ? 0 : wind < 96 ? 1 : wind < 111 ? 2 : wind < 130 ? 3 : wind < 157 ? 4 : 5;
            String kind = cat < 0 ? "Tropical Depression" : cat == 0 ? "Tropical Storm" : "Hurricane", name = STORMS[k];
            storms.add(map("stormInfo", map("stormName", name, "stormName_Nice", kind + " " + name, "wuiurl",
                            "http://www.wunderground.com/hurricane/atlantic/" + date.getYear() + "/" + kind.replace(' ', '-') + "-" + name),
                    "Current", map("lat", r2(12 + 18 * f + r.nextInt(5)), "lon", r2(-35 - 45 * f - r.nextInt(10)), "SaffirSimpsonCategory", cat,
                            "WindSpeed", map("Mph", wind), "WindGust", map("Mph", round(wind * 1.22)),
                            "Movement", map("Text", dir(heading), "Mph", speed), "Pressure", map("mb", round(1012 - (wind - 30) * 0.75)))));
        }
        return map("currenthurricane", storms);
    }

    // ---- images and audio ----

    /** A gradient with a few soft blobs, colours from the URL, sized by the URL's parameters; map tiles are translucent. */
    static Object[] image(String key, String format, Map<String, String> q, boolean tile) {
        // Size comes from size, else mapsize, else width x height, split on 'x' or ','. Missing
        // values leave "nullxnull", which fails the digit test and keeps the default size.
        String[] size = q.getOrDefault("size", q.getOrDefault("mapsize", q.get("width") + "x" + q.get("height"))).split("[x,]");
        int w = tile ? 256 : 320, h = tile ? 256 : 240;
        if (size.length == 2 && size[0].matches("\\d+") && size[1].matches("\\d+")) {
            // Each side is clamped to 1–800, so nextInt(w) and nextInt(h) below always get a
            // positive bound.
            w = max(1, min(800, Integer.parseInt(size[0])));
            h = max(1, min(800, Integer.parseInt(size[1])));
        }
        // Seeded by host and path only, so the same image URL gives the same picture whatever its
        // query.
        Random r = new Random(key.hashCode());
        int alpha = tile ? 0x70000000 : 0xff000000;
        // JPEG uses an RGB image, so the tile translucency is dropped there.
        BufferedImage img = new BufferedImage(w, h, format.equals("jpeg") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(r.nextInt(0x1000000) | alpha, true), w, h, new Color(r.nextInt(0x1000000) | alpha, true)));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(r.nextInt(0x1000000) | 0x60000000, true));
            // The +1 keeps the nextInt bound positive when w / 3 or h / 3 is 0 for tiny images.
            g.fillOval(r.nextInt(w), r.nextInt(h), w / 6 + r.nextInt(w / 3 + 1), h / 6 + r.nextInt(h / 3 + 1));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Object[]{200, "image/" + format, out.toByteArray()};
    }

    /** About half a second of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz). */
    static byte[] mp3() {
        // 20 frames of 417 bytes each. Only the first three bytes of each frame header are set;
        // every other byte stays zero.
        byte[] b = new byte[417 * 20];
        for (int i = 0; i < b.length; i += 417) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = (byte) 0x90;
        }
        return b;
    }
}
