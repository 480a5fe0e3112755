/*
 * Shows a weather map in a WebView for a location passed in the fragment arguments, with four
 * image buttons that switch the map overlay between precipitation, temperature, wind and pressure.
 * onCreateView inflates the layout, tints the buttons white, sets up the WebView with JavaScript
 * on and caching off, reads "lat" and "lon" from the arguments, and builds four complete HTML
 * pages that differ mainly in which tile layer they overlay. The precipitation page is loaded
 * first and its button highlighted. Each click handler reloads its own page, gives its button the
 * dark overlay background and clears the other three, so one button always looks selected.
 * SparkWebClient keeps navigation inside the same WebView.
 */
package com.david.ioweather.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.david.ioweather.R;

/**
 * The fragment must be created with an arguments Bundle holding "lat" and "lon" strings, because
 * onCreateView reads both without checking.
 */
public class RadarFragment extends Fragment {

    /**
     * Root of the inflated layout, kept so onCreateView can return it after wiring the children.
     */
    View view;
    /**
     * The single WebView that shows all four map pages; every click handler reloads it with a
     * different HTML string.
     */
    WebView sparkView;
    /**
     * Latitude text from the arguments, pasted unquoted into the page's JavaScript, so it must be
     * plain numeric text such as "40.7" for the script to parse. A null value is concatenated as
     * the word null.
     */
    String lat;
    /**
     * Longitude text, handled the same way as lat; it becomes the first argument of the OpenLayers
     * LonLat constructor.
     */
    String lon;
    /**
     * The four buttons are fields so each click handler can reach the other three and reset their
     * backgrounds.
     */
    ImageView precipBtn;
    ImageView windBtn;
    ImageView tempBtn;
    ImageView pressureBtn;

    /**
     * Only delegates; no state is kept here, so the selected layer is not restored and every new
     * view starts on precipitation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        view = inflater.inflate(R.layout.spark_activity, container, false);



        // These ids must exist in spark_activity. findViewById returns null for a missing id, and
        // the setColorFilter calls below would then throw.
        sparkView = (WebView) view.findViewById(R.id.spark_webview);
        precipBtn = (ImageView) view.findViewById(R.id.owm_rain);
        windBtn = (ImageView) view.findViewById(R.id.owm_wind);
        tempBtn = (ImageView) view.findViewById(R.id.owm_temp);
        pressureBtn = (ImageView) view.findViewById(R.id.owm_pressure);

        // The single-color setColorFilter overload uses SRC_ATOP blending, so the icon's visible
        // pixels are painted white and its transparent areas stay transparent.
        precipBtn.setColorFilter(getResources().getColor(R.color.white));
        windBtn.setColorFilter(getResources().getColor(R.color.white));
        tempBtn.setColorFilter(getResources().getColor(R.color.white));
        pressureBtn.setColorFilter(getResources().getColor(R.color.white));



        // JavaScript is required because each page builds its map entirely in init(), called from
        // the body onload. Without it, only an empty div would appear.
        sparkView.getSettings().setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE and the application cache disabled, each load fetches the map scripts
        // and tiles from the network instead of using stored copies. Every button press therefore
        // makes a full network round trip.
        sparkView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        sparkView.getSettings().setAppCacheEnabled(false);

        // Without a custom client, a link followed in the page could be handed to another app.
        // SparkWebClient loads it in this same view instead.
        sparkView.setWebViewClient(new SparkWebClient());

        // INSIDE_OVERLAY draws the scrollbars over the page content, so they take no width from
        // the map area.
        sparkView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // getArguments() returns null for a fragment created without arguments, and this line
        // would then throw. The values are read once per view creation and baked into the four
        // strings below. Later changes to the arguments do not reach pages that have already been
        // built.
        lat = getArguments().getString("lat");
        lon = getArguments().getString("lon");

        // Precipitation page. It loads the Google Maps, OpenLayers and OpenWeatherMap plugin
        // scripts, and init() creates the map in the citycellmap div over a hybrid Google base
        // layer. Two XYZ tile layers are built at opacity 0.4. In their URL templates, ${s} is
        // replaced by a tile server subdomain and ${z}/${x}/${y} by the zoom level and tile column
        // and row. This page adds the base, clouds and precipitation layers, three in all. The map
        // is then centered on the coordinates at zoom 6.
        final String precipView = "\n" +
                "<html>\n" +
                "<head>\n" +
                "<title>Open Weather Map</title>\n" +
                "<style type=\"text/css\">\n" +
                "#map {\n" +
                "    width: 100%;\n" +
                "    height: 100%;\n" +
                "    border: 0px;\n" +
                "    padding: 0px;\n" +
                "    position: absolute;\n" +
                "}\n" +
                "\n" +
                "body {\n" +
                "    border: 0px;\n" +
                "    margin: 0px;\n" +
                "    padding: 0px;\n" +
                "    height: 100%;\n" +
                "    font-family: sans-serif;\n" +
                "}" +
                "</style>\n" +
                "\n" +
                "    <link href=\"/stylesheets/main.css\" rel=\"stylesheet\">" +
                "</head>\n" +
                "<body"+
                "  onload=\"init()\">\n" +
                "<div id=\"citycellmap\"></div>\n" +
                "</body>\n" +
                "\n" +
                "<!-- Connect to google API-->\n" +
                "<script src=\"https://maps.google.com/maps/api/js?v=3.2&sensor=false\"></script>\n" +
                "\n" +
                "<script src=\"https://openlayers.org/api/OpenLayers.js\"></script>\n" +
                "<script src=\"https://openweathermap.org/js/OWM.OpenLayers.1.3.4.js\" ></script>\n" +
                "\n" +
                "<script type=\"text/javascript\">\n" +
                "\n" +
                "function init() {\n" +
                "\n" +
                "\tvar map = new OpenLayers.Map(\"citycellmap\");\n" +
                "\tvar gphy = new OpenLayers.Layer.Google(\n" +
                "    \t\"Google Physical\",\n" +
                "    \t{type: google.maps.MapTypeId.HYBRID}\n" +
                ");\n" +
                "\n" +
                "var layer_cloud = new OpenLayers.Layer.XYZ(\n" +
                "        \"clouds\",\n" +
                "        \"http://${s}.tile.openweathermap.org/map/clouds/${z}/${x}/${y}.png\",\n" +
                "        {\n" +
                "            isBaseLayer: false,\n" +
                "            opacity: 0.4,\n" +
                "            sphericalMercator: true\n" +
                "        }\n" +
                "    );" +

                "var layer_radar = new OpenLayers.Layer.XYZ(\n" +
                "        \"clouds\",\n" +
                "        \"http://${s}.tile.openweathermap.org/map/precipitation/${z}/${x}/${y}.png\",\n" +
                "        {\n" +
                "            isBaseLayer: false,\n" +
                "            opacity: 0.4,\n" +
                "            sphericalMercator: true\n" +
                "        }\n" +
                "    );" +
                "\tvar city = new OpenLayers.Layer.Vector.OWMWeather(\"Weather\");\n" +
                "\t  var precip = new OpenLayers.Layer.OWMComposite('NT', \"Clouds forecasts\",  {opacity: 0.2} );\n" +
                "var radar = new OpenLayers.Layer.OWMRadar( \"Radar (USA and Canada)\",{isBaseLayer: false, opacity: 0.6} );" +
                "\tmap.addLayers([gphy, layer_cloud, layer_radar ]);\n" +
                "\n" +
                "\tvar lat = "+lat+"; \n" +
                "\tvar lon = "+lon+";\n" +
                " \n" +
                " \tvar lonlat = new OpenLayers.LonLat(lon, lat);\n" +
                "\n" +
                "\tlonlat.transform(\n" +
                "\t\tnew OpenLayers.Projection(\"EPSG:4326\"), \n" +
                "\t\tnew OpenLayers.Projection(\"EPSG:900913\") \n" +
                "\t);\n" +
                "\n" +
                "\n" +
                "\tmap.setCenter( lonlat, 6 );\n" +
                "\n" +
                "}\n" +
                "</script>\n" +
                "</html>\n" +
                "\n";

        // Temperature page. Its HTML and script match precipView except in two places: the second
        // XYZ layer requests temp tiles, and addLayers receives only the base layer and that
        // overlay, so no cloud layer is shown. The lat/lon centering, the EPSG:4326 to EPSG:900913
        // transform and zoom 6 are the same. For example, lon 180 becomes x = 6378137 × π ≈
        // 20037508 meters in the projected coordinates.
        final String tempView = "\n" +
                "<html>\n" +
                "<head>\n" +
                "<title>Open Weather Map</title>\n" +
                "<style type=\"text/css\">\n" +
                "#map {\n" +
                "    width: 100%;\n" +
                "    height: 100%;\n" +
                "    border: 0px;\n" +
                "    padding: 0px;\n" +
                "    position: absolute;\n" +
                "}\n" +
                "\n" +
                "body {\n" +
                "    border: 0px;\n" +
                "    margin: 0px;\n" +
                "    padding: 0px;\n" +
                "    height: 100%;\n" +
                "    font-family: sans-serif;\n" +
                "}" +
                "</style>\n" +
                "\n" +
                "    <link href=\"/stylesheets/main.css\" rel=\"stylesheet\">" +
                "</head>\n" +
                "<body"+
                "  onload=\"init()\">\n" +
                "<div id=\"citycellmap\"></div>\n" +
                "</body>\n" +
                "\n" +
                "<!-- Connect to google API-->\n" +
                "<script src=\"https://maps.google.com/maps/api/js?v=3.2&sensor=false\"></script>\n" +
                "\n" +
                "<script src=\"https://openlayers.org/api/OpenLayers.js\"></script>\n" +
                "<script src=\"https://openweathermap.org/js/OWM.OpenLayers.1.3.4.js\" ></script>\n" +
                "\n" +
                "<script type=\"text/javascript\">\n" +
                "\n" +
                "function init() {\n" +
                "\n" +
                "\tvar map = new OpenLayers.Map(\"citycellmap\");\n" +
                "\tvar gphy = new OpenLayers.Layer.Google(\n" +
                "    \t\"Google Physical\",\n" +
                "    \t{type: google.maps.MapTypeId.HYBRID}\n" +
                ");\n" +
                "\n" +
                "var layer_cloud = new OpenLayers.Layer.XYZ(\n" +
                "        \"clouds\",\n" +
                "        \"http://${s}.tile.openweathermap.org/map/clouds/${z}/${x}/${y}.png\",\n" +
                "        {\n" +
                "            isBaseLayer: false,\n" +
                "            opacity: 0.4,\n" +
                "            sphericalMercator: true\n" +
                "        }\n" +
                "    );" +

                "var layer_radar = new OpenLayers.Layer.XYZ(\n" +
                "        \"clouds\",\n" +
                "        \"http://${s}.tile.openweathermap.org/map/temp/${z}/${x}/${y}.png\",\n" +
                "        {\n" +
                "            isBaseLayer: false,\n" +
                "            opacity: 0.4,\n" +
                "            sphericalMercator: true\n" +
                "        }\n" +
                "    );" +
                "\tvar city = new OpenLayers.Layer.Vector.OWMWeather(\"Weather\");\n" +
                "\t  var precip = new OpenLayers.Layer.OWMComposite('NT', \"Clouds forecasts\",  {opacity: 0.2} );\n" +
                "var radar = new OpenLayers.Layer.OWMRadar( \"Radar (USA and Canada)\",{isBaseLayer: false, opacity: 0.6} );" +
                "\tmap.addLayers([gphy, layer_radar ]);\n" +
                "\n" +
                "\tvar lat = "+lat+"; \n" +
                "\tvar lon = "+lon+";\n" +
                " \n" +
                " \tvar lonlat = new OpenLayers.LonLat(lon, lat);\n" +
                "\n" +
                "\tlonlat.transform(\n" +
                "\t\tnew OpenLayers.Projection(\"EPSG:4326\"), \n" +
                "\t\tnew OpenLayers.Projection(\"EPSG:900913\") \n" +
                "\t);\n" +
                "\n" +
                "\n" +
                "\tmap.setCenter( lonlat, 6 );\n" +
                "\n" +
                "}\n" +
                "</script>\n" +
                "</html>\n" +
                "\n";

        // Wind page, identical to tempView apart from the overlay path, which uses wind tiles. As
        // in tempView, only the base layer and this single overlay are added to the map, at
        // opacity 0.4 over the hybrid base.
        final String windView = "\n" +
                "<html>\n" +
                "<head>\n" +
                "<title>Open Weather Map</title>\n" +
                "<style type=\"text/css\">\n" +
                "#map {\n" +
                "    width: 100%;\n" +
                "    height: 100%;\n" +
                "    border: 0px;\n" +
                "    padding: 0px;\n" +
                "    position: absolute;\n" +
                "}\n" +
                "\n" +
                "body {\n" +
                "    border: 0px;\n" +
                "    margin: 0px;\n" +
                "    padding: 0px;\n" +
                "    height: 100%;\n" +
                "    font-family: sans-serif;\n" +
                "}" +
                "</style>\n" +
                "\n" +
                "    <link href=\"/stylesheets/main.css\" rel=\"stylesheet\">" +
                "</head>\n" +
                "<body"+
                "  onload=\"init()\">\n" +
                "<div id=\"citycellmap\"></div>\n" +
                "</body>\n" +
                "\n" +
                "<!-- Connect to google API-->\n" +
                "<script src=\"https://maps.google.com/maps/api/js?v=3.2&sensor=false\"></script>\n" +
                "\n" +
                "<script src=\"https://openlayers.org/api/OpenLayers.js\"></script>\n" +
                "<script src=\"https://openweathermap.org/js/OWM.OpenLayers.1.3.4.js\" ></script>\n" +
                "\n" +
                "<script type=\"text/javascript\">\n" +
                "\n" +
                "function init() {\n" +
                "\n" +
                "\tvar map = new OpenLayers.Map(\"citycellmap\");\n" +
                "\tvar gphy = new OpenLayers.Layer.Google(\n" +
                "    \t\"Google Physical\",\n" +
                "    \t{type: google.maps.MapTypeId.HYBRID}\n" +
                ");\n" +
                "\n" +
                "var layer_cloud = new OpenLayers.Layer.XYZ(\n" +
                "        \"clouds\",\n" +
                "        \"http://${s}.tile.openweathermap.org/map/clouds/${z}/${x}/${y}.png\",\n" +
                "        {\n" +
                "            isBaseLayer: false,\n" +
                "            opacity: 0.4,\n" +
                "            sphericalMercator: true\n" +
                "        }\n" +
                "    );" +

                "var layer_radar = new OpenLayers.Layer.XYZ(\n" +
                "        \"clouds\",\n" +
                "        \"http://${s}.tile.openweathermap.org/map/wind/${z}/${x}/${y}.png\",\n" +
                "        {\n" +
                "            isBaseLayer: false,\n" +
                "            opacity: 0.4,\n" +
                "            sphericalMercator: true\n" +
                "        }\n" +
                "    );" +
                "\tvar city = new OpenLayers.Layer.Vector.OWMWeather(\"Weather\");\n" +
                "\t  var precip = new OpenLayers.Layer.OWMComposite('NT', \"Clouds forecasts\",  {opacity: 0.2} );\n" +
                "var radar = new OpenLayers.Layer.OWMRadar( \"Radar (USA and Canada)\",{isBaseLayer: false, opacity: 0.6} );" +
                "\tmap.addLayers([gphy, layer_radar ]);\n" +
                "\n" +
                "\tvar lat = "+lat+"; \n" +
                "\tvar lon = "+lon+";\n" +
                " \n" +
                " \tvar lonlat = new OpenLayers.LonLat(lon, lat);\n" +
                "\n" +
                "\tlonlat.transform(\n" +
                "\t\tnew OpenLayers.Projection(\"EPSG:4326\"), \n" +
                "\t\tnew OpenLayers.Projection(\"EPSG:900913\") \n" +
                "\t);\n" +
                "\n" +
                "\n" +
                "\tmap.setCenter( lonlat, 6 );\n" +
                "\n" +
                "}\n" +
                "</script>\n" +
                "</html>\n" +
                "\n";

        // Pressure page, identical to tempView apart from the overlay path, which uses pressure
        // tiles. Like the other three, it centers on the lat and lon pasted in above. Input of lat
        // "0" and lon "0" gives a projected center of (0, 0) at zoom 6.
        final String pressureView = "\n" +
                "<html>\n" +
                "<head>\n" +
                "<title>Open Weather Map</title>\n" +
                "<style type=\"text/css\">\n" +
                "#map {\n" +
                "    width: 100%;\n" +
                "    height: 100%;\n" +
                "    border: 0px;\n" +
                "    padding: 0px;\n" +
                "    position: absolute;\n" +
                "}\n" +
                "\n" +
                "body {\n" +
                "    border: 0px;\n" +
                "    margin: 0px;\n" +
                "    padding: 0px;\n" +
                "    height: 100%;\n" +
                "    font-family: sans-serif;\n" +
                "}" +
                "</style>\n" +
                "\n" +
                "    <link href=\"/stylesheets/main.css\" rel=\"stylesheet\">" +
                "</head>\n" +
                "<body"+
                "  onload=\"init()\">\n" +
                "<div id=\"citycellmap\"></div>\n" +
                "</body>\n" +
                "\n" +
                "<!-- Connect to google API-->\n" +
                "<script src=\"https://maps.google.com/maps/api/js?v=3.2&sensor=false\"></script>\n" +
                "\n" +
                "<script src=\"https://openlayers.org/api/OpenLayers.js\"></script>\n" +
                "<script src=\"https://openweathermap.org/js/OWM.OpenLayers.1.3.4.js\" ></script>\n" +
                "\n" +
                "<script type=\"text/javascript\">\n" +
                "\n" +
                "function init() {\n" +
                "\n" +
                "\tvar map = new OpenLayers.Map(\"citycellmap\");\n" +
                "\tvar gphy = new OpenLayers.Layer.Google(\n" +
                "    \t\"Google Physical\",\n" +
                "    \t{type: google.maps.MapTypeId.HYBRID}\n" +
                ");\n" +
                "\n" +
                "var layer_cloud = new OpenLayers.Layer.XYZ(\n" +
                "        \"clouds\",\n" +
                "        \"http://${s}.tile.openweathermap.org/map/clouds/${z}/${x}/${y}.png\",\n" +
                "        {\n" +
                "            isBaseLayer: false,\n" +
                "            opacity: 0.4,\n" +
                "            sphericalMercator: true\n" +
                "        }\n" +
                "    );" +
                "var layer_radar = new OpenLayers.Layer.XYZ(\n" +
                "        \"clouds\",\n" +
                "        \"http://${s}.tile.openweathermap.org/map/pressure/${z}/${x}/${y}.png\",\n" +
                "        {\n" +
                "            isBaseLayer: false,\n" +
                "            opacity: 0.4,\n" +
                "            sphericalMercator: true\n" +
                "        }\n" +
                "    );" +
                "\tvar city = new OpenLayers.Layer.Vector.OWMWeather(\"Weather\");\n" +
                "\t  var precip = new OpenLayers.Layer.OWMComposite('NT', \"Clouds forecasts\",  {opacity: 0.2} );\n" +
                "var radar = new OpenLayers.Layer.OWMRadar( \"Radar (USA and Canada)\",{isBaseLayer: false, opacity: 0.6} );" +
                "\tmap.addLayers([gphy, layer_radar ]);\n" +
                "\n" +
                "\tvar lat = "+lat+"; \n" +
                "\tvar lon = "+lon+";\n" +
                " \n" +
                " \tvar lonlat = new OpenLayers.LonLat(lon, lat);\n" +
                "\n" +
                "\tlonlat.transform(\n" +
                "\t\tnew OpenLayers.Projection(\"EPSG:4326\"), \n" +
                "\t\tnew OpenLayers.Projection(\"EPSG:900913\") \n" +
                "\t);\n" +
                "\n" +
                "\n" +
                "\tmap.setCenter( lonlat, 6 );\n" +
                "\n" +
                "}\n" +
                "</script>\n" +
                "</html>\n" +
                "\n";

        // The HTML is passed as a string, with text/html, utf-8 encoding and null for both the
        // base URL and the history URL. Precipitation is the starting view each time the
        // fragment's view is created, and the next line makes the button highlight match it.
        sparkView.loadDataWithBaseURL(null, precipView, "text/html", "utf-8", null);

        // Only precipBtn gets a background here. The other three keep whatever background the
        // layout gives them until a handler sets them to transparent.
        precipBtn.setBackgroundColor(getResources().getColor(R.color.map_black_overlay));

        // Each of the four handlers follows the same pattern: reload the whole page, which
        // rebuilds the map and refetches scripts and tiles, then highlight the clicked button and
        // make the other three transparent. Adding another layer button means building its page
        // string and updating every handler so the single-selection look holds.
        precipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside onClick, the parameter named view is the clicked button, which hides the
                // fragment's view field. The WebView is reached through the sparkView field
                // instead.
                sparkView.loadDataWithBaseURL(null, precipView, "text/html", "utf-8", null);
                precipBtn.setBackgroundColor(getResources().getColor(R.color.map_black_overlay));
                pressureBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
                windBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
                tempBtn.setBackgroundColor(getResources().getColor(R.color.transparent));

            }
        });

        // Pressure handler: loads pressureView and moves the dark highlight from whichever button
        // had it onto pressureBtn.
        pressureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sparkView.loadDataWithBaseURL(null, pressureView, "text/html", "utf-8", null);
                pressureBtn.setBackgroundColor(getResources().getColor(R.color.map_black_overlay));
                precipBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
                windBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
                tempBtn.setBackgroundColor(getResources().getColor(R.color.transparent));

            }
        });

        // Wind handler: loads windView; it clears precipBtn, tempBtn and pressureBtn, the three
        // other buttons.
        windBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sparkView.loadDataWithBaseURL(null, windView, "text/html", "utf-8", null);
                windBtn.setBackgroundColor(getResources().getColor(R.color.map_black_overlay));
                precipBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
                tempBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
                pressureBtn.setBackgroundColor(getResources().getColor(R.color.transparent));

            }
        });

        // Temperature handler: loads tempView, highlights tempBtn and resets the other three to
        // transparent.
        tempBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sparkView.loadDataWithBaseURL(null, tempView, "text/html", "utf-8", null);
                tempBtn.setBackgroundColor(getResources().getColor(R.color.map_black_overlay));
                pressureBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
                windBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
                precipBtn.setBackgroundColor(getResources().getColor(R.color.transparent));

            }
        });

        // The fragment manager attaches this root to the container passed in above.
        return view;
    }

    /**
     * Only delegates to the superclass. All view setup, including the first page load, already
     * happened in onCreateView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    /**
     * Returning true from shouldOverrideUrlLoading tells the WebView that the app handled the
     * navigation. The handler then loads the same URL in this view, so requested pages open in
     * place instead of in another app.
     */
    private class SparkWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Only calls the superclass; nothing else runs when a map page finishes loading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
