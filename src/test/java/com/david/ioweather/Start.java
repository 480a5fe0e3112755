/*
 * Drives one entry point of the app from system properties and reports what it produces. start
 * brings the phone up with Phone.up and applies the network, permission, clock, failing, geocode,
 * prefs and installed-package properties, then switches on entry. Widgets, services, DashClock,
 * MindMe and the dream each have their own helper; any other entry is launched as an activity and
 * then given the actions one at a time, each followed by idling, opening activities the app
 * started, and waiting until the screen text holds still. Launched activities stack up in screens,
 * whose last element is the screen that actions act on. show then prints dialogs, toasts,
 * notifications, started services, alarms, the screen's texts and maps, and saves a PNG of the
 * screen.
 */
package com.david.ioweather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.david.ioweather.service.alarm.BasicWeatherAlarm;
import com.glob3.mobile.owm.shared.G3MOWMBuilder;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.mindmeapp.extensions.MindMeExtension;

import org.glob3.mobile.generated.Geodetic3D;
import org.glob3.mobile.specific.G3MWidget_Android;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start (README): launches one entry of the app as its host would, with Robolectric as the phone, then
 * prints what the screen shows and writes target/screen-ENTRY.png. Properties: entry (default MainActivity),
 * lat, lon, prefs (k=v,...), geocode (name:lat:lon), clock (epoch ms for the stand-in server), failing (a regex: the
 * stand-in server resets the requests whose URL it finds), name and mp3
 * (AudioPlayerActivity), actions (';'-separated: click:ID, type:ID=TEXT, item:ID:N, swipe:ID:N, pull:ID,
 * page:N[:ID] (default pager viewpager), spinner:ID:N, sense:SENSORTYPE:VALUE, back, restart, check: the licence
 * check as below Android 5.0), offline (no network), deny (the location permission is denied when asked), installed
 * (a package on the phone). It is left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The application that Phone.up returns; follow, find and show use it for resources, package
     * name and system services.
     */
    Application app;
    /**
     * Stack of launched activities in launch order; top() is the last one. back pops from it and
     * restart empties and refills it.
     */
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The view that show prints and draws. widget and daydream set it; otherwise show takes the
     * top activity's window.
     */
    View screen;

    @Test
    public void start() throws Exception {
        // lat and lon stay strings: they are parsed for Phone.up and also passed as string extras
        // and as the default geocode place.
        String lat = System.getProperty("lat", "40.71");
        String lon = System.getProperty("lon", "-74.01");
        String entry = System.getProperty("entry", "MainActivity");
        app = Phone.up(Double.parseDouble(lat), Double.parseDouble(lon));
        if (Boolean.getBoolean("offline")) {
            // With no active network info the app sees no connection at all.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        if (Boolean.getBoolean("deny")) {
            // This comes after Phone.up, which granted these permissions, so the deny overrides
            // the grant.
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (System.getProperty("clock") != null) {
            long clock = Long.parseLong(System.getProperty("clock"));
            // The server gets a fixed time: every call of its clock returns this same value.
            Phone.server.clock = () -> clock;
        }
        String failing = System.getProperty("failing");
        if (failing != null) {
            // The pattern is compiled again for each URL; find() matches anywhere in the URL, so
            // for example "openweathermap" fails every request to that host.
            Phone.server.failing = u -> java.util.regex.Pattern.compile(failing).matcher(u).find();
        }
        // Split on ':' into name, latitude and longitude; with no geocode property the place is
        // called Home and sits at the launch position.
        String[] place = System.getProperty("geocode", "Home:" + lat + ":" + lon).split(":");
        Phone.geocode(place[0], Double.parseDouble(place[1]), Double.parseDouble(place[2]));
        SharedPreferences.Editor editor = Phone.prefs().edit();
        // An empty prefs property splits to one empty entry, which has no '=' and is skipped at
        // the check below.
        for (String pref : System.getProperty("prefs", "").split(",")) {
            String[] kv = pref.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            // Only the exact words true and false become booleans; any other value, numbers
            // included, is stored as a string.
            if (kv[1].equals("true") || kv[1].equals("false")) {
                editor.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
            } else {
                editor.putString(kv[0], kv[1]);
            }
        }
        // commit writes synchronously, so the preferences are in place before any entry reads
        // them.
        editor.commit();
        if (System.getProperty("installed") != null) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = System.getProperty("installed");
            // Makes the named package appear installed on the phone.
            shadowOf(app.getPackageManager()).installPackage(info);
        }

        // Entries that are not activities take their own route and skip the actions; only the
        // activity branch below runs them.
        switch (entry) {
            case "WeatherWidget":
            case "OWMOneWidget":
            case "OWMDayWidget":
                widget(entry);
                break;
            case "UpdateService":
            case "WeatherAlertService":
                service(entry);
                break;
            case "WeatherDashService":
                dashClock();
                break;
            case "BasicWeatherAlarm":
                mindMe();
                break;
            case "WeatherDayDreamService":
                daydream();
                break;
            default:
                // SettingsActivity sits in the app's root package; every other activity name is
                // looked up in the activity package.
                Intent intent = new Intent(app, Class.forName(entry.equals("SettingsActivity")
                        ? "com.david.ioweather.SettingsActivity" : "com.david.ioweather.activity." + entry));
                // Every activity gets the same extras whether it reads them or not; name defaults
                // to the geocoded place's name.
                intent.putExtra("lat", lat).putExtra("lon", lon)
                        .putExtra("name", System.getProperty("name", place[0]))
                        .putExtra("mp3", System.getProperty("mp3", "http://radio.weather.gov/nwr/KWO35.mp3"));
                launch(intent);
                settle();
                for (String action : System.getProperty("actions", "").split(";")) {
                    if (!action.isEmpty()) {
                        System.out.println("== " + action);
                        // The limit of 3 keeps a third field intact, so page:N:ID and item:ID:N
                        // split into exactly three parts.
                        act(action.split(":", 3));
                        shadowOf(android.os.Looper.getMainLooper()).idle(); // dialog buttons answer through the looper
                        follow();
                        settle();
                    }
                }
        }
        show(entry);
    }

    void launch(Intent intent) throws Exception {
        // Intents carrying an mp3 get media info for it first: 60 s long and prepared with no
        // delay, so the shadow player can play it.
        if (intent.hasExtra("mp3")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("mp3")),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // setup takes the activity through create, start and resume and shows it, so permission
        // requests made then are already recorded.
        screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup());
        // The user answers a permission request with Deny (only asked for when not granted).
        ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
        // When nothing was requested, asked is null and the activity keeps running without a
        // result.
        if (asked != null) {
            int[] denied = new int[asked.requestedPermissions.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            // Every requested permission is answered as denied, in the same order as requested.
            top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        }
    }

    Activity top() {
        // Throws if no screen has been launched; the entry paths that call it all launch one
        // first.
        return screens.get(screens.size() - 1).get();
    }

    /** Opens what the app started, as the phone would: an own activity is launched, anything else named. */
    void follow() throws Exception {
        Intent next;
        // Drains the queue of started activities; activities that launch adds may start more, and
        // the loop takes those as well.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(next);
            } else {
                System.out.println("Opened outside the app: " + next.getAction() + " " + next.getData());
            }
        }
    }

    /** Idles until what the screen shows has stayed the same for a second (at most 30 s). */
    void settle() {
        String[] last = {""};
        // Only since[1], the wall-clock time of the last change, is used for the one-second test.
        long[] since = {SystemClock.uptimeMillis(), System.currentTimeMillis()};
        Phone.settle(() -> {
            String now = Phone.texts(top().getWindow().getDecorView());
            if (!now.equals(last[0])) {
                last[0] = now;
                since[1] = System.currentTimeMillis();
            }
            // The check runs after each round of idling in Phone.settle, about 20 ms apart, so
            // text that changes on every round never settles and the wait stops at 30 s.
            return System.currentTimeMillis() - since[1] > 1000;
        }, 30000);
    }

    View find(String id) {
        // getIdentifier returns 0 when the name is not found, which is what the fallback below
        // tests.
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        res = res != 0 ? res : app.getResources().getIdentifier(id, "id", "android"); // e.g. a PreferenceActivity's list
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so an id present in both the dialog and the activity
        // resolves to the dialog's view.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(res) : null;
        return view != null ? view : top().findViewById(res);
    }

    void act(String[] a) throws Exception {
        switch (a[0]) {
            case "click":
                find(a[1]).performClick();
                break;
            case "type":
                String[] kv = a[1].split("=", 2);
                ((TextView) find(kv[0])).setText(kv[1]);
                break;
            case "item":
                // row first scrolls the list to the position and lays it out, so the row view
                // exists.
                AdapterView<?> list = (AdapterView<?>) find(a[1]);
                View row = row(list, Integer.parseInt(a[2]));
                if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    // Rows with no click listener of their own go through the list's item click,
                    // with the row's view id given as the item id.
                    list.performItemClick(row, Integer.parseInt(a[2]), row.getId());
                }
                break;
            case "swipe":
                View swiped = row((AdapterView<?>) find(a[1]), Integer.parseInt(a[2]));
                // The drag goes to the list itself at the row's vertical middle, from a tenth of
                // its width to its full width; for a 480-wide row that is x 48 to 480.
                drag(find(a[1]), swiped.getWidth() / 10f, swiped.getTop() + swiped.getHeight() / 2f, swiped.getWidth() * 0.9f, 0);
                break;
            case "pull":
                View layout = find(a[1]);
                // Starts 10 px below the top in the middle and moves down by 90% of the view's
                // height.
                drag(layout, layout.getWidth() / 2f, 10, 0, layout.getHeight() * 0.9f);
                break;
            case "page":
                ViewPager pager = (ViewPager) find(a.length > 2 ? a[2] : "viewpager");
                pager.setCurrentItem(Integer.parseInt(a[1]), false); // at once: texts are read before any frame scrolls
                break;
            case "sense":
                Phone.sense(Integer.parseInt(a[1]), Float.parseFloat(a[2]));
                break;
            case "spinner":
                ((Spinner) find(a[1])).setSelection(Integer.parseInt(a[2]));
                break;
            case "back":
                // BACK as the phone presses it: down and up through the window; the app decides what it does.
                long t = SystemClock.uptimeMillis();
                top().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                top().dispatchKeyEvent(new KeyEvent(t, t + 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                // Before the finished screen is removed, the one under it gets the result through
                // receiveResult, as if it had been started for a result.
                if (top().isFinishing() && screens.size() > 1) { // the last screen stays, shown as closed
                    ActivityController<? extends Activity> gone = screens.remove(screens.size() - 1);
                    shadowOf(top()).receiveResult(gone.getIntent(), shadowOf(gone.get()).getResultCode(),
                            shadowOf(gone.get()).getResultIntent());
                    gone.pause().stop().destroy();
                }
                break;
            case "restart":
                // The first intent is saved before the stack is cleared, because launch pushes the
                // new activity back onto screens.
                Intent first = screens.get(0).getIntent();
                for (ActivityController<? extends Activity> open : screens) {
                    // Each screen is paused, stopped and destroyed, including screens that back
                    // already left finishing.
                    open.pause().stop().destroy();
                }
                screens.clear();
                launch(first);
                break;
            case "check":
                // The licence check as doCheck makes it below Android 5.0: the activity's callback to its checker.
                ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(top(), "licenseChecker"), "checkAccess",
                        ReflectionHelpers.ClassParameter.from(com.google.android.vending.licensing.LicenseCheckerCallback.class,
                                ReflectionHelpers.getField(top(), "licenseCheckerCallback")));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + a[0]);
        }
    }

    View row(AdapterView<?> list, int position) {
        // setSelection, then measure and layout at the list's current size, makes the adapter
        // create the view for the position.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Child views are indexed from the first visible position: position 5 with 3 first visible
        // gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger put down at (x, y) in the view, moved by (dx, dy) in ten steps, and lifted. */
    void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the view that receives the events; the gesture lasts 200 ms
        // in all.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 16 ms apart, each a tenth further along: with x 48 and dx 432 the moves go
            // to 91.2, 134.4 and so on up to 480.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    void widget(String entry) throws Exception {
        // The layout resource name is chosen from the entry: widget_view, widget_one, or
        // widget_three_day for any other name that reaches here.
        int layout = app.getResources().getIdentifier(entry.equals("WeatherWidget") ? "widget_view"
                : entry.equals("OWMOneWidget") ? "widget_one" : "widget_three_day", "layout", app.getPackageName());
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creates one widget of the provider class with that layout; the single returned id is
        // used below.
        int[] ids = shadowOf(manager).createWidgets(Class.forName("com.david.ioweather.widget." + entry)
                .asSubclass(AppWidgetProvider.class), layout, 1);
        // Only the first service the provider started is run, and only once.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Service.class), started).create().startCommand(0, 1);
        }
        // done never returns true, so this always idles the full 5 s, giving network answers time
        // to reach the widget.
        Phone.settle(() -> false, 5000);
        // The widget's view is not attached to a window, so Phone.texts selects its texts by
        // visibility alone.
        screen = shadowOf(manager).getViewFor(ids[0]);
    }

    void service(String entry) throws Exception {
        Robolectric.buildService(Class.forName("com.david.ioweather.service." + entry).asSubclass(Service.class))
                .create().startCommand(0, 1);
        // As in widget, the loopers run for the full 5 s before show reports notifications and
        // alarms.
        Phone.settle(() -> false, 5000);
    }

    void dashClock() throws Exception {
        ExtensionData data = Phone.dashClock();
        // The icon is printed as its resource entry name, not as the number.
        System.out.println(data == null ? "Nothing published" : "DashClock: status " + data.status()
                + "\nexpanded title: " + data.expandedTitle() + "\nexpanded body: " + data.expandedBody()
                + "\nicon: " + app.getResources().getResourceEntryName(data.icon()) + "\nclick: " + data.clickIntent());
    }

    void mindMe() {
        BasicWeatherAlarm alarm = Robolectric.buildService(BasicWeatherAlarm.class).create().get();
        MindMeExtension.HostBinder binder = (MindMeExtension.HostBinder) alarm.onBind(new Intent());
        // Asks the alarm extension for an update; the published data then shows up on the binder,
        // which is polled below for up to 20 s.
        binder.requestUpdate(1);
        Phone.settle(() -> binder.getPublishedData() != null, 20000);
        System.out.println(binder.getPublishedData() == null ? "Nothing published"
                : "MindMe: " + binder.getPublishedData().statusToDisplay());
    }

    void daydream() throws Exception {
        screen = Phone.daydream().getDecorView();
    }

    /** Pages, maps and globes draw no texts: one line each for those on screen. */
    void maps(View view) throws Exception {
        // Robolectric lays a WebView out at 0x0: its page shows when its parent is on screen.
        if (view.getVisibility() != View.VISIBLE
                || !(view instanceof WebView) && !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            // WebViews pass the screen-position check, since one laid out at 0x0 would otherwise
            // always be hidden.
            return;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            // Pulls from the page every http or https URL, up to a quote or space, and every var
            // lat or var lon assignment.
            Matcher m = Pattern.compile("https?://[^\"\\s]+|var (lat|lon) = [^;]+")
                    .matcher(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
            StringBuilder page = new StringBuilder("Web page:");
            while (m.find()) {
                page.append(' ').append(m.group());
            }
            System.out.println(page);
        } else if (view instanceof MapView && ((MapView) view).getMap() != null) {
            GoogleMap map = ((MapView) view).getMap();
            CameraPosition c = map.getCameraPosition();
            // Web Mercator tile numbers under the camera: at zoom 8, longitude -74.01 gives
            // (105.99 / 360) * 256 = 75.4, so x is 75.
            int z = (int) c.zoom, x = (int) ((c.target.longitude + 180) / 360 * (1 << z));
            double rad = Math.toRadians(c.target.latitude);
            // For latitude 40.71: ln(tan + sec) is about 0.780, so (1 - 0.780 / pi) / 2 * 256 =
            // 96.2 and y is 96.
            int y = (int) ((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * (1 << z));
            System.out.println("Map at " + c.target + " zoom " + z + ", type " + map.getMapType());
            for (TileOverlay overlay : map.getTileOverlays()) {
                // The overlay does not expose its tile provider, so it is read from the overlay's
                // options field; each provider is taken to be a UrlTileProvider.
                Object provider = ((TileOverlayOptions) ReflectionHelpers.getField(overlay, "options")).getTileProvider();
                Tile tile = overlay.getTile(x, y, z);
                System.out.println("  overlay z" + overlay.getZIndex() + " " + ((UrlTileProvider) provider).getTileUrl(x, y, z)
                        + (tile == null ? " (no tile)" : " (tile " + tile.data.length + " bytes)"));
            }
        } else if (view instanceof G3MWidget_Android && ((G3MWidget_Android) view).getCameraPosition() != null) {
            Geodetic3D g = ((G3MWidget_Android) view).getCameraPosition();
            System.out.println("Globe at " + g._latitude._degrees + "," + g._longitude._degrees + " height " + g._height
                    + ", layers " + G3MOWMBuilder.getEnabledLayers());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                maps(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    void show(String entry) throws Exception {
        // Entries that set no screen and launched no activity, such as services, DashClock and
        // MindMe, print no screen.
        if (screen == null && !screens.isEmpty()) {
            screen = top().getWindow().getDecorView();
            System.out.println("Screen: " + top().getClass().getSimpleName() + (top().isFinishing() ? " (closed)" : ""));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --\n" + Phone.texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast --\n" + ShadowToast.getTextOfLatestToast());
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            System.out.println("-- notification --\n" + n.extras.get(Notification.EXTRA_TITLE) + "\n"
                    + n.extras.get(Notification.EXTRA_TEXT) + "\n" + n.extras.get(Notification.EXTRA_BIG_TEXT));
        }
        // Reading started services takes them off the queue, so each is printed once.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("-- service started --\n" + started.getComponent().getShortClassName());
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            // The interval is shown in whole minutes, rounded down; the alarm's saved intent names
            // the component it wakes.
            System.out.println("-- alarm --\nevery " + alarm.getIntervalMs() / 60000 + " min: "
                    + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        }
        if (screen == null) {
            return;
        }
        System.out.println("-- screen --\n" + Phone.texts(screen));
        maps(screen);
        // A view that was never laid out, such as a widget's view, is laid out 480 wide and at
        // most 320 tall so it can be drawn.
        if (screen.getWidth() == 0) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST));
            screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        }
        // The height is at least 1, since a bitmap cannot have zero height; a view that measured
        // to nothing still gives a file.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screen-" + entry + ".png");
        // The PNG is written at quality 100; PNG ignores that value, but the call requires one.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
