/*
 * Checks each background path of the app under Robolectric, with the position and clock set in
 * setUp. What the app shows is compared with the JSON the same server returns when the test
 * fetches it itself through get. Services are started as the system would start them, and the test
 * waits until they stop themselves. Widgets are created through the shadow widget manager, and
 * then notifications, widget views, extension data and the daydream window are read back.
 * Phone.server's failing and refusing hooks choose, per URL, which requests fail or get an error
 * object.
 */
package com.david.ioweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.david.ioweather.activity.MainActivity;
import com.david.ioweather.service.UpdateService;
import com.david.ioweather.service.WeatherAlertService;
import com.david.ioweather.service.alarm.BasicWeatherAlarm;
import com.david.ioweather.widget.OWMDayWidget;
import com.david.ioweather.widget.OWMOneWidget;
import com.david.ioweather.widget.WeatherWidget;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mindmeapp.extensions.MindMeExtension;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The notification, alerts, widgets, DashClock, MindMe and the Daydream, each driven as its host does. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    Application app;
    NotificationManager nm;

    @Before
    public void setUp() {
        // This position is the one forecast() puts in its URL, so the test's own fetch asks for
        // the same place as the app.
        app = Phone.up(41.5, -81.7);
        Phone.server.clock = () -> 1782907200000L; // 1 July 2026 12:00 UTC, a Wednesday
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** What the stand-in server answers for a URL, as the oracle for what is shown. */
    static JsonObject get(String url) throws Exception {
        // Try-with-resources closes the stream. The whole body is decoded as UTF-8 and must be a
        // JSON object, or getAsJsonObject throws and fails the test.
        try (InputStream in = new URL(url).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
        }
    }

    static JsonObject forecast(String units) throws Exception {
        // For "us" this asks base + "key/41.5,-81.7?units=us", matching the position from setUp.
        return get(System.getProperty("forecastio.base") + "key/41.5,-81.7?units=" + units);
    }

    static String s(JsonObject o, String block, String name) {
        return o.getAsJsonObject(block).get(name).getAsString();
    }

    /**
     * Math.round rounds halves up, so 72.5 becomes 73 and -2.5 becomes -2; the expected texts are
     * built with this rounding.
     */
    static long round(JsonObject o, String block, String name) {
        return Math.round(o.getAsJsonObject(block).get(name).getAsDouble());
    }

    /**
     * The expected four-line text, used for the notification's big text, DashClock's expanded body
     * and MindMe's status, with its lines joined by newlines.
     */
    static String body(JsonObject f) {
        return "Feels like: " + round(f, "currently", "apparentTemperature") + "°\nNext 60: " + s(f, "minutely", "summary")
                + "\nNext 24: " + s(f, "hourly", "summary") + "\nNext 7: " + s(f, "daily", "summary");
    }

    ServiceController<UpdateService> update(Intent intent) {
        // A null intent is allowed; startCommand passes flags 0 and start id 1, as on a first
        // start.
        ServiceController<UpdateService> c = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        // The service signals it is done by stopping itself; this waits up to 20000 ms, and not
        // stopping in time fails the test.
        assertTrue(Phone.settle(() -> shadowOf(c.get()).isStoppedBySelf(), 20000));
        return c;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int image(View v, int id) {
        // Yields the resource id the image's drawable was made from, so it can be compared with
        // the not-available icon.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void updateServicePostsOngoingNotificationAndWearableCopy() {
        // Units "m" should reach the forecast as "uk", which the flags check below reads back from
        // the stored JSON.
        Phone.prefs().edit().putBoolean("notification", true).putString("units", "m").commit();
        update(null);
        // The forecast the service stored is the one it shows, asked for in the chosen units.
        JsonObject f = JsonParser.parseString(Phone.prefs().getString("data", null)).getAsJsonObject();
        assertEquals("uk", s(f, "flags", "units"));
        long temp = round(f, "currently", "temperature");
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(temp + "° " + s(f, "currently", "summary"), n.extras.get(Notification.EXTRA_TITLE).toString());
        assertEquals(body(f), n.extras.get(Notification.EXTRA_BIG_TEXT).toString());
        // The icon name comes from the rounded temperature: -5 gives ic_stat__5, 22 gives v22 and
        // 45 gives ic_stat_45.
        assertEquals(temp < 0 ? "ic_stat__" + -temp : temp <= 40 ? "v" + temp : "ic_stat_" + temp,
                app.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Id 1 holds a copy with the same title for wearables, and unlike id 0 it is not ongoing.
        Notification wear = shadowOf(nm).getNotification(1);
        assertEquals(n.extras.get(Notification.EXTRA_TITLE).toString(), wear.extras.get(Notification.EXTRA_TITLE).toString());
        assertEquals(0, wear.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void updateServiceReusesForecastFor15MinutesAndStopsWhenOff() {
        Phone.prefs().edit().putBoolean("notification", true).commit();
        update(null);
        String title = shadowOf(nm).getNotification(0).extras.get(Notification.EXTRA_TITLE).toString();
        nm.cancelAll();
        // From here on every request fails, so a repeated title can only come from the forecast
        // stored by the first update.
        Phone.server.failing = u -> true;
        update(null);
        assertEquals(title, shadowOf(nm).getNotification(0).extras.get(Notification.EXTRA_TITLE).toString());
        // Elsewhere (the stored forecast another place's), it asks the network, which fails here: nothing is posted.
        nm.cancelAll();
        Phone.fix(39.74, -104.99);
        update(null);
        assertNull(shadowOf(nm).getNotification(0));
        Phone.fix(41.5, -81.7);
        // 15 minutes on, it asks the network again (which fails here) and posts nothing.
        nm.cancelAll();
        // 900000 ms is 15 minutes, so the stored forecast is now old enough to be fetched again.
        Phone.prefs().edit().putLong("last_update", System.currentTimeMillis() - 900000L).commit();
        update(null);
        assertNull(shadowOf(nm).getNotification(0));
        Phone.prefs().edit().putBoolean("notification", false).commit();
        // With the notification turned off, the service stops itself within startCommand, so this
        // check needs no waiting.
        ServiceController<UpdateService> off = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(off.get()).isStoppedBySelf());
    }

    @Test
    public void weatherWidgetShowsForecastFromUpdateService() throws Exception {
        Phone.prefs().edit().putBoolean("notification", true).commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs WeatherWidget.onUpdate; the service it starts is read from the
        // shadow application and then run by update.
        int id = widgets.createWidgets(WeatherWidget.class, R.layout.widget_view, 1)[0];
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        update(started);
        // No units preference is set in this test, and the widget is expected to match the
        // forecast in "us" units.
        JsonObject f = forecast("us");
        View v = widgets.getViewFor(id);
        assertEquals(round(f, "currently", "temperature") + "°", text(v, R.id.weather_temp));
        assertEquals("Feels like " + round(f, "currently", "apparentTemperature") + "°", text(v, R.id.weather_feel_temp));
        assertEquals(s(f, "currently", "summary"), text(v, R.id.weather_now_summary));
        assertEquals(s(f, "minutely", "summary"), text(v, R.id.weather_summary));
        assertNotEquals(R.drawable.googlenowweatherv3_na, image(v, R.id.weather_icon));
    }

    @Test
    public void alertServicePostsForecastAlertOnlyWhereThereIsOne() {
        ServiceController<WeatherAlertService> c = Robolectric.buildService(WeatherAlertService.class).create().startCommand(0, 1);
        assertTrue(Phone.settle(() -> shadowOf(c.get()).isStoppedBySelf(), 20000));
        // The alert is posted under id 2, apart from the update service's ids 0 and 1.
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("Severe Thunderstorm Watch", n.extras.get(Notification.EXTRA_TITLE).toString());
        assertTrue(n.extras.get(Notification.EXTRA_TEXT).toString().startsWith("...SEVERE THUNDERSTORM WATCH IN EFFECT"));
        nm.cancelAll();
        // No alert is expected at this position: after the service stops, no notification is
        // posted at all.
        Phone.fix(33.75, -84.39);
        ServiceController<WeatherAlertService> south = Robolectric.buildService(WeatherAlertService.class).create().startCommand(0, 1);
        assertTrue(Phone.settle(() -> shadowOf(south.get()).isStoppedBySelf(), 20000));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void owmWidgetsShowTemperatureAndThreeDays() throws Exception {
        Phone.prefs().edit().putString("units", "m").commit();
        List<String> asked = new CopyOnWriteArrayList<>();
        // asked.add always returns true for a list, so no request fails; the hook only records
        // each URL that is asked.
        Phone.server.failing = u -> !asked.add(u);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int one = widgets.createWidgets(OWMOneWidget.class, R.layout.widget_one, 1)[0];
        int three = widgets.createWidgets(OWMDayWidget.class, R.layout.widget_three_day, 1)[0];
        // Both widgets fill themselves without the test running any service; this waits until both
        // show text.
        assertTrue(Phone.settle(() -> !text(widgets.getViewFor(one), R.id.one_temp).isEmpty()
                && !text(widgets.getViewFor(three), R.id.day_three).isEmpty(), 20000));
        // The position goes out over https only.
        assertTrue(asked.toString(), asked.size() >= 2 && asked.stream().allMatch(u -> u.startsWith("https://api.openweathermap.org/")));
        // The expected values are fetched by the test itself over plain http, unlike the https
        // URLs the app must use.
        String owm = "http://api.openweathermap.org/data/2.5/";
        View v = widgets.getViewFor(one);
        assertEquals(round(get(owm + "weather?lat=41.5&lon=-81.7&units=metric"), "main", "temp") + "°", text(v, R.id.one_temp));
        assertNotEquals(R.drawable.googlenowweatherv3_na, image(v, R.id.one_icon));
        JsonObject days = get(owm + "forecast/daily?lat=41.5&lon=-81.7&cnt=14&units=metric");
        v = widgets.getViewFor(three);
        int[][] ids = {{R.id.day_one_high, R.id.day_one_low, R.id.day_one_image},
                {R.id.day_two_high, R.id.day_two_low, R.id.day_two_image}, {R.id.day_three_high, R.id.day_three_low, R.id.day_three_image}};
        for (int i = 0; i < 3; i++) {
            JsonObject day = days.getAsJsonArray("list").get(i).getAsJsonObject();
            assertEquals(round(day, "temp", "max") + "°", text(v, ids[i][0]));
            assertEquals(round(day, "temp", "min") + "°", text(v, ids[i][1]));
            assertNotEquals(R.drawable.googlenowweatherv3_na, image(v, ids[i][2]));
        }
        // The third day's name depends only on the clock fixed in setUp.
        assertEquals("Friday", text(v, R.id.day_three));

        // The service refusing the request (an error object, no weather) leaves both as they were.
        Phone.server.refusing = u -> u.contains("openweathermap");
        // These widgets are created after the refusal starts, so their views have never been
        // filled.
        int[] refused = {widgets.createWidgets(OWMOneWidget.class, R.layout.widget_one, 1)[0],
                widgets.createWidgets(OWMDayWidget.class, R.layout.widget_three_day, 1)[0]};
        // The condition never holds, so this only lets 1000 ms of work run; its result is not
        // checked.
        Phone.settle(() -> false, 1000);
        assertEquals("", text(widgets.getViewFor(refused[0]), R.id.one_temp));
        assertEquals("", text(widgets.getViewFor(refused[1]), R.id.day_three));
    }

    ExtensionData dash() throws Exception {
        ExtensionData data = Phone.dashClock();
        assertNotNull(data);
        return data;
    }

    @Test
    public void dashClockPublishesWeatherOrError() throws Exception {
        ExtensionData data = dash();
        JsonObject f = forecast("us");
        // The status is the rounded temperature, a degree sign, a space and the summary.
        assertEquals(round(f, "currently", "temperature") + "° " + s(f, "currently", "summary"), data.status());
        assertEquals(body(f), data.expandedBody());
        assertNotEquals(R.drawable.googlenowweatherv3_na, data.icon());
        assertEquals(MainActivity.class.getName(), data.clickIntent().getComponent().getClassName());
        // An answer that is JSON but no forecast (as the service's error objects are).
        String base = System.getProperty("forecastio.base");
        // Whatever the app appends to this base lands in the key query value, so the request stays
        // on this endpoint.
        System.setProperty("forecastio.base", "http://api.openweathermap.org/data/2.5/weather?q=Nowhere&key=");
        try {
            assertEquals("Unable to retrieve weather", dash().status());
        } finally {
            // System properties outlive the test, so the base is put back even when the assertion
            // fails.
            System.setProperty("forecastio.base", base);
        }
    }

    @Test
    public void mindMePublishesSummary() throws Exception {
        // create() alone is enough here, because the host reaches the extension through the binder
        // returned by onBind.
        BasicWeatherAlarm alarm = Robolectric.buildService(BasicWeatherAlarm.class).create().get();
        MindMeExtension.HostBinder binder = (MindMeExtension.HostBinder) alarm.onBind(new Intent());
        binder.requestUpdate(1);
        // The extension publishes later, so the test waits for published data before reading it.
        assertTrue(Phone.settle(() -> binder.getPublishedData() != null, 20000));
        assertEquals(body(forecast("us")), binder.getPublishedData().statusToDisplay());
    }

    @Test
    public void daydreamBouncesFeelsLikeAndSummary() throws Exception {
        // Phone.daydream gives the window of the running daydream; its content view holds a
        // bouncing container whose first child is the text.
        Window window = Phone.daydream();
        ViewGroup bouncer = (ViewGroup) window.findViewById(android.R.id.content);
        bouncer = (ViewGroup) bouncer.getChildAt(0);
        TextView text = (TextView) bouncer.getChildAt(0);
        JsonObject f = forecast("auto");
        assertEquals(round(f, "currently", "apparentTemperature") + "° and " + s(f, "currently", "summary"), text.getText().toString());
        // Letting 100 ms pass first gives the animation a starting position to compare against.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float x = text.getX(), y = text.getY();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second later, the text must have moved along at least one axis.
        assertTrue(text.getX() != x || text.getY() != y);
    }
}
