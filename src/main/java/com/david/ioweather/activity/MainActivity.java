/*
 * Main weather screen: it chooses a place, fetches a JSON forecast over HTTP, caches it in the
 * default shared preferences and shows it as two or three swipeable fragment pages, with a drawer
 * listing places the user has saved. When a network is available, onResume runs a location
 * permission check that leads to setUpLoc. setUpLoc either takes one location fix or uses the
 * first saved place, then reuses the cached forecast (under 15 minutes old and for the same
 * rounded place) or calls getWeather. Both paths build the same pages from one Bundle holding the
 * forecast text and coordinates, re-apply the notification and alert alarms, and tint the
 * overscroll glow by current conditions. Saved places are a Gson JSON list under "userlocs", and
 * "date", "last_update", "data" and "data_loc" carry the cache and the idle-restart timing across
 * launches.
 */
package com.david.ioweather.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.david.ioweather.MainApp;
import com.david.ioweather.R;
import com.david.ioweather.SettingsActivity;
import com.david.ioweather.adapter.LocationsAdapter;
import com.david.ioweather.fragment.DailyWeatherFragment;
import com.david.ioweather.fragment.HourlyFragment;
import com.david.ioweather.fragment.MapHolderFragment;
import com.david.ioweather.fragment.owm.OWMDaily;
import com.david.ioweather.fragment.owm.OWMHourly;
import com.david.ioweather.fragment.owm.OWMMainFragment;
import com.david.ioweather.fragment.radar.RadarMainFragment;
import com.david.ioweather.models.user.UserLocs;
import com.david.ioweather.service.LocationService;
import com.david.ioweather.service.UpdateService;
import com.david.ioweather.service.WeatherAlertService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.timroes.android.listview.EnhancedListView;

import dme.forecastiolib.FIOHourly;
import dme.forecastiolib.ForecastIO;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates MainActivityPermissionsDispatcher from this annotation. onResume
 * calls its setUpLocWithCheck, and onRequestPermissionsResult forwards the reply to it, so
 * setUpLoc runs only once both location permissions are granted and showDeniedForLocationSensors
 * runs on refusal.
 */
@RuntimePermissions
public class MainActivity extends AppCompatActivity {
    /**
     * Request code passed to startActivityForResult for the settings screen; onActivityResult
     * matches on it to relaunch the app after a successful return.
     */
    public static final int RESULT_SETTINGS = 1;
    boolean flag = false;
    /**
     * Created once in onCreate. The add-place dialog reads its latitude and longitude for the
     * "current position" option, and onPause and onDestroy stop it.
     */
    LocationService locationService;
    Context mContext;
    DrawerLayout drawerLayout;
    EnhancedListView userLocs;
    LocationsAdapter locationsAdapter;
    /**
     * In-memory copy of the saved places, shown by locationsAdapter and written back as JSON to
     * "userlocs" after every add or removal, so a list index and a drawer row position refer to
     * the same place.
     */
    ArrayList<UserLocs> locsArrayList;
    Gson gson;
    /**
     * Editor on the default preferences, shared by every write in this class; checkUserSettings
     * replaces both it and sharedPreferences with new handles on the same preference file.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    LinearLayout empty, settings, curLoc;
    View footer;
    Location location;
    /**
     * The current place is kept twice: lat and lon as strings for the forecast URL and the
     * fragment Bundle, lat_d and lon_d as doubles for placeKey and Location objects. Every place
     * selection sets all four before calling getWeather or reading the cache.
     */
    double lat_d, lon_d;
    /**
     * weatherResult holds the last forecast body shown; prefLocs is the raw "userlocs" JSON read
     * in onCreate.
     */
    String lat, lon, weatherResult, prefLocs;
    ForecastIO forecastIO;
    ImageView locateImage, settingImage;
    ViewPager viewPager;
    /**
     * Page list handed to PageAdapter by reference. It stays null until the first onResume, and
     * onResume relies on that to tell a fresh start from a return.
     */
    ArrayList<Fragment> fragments;
    PageAdapter pageAdapter;
    ActionBar actionBar;
    boolean didCheck, checkingLicense;
    /**
     * True once the user has opened or slid the drawer; until then onCreate opens the drawer on
     * every start. Persisted under PREF_USER_LEARNED_DRAWER.
     */
    private boolean mUserLearnedDrawer;
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Loading spinner, shown when a place is picked and hidden once pages are built from a fetch
     * or from the cache.
     */
    ProgressBar emptyVew;
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // themePref and sharedPreferences both read the default preference file; theme, drawer and
        // saved-place reads go through the first, everything else through the second.
        SharedPreferences themePref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        setContentView(R.layout.base_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Auto theme follows the clock: hours 8 to 18 get the light theme, so 7:59 (hour 7) is
        // dark and 18:59 (hour 18) is light. Otherwise "darktheme" selects dark, and light is the
        // fallback.
        if (themePref.getBoolean("autotheme", false)) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            Log.d("hour", Integer.toString(hour));

            if (hour > 7 && hour < 19) {
                setTheme(R.style.AppTheme);
                viewPager.setBackgroundColor(getResources().getColor(R.color.google_now_background));
            } else {
                setTheme(R.style.AppThemeDark);
                viewPager.setBackgroundColor(getResources().getColor(R.color.dark_background));
            }
        } else if (themePref.getBoolean("darktheme", false)) {
            setTheme(R.style.AppThemeDark);
            viewPager.setBackgroundColor(getResources().getColor(R.color.dark_background));
        } else {
            setTheme(R.style.AppTheme);
            viewPager.setBackgroundColor(getResources().getColor(R.color.google_now_background));
        }

        MainApp application = (MainApp) getApplication();
        application.getTracker(MainApp.TrackerName.APP_TRACKER);

        //Init Drawer preference
        mUserLearnedDrawer = themePref.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        actionBar = getSupportActionBar();
        actionBar.hide();

        gson = new Gson();

        // mContext is the activity itself; the settings click casts it back to Activity to start
        // the settings screen for a result.
        mContext = this;
        locationService = new LocationService(mContext);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        userLocs = (EnhancedListView) findViewById(R.id.user_locs_list);
        curLoc = (LinearLayout) findViewById(R.id.cur_loc);
        settings = (LinearLayout) findViewById(R.id.settings_view);
        // The footer is inflated without a parent because the list adopts it as a footer row.
        // Tapping it opens the add-place dialog, as does tapping the empty view shown when no
        // places are saved.
        footer = getLayoutInflater().inflate(R.layout.location_footer, null);
        empty = (LinearLayout) findViewById(R.id.empty_view);
        locateImage = (ImageView) findViewById(R.id.main_locate_icon);
        settingImage = (ImageView) findViewById(R.id.main_settings_icon);

        locateImage.setColorFilter(mContext.getResources().getColor(R.color.white));
        settingImage.setColorFilter(mContext.getResources().getColor(R.color.white));

        userLocs.addFooterView(footer);
        userLocs.setEmptyView(empty);

        // Starts empty so that the drawer list and setUpLoc's saved-place fallback still work when
        // nothing is saved or the parse below fails; a successful parse replaces it.
        locsArrayList = new ArrayList<UserLocs>();

        try {
            // Swiping a row off the end edge removes that place, rewrites "userlocs" and refreshes
            // the adapter; returning null offers no undo.
            userLocs.setDismissCallback(new EnhancedListView.OnDismissCallback() {
                @Override
                public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                    try {
                        locsArrayList.remove(position);
                    } catch (Exception e) {
                        locsArrayList.remove(position - 1);
                    }

                    final String locs = gson.toJson(locsArrayList);

                    editor.putString("userlocs", locs);
                    editor.commit();

                    locationsAdapter.notifyDataSetChanged();

                    // Re-adds the add-place footer if the list has dropped it, so adding stays
                    // reachable after removals.
                    if (userLocs.getFooterViewsCount() == 0) {
                        userLocs.addFooterView(footer);
                    }

                    return null;
                }
            });

            userLocs.setSwipeDirection(EnhancedListView.SwipeDirection.END);
            userLocs.enableSwipeToDismiss();
        } catch (Exception e) {
            Log.e("weather", e.toString());
            Crashlytics.logException(e);
        }

        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.showAddLocationDialog();
            }
        });

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.showAddLocationDialog();
            }
        });

        // Drawer rows map directly to locsArrayList indexes. Picking one sets all four coordinate
        // fields and a Location, then always fetches a fresh forecast without consulting the
        // 15-minute cache.
        userLocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                emptyVew.setVisibility(View.VISIBLE);
                lat = Double.toString(locsArrayList.get(position).getLat());
                lon = Double.toString(locsArrayList.get(position).getLon());
                lat_d = locsArrayList.get(position).getLat();
                lon_d = locsArrayList.get(position).getLon();
                location = new Location("");
                location.setLatitude(lat_d);
                location.setLongitude(lon_d);

                getWeather();
            }
        });

        // Settings are opened for a result; onActivityResult relaunches the app on RESULT_OK, so
        // the theme and other preferences read in onCreate take effect.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                Intent i = new Intent(mContext, SettingsActivity.class);
                ((Activity) mContext).startActivityForResult(i, RESULT_SETTINGS);

            }
        });

        // Re-runs setUpLoc when online, giving a new fix, the cache check and possibly a fetch;
        // offline it shows the blocking network dialog, which finishes the activity.
        curLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                emptyVew.setVisibility(View.VISIBLE);
                if (isNetworkConnectionAvailable()) {
                    setUpLoc();

                } else {
                    onNetworkDialog();
                }
            }
        });

        //Get weather locations
        try {
            // Saved places are a JSON array that Gson wrote from UserLocs objects; the value is
            // null when nothing has been saved yet.
            prefLocs = themePref.getString("userlocs", null);
        } catch (Exception e) {
            Log.e("weather", "error getting locs " + e.toString());
        }

        //Parse the location data
        try {
            // The anonymous TypeToken subclass captures the generic ArrayList<UserLocs> type, so
            // Gson builds UserLocs elements. Any failure in this block leaves the empty list from
            // above in place and no adapter set.
            Type listType = new TypeToken<ArrayList<UserLocs>>() {
            }.getType();
            Log.d("locs", prefLocs);
            // Nothing saved: Log.d throws on a null message on a device, not on every host.
            if (prefLocs == null) {
                throw new NullPointerException("no saved locations");
            }
            locsArrayList = gson.fromJson(prefLocs, listType);
            locationsAdapter = new LocationsAdapter(mContext, locsArrayList);
            locationsAdapter.setData(locsArrayList);
            userLocs.setAdapter(locationsAdapter);
        } catch (Exception e) {

        }

        // Looked up after the list setup; the click handlers above read it only when tapped, by
        // which time it is assigned.
        emptyVew = (ProgressBar) findViewById(R.id.empty_loader);

        mHandler = new Handler();
        flag = true;

        // Early launches show the drawer open until the user has interacted with it once.
        if (!mUserLearnedDrawer) {
            drawerLayout.openDrawer(GravityCompat.START);
        }

        // Either sliding or fully opening the drawer records that the user has found it, so later
        // starts leave it closed; the in-memory flag stops repeated preference writes.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (!mUserLearnedDrawer) {
                    try {
                        mUserLearnedDrawer = true;
                        sharedPreferences
                                .edit()
                                .putBoolean(PREF_USER_LEARNED_DRAWER, true)
                                .apply();
                    } catch (Exception e) {
                        Log.e("weather", e.toString());
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    sharedPreferences
                            .edit()
                            .putBoolean(PREF_USER_LEARNED_DRAWER, true)
                            .apply();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Downloads a forecast for lat and lon, caches it and rebuilds the pages. The four coordinate
     * fields must be set first, and fragments must be non-null, which the first onResume ensures.
     * Alarm settings are re-applied before the request goes out.
     */
    private void getWeather() {
        checkUserSettings();
        forecastIO = new ForecastIO("YOUR_FORECAST_IO_API_KEY");

        String unit = sharedPreferences.getString("units", null);

        // The unit preference maps to the service's unit sets: "i" becomes "us", "m" becomes "uk",
        // and anything else, including an unset value, becomes "auto".
        if (unit != null && unit.contentEquals("i")) {
            forecastIO.setUnits("us");
        } else if (unit != null && unit.contentEquals("m")) {
            forecastIO.setUnits("uk");
        } else {
            forecastIO.setUnits("auto");
        }

        String url = forecastIO.getUrl(lat, lon);
        // Asks the service for its extended hourly data rather than the default hourly block.
        url = url + "&extend=hourly";

        // Only the device language codes "de", "fr", "nl", "tet" and "es" add a lang parameter;
        // every other language gets the service's default wording.
        String locale = Locale.getDefault().getLanguage();
        Log.d("weather", "locale: " + locale);

        if (locale.contentEquals("de")) {
            url = url + "&lang=de";
        } else if (locale.contentEquals("fr")) {
            url = url + "&lang=fr";
        } else if (locale.contentEquals("nl")) {
            url = url + "&lang=nl";
        } else if (locale.contentEquals("tet")) {
            url = url + "&lang=tet";
        } else if (locale.contentEquals("es")) {
            url = url + "&lang=es";
        }

        // Ion loads the URL asynchronously and calls onCompleted with either an exception or the
        // body as a string. On failure only a toast is shown, and the pages currently displayed
        // stay.
        Ion.with(mContext)
                .load(url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {

                            //Update the view with new results
                            fragments.clear();
                            Log.d("weather", "async " + result);
                            // "last_update" drives the 15-minute cache check in setUpLoc, and
                            // "data" is the cached body it reuses for the place in "data_loc".
                            editor.putString("data", result);
                            editor.putLong("last_update", new Date().getTime());
                            // placeKey rounds, so setUpLoc's cache check compares rounded places:
                            // 51.50735, -0.12776 is stored as "51.51,-0.13".
                            editor.putString("data_loc", placeKey(lat_d, lon_d));
                            editor.commit();

                            // The same Bundle goes to every page: the raw forecast JSON plus the
                            // coordinates as strings, so each fragment parses the forecast itself.
                            Bundle bundle = new Bundle();
                            bundle.putString("forecast", result);
                            bundle.putString("lat", lat);
                            bundle.putString("lon", lon);
                            RadarMainFragment radarFragment = new RadarMainFragment();
                            radarFragment.setArguments(bundle);
                            HourlyFragment hourlyFragment = new HourlyFragment();
                            hourlyFragment.setArguments(bundle);
                            MapHolderFragment mapHolderFragment = new MapHolderFragment();
                            mapHolderFragment.setArguments(bundle);
                            DailyWeatherFragment dailyWeatherFragment = new DailyWeatherFragment();
                            dailyWeatherFragment.setArguments(bundle);

                            // With "owmdata" set, the OpenWeatherMap pages take the forecast pages' places.
                            Fragment[] pages = sharedPreferences.getBoolean("owmdata", false) ? new Fragment[]{new OWMDaily(), new OWMMainFragment(), new OWMHourly()}
                                    : new Fragment[]{dailyWeatherFragment, radarFragment, hourlyFragment};
                            // For the forecast pages this sets the Bundle again after the calls
                            // above; for the OpenWeatherMap pages it is their only source of
                            // arguments.
                            for (Fragment page : pages) page.setArguments(bundle);

                            // With "dayalt" the pager holds three pages, pages[0], pages[1] and
                            // pages[2] in that order; without it only the last two, so pages[0] is
                            // not shown.
                            if (sharedPreferences.getBoolean("dayalt", false)) {
                                //Show the alt view as first slide
                                fragments.add(pages[0]);
                            }
                            fragments.add(pages[1]);
                            fragments.add(pages[2]);

                            // A new adapter is set each time because the adapter shares the
                            // fragments list by reference, and that list was just cleared and
                            // refilled.
                            pageAdapter = new PageAdapter(getSupportFragmentManager(), fragments);
                            viewPager.setAdapter(pageAdapter);

                            // With the extra first page, starting at index 1 opens on the same
                            // page as without it, leaving pages[0] one swipe to the left.
                            if (sharedPreferences.getBoolean("dayalt", false)) {
                                viewPager.setCurrentItem(1);
                            }
                            // A limit of 6 is above the three pages at most, so every page stays
                            // created while swiping.
                            viewPager.setOffscreenPageLimit(6);

                            emptyVew.setVisibility(View.GONE);

                            // getForecast parses the body into forecastIO, so FIOHourly can read
                            // the current hour below.
                            weatherResult = result.toString();
                            forecastIO.getForecast(result.toString());

                            // "date" is what onResume compares against its five-minute idle limit.
                            editor.putString("date", Long.toString(new Date().getTime()));
                            editor.commit();

                            //Tint the overscroll glow by current conditions
                            try {
                                // Glow colour priority: any alert first, then a snow precipitation
                                // type in hour 0, then the chance of precipitation. A
                                // precipProbability of 0.295 gives Math.round(29.5) = 30 and
                                // counts; 0.29 gives 29 and does not. Any exception while parsing
                                // or reading fields leaves the glow unchanged.
                                forecastIO.getForecast(result.toString());

                                final FIOHourly hourly = new FIOHourly(forecastIO);

                                if (forecastIO.getAlerts() != null && forecastIO.getAlerts().size() > 0) {
                                    MainActivity.brandGlowEffect(mContext, mContext.getResources().getColor(R.color.gplus_color_4));
                                } else if (hourly.getHour(0).precipType().contains("snow") || hourly.getHour(0).precipType().contains("Snow")) {
                                    MainActivity.brandGlowEffect(mContext, mContext.getResources().getColor(R.color.white));
                                } else {

                                    if (Math.round(hourly.getHour(0).precipProbability() * 100) >= 30) {
                                        MainActivity.brandGlowEffect(mContext, mContext.getResources().getColor(R.color.gplus_color_3));
                                    } else {
                                        MainActivity.brandGlowEffect(mContext, mContext.getResources().getColor(R.color.card_text));
                                    }
                                }
                            } catch (Exception e1) {
                                Log.e("weather", e1.toString());
                            }

                        } else {
                            Log.e("weather", e.toString());
                            Toast.makeText(mContext, "Error loading weather data", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Picks the place to show. With location services on, it asks for a single fix from the Play
     * Services provider with fallback. With them off, it uses the first saved place, or only
     * toasts when none is saved. An IllegalStateException thrown while starting the request
     * becomes a toast.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void setUpLoc() {
        Log.i("weather", "onConnected");
        boolean locationEnabled;

        try {
            locationEnabled = SmartLocation.with(mContext).location().state().locationServicesEnabled();

            if (locationEnabled) {
                SmartLocation.with(mContext).location(new LocationGooglePlayServicesWithFallbackProvider(mContext)).oneFix().start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(final Location loc) {
                        // The fix sets all four coordinate fields before the cache test, which
                        // needs lat_d and lon_d for placeKey.
                        location = loc;
                        lat = Double.toString(loc.getLatitude());
                        lon = Double.toString(loc.getLongitude());
                        lat_d = loc.getLatitude();
                        lon_d = loc.getLongitude();

                        Log.d("weather", "already had lat lon " + lat + lon);
                        // A stored "last_update" of 0 means no forecast has ever been fetched, so
                        // the outer else fetches; otherwise the cache is used only when the test
                        // below allows it.
                        if (sharedPreferences.getLong("last_update", 0) != 0) {
                            long lastUp = sharedPreferences.getLong("last_update", 0);
                            long curTime = new Date().getTime();

                            // 900000 ms is 15 minutes. A fix within 15 minutes of the last network
                            // fetch, at the place that fetch was for (to about a kilometre), reuses
                            // the cached "data" JSON instead of downloading again.
                            if ((curTime - lastUp) >= 900000 || !placeKey(lat_d, lon_d).equals(sharedPreferences.getString("data_loc", null))) {
                                // Example: a fetch at 12:00 was for "51.51,-0.13". A fix at 12:10
                                // that rounds to the same key reads the cache, while a fix at
                                // 12:16, or one at latitude 51.516 (key "51.52"), comes here.
                                getWeather();
                            } else {
                                // Mirrors getWeather's success path but does not rewrite
                                // "last_update" or "data", so the 15-minute window still counts
                                // from the last network fetch.
                                String result = sharedPreferences.getString("data", null);
                                Log.d("weather", "cache " + result);
                                final Bundle bundle = new Bundle();
                                bundle.putString("forecast", result);
                                bundle.putString("lat", lat);
                                bundle.putString("lon", lon);

                                fragments.clear();
                                final RadarMainFragment radarFragment = new RadarMainFragment();
                                radarFragment.setArguments(bundle);
                                HourlyFragment hourlyFragment = new HourlyFragment();
                                hourlyFragment.setArguments(bundle);
                                MapHolderFragment mapFragment = new MapHolderFragment();
                                mapFragment.setArguments(bundle);
                                DailyWeatherFragment dailyWeatherFragment = new DailyWeatherFragment();
                                dailyWeatherFragment.setArguments(bundle);

                                // With "owmdata" set, the OpenWeatherMap pages take the forecast pages' places.
                                Fragment[] pages = sharedPreferences.getBoolean("owmdata", false) ? new Fragment[]{new OWMDaily(), new OWMMainFragment(), new OWMHourly()}
                                        : new Fragment[]{dailyWeatherFragment, radarFragment, hourlyFragment};
                                for (Fragment page : pages) page.setArguments(bundle);
                                if (sharedPreferences.getBoolean("dayalt", false)) {
                                    //Show the alt view as first slide
                                    fragments.add(pages[0]);
                                }
                                fragments.add(pages[1]);
                                fragments.add(pages[2]);


                                pageAdapter = new PageAdapter(getSupportFragmentManager(), fragments);

                                viewPager.setAdapter(pageAdapter);

                                if (sharedPreferences.getBoolean("dayalt", false)) {
                                    viewPager.setCurrentItem(1);
                                }
                                viewPager.setOffscreenPageLimit(6);

                                emptyVew.setVisibility(View.GONE);

                                // A new ForecastIO object is needed here because getWeather, which
                                // otherwise creates it, was skipped.
                                forecastIO = new ForecastIO("YOUR_FORECAST_IO_API_KEY");
                                weatherResult = result.toString();
                                forecastIO.getForecast(result.toString());

                                // "date" is refreshed here too, so returning within five minutes
                                // of showing cached data avoids the idle restart.
                                editor.putString("date", Long.toString(new Date().getTime()));
                                editor.commit();

                                //apply notification and alert preferences

                                checkUserSettings();

                                //Tint the overscroll glow by current conditions
                                try {
                                    // Same glow selection as in getWeather, applied to the cached
                                    // body.
                                    forecastIO.getForecast(result.toString());

                                    final FIOHourly hourly = new FIOHourly(forecastIO);

                                    if (forecastIO.getAlerts() != null && forecastIO.getAlerts().size() > 0) {
                                        MainActivity.brandGlowEffect(mContext, mContext.getResources().getColor(R.color.gplus_color_4));
                                    } else if (hourly.getHour(0).precipType().contains("snow") || hourly.getHour(0).precipType().contains("Snow")) {
                                        MainActivity.brandGlowEffect(mContext, mContext.getResources().getColor(R.color.white));
                                    } else {

                                        if (Math.round(hourly.getHour(0).precipProbability() * 100) >= 30) {
                                            MainActivity.brandGlowEffect(mContext, mContext.getResources().getColor(R.color.gplus_color_3));
                                        } else {
                                            MainActivity.brandGlowEffect(mContext, mContext.getResources().getColor(R.color.card_text));
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("weather", e.toString());
                                }
                            }
                        } else {
                            // No earlier fetch is recorded, so the forecast is downloaded.
                            getWeather();
                        }
                    }
                });
            } else {
                //Check user locations
                if (locsArrayList.size() > 0) {
                    //use the location
                    location = new Location("");
                    // With location services off, the first saved place is used as the current
                    // place; all four coordinate fields are set, and this path always fetches
                    // rather than reading the cache.
                    location.setLatitude(locsArrayList.get(0).getLat());
                    location.setLongitude(locsArrayList.get(0).getLon());

                    lat = Double.toString(locsArrayList.get(0).getLat());
                    lon = Double.toString(locsArrayList.get(0).getLon());
                    lat_d = locsArrayList.get(0).getLat();
                    lon_d = locsArrayList.get(0).getLon();

                    Log.d("weather", "user custom " + lat + lon);
                    getWeather();
                } else {
                    Toast.makeText(mContext, "Error getting location information and could not find a saved location", Toast.LENGTH_LONG).show();
                }
            }
        } catch (IllegalStateException e) {
            Log.e("weather", e.toString());
            Crashlytics.log(e.toString());
            Toast.makeText(mContext, "Error getting location information", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The call to the generated dispatcher routes the grant result back, so a granted request
        // continues into setUpLoc and a refusal reaches showDeniedForLocationSensors.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to generated method
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void showDeniedForLocationSensors() {
        // After the toast, finish() closes this screen, so the main screen does not stay open
        // without location permission.
        Toast.makeText(mContext, "atmosHere requires Location permissions to deliver the best experience! Enable location permissions for an improved experience!", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The library's location updates and the LocationService's GPS use both stop whenever the
        // screen leaves the foreground; onResume asks for a new fix when online.
        SmartLocation.with(mContext).location().stop();

        if (locationService != null) {
            locationService.onDestroy();
            locationService.stopUsingGPS();
            locationService.stopSelf();
        }
    }

    @Override
    public void onResume() {
        // Restarts the app task when the screen has been idle too long, then builds a new list and
        // requests a location for a new page set.
        super.onResume();

        try {
            String pref = sharedPreferences.getString("date", null);

            // A missing "date" makes parseLong throw, and the catch below treats that like an
            // expired time.
            long savedTime = Long.parseLong(pref);
            long curTime = new Date().getTime();

            //Restart activity after some idle time
            if ((curTime - savedTime) > 300000 && fragments != null) {
                Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mStartActivity);
            }

        } catch (Exception e) {
            Log.e("weather", e.toString());
            //Restart the app if no saved update time could be read

            if (fragments != null) {
                // Same relaunch as above for an unreadable "date", again only after the first
                // resume.
                Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mStartActivity);
            }
        }

        // A new list on each resume; adapters built earlier keep their own reference to the old
        // one.
        fragments = new ArrayList<Fragment>();
        fragments.clear();

        // Online, the permission-checked setUpLoc runs; offline, the blocking dialog is shown, and
        // its button finishes the activity.
        if (isNetworkConnectionAvailable()) {
            MainActivityPermissionsDispatcher.setUpLocWithCheck(this);
        } else {
            onNetworkDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SmartLocation.with(mContext).location().stop();
        if (locationService != null) {
            locationService.onDestroy();
            locationService.stopUsingGPS();
            locationService.stopSelf();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so that Google Analytics activity reporting sees this screen start
        // and stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the settings screen relaunches; any other result leaves the current
        // pages in place.
        switch (requestCode) {
            case RESULT_SETTINGS:
                if (resultCode == RESULT_OK) {
                    final Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mStartActivity);
                }
        }
    }

    /**
     * Re-applies the notification and alert preferences. It cancels the repeating update alarm,
     * stops any running UpdateService or WeatherAlertService and clears their notifications, then
     * schedules and starts whichever services the preferences enable. Called before every fetch
     * and on each cache hit.
     */
    private void checkUserSettings() {
        AlarmManager alarmManager =
                (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        final Intent alarmIntent = new Intent(mContext, UpdateService.class);
        final Intent alertIntent = new Intent(mContext, WeatherAlertService.class);

        // Both PendingIntents use request code 0 and the same UpdateService intent.
        // FLAG_CANCEL_CURRENT yields a new one that serves only to cancel the existing repeating
        // alarm; alarmPIntent is the one scheduled later.
        PendingIntent pendingIntent =
                PendingIntent.getService(mContext, 0,
                        alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT );

        PendingIntent alarmPIntent = PendingIntent.getService(mContext, 0,
                alarmIntent, 0);

        //Cancel alarms
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            Log.e("weather", "AlarmManager update was not canceled. " + e.toString());
        }

        Log.e("weather", "checking user settings");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        //Check if my service is running and kill it if it is
        if (isMyServiceRunning()) {
            // A running UpdateService is stopped and notification id 0 cleared before the
            // preference decides whether to start it again.
            stopService(new Intent(this, UpdateService.class));
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel(0);
        }

        if (isAlertServiceRunning()) {
            stopService(new Intent(this, WeatherAlertService.class));
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel(2);
        }

        // "notification" defaults to off and "weather_alert" to on, so with no saved preferences
        // only the alert service is scheduled.
        if (sharedPreferences.getBoolean("notification", false)) {
            // Set the alarm to start at approximately 10 seconds from current time.
            Calendar calendar = Calendar.getInstance();
            // The first run comes about 10 seconds from now, then repeats every chosen number of
            // minutes.
            calendar.add(Calendar.SECOND, 10);

            AlarmManager alarm =
                    (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            //Figure out how often to update
            String updateFrequency = sharedPreferences.getString("prefUpdateFrequency", null);
            // prefUpdateFrequency holds minutes as text. Only "30", "60", "120", "180", "300" and
            // "720" are recognised; anything else, including an unset value, keeps 120.
            int myUpdateFrequency = 120; //default

            if (updateFrequency != null && updateFrequency.contentEquals("60")) {
                myUpdateFrequency = 60;
            } else if (updateFrequency != null && updateFrequency.contentEquals("120")) {
                myUpdateFrequency = 120;
            } else if (updateFrequency != null && updateFrequency.contentEquals("180")) {
                myUpdateFrequency = 180;
            } else if (updateFrequency != null && updateFrequency.contentEquals("300")) {
                myUpdateFrequency = 300;
            } else if (updateFrequency != null && updateFrequency.contentEquals("720")) {
                myUpdateFrequency = 720;
            } else if (updateFrequency != null && updateFrequency.contentEquals("30")) {
                myUpdateFrequency = 30;
            }

            // Minutes become milliseconds: "180" gives 180 × 60 × 1000 = 10,800,000 ms, and the
            // largest, 720, gives 43,200,000, well inside int range. RTC_WAKEUP wakes the device
            // at each trigger.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), myUpdateFrequency * 60 * 1000, alarmPIntent);

            // Also started right away, so the first update does not wait for the alarm.
            startService(alarmIntent);
        } else {
            // With notifications off, the service is stopped and notification ids 0 and 1 are
            // cleared.
            stopService(new Intent(this, UpdateService.class));
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel(0);
            notificationManager.cancel(1);
        }

        // The alert service is scheduled the same way, with its own PendingIntent and the same
        // frequency preference.
        if (sharedPreferences.getBoolean("weather_alert", true)) {
            // Set the alarm to start at approximately 10 seconds from current time.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, 10);

            AlarmManager alarm =
                    (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            // Distinct from alarmPIntent even with request code 0, because its intent names a
            // different service class.
            PendingIntent alertPIntent = PendingIntent.getService(mContext, 0,
                    alertIntent, 0);

            //Figure out how often to update
            String updateFrequency = sharedPreferences.getString("prefUpdateFrequency", null);
            int myUpdateFrequency = 120; //default

            if (updateFrequency != null && updateFrequency.contentEquals("60")) {
                myUpdateFrequency = 60;
            } else if (updateFrequency != null && updateFrequency.contentEquals("120")) {
                myUpdateFrequency = 120;
            } else if (updateFrequency != null && updateFrequency.contentEquals("180")) {
                myUpdateFrequency = 180;
            } else if (updateFrequency != null && updateFrequency.contentEquals("300")) {
                myUpdateFrequency = 300;
            } else if (updateFrequency != null && updateFrequency.contentEquals("720")) {
                myUpdateFrequency = 720;
            } else if (updateFrequency != null && updateFrequency.contentEquals("30")) {
                myUpdateFrequency = 30;
            }

            alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), myUpdateFrequency * 60 * 1000, alertPIntent);

            startService(alertIntent);
        } else {
            // With alerts off, the alert service is stopped and notification id 2 is cleared.
            stopService(new Intent(this, WeatherAlertService.class));
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel(2);
        }
    }

    /**
     * The dialog is not cancelable, so back presses and outside taps do nothing; its only button
     * finishes the activity. Returns the dialog already shown.
     */
    protected Dialog onNetworkDialog() {
        Dialog networkDialog = new AlertDialog.Builder(this)
                .setTitle("Network Connectivity Error")
                .setMessage("For the best experience, a network connection is required! Please check your network connection and try again!")
                .setNegativeButton("Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                finish();
                            }
                        }).setCancelable(false).create();
        networkDialog.show();
        return networkDialog;
    }

    /**
     * Scans the running services for UpdateService by its fully qualified class name string, so
     * moving or renaming the class requires changing that string too.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.david.ioweather.service.UpdateService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isMyServiceRunning, matched against WeatherAlertService's fully qualified name.
     */
    private boolean isAlertServiceRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.david.ioweather.service.WeatherAlertService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for one named package and, if it is installed, shows a non-cancelable dialog whose
     * only button finishes the activity. getPackageInfo throws NameNotFoundException when the
     * package is absent, so the catch is the usual path and continues the chain in checkFreedom.
     */
    public void checkLP() {
        PackageManager pm = getPackageManager();
        PackageInfo appinfo = null;
        try {
            appinfo = pm.getPackageInfo("com.chelpus.lackypatch", 0);
            if (appinfo != null) {
                AlertDialog.Builder ad3 = new AlertDialog.Builder(this);
                ad3.setCancelable(false);
                ad3.setTitle("Lucky Patcher");
                ad3.setMessage("I have detected the app 'Lucky Patcher', which could be used maliciously within this app. You need to uninstall it to continue");
                ad3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                AlertDialog alertDialog = ad3.create();
                alertDialog.show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            checkFreedom();
        }

    }

    /**
     * Second link of the chain: the same check for another package. When that package is absent,
     * it confirms Google Play services are available before calling setUpLoc directly; otherwise
     * it toasts the status code.
     */
    public void checkFreedom() {
        PackageManager pm = getPackageManager();
        PackageInfo appinfo = null;
        try {
            appinfo = pm.getPackageInfo("cc.cz.madkite.freedom", 0);
            if (appinfo != null) {
                AlertDialog.Builder ad3 = new AlertDialog.Builder(this);
                ad3.setCancelable(false);
                ad3.setTitle("Freedom");
                ad3.setMessage("I have detected the app 'Freedom', which could be used maliciously within this section of the app. You need to uninstall it to continue");
                ad3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                AlertDialog alertDialog = ad3.create();
                alertDialog.show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
            if (resp == ConnectionResult.SUCCESS) {
                // Google Play Services are available
                setUpLoc();
            } else {
                Toast.makeText(mContext, "Google Play Service Error " + resp, Toast.LENGTH_LONG).show();
            }
        }
    }

    /** The place a cached forecast ("data_loc") is for: the position to two decimals, about a kilometre. */
    public static String placeKey(double lat, double lon) {
        // Locale.US keeps a dot as the decimal separator whatever the device language, so a place
        // always yields the same key; %.2f rounds, so 51.50735, -0.12776 gives "51.51,-0.13".
        return String.format(Locale.US, "%.2f,%.2f", lat, lon);
    }

    /**
     * Tints the platform's overscroll glow and edge drawables, found by name in the "android"
     * package, using SRC_IN so only the colour changes and the drawable's alpha shape is kept.
     * getIdentifier returns 0 for an unknown name, and getDrawable then throws; both callers run
     * this inside a try that logs exceptions.
     */
    static void brandGlowEffect(Context context, int brandColor) {
        //glow
        int glowDrawableId = context.getResources().getIdentifier("overscroll_glow", "drawable", "android");
        Drawable androidGlow = context.getResources().getDrawable(glowDrawableId);
        androidGlow.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
        //edge
        int edgeDrawableId = context.getResources().getIdentifier("overscroll_edge", "drawable", "android");
        Drawable androidEdge = context.getResources().getDrawable(edgeDrawableId);
        androidEdge.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * CONNECTING counts as connected, so a link that is still coming up passes; with no active
     * network, info is null and the result is false.
     */
    boolean isNetworkConnectionAvailable() {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            NetworkInfo.State network = info.getState();
            if (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING) {
                isConnected = true;
            }
        }

        return isConnected;
    }


    /**
     * Geocodes a free-text search, asking for up to five candidates, and saves only the first as a
     * new place under the user's name with its first letter capitalised ("paris" becomes "Paris").
     * The list is written to "userlocs" and a new adapter replaces the old one. Any exception from
     * the geocoder or the save ends in the "Error looking for location" toast.
     */
    public void customLocationLookUp(final String search, String name) {
        Geocoder geoCoder = new Geocoder(this);

        try {
            List<Address> addresses = geoCoder.getFromLocationName(search, 5);

            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);

                UserLocs newLoc = new UserLocs();
                // The name must be non-empty; the dialog checks this before calling, and an empty
                // name would throw here into the catch.
                newLoc.setName(Character.toUpperCase(name.charAt(0)) + name.substring(1));
                newLoc.setLat(address.getLatitude());
                newLoc.setLon(address.getLongitude());
                locsArrayList.add(newLoc);

                String locs = gson.toJson(locsArrayList);

                editor.putString("userlocs", locs);
                editor.commit();

                locationsAdapter = new LocationsAdapter(mContext, locsArrayList);
                userLocs.setAdapter(locationsAdapter);
                locationsAdapter.notifyDataSetChanged();

                Toast.makeText(mContext, "New location added!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, "Unable to find a location", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Log.e("weather", ex.toString());
            Toast.makeText(mContext, "Error looking for location", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the add-place dialog with two ways in: naming the current position, or searching for
     * a place and naming it. Both save to locsArrayList and "userlocs"; cancel just dismisses the
     * dialog.
     */
    public void showAddLocationDialog() {
        // Create custom dialog object
        final Dialog dialog = new Dialog(mContext);
        // Include dialog.xml file
        dialog.setContentView(R.layout.add_location_dialog);
        dialog.setTitle("Add Locations");

        // Set custom dialog components
        final EditText curLocName = (EditText) dialog.findViewById(R.id.cur_loc_name);
        final Button curLocSave = (Button) dialog.findViewById(R.id.cur_loc_btn);
        curLocSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLocs newLoc = new UserLocs();
                // An empty name shows a toast and returns with the dialog still open; otherwise
                // the first letter is capitalised ("home" becomes "Home") and the position comes
                // from locationService.
                if (curLocName.getText() != null && curLocName.getText().length() > 0) {
                    String curLocNameText = curLocName.getText().toString();
                    curLocNameText = Character.toUpperCase(curLocNameText.charAt(0)) + curLocNameText.substring(1);
                    newLoc.setName(curLocNameText);
                    newLoc.setLat(locationService.getLatitude());
                    newLoc.setLon(locationService.getLongitude());
                } else {
                    Toast.makeText(mContext, "Please enter a name", Toast.LENGTH_SHORT).show();
                    return;
                }

                locsArrayList.add(newLoc);

                String locs = gson.toJson(locsArrayList);

                editor.putString("userlocs", locs);
                editor.commit();

                try {
                    locationsAdapter = new LocationsAdapter(mContext, locsArrayList);
                    userLocs.setAdapter(locationsAdapter);
                    locationsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("weather", e.toString());
                    Crashlytics.logException(e);
                }

                dialog.dismiss();
            }
        });

        final EditText newLocSearch = (EditText) dialog.findViewById(R.id.new_loc_search);
        final EditText newLocName = (EditText) dialog.findViewById(R.id.new_loc_name);

        final Button newLocSave = (Button) dialog.findViewById(R.id.new_loc_btn);
        newLocSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search text and the name must both be non-empty. The dialog closes after the
                // lookup whether or not a place was found, and the lookup's toast reports the
                // outcome.
                if (newLocSearch.getText() != null && newLocSearch.getText().length() > 0) {

                    if (newLocName.getText() != null && newLocName.getText().length() > 0) {
                        customLocationLookUp(newLocSearch.getText().toString(), newLocName.getText().toString());
                        dialog.dismiss();
                    } else {
                        Toast.makeText(mContext, "Please enter a name", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext, "Please enter a location", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button cancelDialog = (Button) dialog.findViewById(R.id.dialog_cancel);
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }

                result = true;
                break;
            default:
                result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    /**
     * Returns the pre-built fragments by position rather than creating them, so each Fragment in
     * the list must already carry its Bundle when the adapter is set.
     */
    class PageAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public PageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to getCount() - 1; with "dayalt" set, position 0 is pages[0]
            // and the pager starts at 1.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
