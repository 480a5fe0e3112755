/*
 * Runs the forecast pager end to end under Robolectric. launch clears the preferences, places the
 * device, pins the server clock to AUGUST and builds MainActivity. It then waits until the pager's
 * last page has its card list, and reads the forecast JSON the activity stored under "data". list
 * finds a page fragment's card list, show swipes to a page and returns its text, and count walks a
 * view tree counting laid-out views of one type. Each launch overwrites activity, pager and data,
 * so a test that launches twice checks only what the second launch built.
 */
package com.david.ioweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.david.ioweather.activity.AboutActivity;
import com.david.ioweather.activity.MainActivity;
import com.david.ioweather.cards.DailyTempCard;
import com.david.ioweather.cards.HourlyTempCard;
import com.david.ioweather.cards.SummaryCard;
import com.david.ioweather.fragment.DailyWeatherFragment;
import com.david.ioweather.fragment.HourlyFragment;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

/** The pager's forecast pages, launched from MainActivity as a user starts the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h5000dp") // tall enough for the start page to lay out every card
public class ForecastPagesTest {
    /**
     * Handed to the server clock in launch, so every launch in every test sees the same server
     * time.
     */
    static final long AUGUST = 1788000000000L; // 29 August 2026: storm season
    /**
     * Set by each launch and read by the helpers and tests that follow it; a later launch replaces
     * all three.
     */
    Activity activity;
    ViewPager pager;
    JSONObject data;

    /**
     * Each pref is a "key=value" string; a pref without "=" throws ArrayIndexOutOfBoundsException
     * at kv[1], and a value that itself contains "=" is cut at its first "=".
     */
    void launch(double lat, double lon, String... prefs) throws Exception {
        Phone.up(lat, lon);
        Phone.server.clock = () -> AUGUST;
        // Clearing first keeps settings and the stored forecast of an earlier launch in the same
        // test from reaching this one.
        Phone.prefs().edit().clear().commit();
        for (String pref : prefs) {
            String[] kv = pref.split("=");
            // Only the exact strings "true" and "false" are stored as booleans, so "dayalt=true"
            // is a boolean while "units=m" is stored as the string "m".
            if (kv[1].matches("true|false")) {
                Phone.prefs().edit().putBoolean(kv[0], Boolean.parseBoolean(kv[1])).commit();
            } else {
                Phone.prefs().edit().putString(kv[0], kv[1]).commit();
            }
        }
        // setup() drives the activity through create, start and resume, so its fetch and page
        // building have begun when this returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The last page (index getCount() - 1, so 2 with dayalt on) must have a view holding its
        // list; the assertion fails the test if that has not happened within 20000 ms.
        assertTrue(Phone.settle(() -> pager.getAdapter() != null && list(pager.getAdapter().getCount() - 1) != null, 20000));
        // The activity stores the fetched forecast under "data"; the tests compare what the pages
        // show against this JSON rather than against constant strings.
        data = new JSONObject(Phone.prefs().getString("data", null));
    }

    /**
     * Returns null while the page's fragment has no view yet, which is the case launch's wait
     * polls for.
     */
    ListView list(int page) {
        View view = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
        return view == null ? null : (ListView) view.findViewById(R.id.card_grid_base);
    }

    /** What the user sees on the page, once it has been swiped to. */
    String show(int page) {
        // Passing false jumps to the page without the smooth-scroll animation.
        pager.setCurrentItem(page, false);
        // The condition never holds, so this call only lets 300 ms pass for the page to lay out
        // and bind.
        Phone.settle(() -> false, 300);
        return Phone.texts(list(page));
    }

    /**
     * A view counts once when it is of the type and laid out with a non-zero height. An ImageView
     * counts only if its drawable is a BitmapDrawable, so an image still empty or showing a color
     * does not. Example: a group holding a laid-out ImageView with a decoded bitmap and one with
     * no drawable counts 1.
     */
    static int count(View view, Class<?> type) {
        int n = type.isInstance(view) && view.getHeight() > 0
                && (!(view instanceof ImageView) || ((ImageView) view).getDrawable() instanceof BitmapDrawable) ? 1 : 0;
        // The instanceof check sits in the loop condition, so a plain view skips the loop and
        // returns only its own count.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), type);
        }
        return n;
    }

    @Test
    public void startPageShowsTheForecastCards() throws Exception {
        // A US position, so the start page is expected to carry an alert title below.
        launch(40.71, -74.01);
        ListView list = list(0);
        // Radar, moon, traffic, storm, fire, foliage and solar images, all fetched and decoded, and the footer's 3 words.
        assertTrue(Phone.settle(() -> count(list, ImageView.class) == 7 + 3, 20000));
        // The start page's chart cards hold four GraphicalView charts in all.
        assertEquals(4, count(list, org.achartengine.GraphicalView.class));
        // The list rebinding a chart card on its view leaves one chart in each of its holders.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's tag is read as its card; rows tagged with anything other than the three
            // chart card types are skipped.
            Object card = list.getChildAt(i).getTag();
            if (card instanceof HourlyTempCard || card instanceof DailyTempCard || card instanceof SummaryCard) {
                ViewGroup view = (ViewGroup) list.getChildAt(i);
                ((Card) card).setupInnerViewElements(view, view.getChildAt(0));
                for (int holder : new int[]{R.id.hourly_temp_graph, R.id.bargraph_min, R.id.bargraph_hour}) {
                    // A holder id missing from this card's layout gives null and passes; a present
                    // holder must have exactly one child, so a rebind that adds a second chart
                    // beside the first fails here.
                    assertTrue(view.findViewById(holder) == null || ((ViewGroup) view.findViewById(holder)).getChildCount() == 1);
                }
            }
        }
        // The weather radio player is an HTML page with its scripts on, on the radio's site.
        WebView radio = (WebView) list.findViewById(R.id.audio_view);
        // The shadow records the last loadDataWithBaseURL call, whose MIME type and base URL are
        // checked here.
        assertEquals("text/html", shadowOf(radio).getLastLoadDataWithBaseURL().mimeType);
        assertTrue(shadowOf(radio).getLastLoadDataWithBaseURL().baseUrl.startsWith("https://"));
        assertTrue(radio.getSettings().getJavaScriptEnabled());
        // The text is collected after swiping to page 0, from the same list the image and chart
        // counts used.
        String texts = show(0);
        // now is the "currently" block and today the first entry of daily.data, the day the
        // sunrise and sunset are taken from.
        JSONObject now = data.getJSONObject("currently"), today = data.getJSONObject("daily").getJSONArray("data").getJSONObject(0);
        // Times are formatted in the forecast's own time zone, not the test machine's, so they
        // match what the card shows for that place.
        SimpleDateFormat hm = new SimpleDateFormat("hh:mm a");
        hm.setTimeZone(TimeZone.getTimeZone(data.getString("timezone")));
        // The forecast times are in seconds, hence the * 1000 to milliseconds; for example 1000 s
        // becomes 1,000,000 ms.
        for (String shown : new String[]{data.getJSONArray("alerts").getJSONObject(0).getString("title"),
                "For now...\n" + now.getString("summary"), data.getJSONObject("hourly").getString("summary"),
                "Next 48 hours", data.getJSONObject("daily").getString("summary"), hm.format(new Date(today.getLong("sunriseTime") * 1000)),
                hm.format(new Date(today.getLong("sunsetTime") * 1000)), "Ozone: " + now.getDouble("ozone") + " DU",
                now.getDouble("visibility") + " miles  of visibility", data.getJSONObject("flags").getJSONArray("sources").getString(0),
                "Estimated nearby accidents: ", "mph Winds", "Large Fires", "Fall Foliage", "The Sun Now", "Powered by Forecast"}) {
            // On failure the message shows the missing string followed by the whole page text.
            assertTrue(shown + " in\n" + texts, texts.contains(shown));
        }
        // (?s) lets .* run across the page's newlines; any of the four phase words is enough.
        assertTrue(texts, texts.matches("(?s).*(Moon|Quarter|Crescent|Gibbous).*"));
    }

    @Test
    public void noAlertsOutsideTheUsAndVisibilityInTheUnitsAsked() throws Exception {
        // A position outside the US: no alert card is expected there.
        launch(48.85, 2.35);
        String texts = show(0);
        // "Issued:" comes from the alert card, so its absence shows no alert was built.
        assertFalse(texts, texts.contains("Issued:"));
        // Without a units setting this position shows visibility in kilometers.
        assertTrue(texts, texts.contains(data.getJSONObject("currently").getDouble("visibility") + " kilometers "));
        // Metric asked for in the US: forecast.io's "uk" units, visibility in kilometres.
        launch(40.71, -74.01, "units=m");
        texts = show(0);
        assertTrue(texts, texts.contains("Issued:")
                && texts.contains(data.getJSONObject("currently").getDouble("visibility") + " kilometers "));
    }

    @Test
    public void hourlyAndDailyPagesShowACardPerHourAndDay() throws Exception {
        // With dayalt on there are three pages: daily at 0, the start page at 1 where the pager
        // opens, and hourly at 2.
        launch(48.85, 2.35, "dayalt=true");
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0) instanceof DailyWeatherFragment);
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2) instanceof HourlyFragment);
        JSONObject day = data.getJSONObject("daily").getJSONArray("data").getJSONObject(0);
        JSONObject hour = data.getJSONObject("hourly").getJSONArray("data").getJSONObject(0);
        // Header and footer around the cards.
        assertEquals(data.getJSONObject("daily").getJSONArray("data").length() + 2, list(0).getAdapter().getCount());
        assertEquals(data.getJSONObject("hourly").getJSONArray("data").length() + 2, list(2).getAdapter().getCount());
        // EEEE gives the full day name in the forecast's time zone, as the daily cards show it.
        SimpleDateFormat name = new SimpleDateFormat("EEEE");
        name.setTimeZone(TimeZone.getTimeZone(data.getString("timezone")));
        String daily = show(0);
        // The first daily row must begin with the day name, summary, rounded apparent maximum,
        // rain chance and maximum temperature; a precipProbability of 0.37 shows as 37%.
        assertTrue(daily, daily.startsWith(name.format(new Date(day.getLong("time") * 1000)) + "\n" + day.getString("summary") + "\n"
                + "Feels like " + Math.round(day.getDouble("apparentTemperatureMax")) + "°C\nPrecipitation: "
                + Math.round(day.getDouble("precipProbability") * 100) + "%\n" + Math.round(day.getDouble("temperatureMax")) + "°/"));
        String hourly = show(2);
        // Hourly rows open with the first three letters of the day name, e.g. "Saturday" gives
        // "Sat", followed by a space.
        assertTrue(hourly, hourly.startsWith(name.format(new Date(hour.getLong("time") * 1000)).substring(0, 3) + " "));
        assertTrue(hourly, hourly.contains(hour.getString("summary") + "\nFeels like " + Math.round(hour.getDouble("apparentTemperature"))
                + "°C\nPrecipitation: " + Math.round(hour.getDouble("precipProbability") * 100) + "%\n"
                + Math.round(hour.getDouble("temperature")) + "°C\n"));
    }

    @Test
    public void footerButtonsOpenAboutSettingsAndForecastIo() throws Exception {
        launch(40.71, -74.01, "dayalt=true");
        ShadowActivity shadow = shadowOf(activity);
        // Each of the three pages has its own footer, and each must start the same three
        // activities.
        for (int page = 0; page < 3; page++) {
            ListView list = list(page);
            list.findViewById(R.id.footer_about).performClick();
            // getNextStartedActivity takes the intent off the shadow's queue, so every click is
            // checked against the activity that click alone started.
            assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            list.findViewById(R.id.footer_settings).performClick();
            ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
            assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
            // SettingsActivity is started for a result with request code 1.
            assertEquals(1, settings.requestCode);
            list.findViewById(R.id.footer_text).performClick();
            Intent web = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals("http://forecast.io", web.getDataString());
        }
    }

    @Test
    public void darkThemeCardsAndCardAnimationFollowTheSettings() throws Exception {
        // dark theme and cardanim both on for the first launch.
        launch(40.71, -74.01, "dayalt=true", "darktheme=true", "cardanim=true");
        for (int page = 0; page < 3; page++) {
            // Child 1 is the first card after the header; in the dark theme its background is not
            // a plain ColorDrawable.
            assertFalse(list(page).getChildAt(1).getBackground() instanceof ColorDrawable);
            // With cardanim on, the header list wraps a plain CardArrayAdapter; the second launch,
            // without it, expects an AnimationAdapter.
            assertTrue(((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter() instanceof CardArrayAdapter);
        }
        // Autotheme wins over darktheme: at noon the cards stay light. Cards swing in by default.
        TimeZone zone = TimeZone.getDefault();
        // Current UTC hour from the epoch milliseconds: 3600000 ms per hour, modulo 24.
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // Hours to add to UTC to reach noon, e.g. utcHour 18 gives 18 and utcHour 3 gives 9.
        int offset = (12 - utcHour + 24) % 24;
        // Offsets above 11 are taken back by 24, so 18 becomes GMT-6 (18 - 6 = 12) and 9 stays
        // GMT+9 (3 + 9 = 12); the zone always lies between -12 and +11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 11 ? offset - 24 : offset)));
        try {
            launch(40.71, -74.01, "dayalt=true", "darktheme=true", "autotheme=true");
            for (int page = 0; page < 3; page++) {
                assertTrue(list(page).getChildAt(1).getBackground() instanceof ColorDrawable);
                assertTrue(((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter() instanceof AnimationAdapter);
            }
        } finally {
            // Restoring the default zone keeps later tests from running at a shifted local time.
            TimeZone.setDefault(zone);
        }
    }
}
