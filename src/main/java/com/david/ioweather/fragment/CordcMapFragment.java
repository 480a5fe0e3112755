/*
 * Shows an interactive web map with an ocean-surface-current overlay inside a WebView.
 * onCreateView inflates a layout that also holds a map switcher, hides that switcher, and sets up
 * the WebView with JavaScript on and caching off. It then loads an inline HTML page that pulls the
 * Maps JavaScript API and an overlay script from the network and builds the map when the page
 * loads. The lat and lon arguments are read into fields, while the page itself is built from fixed
 * text. SparkWebClient keeps any link navigation inside the same WebView.
 */
package com.david.ioweather.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.david.ioweather.R;

public class CordcMapFragment extends Fragment {

    View view;
    WebView sparkView;
    LinearLayout mapSwitcher;
    String lat, lon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.spark_activity, container, false);
        sparkView = (WebView) view.findViewById(R.id.spark_webview);
        mapSwitcher = (LinearLayout) view.findViewById(R.id.map_switcher);
        // The switcher row is part of the shared layout, and hiding it with GONE also frees its
        // space, so only the WebView area is shown.
        mapSwitcher.setVisibility(View.GONE);



        // The page builds its map in initialize(), run from body onload, so with JavaScript off
        // the map canvas stays blank.
        sparkView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE together with app cache disabled makes each load fetch the map scripts and
        // overlay from the network instead of a stored copy.
        sparkView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        sparkView.getSettings().setAppCacheEnabled(false);

        // Without this client, a tapped link could be handed to another app instead of loading
        // here.
        sparkView.setWebViewClient(new SparkWebClient());
        sparkView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Both must be present in the arguments bundle, and getArguments() must be non-null, or
        // this throws before the page is loaded.
        lat = getArguments().getString("lat");
        lon = getArguments().getString("lon");

        // The page centres the map at a fixed point with zoom 3 and pushes an RTVMapType overlay
        // set to hourly. It then asks the overlay for the latest timestamp at two fixed points,
        // and the first callback applies the returned timestamp to the overlay.
        String cordcHtml = "\n" +
"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"\n" +
"    \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
"<html xmlns=\"http://www.w3.org/1999/xhtml\" \n" +
"  xmlns:v=\"urn:schemas-microsoft-com:vml\">\n" +
"  <head>\n" +
"    <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>\n" +
"    <title>Google Maps JavaScript API Example: Simple Map (v2.0.6)+</title>\n" +
"    <script type=\"text/javascript\" src=\"https://maps.google.com/maps/api/js?sensor=false\"></script>\n" +
"    <script type=\"text/javascript\" src=\"https://cordc.ucsd.edu/js/RTV/RTVMapType.js\"></script>\n" +
"\n" +
"    <script type=\"text/javascript\">\n" +
"\n" +
"\n" +
"    /**\n" +
"     * Initialize the Google map.\n" +
"     */\n" +
"    function initialize() {\n" +
"\n" +
"      /**\n" +
"       * boiler-plate Google Maps code.\n" +
"       */\n" +
"      var opts = {\n" +
"        center: new google.maps.LatLng(38.0, -98.0),\n" +
"        zoom: 3,\n" +
"        mapTypeId: google.maps.MapTypeId.ROADMAP\n" +
"      };\n" +
"      map = new google.maps.Map(document.getElementById(\"map_canvas\"),opts);\n" +
"\n" +
"      /**\n" +
"       * Get an overlay hander so we can attach an event listener.\n" +
"       */\n" +
"      var overlay = new RTVMapType(map);\n" +
"      overlay.setHourly();\n" +
"\n" +
"      /**\n" +
"       * Add the vector layer as overlay.\n" +
"       */\n" +
"      map.overlayMapTypes.push( overlay );\n" +
"\n" +
"\n" +
"      // --- --- --- --- --- --- --- ---\n" +
"      // BEGIN Features added in v2.0.6\n" +
"      // Feature Date: 2010-10-19\n" +
"\n" +
"      /**\n" +
"       * Example of getlatestTimestampAtLatLng(GLatLng,callback)\n" +
"       * If you only want to set the time to the latest, see the next section.\n" +
"       */\n" +
"      overlay.getLatestTimestampAtLatLng(\n" +
"        new google.maps.LatLng(33.5,-117.5), function(ts,obj) { \n" +
"          console.log(\"callback for getLatestTimestampAtLatLng\");\n" +
"          console.log(ts);\n" +
"          console.log(obj);\n" +
"          // Do important stuff with ts and obj...\n" +
"          // What is obj? JSON.\n" +
"          // obj = { lat:\"33.3785\", lng:\"-117.6171\",\n" +
"          //         latest:\"1287518400\", distance:\"0.168744362868802\" }\n" +
"          // Errors are indicated by ts=-1, obj = {\"error\":\"message...\"}\n" +
"          this.setTimestamp(ts);\n" +
"        }\n" +
"      );\n" +
"\n" +
"\n" +
"      /**\n" +
"       * Example of setLatestTimestampAtLatLng(GLatLng[,callback])\n" +
"       * Notice how this performs similarly to getLatestTimestampAtLatLng?\n" +
"       * But wait! It also updates the display, a 2-for-1 bonus: ++good.\n" +
"       */\n" +
"      overlay.setLatestTimestampAtLatLng(\n" +
"        new google.maps.LatLng(43.6356,-67.917), function(ts,obj) { \n" +
"          console.log(\"callback for setLatestTimestampAtLatLng\");\n" +
"          console.log(ts);\n" +
"          console.log(obj);\n" +
"        }\n" +
"      );\n" +
"\n" +
"      // END Features added in v2.0.6\n" +
"      // --- --- --- --- --- --- --- ---\n" +
"\n" +
"    } // END: function initialize()\n" +
"\n" +
"    </script>\n" +
"\n" +
"  </head>\n" +
"\n" +
"  <body onload=\"initialize()\">\n" +
"    <div id=\"map_canvas\" style=\"width: 500px; height: 300px;\"></div>\n" +
"  </body>\n" +
"</html>\n" +
"\n";
        // With a null base URL, relative links in the page would not resolve. Every script here
        // uses an absolute https URL, so they still load. The "utf-8" encoding matches the page's
        // meta charset.
        sparkView.loadDataWithBaseURL(null, cordcHtml, "text/html", "utf-8", null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private class SparkWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }
}
