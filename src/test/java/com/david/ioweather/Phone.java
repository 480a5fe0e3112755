package com.david.ioweather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.david.ioweather.service.WeatherDashService;
import com.david.ioweather.service.WeatherDayDreamService;
import com.david.ioweather.standin.StandInServer;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncSocketMiddleware;
import com.koushikdutta.ion.Ion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The phone's part, for the start and the tests: the stand-in web server with the app's network routed
 * to it, a location fix, the location permission, Geocoder answers, and waiting for the screen to settle.
 */
public final class Phone {
    public static StandInServer server;
    static AsyncHttpClient routedHttps;

    /** Starts the stand-in server once per JVM, routes Ion (http and https) and HttpURLConnection to it, and gives a fix. */
    public static Application up(double lat, double lon) {
        if (server == null) {
            server = StandInServer.start();
            server.routeJvm();
        }
        server.failing = u -> false;
        server.refusing = u -> false;
        Application app = RuntimeEnvironment.getApplication();
        Ion.getDefault(app).configure().proxy("127.0.0.1", server.port());
        // https goes there too, as a plain proxy request (the stand-in speaks no TLS), ahead of Ion's TLS.
        AsyncHttpClient client = Ion.getDefault(app).getHttpClient();
        if (routedHttps != client) {
            client.insertMiddleware(new AsyncSocketMiddleware(client, "https", 443));
            routedHttps = client;
        }
        ((AsyncSocketMiddleware) client.getMiddleware().get(0)).enableProxy("127.0.0.1", server.port());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Ion drops the requests of a Service that the ActivityManager does not list as running.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : new String[]{"UpdateService", "WeatherAlertService", "WeatherDashService",
                "WeatherDayDreamService", "alarm.BasicWeatherAlarm"}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, "com.david.ioweather.service." + name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        // The phone's barometer, thermometer, hygrometer and light sensor.
        for (int type : new int[]{Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_LIGHT}) {
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(type));
        }
        fix(lat, lon);
        return app;
    }

    /** One reading of the phone's sensor of this type, to the listeners registered on it. */
    public static void sense(int type, float value) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(type);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{value}).build(), sensor);
    }

    public static void fix(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
    }

    /** The Geocoder answers this place for any position, and for a search that names it. */
    public static void geocode(String name, double lat, double lon) {
        Address address = new Address(Locale.US);
        address.setLocality(name);
        address.setAddressLine(0, name);
        address.setAdminArea(name);
        address.setThoroughfare("Main Street");
        address.setPostalCode(String.format(Locale.US, "%05d", (int) Math.abs(lat * 1000 + lon) % 100000));
        address.setLatitude(lat);
        address.setLongitude(lon);
        Geocoding.place = address;
    }

    /** The phone's geocoder (robolectric.properties): Robolectric's keeps answers per instance and lets the search go unanswered. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static Address place;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return place == null ? new ArrayList<>() : Collections.singletonList(place);
        }

        @Implementation
        protected List<Address> getFromLocationName(String search, int max) {
            return place != null && search.toLowerCase(Locale.US).contains(place.getLocality().toLowerCase(Locale.US))
                    ? Collections.singletonList(place) : new ArrayList<>();
        }
    }

    /** DashClock's part: bind the extension, initialise it with a host that keeps what is published, ask an update. */
    public static ExtensionData dashClock() throws Exception {
        ExtensionData[] published = new ExtensionData[1];
        IExtension extension = IExtension.Stub.asInterface(Robolectric.buildService(WeatherDashService.class)
                .create().get().onBind(new Intent()));
        extension.onInitialize(new IExtensionHost.Stub() {
            public void publishUpdate(ExtensionData data) {
                published[0] = data;
            }

            public void addWatchContentUris(String[] uris) {
            }

            public void setUpdateWhenScreenOn(boolean on) {
            }

            public void removeAllWatchContentUris() {
            }
        }, false);
        extension.onUpdate(1);
        settle(() -> published[0] != null, 20000);
        return published[0];
    }

    /** The system's part for a dream: its window, attach, start dreaming, the window on screen; returns the window. */
    public static Window daydream() throws Exception {
        DreamService dream = Robolectric.buildService(WeatherDayDreamService.class).create().get();
        Window window = ReflectionHelpers.callConstructor(Class.forName("com.android.internal.policy.PhoneWindow")
                .asSubclass(Window.class), ReflectionHelpers.ClassParameter.from(Context.class, dream));
        ReflectionHelpers.setField(dream, "mWindow", window);
        dream.onAttachedToWindow();
        dream.onDreamingStarted();
        settle(() -> window.peekDecorView() != null, 20000);
        ((WindowManager) dream.getSystemService(Context.WINDOW_SERVICE)).addView(window.getDecorView(),
                new WindowManager.LayoutParams());
        settle(() -> texts(window.getDecorView()).length() > 0, 5000);
        return window;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Idles every looper until done says so, for at most the given milliseconds; returns done's answer. */
    public static boolean settle(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
            try {
                Thread.sleep(20);
                // The phone's clock runs too: delayed messages (Picasso's batched deliveries) fall due.
                ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            } catch (InterruptedException e) {
                return done.getAsBoolean();
            }
        }
    }

    /** Every text on screen under root, one per line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views on a window must be on screen; detached ones (widget RemoteViews) only visible.
        if (view.getVisibility() != View.VISIBLE
                || view.isAttachedToWindow() && !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
