package com.david.ioweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.david.ioweather.activity.AudioPlayerActivity;
import com.david.ioweather.activity.NwsMp3Activity;
import com.david.ioweather.activity.RadarActivity;
import com.glob3.mobile.owm.shared.G3MOWMBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.TileOverlay;

import org.glob3.mobile.specific.G3MWidget_Android;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RadarScreensTest {
    final List<String> asked = new CopyOnWriteArrayList<>();

    /** RadarActivity as RadarCard opens it, with the server's requests recorded in asked. */
    Activity radar(double lat, double lon) {
        // Phone.up resets server.failing to a predicate that fails nothing, so the recording
        // predicate has to be set after this call or it would be replaced.
        Phone.up(lat, lon);
        Phone.server.failing = u -> {
            asked.add(u);
            return false;
        };
        // lat and lon go in as strings, not doubles, so the activity gets them in that form.
        return Robolectric.buildActivity(RadarActivity.class, new Intent()
                .putExtra("lat", Double.toString(lat)).putExtra("lon", Double.toString(lon))).setup().get();
    }

    /** Turns the map pager to page n and gives that page's view. */
    static View page(Activity activity, int n) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.map_pager);
        // Passing false jumps straight to page n with no scroll animation, so the page's view is
        // ready at once.
        pager.setCurrentItem(n, false);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(n).getView();
    }

    /** The page the web view was last given, which must be HTML whose scripts come over https. */
    static String page(WebView web) {
        // Only the last loadDataWithBaseURL call counts: an earlier page is not checked.
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // (?s) lets . match across newlines; the single . after src= matches either quote, so any
        // script tag whose src starts with plain http: fails the test.
        assertFalse(html, html.matches("(?s).*<script[^>]*src=.http:.*"));
        return html;
    }

    /** The URL the map asked the server for when it read the tile at x, y, zoom through the overlay. */
    String tile(TileOverlay overlay, int x, int y, int zoom) {
        // Only URLs asked from now on count, so asked.get(0) is the URL this getTile fetched and
        // not one from an earlier step.
        asked.clear();
        assertNotNull(overlay.getTile(x, y, zoom).data);
        return asked.get(0);
    }

    @Test
    public void radarPageLoadsEachLayerAndMarksItsButton() {
        // Page 0 is the web page drawn over OWM layers, and it starts on the precipitation layer.
        View page = page(radar(47.61, -122.33), 0);
        WebView web = (WebView) page.findViewById(R.id.spark_webview);
        assertTrue(page(web).contains("var lat = 47.61") && page(web).contains("var lon = -122.33"));
        assertTrue(page(web).contains("/map/precipitation/"));
        int[] buttons = {R.id.owm_rain, R.id.owm_temp, R.id.owm_wind, R.id.owm_pressure};
        String[] layers = {"precipitation", "temp", "wind", "pressure"};
        // The buttons are clicked from last to first, so every click changes the layer and the
        // final click on rain brings the page back to precipitation.
        for (int i = buttons.length - 1; i >= 0; i--) {
            page.findViewById(buttons[i]).performClick();
            assertTrue(layers[i], page(web).contains("/map/" + layers[i] + "/"));
            for (int j = 0; j < buttons.length; j++) {
                // After each click only the clicked button has the map_black_overlay background;
                // all the other buttons are transparent.
                assertEquals(page.getResources().getColor(i == j ? R.color.map_black_overlay : R.color.transparent),
                        ((ColorDrawable) page.findViewById(buttons[j]).getBackground()).getColor());
            }
        }
    }

    @Test
    public void pressureNetMapSwapsRadarAndWarnings() {
        Activity radar = radar(40.71, -74.01);
        View page = page(radar, 1);
        GoogleMap map = ((MapView) page.findViewById(R.id.map)).getMap();
        assertEquals(40.71, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-74.01, map.getCameraPosition().target.longitude, 1e-9);
        // A delta of 0 means the zoom must be exactly 8.
        assertEquals(8, map.getCameraPosition().zoom, 0);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(1, map.getTileOverlays().size());
        // 75, 96 is the tile under 40.71, -74.01 at zoom 8, worked out by the same Mercator
        // formula that Start.maps uses.
        assertEquals("http://tile.openweathermap.org/map/precipitation/8/75/96.png", tile(map.getTileOverlays().get(0), 75, 96, 8));

        page.findViewById(R.id.nws_warn).performClick();
        // The warnings button swaps out the overlay instead of adding one, so there is still
        // exactly one.
        assertEquals(1, map.getTileOverlays().size());
        assertEquals("http://gis.srh.noaa.gov/ArcGIS/services/Radar_warnings/MapServer/WMSServer?SERVICE=WMS&VERSION=1.3.0"
                        + "&REQUEST=GetMap&LAYERS=1&STYLES=&CRS=EPSG:102100&BBOX=-8296780.8003,4852834.0530,-8140237.7663,5009377.0870"
                        + "&WIDTH=256&HEIGHT=256&FORMAT=image/png&TRANSPARENT=true",
                tile(map.getTileOverlays().get(0), 75, 96, 8));

        page.findViewById(R.id.nws_rain).performClick();
        assertEquals(1, map.getTileOverlays().size());
        assertTrue(tile(map.getTileOverlays().get(0), 75, 96, 8).contains("/map/precipitation/8/75/96.png"));

        // Paged away and back, the page has a new map, set up the same, and its buttons act on it.
        page(radar, 3);
        page = page(radar, 1);
        map = ((MapView) page.findViewById(R.id.map)).getMap();
        assertEquals(1, map.getTileOverlays().size());
        page.findViewById(R.id.nws_warn).performClick();
        assertTrue(tile(map.getTileOverlays().get(0), 75, 96, 8).contains("/WMSServer?"));
    }

    @Test
    public void pressureNetDarkMapsAndNexrad() {
        Phone.up(40.71, -74.01);
        // The preferences are written before radar builds the activity; Phone.up inside radar
        // leaves them as they are.
        Phone.prefs().edit().putBoolean("darkmaps", true).putBoolean("altradar", true).commit();
        GoogleMap map = ((MapView) page(radar(40.71, -74.01), 1).findViewById(R.id.map)).getMap();
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        List<TileOverlay> overlays = map.getTileOverlays();
        // The dark base tiles lie at z-index 1 with the NEXRAD radar above them at 2, and the
        // map's own tiles are off (MAP_TYPE_NONE).
        assertEquals(1, overlays.get(0).getZIndex(), 0);
        assertEquals("http://api.tiles.mapbox.com/v3/mapbox.dark/8/75/96.png", tile(overlays.get(0), 75, 96, 8));
        assertEquals(2, overlays.get(1).getZIndex(), 0);
        assertTrue(tile(overlays.get(1), 75, 96, 8)
                .startsWith("http://mesonet.agron.iastate.edu/cache/tile.py/1.0.0/nexrad-n0q-900913/8/75/96.png?"));
    }

    @Test
    public void globeAtThePositionEnablesTheChosenLayer() {
        View page = page(radar(40.71, -74.01), 2);
        // The globe widget is the first child of the holder layout.
        G3MWidget_Android globe = (G3MWidget_Android) ((android.view.ViewGroup) page.findViewById(R.id.holder)).getChildAt(0);
        assertEquals(40.71, globe.getCameraPosition()._latitude._degrees, 1e-9);
        assertEquals(-74.01, globe.getCameraPosition()._longitude._degrees, 1e-9);
        Spinner spinner = (Spinner) page.findViewById(R.id.map_spinner);
        spinner.setSelection(4);
        // The spinner's selection callback comes through the looper, so the loopers are idled for
        // the full 100 ms (done never returns true) before the result is checked.
        Phone.settle(() -> false, 100);
        assertEquals("Temperature", spinner.getSelectedItem());
        assertEquals(Arrays.asList("Temperature"), G3MOWMBuilder.getEnabledLayers());
    }

    @Test
    public void cordcPageLoadsItsMap() {
        View page = page(radar(40.71, -74.01), 3);
        assertTrue(page((WebView) page.findViewById(R.id.spark_webview)).contains("cordc.ucsd.edu/js/RTV/RTVMapType.js"));
        assertEquals(View.GONE, page.findViewById(R.id.map_switcher).getVisibility());
    }

    @Test
    public void nwsFeedOpensThePlayerWithTheWeatherThere() {
        Phone.up(40.71, -74.01);
        Activity list = Robolectric.setupActivity(NwsMp3Activity.class);
        ListView feeds = (ListView) list.findViewById(R.id.nws_list);
        assertTrue(Phone.texts(feeds).startsWith("New York, NY\nBoston, MA\n"));
        // Child 1 is the second row while the list is scrolled to the top, here Boston, MA.
        feeds.getChildAt(1).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Boston, MA", opened.getStringExtra("name"));
        // The shadow player needs media info for this data source to play it: 60 s long, prepared
        // with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(opened.getStringExtra("mp3")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity player = Robolectric.buildActivity(AudioPlayerActivity.class, opened).setup().get();
        TextView extras = (TextView) player.findViewById(R.id.audio_weather_extra);
        // The weather for the feed's place comes over the network after the player opens; wait up
        // to 10 s for it to fill the extra line.
        assertTrue(Phone.settle(() -> extras.length() > 0, 10000));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying());
        String shown = Phone.texts(player.getWindow().getDecorView());
        // Expected lines in order: the place, a signed temperature with a degree sign, a
        // lower-case description, pressure in mb, humidity in percent and wind in mph.
        assertTrue(shown, shown.matches("(?s).*Boston, MA\n-?\\d+\\.?\\d*°\n[a-z ]+\nPressure: \\d+.*mb\n Humidity: \\d+%\n Wind: .*mph.*"));
        assertNotNull(player.findViewById(R.id.audio_weather_icon).getBackground());
    }

    @Test
    public void playerShowsTheErrorWhenTheWeatherFails() {
        Phone.up(40.71, -74.01);
        Phone.server.failing = u -> u.contains("openweathermap");
        String mp3 = "http://radio.weather.gov/nwr/khb35.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity player = Robolectric.buildActivity(AudioPlayerActivity.class, new Intent()
                .putExtra("name", "Boston, MA").putExtra("mp3", mp3)).setup().get();
        TextView extras = (TextView) player.findViewById(R.id.audio_weather_extra);
        assertTrue(Phone.settle(() -> extras.length() > 0, 10000));
        // On failure the extra line shows the exception's text and the temperature stays empty.
        assertTrue(extras.getText().toString().contains("Exception"));
        assertEquals("", ((TextView) player.findViewById(R.id.audio_weather_temp)).getText().toString());
    }
}
