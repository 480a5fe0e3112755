/*
 * Exercises MainActivity under Robolectric: start places the device, writes the given preferences
 * and builds the activity, and pages waits until the pager holds a new adapter whose text shows
 * the current conditions card. The tests cover fetching and storing the forecast under "data" and
 * "last_update" and reusing it within 15 minutes, the theme chosen by setting and time of day, the
 * saved locations list (adding, tapping, swiping away), the relaunch after a settings change,
 * leaving on no network or denied location permission, and the services, alarms and notification
 * clearing the settings lead to. startAt changes the default time zone, which the test using it
 * restores in a finally block.
 */
package com.david.ioweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.david.ioweather.activity.MainActivity;
import com.david.ioweather.service.UpdateService;
import com.david.ioweather.service.WeatherAlertService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JSON stored under "userlocs": row 0 is Boston and row 1 Denver, the order the tap and swipe
     * tests rely on.
     */
    static final String TWO_LOCS = "[{\"name\":\"Boston\",\"lat\":42.36,\"lon\":-71.06},{\"name\":\"Denver\",\"lat\":39.74,\"lon\":-104.99}]";

    /**
     * prefs alternate key and value. Boolean values are stored as booleans and any other value is
     * cast to String, so a value of another type throws ClassCastException and an odd count throws
     * ArrayIndexOutOfBoundsException at prefs[i + 1].
     */
    MainActivity start(Object... prefs) {
        Context app = Phone.up(40.71, -74.01);
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1] instanceof Boolean) {
                Phone.prefs().edit().putBoolean((String) prefs[i], (Boolean) prefs[i + 1]).commit();
            } else {
                Phone.prefs().edit().putString((String) prefs[i], (String) prefs[i + 1]).commit();
            }
        }
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    ViewPager pager(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.viewpager);
    }

    /** Waits until the pager shows pages other than the given adapter's, with the forecast's texts. */
    String pages(MainActivity main, Object before) {
        // Passing the current adapter as before waits for a rebuilt one; passing null accepts the
        // first adapter set. The test fails if neither shows "For now..." within 20000 ms.
        assertTrue(Phone.settle(() -> pager(main).getAdapter() != null && pager(main).getAdapter() != before
                && Phone.texts(pager(main)).contains("For now..."), 20000));
        return Phone.texts(pager(main));
    }

    @Test
    public void startFetchesStoresAndShowsPagesThenServesTheStoredForecastWithin15Minutes() {
        MainActivity main = start();
        // Without dayalt the pager has two pages, and the header names the position as "AROUND
        // 40.71N 74.01W".
        assertTrue(pages(main, null).contains("AROUND 40.71N 74.01W"));
        assertEquals(2, pager(main).getAdapter().getCount());
        String data = Phone.prefs().getString("data", "");
        // A fetch stores both the forecast JSON for this latitude and a non-zero "last_update"
        // time.
        assertTrue(data.contains("\"latitude\":40.71") && Phone.prefs().getLong("last_update", 0) > 0);

        // A second start: the server would fail every request, the stored forecast still shows.
        Phone.server.failing = url -> true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(pages(main, null).contains("AROUND 40.71N 74.01W"));
        // The stored JSON is unchanged, so no new forecast replaced it.
        assertEquals(data, Phone.prefs().getString("data", ""));

        // After 15 minutes it fetches again: the failing server gives the error toast.
        Phone.prefs().edit().putLong("last_update", System.currentTimeMillis() - 900000).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // settle only waits up to 10000 ms here; the assertion on the next line is what fails the
        // test.
        Phone.settle(() -> ShadowToast.showedToast("Error loading weather data"), 10000);
        assertTrue(ShadowToast.showedToast("Error loading weather data"));
    }

    @Test
    public void themeIsDarkForDarkthemeAndForAutothemeAtNight() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // darktheme alone gives the dark theme whatever the hour.
            assertDark(true, start("darktheme", true));
            // At 2 local time autotheme alone turns the theme dark.
            assertDark(true, startAt(2, "autotheme", true));
            // autotheme decides over darktheme: by day it is light.
            assertDark(false, startAt(12, "autotheme", true, "darktheme", true));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Moves the default time zone so local time is at the given hour, then starts the activity
     * with those prefs.
     */
    MainActivity startAt(int hour, Object... prefs) {
        int utc = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // (hour - utc + 36) % 24 - 12 keeps the offset between -12 and +11: hour 2 at UTC 20 gives
        // 18 - 12 = +6 (20 + 6 = 26, i.e. 2), hour 12 at UTC 5 gives 19 - 12 = +7.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((hour - utc + 36) % 24 - 12)));
        return start(prefs);
    }

    /**
     * Checks both the theme resource the activity reports, read by reflection through
     * "getThemeResId", and the pager's background color that goes with it.
     */
    void assertDark(boolean dark, MainActivity main) {
        assertEquals(dark ? R.style.AppThemeDark : R.style.AppTheme,
                (int) ReflectionHelpers.callInstanceMethod(main, "getThemeResId"));
        assertEquals(main.getResources().getColor(dark ? R.color.dark_background : R.color.google_now_background),
                ((ColorDrawable) pager(main).getBackground()).getColor());
    }

    /**
     * Tapping the empty view opens the add-location dialog, which is then the latest dialog shown.
     */
    Dialog addDialog(MainActivity main) {
        main.findViewById(R.id.empty_view).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void addsLocationsByCurrentPositionAndBySearch() {
        MainActivity main = start();
        // The search below expects "Boston" to resolve to 42.36, -71.06.
        Phone.geocode("Boston", 42.36, -71.06);
        Dialog dialog = addDialog(main);
        ((TextView) dialog.findViewById(R.id.cur_loc_name)).setText("home");
        // The current-position button saves the device position under the typed name.
        dialog.findViewById(R.id.cur_loc_btn).performClick();

        dialog = addDialog(main);
        ((TextView) dialog.findViewById(R.id.new_loc_search)).setText("Boston MA");
        ((TextView) dialog.findViewById(R.id.new_loc_name)).setText("boston");
        dialog.findViewById(R.id.new_loc_btn).performClick();
        assertEquals("New location added!", ShadowToast.getTextOfLatestToast());
        // Waits 200 ms so the location list can rebind before its text is read.
        Phone.settle(() -> false, 200);
        String list = Phone.texts(main.findViewById(R.id.user_locs_list));
        assertTrue(list, list.contains("Home\nBoston\n"));
        // The saved JSON keeps the order of adding and the names with a capital first letter,
        // "home" becoming "Home" and "boston" becoming "Boston".
        assertEquals("[{\"name\":\"Home\",\"lat\":40.71,\"lon\":-74.01},{\"name\":\"Boston\",\"lat\":42.36,\"lon\":-71.06}]",
                Phone.prefs().getString("userlocs", null));

        dialog = addDialog(main);
        ((TextView) dialog.findViewById(R.id.new_loc_search)).setText("Atlantis");
        ((TextView) dialog.findViewById(R.id.new_loc_name)).setText("x");
        // A search with no result adds nothing and shows the error toast.
        dialog.findViewById(R.id.new_loc_btn).performClick();
        assertEquals("Unable to find a location", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingASavedLocationFetchesItsForecastAndRebuildsThePages() {
        MainActivity main = start("userlocs", TWO_LOCS);
        pages(main, null);
        ListView list = (ListView) main.findViewById(R.id.user_locs_list);
        // Taps row 0, Boston, whose forecast replaces the pages.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Passing the current adapter makes pages wait for the one rebuilt for Boston.
        assertTrue(pages(main, pager(main).getAdapter()).contains("AROUND 42.36N 71.06W"));
        assertTrue(Phone.prefs().getString("data", "").contains("\"latitude\":42.36"));
        // Back to the current location within 15 minutes: its own forecast, not the saved one's.
        main.findViewById(R.id.cur_loc).performClick();
        // Even within 15 minutes of the Boston fetch, the pages show the current position's header
        // again.
        assertTrue(pages(main, pager(main).getAdapter()).contains("AROUND 40.71N 74.01W"));
    }

    @Test
    public void swipingASavedLocationAwayRemovesAndResavesIt() {
        MainActivity main = start("userlocs", TWO_LOCS);
        ListView list = (ListView) main.findViewById(R.id.user_locs_list);
        // Waits until both saved rows are laid out, so row 0 has a size to swipe across.
        Phone.settle(() -> list.getChildCount() > 1, 2000);
        View row = list.getChildAt(0);
        // The swipe runs along the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN at x 10, then ten MOVEs 16 ms apart each 8% of the row width further, then UP at
        // 80% past the start after 200 ms; for a 400 px row the moves reach 42, 74 … 330.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 10 + row.getWidth() * 0.08f * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10 + row.getWidth() * 0.8f, y, 0));
        // Waits 500 ms for the dismiss to finish and the list to be saved.
        Phone.settle(() -> false, 500);
        assertEquals("[{\"name\":\"Denver\",\"lat\":39.74,\"lon\":-104.99}]", Phone.prefs().getString("userlocs", null));
        // Only Denver is left, above the "+ Add Location" row.
        assertEquals("Denver\n+ Add Location\n", Phone.texts(list));
    }

    @Test
    public void changingASettingRelaunchesMainActivity() {
        MainActivity main = start();
        // The settings button starts SettingsActivity for a result.
        main.findViewById(R.id.settings_view).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), asked.intent.getComponent().getClassName());

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, asked.intent).setup();
        ListView prefs = ((PreferenceActivity) settings.get()).getListView();
        // Finds the row whose preference key is "darktheme" and clicks it, turning the setting on;
        // the clicked view is passed as null.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if ("darktheme".equals(((Preference) prefs.getAdapter().getItem(i)).getKey())) {
                prefs.performItemClick(null, i, 0);
            }
        }
        assertTrue(Phone.prefs().getBoolean("darktheme", false));
        settings.get().finish();
        // Hands the settings result back to main, which answers by starting MainActivity again.
        shadowOf(main).receiveResult(asked.intent, shadowOf(settings.get()).getResultCode(), null);
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void noNetworkDialogAndDeniedPermissionCloseTheApp() {
        Application app = Phone.up(40.71, -74.01);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The original network is kept so the second part can restore it; null as the active
        // network leaves the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Network Connectivity Error", shadowOf(dialog).getTitle());
        // The dialog's negative button closes the app.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits 100 ms for the finish to take effect.
        Phone.settle(() -> false, 100);
        assertTrue(main.isFinishing());

        // Back online, so only the denied location permissions can close the app this time.
        shadowOf(cm).setActiveNetworkInfo(network);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request the activity made is answered with both permissions denied.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("atmosHere requires Location permissions"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void userSettingsStartServicesSetAlarmsAndCancelNotifications() {
        Context app = Phone.up(40.71, -74.01);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).build();
        // Two notifications, ids 0 and 1, for the start with "notification" off to remove.
        nm.notify(0, note);
        nm.notify(1, note);
        start("notification", false);
        // The shadow's size counts the notifications still posted; both must be gone within 10000
        // ms.
        assertTrue(Phone.settle(() -> shadowOf(nm).size() == 0, 10000));

        // An update frequency of "60" should give alarms repeating every 3600000 ms (60 × 60000).
        MainActivity main = start("notification", true, "weather_alert", true, "prefUpdateFrequency", "60");
        pages(main, null);
        List<String> started = new ArrayList<>();
        // Drains the started-service queue, collecting each service's class name.
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(UpdateService.class.getName()) && started.contains(WeatherAlertService.class.getName()));
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each entry is "interval className", so the checks below compare interval and target
            // service together.
            alarms.add(alarm.getIntervalMs() + " " + shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(alarms.toString(), alarms.contains("3600000 " + UpdateService.class.getName()));
        assertTrue(alarms.toString(), alarms.contains("3600000 " + WeatherAlertService.class.getName()));
    }
}
