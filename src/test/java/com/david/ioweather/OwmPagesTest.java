/*
 * Runs the OpenWeatherMap pages of MainActivity under Robolectric against a server whose clock is
 * pinned to NOON. start places the device at Boston, installs failing and refusing URL filters
 * built from the instance fields, records every requested URL in requests, writes the "key=value"
 * prefs and builds the activity. shown waits for text in the main card list; tap clicks a visible
 * row by its text; started takes the next started activity's intent; rows renders every adapter
 * row, one per line. The tests check which cards each setting builds and where their taps lead,
 * the five-minute limit on refreshing, the daily and hourly pages, and the text of cards whose
 * requests fail.
 */
package com.david.ioweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.david.ioweather.activity.MainActivity;
import com.david.ioweather.cards.UvIndexCard;
import com.david.ioweather.fragment.owm.OWMHourly;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The OpenWeatherMap pages, started as MainActivity builds them with "owmdata" on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h6000dp")
public class OwmPagesTest {
    /**
     * The hourly page's first two rows are expected at NOON plus three and plus six hours.
     */
    static final long NOON = 1781524800000L; // 2026-06-15 12:00 UTC, the stand-in server's clock
    /**
     * A copy-on-write list lets a test stream over the URLs while more are still being added.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Inside ".*(^$).*" the anchors match only at the ends of the URL, so by default no non-empty
     * URL fails or is refused.
     */
    String failing = "^$";
    String refusing = "^$";
    MainActivity main;

    MainActivity start(String... prefs) {
        Phone.up(42.36, -71.06);
        Phone.geocode("Boston", 42.36, -71.06);
        Phone.server.clock = () -> NOON;
        // add always returns true, so every URL is recorded before being matched; failing "usgs"
        // gives ".*(usgs).*", which matches any URL containing usgs.
        Phone.server.failing = u -> requests.add(u) && u.matches(".*(" + failing + ").*");
        Phone.server.refusing = u -> u.matches(".*(" + refusing + ").*");
        // All prefs go into one editor and one commit; nothing is cleared first, so values from an
        // earlier start in the same test stay.
        SharedPreferences.Editor editor = Phone.prefs().edit();
        for (String pref : prefs) {
            String[] kv = pref.split("=");
            if (kv[1].matches("true|false")) {
                editor.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
            } else {
                editor.putString(kv[0], kv[1]);
            }
        }
        editor.commit();
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What OWMMainFragment's list shows once it shows until (at most 20 s). */
    String shown(String until) {
        // The list may not exist yet, hence the null check; after 20000 ms the text is returned
        // whether or not it holds until.
        Phone.settle(() -> main.findViewById(R.id.currentCardList) != null
                && Phone.texts(main.findViewById(R.id.currentCardList)).contains(until), 20000);
        return Phone.texts(main.findViewById(R.id.currentCardList));
    }

    /**
     * Only laid-out children are searched, and the first whose text contains the given text is
     * clicked; if none does, nothing happens.
     */
    void tap(String text) {
        ListView list = (ListView) main.findViewById(R.id.currentCardList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Phone.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
    }

    Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * getView with a null convertView builds each row fresh, off-screen rows included; newlines
     * become spaces so line k of the result is adapter row k, header at 0.
     */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(Phone.texts(adapter.getView(i, null, list)).replace('\n', ' ')).append('\n');
        }
        return out.toString();
    }

    @Test
    public void mainPageShowsEachCardUnderItsSettingAndOpensItsPage() {
        // The user turns the OpenWeatherMap pages on after the forecast pages were shown; the app relaunches.
        start();
        // A first start with the forecast pages, waited on until it has stored "date", before
        // owmdata is turned on.
        Phone.settle(() -> Phone.prefs().contains("date"), 20000);
        start("owmdata=true", "netatmo=true", "audio=true", "prefFlickr=local");
        String texts = shown("Main Street, Boston");
        // The earthquake card, with " mag" in its text, is waited for separately as it can appear
        // after the location card.
        texts = shown(" mag");
        for (String part : new String[]{"Boston\n", "High: ", "Welcome!", "Netatmo", "Radar", "Pollen Count", "Daily Uv Index",
                "NWS Weather Radio", "Air Quality Index", "Ski Conditions", "Marine", "Powered by"}) {
            assertTrue(part + " in\n" + texts, texts.contains(part));
        }
        assertTrue(texts, texts.matches("(?s).*\n11:\\d\\d AM\n.*")); // the latest quake of the past hour, GMT
        // Device sensor readings for the barometer, temperature, humidity and light cards.
        Phone.sense(Sensor.TYPE_PRESSURE, 1013.5f);
        Phone.sense(Sensor.TYPE_AMBIENT_TEMPERATURE, 21.5f);
        Phone.sense(Sensor.TYPE_RELATIVE_HUMIDITY, 45f);
        Phone.sense(Sensor.TYPE_LIGHT, 320f);
        // The light reading is the last fed, so its text shows the sensor cards have taken all
        // four.
        texts = shown("320.0 lx");
        assertTrue(texts, texts.contains("Device Barometer\n1013.5 mb\nDevice Ambient Temp\n21.5°C\nDevice Relative Humidity\n45.0%"));
        // The header photo is one of the Flickr photos taken near the position.
        ImageView photo = (ImageView) main.findViewById(R.id.cardImage);
        Phone.settle(() -> photo.getDrawable() instanceof BitmapDrawable, 10000);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        // The photo search request carries the device position as lat and lon.
        assertTrue(requests.toString(), requests.stream().anyMatch(u -> u.contains("flickr.photos.search") && u.contains("lat=42.36&lon=-71.06")));

        ((TextView) main.findViewById(R.id.netatmo_email)).setText("me@example.com");
        ((TextView) main.findViewById(R.id.netatmo_password)).setText("secret");
        // Signing in should add a station card to the list.
        main.findViewById(R.id.btn_signin).performClick();
        assertTrue(shown("Station: Home").contains("Station: Home\nTemp: "));

        tap("Welcome!");
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        // Tapping the welcome card also turns "introcard" off.
        assertFalse(Phone.prefs().getBoolean("introcard", true));
        tap(" mag");
        assertTrue(started().getDataString().startsWith("http://earthquake.usgs.gov/earthquakes/eventpage/"));
        tap("Radar\n");
        Intent radar = started();
        assertEquals("com.david.ioweather.activity.RadarActivity", radar.getComponent().getClassName());
        // The radar activity gets the latitude as a string extra.
        assertEquals("42.36", radar.getStringExtra("lat"));
        tap("Main Street, Boston");
        // The location card opens a geo: URI with the position.
        assertEquals("geo:42.36,-71.06", started().getDataString());
        tap("NWS Weather Radio");
        assertEquals("com.david.ioweather.activity.NwsMp3Activity", started().getComponent().getClassName());
    }

    @Test
    public void cardsTurnedOffAreNotBuiltAndTheGroupPhotoIsAskedFor() {
        // Every optional card turned off.
        start("owmdata=true", "introcard=false", "aqicard=false", "ski=false", "marine=false", "quakecard=false",
                "mapcard=false", "pollen=false", "uvindex=false", "locationcard=false", "sensorcards=false");
        String texts = shown("High: ");
        // Waits 2000 ms for any late card, then feeds a light reading, which must not bring back a
        // sensor card.
        Phone.settle(() -> false, 2000);
        Phone.sense(Sensor.TYPE_LIGHT, 320f);
        // The header, the current conditions card and the footer only.
        assertEquals(texts, 3, ((ListView) main.findViewById(R.id.currentCardList)).getAdapter().getCount());
        // None of the turned-off cards' services was asked.
        assertFalse(requests.toString(), requests.stream().anyMatch(u -> u.matches(".*(airnowapi|worldweatheronline|usgs|claritin|epa).*")));
        // With the location card off, the photo search asks by group instead of by position.
        assertTrue(requests.stream().anyMatch(u -> u.contains("flickr.photos.search") && u.contains("group_id=")));
    }

    @Test
    public void pullFetchesAgainButNotWithinFiveMinutes() {
        start("owmdata=true");
        shown("High: ");
        // Counts the current-weather requests so far, to compare against after each pull.
        long fetches = requests.stream().filter(u -> u.contains("/data/2.5/weather?")).count();
        pull();
        // A pull within five minutes of the last fetch only shows this toast and sends no request.
        assertEquals("Your forecast is up to date!", ShadowToast.getTextOfLatestToast());
        assertEquals(fetches, requests.stream().filter(u -> u.contains("/data/2.5/weather?")).count());

        // "owmdate" holds the last fetch time as milliseconds in a string; six minutes back
        // (360000 ms) lets the next pull fetch.
        Phone.prefs().edit().putString("owmdate", Long.toString(new Date().getTime() - 6 * 60000)).commit();
        pull();
        Phone.settle(() -> requests.stream().filter(u -> u.contains("/data/2.5/weather?")).count() > fetches, 10000);
        assertEquals(fetches + 1, requests.stream().filter(u -> u.contains("/data/2.5/weather?")).count());
        assertTrue(shown("High: ").contains("High: "));

        // Relaunched within the five minutes (as after a settings change), the new page has its cards.
        start("owmdata=true");
        assertTrue(shown("High: ").contains("High: "));
    }

    /**
     * Drags down across the pull-to-refresh layout: DOWN at step 0, UP at step 10, MOVE between,
     * 16 ms apart, y rising by a eleventh of the height per step; a 1100 px layout gives y 10, 110
     * … 1010.
     */
    void pull() {
        View layout = main.findViewById(R.id.ptr_layout);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, action, 100, 10 + i * layout.getHeight() / 11f, 0));
        }
        // Waits 1000 ms for the refresh to start or its toast to show.
        Phone.settle(() -> false, 1000);
    }

    @Test
    public void dailyShowsFourteenDaysAndHourlyEachThreeHourStep() {
        start("owmdata=true", "dayalt=true");
        Phone.settle(() -> main.findViewById(R.id.card_grid_base) != null
                && ((ListView) main.findViewById(R.id.card_grid_base)).getCount() > 2, 20000);
        ListView daily = (ListView) main.findViewById(R.id.card_grid_base);
        String days = rows(daily);
        // One header, fourteen day rows and one footer.
        assertEquals(days, 1 + 14 + 1, daily.getAdapter().getCount());
        // Row 1 is the first day and row 14 the last, fourteen days on.
        assertTrue(days, days.split("\n")[1].startsWith("Monday, Jun 15 "));
        assertTrue(days, days.split("\n")[14].startsWith("Sunday, Jun 28 "));
        assertEquals("Powered by OpenWeatherMap", footer(daily).getText().toString());

        // The hourly page's fragment; get() throws NoSuchElementException if none is attached.
        Fragment hourly = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OWMHourly).findFirst().get();
        ListView hours = (ListView) hourly.getView().findViewById(R.id.card_grid_base);
        Phone.settle(() -> hours.getAdapter() != null && hours.getAdapter().getCount() > 2, 20000);
        String steps = rows(hours);
        // Forty three-hour steps between header and footer, the first at NOON + 3 h, formatted in
        // the default time zone.
        assertEquals(steps, 1 + 40 + 1, hours.getAdapter().getCount());
        SimpleDateFormat title = new SimpleDateFormat("EEEE hh:mm a");
        assertTrue(steps, steps.split("\n")[1].startsWith(title.format(new Date(NOON + 3 * 3600000)) + " "));
        assertTrue(steps, steps.split("\n")[2].startsWith(title.format(new Date(NOON + 6 * 3600000)) + " "));
        assertEquals("Powered by OpenWeatherMap", footer(hours).getText().toString());
        ((View) footer(hours).getParent()).findViewById(R.id.footer_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
    }

    static TextView footer(ListView list) {
        // Builds the last adapter row, the footer, afresh.
        return (TextView) list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.footer_text);
    }

    @Test
    public void failedRequestsShowTheCardsUnavailableText() {
        // These services fail every request and the photo search is refused.
        failing = "worldweatheronline|epa.gov|claritin|airnowapi|usgs";
        refusing = "flickr";
        start("owmdata=true");
        String texts = shown("Marine information unavailable");
        // The two unavailable texts are waited for one after another, since their cards can finish
        // at different times.
        texts = shown("Ski information unavailable");
        for (String part : new String[]{"Pollen information unavailable", "UV Index information unavailable", "AQI not available",
                "High: "}) {
            assertTrue(part + " in\n" + texts, texts.contains(part));
        }
        // The photo search's error answer puts the bundled photo in the header.
        ImageView photo = (ImageView) main.findViewById(R.id.cardImage);
        // A refused photo search still ends with a bitmap in the header.
        assertTrue(Phone.settle(() -> photo.getDrawable() instanceof BitmapDrawable, 10000));
    }

    @Test
    public void uvCardLooksThePostalCodeUpAndTintsByTheReading() {
        start("owmdata=true");
        // The card is built on its own, outside the list, with the Boston position and null as its
        // last argument.
        UvIndexCard card = new UvIndexCard(main, main, "42.36", "-71.06", new Gson(), null);
        FrameLayout view = new FrameLayout(main);
        // Inflated without attaching, then added, so the card sets up a view it holds itself.
        View inner = LayoutInflater.from(main).inflate(R.layout.uv_card, view, false);
        view.addView(inner);
        card.setupInnerViewElements(view, inner);
        TextView reading = (TextView) view.findViewById(R.id.sensor_reading);
        assertTrue(Phone.settle(() -> reading.getText().toString().startsWith("Daily Uv Index: "), 10000));
        // The reading must start with a digit from 1 to 9 after the prefix.
        assertTrue(reading.getText().toString(), reading.getText().toString().matches("(?s)Daily Uv Index: [1-9].*"));
        ColorFilter tint = ((ImageView) view.findViewById(R.id.index_color)).getDrawable().getColorFilter();
        // A reading of 1 or more tints the color swatch something other than white.
        assertNotEquals(main.getResources().getColor(R.color.white), ((PorterDuffColorFilter) tint).getColor());
    }
}
