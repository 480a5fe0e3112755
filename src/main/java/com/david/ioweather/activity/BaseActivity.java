/*
 * Runs the app's main screen: a drawer of saved places and a pager of forecast pages built from
 * one Forecast.io request. Startup goes onCreate → doCheck → a license result (on API 21 and
 * above, an immediate grant) → checkLP → checkFreedom → a Play services LocationClient, whose
 * onConnected supplies coordinates to getWeather; finding either checked package ends the chain at
 * a blocking dialog. getWeather first runs checkUserSettings, which loads sharedPreferences and
 * editor and reschedules the two background services, then fetches JSON and hands the raw string
 * to every page through one Bundle. Saved places live in the "userlocs" preference as a Gson list
 * of UserLocs, which the drawer's add, pick and swipe handlers all read and rewrite. Settings
 * changes and stale data are handled by relaunching the app's launch activity.
 */
package com.david.ioweather.activity;

import android.app.Activity;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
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
import com.david.ioweather.Constants;
import com.david.ioweather.MainApp;
import com.david.ioweather.R;
import com.david.ioweather.SettingsActivity;
import com.david.ioweather.adapter.LocationsAdapter;
import com.david.ioweather.fragment.DailyWeatherFragment;
import com.david.ioweather.fragment.HourlyFragment;
import com.david.ioweather.fragment.MapHolderFragment;
import com.david.ioweather.fragment.radar.RadarMainFragment;
import com.david.ioweather.models.user.UserLocs;
import com.david.ioweather.service.LocationService;
import com.david.ioweather.service.UpdateService;
import com.david.ioweather.service.WeatherAlertService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.parse.Parse;

import de.timroes.android.listview.EnhancedListView;

import dme.forecastiolib.FIOHourly;
import dme.forecastiolib.ForecastIO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class BaseActivity extends ActionBarActivity implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    /**
     * Preference key recording that the drawer has been slid or opened once; while it is false,
     * onCreate opens the drawer on every launch.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * In-memory mirror of the PREF_USER_LEARNED_DRAWER preference, so the drawer listener writes
     * the preference only the first time and not on every slide frame.
     */
    private boolean mUserLearnedDrawer;
    ActionBar actionBar;
    Context mContext;
    boolean flag = false;
    DrawerLayout drawerLayout;
    EnhancedListView userLocs;
    LinearLayout empty, settings;
    PageAdapter pageAdapter;
    LinearLayout curLoc;
    Gson gson;
    ArrayList<Fragment> fragments;
    /**
     * lat and lon are the string forms put into the request URL and forwarded to the fragments;
     * lat_d and lon_d hold the same coordinates as doubles, and every path that sets one pair also
     * sets the other.
     */
    String lat, lon, weatherResult, prefLocs;
    double lat_d, lon_d;
    ProgressBar emptyVew;
    public static final int RESULT_SETTINGS = 1;
    /**
     * In-memory copy of the saved places; each add or removal is serialised back to "userlocs"
     * with gson straight away, so the drawer and the stored list stay in step.
     */
    ArrayList<UserLocs> locsArrayList;
    LocationsAdapter locationsAdapter;
    View footer;
    ImageView locateImage;
    ImageView settingImage;

    /**
     * checkingLicense is true only while doCheck waits for a result, didCheck records that a
     * result arrived, and licensed gates getWeather, checkUserSettings, getStandardWeather,
     * onConnected and the drawer's place picks.
     */
    boolean checkingLicense = false;
    boolean didCheck = false;
    boolean licensed;
    LicenseChecker licenseChecker;
    Handler mHandler;
    LicenseCheckerCallback licenseCheckerCallback;
    Location location;
    LocationService locationService;
    ForecastIO forecastIO;
    // android-async-http 1.4.4 holds its response handler only weakly: a GC before the answer is handed on lost it
    AsyncHttpResponseHandler weatherHandler;
    /**
     * Created from the default preferences in onCreate and replaced in checkUserSettings; both
     * editors write the same default SharedPreferences file.
     */
    SharedPreferences.Editor editor;
    /**
     * Stays null until checkUserSettings runs, so any read of it before the first getWeather call
     * throws.
     */
    SharedPreferences sharedPreferences;
    ViewPager viewPager;
    private LocationClient mLocationclient;
    private LocationRequest mLocationrequest;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //check dark theme
        SharedPreferences themePref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = themePref.edit();
        Crashlytics.start(this);
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        setContentView(R.layout.base_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // With "autotheme" the local hour decides: hours 8 through 18 count as day, so 7:59 gives
        // hour 7 and the dark theme while 18:59 gives 18 and the light one; without it the
        // "darktheme" switch decides, defaulting to light.
        if(themePref.getBoolean("autotheme", false)){
            Calendar calendar =  Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            Log.d("hour", Integer.toString(hour));
            if(hour>7 && hour<19){ //day
                setTheme(R.style.AppTheme);
                viewPager.setBackgroundColor(getResources().getColor(R.color.google_now_background));
            }else{
                setTheme(R.style.AppThemeDark);
                viewPager.setBackgroundColor(getResources().getColor(R.color.dark_background));
            }
        }else{
            if(themePref.getBoolean("darktheme", false)){
                setTheme(R.style.AppThemeDark);
                viewPager.setBackgroundColor(getResources().getColor(R.color.dark_background));
            }else{
                setTheme(R.style.AppTheme);
                viewPager.setBackgroundColor(getResources().getColor(R.color.google_now_background));
            }
        }

        ((MainApp) getApplication()).getTracker(
                MainApp.TrackerName.APP_TRACKER);

        mUserLearnedDrawer = themePref.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        actionBar = getSupportActionBar();
        actionBar.hide();
        gson = new Gson();
        mContext = this;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        userLocs = (EnhancedListView) findViewById(R.id.user_locs_list);
        curLoc = (LinearLayout) findViewById(R.id.cur_loc);
        settings = (LinearLayout) findViewById(R.id.settings_view);
        // Inflated without a parent and used as the list's last row; tapping it opens the
        // add-location dialog, the same as tapping the empty view.
        footer = getLayoutInflater().inflate(R.layout.location_footer, null);
        empty = (LinearLayout) findViewById(R.id.empty_view);
        locateImage = (ImageView) findViewById(R.id.main_locate_icon);
        settingImage = (ImageView) findViewById(R.id.main_settings_icon);
        locateImage.setColorFilter(mContext.getResources().getColor(R.color.primary   ));
        settingImage.setColorFilter(mContext.getResources().getColor(R.color.primary));
        // Added before any adapter is set; before API 19 ListView accepted footers only when added
        // ahead of setAdapter.
        userLocs.addFooterView(footer);

        // The empty view shows while the list has no adapter or no rows, which covers a first
        // launch with nothing stored under "userlocs".
        userLocs.setEmptyView(empty);
        locsArrayList = new ArrayList<UserLocs>();

        try{
            // Swiping a row away deletes that place and rewrites the stored list at once;
            // returning null means no undo is offered.
            userLocs.setDismissCallback(new EnhancedListView.OnDismissCallback() {
                @Override
                public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                    try{
                        // If the position is past the end, the first remove throws
                        // IndexOutOfBoundsException and the entry one earlier is removed instead;
                        // with three places, a position of 3 deletes index 2.
                        locsArrayList.remove(position);
                    }catch (Exception e){
                        locsArrayList.remove(position-1);
                    }
                    String locs = gson.toJson(locsArrayList);
                    editor.putString("userlocs",locs);
                    editor.commit();
                    locationsAdapter.notifyDataSetChanged();
                    // Puts the footer back if the list no longer has one, so the add row stays
                    // reachable after deletions.
                    if(userLocs.getFooterViewsCount() == 0){
                        userLocs.addFooterView(footer);
                    }
                    return null;
                }
            });
            userLocs.setSwipeDirection(EnhancedListView.SwipeDirection.END);
            userLocs.enableSwipeToDismiss();
        }catch (Exception e){
            Log.e("weather", e.toString());
            Crashlytics.logException(e);
        }

        //on empty click showDialog
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddLocationDialog();
            }
        });

        //on footer click showDialog
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            showAddLocationDialog();
            }
        });

        //on userLocs item click
        userLocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Positions map straight onto locsArrayList indexes because the only extra row,
                // the footer, sits after all places; unlicensed users get dialog 0 from
                // onCreateDialog instead of a fetch.
                if(licensed) {
                    drawerLayout.closeDrawers();
                    emptyVew.setVisibility(View.VISIBLE);
                    lat = Double.toString(locsArrayList.get(position).getLat());
                    lon = Double.toString(locsArrayList.get(position).getLon());
                    lat_d = locsArrayList.get(position).getLat();
                    lon_d = locsArrayList.get(position).getLon();
                    getWeather();
                }else{
                showDialog(0);
                }
            }
        });

        //settings click
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawerLayout.closeDrawers();
                // Started for a result so that onActivityResult can tell the settings screen's
                // return by the RESULT_SETTINGS request code.
                Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
                ((Activity) mContext).startActivityForResult(settingsIntent, RESULT_SETTINGS);

            }
        });


        //click CurLoc
        curLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-runs the whole doCheck chain, which ends in a fresh LocationClient
                // connection, instead of reusing the last coordinates; without a network the
                // blocking network dialog appears instead.
                drawerLayout.closeDrawers();
                emptyVew.setVisibility(View.VISIBLE);
                if(isNetworkConnectionAvailable()){
                doCheck();
                }else{
                onNetworkDialog();
                }
            }
        });

        try{
            // A missing key gives null, and a read that throws (for example, a non-string value
            // under the key) sets the sentinel "nope"; both skip parsing and leave
            // locationsAdapter unset until the first place is added.
            prefLocs = themePref.getString("userlocs", null);
        }catch (Exception e){
            Log.e("weather", "error getting locs "+e.toString());
            prefLocs = "nope";
        }
        if(prefLocs!=null && !prefLocs.contentEquals("nope")) {
            // The TypeToken keeps the generic element type, which erasure would otherwise drop, so
            // gson builds UserLocs objects rather than maps.
            Type type = new TypeToken<ArrayList<UserLocs>>() {}.getType();
                    Log.d("locs", prefLocs);
            locsArrayList = gson.fromJson(prefLocs, type);
            locationsAdapter = new LocationsAdapter(mContext, locsArrayList);
            locationsAdapter.setData(locsArrayList);
            userLocs.setAdapter(locationsAdapter);
        }else{
        Log.e("weather", "prefs "+prefLocs);
        }


        // Looked up only here, after the click listeners that use it were registered; those
        // listeners run after onCreate returns, and nothing earlier in onCreate touches emptyVew.
        emptyVew = (ProgressBar) findViewById(R.id.empty_loader);
        // Built as a plain object with this activity as context, not started through startService;
        // getStandardWeather and the add-place dialog read coordinates from it.
        locationService = new LocationService(mContext);

//licence check setup
        String deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mHandler = new Handler();
        licenseCheckerCallback = new MyLicenseCheckerCallback();
        licenseChecker = new LicenseChecker(
                this, new ServerManagedPolicy(this,
                new AESObfuscator(Constants.SALT, getPackageName(), deviceId)),
                "YOUR_BASE64_PUBLIC_KEY");

        flag = true;

        // Starts the startup chain only when a network is up; otherwise the network dialog's only
        // button closes the activity.
        if (isNetworkConnectionAvailable()) {
            doCheck();
        } else {
            onNetworkDialog();
        }

        if(!mUserLearnedDrawer) {
            drawerLayout.openDrawer(Gravity.START);
        }

        // Either sliding or fully opening the drawer marks it as learned; the in-memory check
        // keeps apply() from running again on later slides.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if(!mUserLearnedDrawer) {
                    try {
                        mUserLearnedDrawer = true;
                        themePref.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                    }catch (Exception e){
                        Log.e("weather", e.toString());
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if(!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    themePref.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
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
     * Builds the forecast URL from lat, lon and preferences, fetches it asynchronously and, on
     * success, rebuilds the pager and tints the overscroll effect to match current conditions.
     * Callers must set lat and lon first.
     */
    private void getWeather() {
        if(licensed) {
            // Has to run first: it assigns sharedPreferences, which the units lookup on the next
            // lines reads.
            checkUserSettings();
            forecastIO = new ForecastIO("YOUR_FORECAST_IO_API_KEY");
            // "i" maps to "us" units and "m" to "uk"; any other value, including an unset one,
            // sends "auto".
            String units = sharedPreferences.getString("units", null);
            if (units != null && units.contentEquals("i")) {
                forecastIO.setUnits("us");
            } else if (units != null && units.contentEquals("m")) {
                forecastIO.setUnits("uk");
            } else {
                forecastIO.setUnits("auto");
            }

            String request = forecastIO.getUrl(lat, lon);
            request += "&extend=hourly";
            // Only device languages de, fr, nl, tet (ISO 639 Tetum) and es add a lang parameter;
            // every other language sends the request without one.
            String locale = Locale.getDefault().getLanguage();
            Log.d("weather", "locale: " + locale );
            if ( locale.contentEquals("de") ) {
                request += "&lang=de"; // German
            } else if ( locale.contentEquals("fr") ) {
                request += "&lang=fr";
            } else if ( locale.contentEquals("nl") ) {
                request += "&lang=nl";
            } else if ( locale.contentEquals("tet") ) {
                request += "&lang=tet";
            } else if ( locale.contentEquals("es") ) {
                request += "&lang=es";
            }

            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            // The client delivers onSuccess and onFailure on the thread that made the request,
            // here the UI thread, so the fragment and view work below runs there.
            asyncHttpClient.get(request, weatherHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String result) {
                    Log.d("weather", "async " + result);
                    // One Bundle holding the raw JSON and the string coordinates is shared as
                    // arguments by every page, so each fragment parses the forecast on its own.
                    Bundle forecast = new Bundle();
                    forecast.putString("forecast", result);
                    forecast.putString("lat", lat);
                    forecast.putString("lon", lon);

                    RadarMainFragment radarMainFragment = new RadarMainFragment();
                    radarMainFragment.setArguments(forecast);
                    HourlyFragment hourlyFragment = new HourlyFragment();
                    hourlyFragment.setArguments(forecast);
                    MapHolderFragment radarFragment = new MapHolderFragment();
                    radarFragment.setArguments(forecast);
                    DailyWeatherFragment dailyWeatherFragment = new DailyWeatherFragment();
                    dailyWeatherFragment.setArguments(forecast);

                    // With "dayalt" the daily page comes first, then radar main, then hourly, and
                    // setCurrentItem(1) opens on the radar page with the daily page to its left;
                    // without it there are two pages and the pager opens on the first.
                    fragments = new ArrayList<Fragment>();
                    if(sharedPreferences.getBoolean("dayalt", false)) {
                        fragments.add(dailyWeatherFragment);
                    }
                    fragments.add(radarMainFragment);
                    fragments.add(hourlyFragment);
                    // A fresh list and adapter replace the old ones on each successful fetch, so
                    // picking another place rebuilds every page.
                    pageAdapter = new PageAdapter(getSupportFragmentManager(), fragments);

                    viewPager.setAdapter(pageAdapter);
                    if(sharedPreferences.getBoolean("dayalt", false)) {
                        viewPager.setCurrentItem(1);
                    }
                    // A limit of 6 is above the two or three pages present, so every page is
                    // created at once and kept while the pager lives.
                    viewPager.setOffscreenPageLimit(6);

                    emptyVew.setVisibility(View.GONE);
                    weatherResult = result.toString();
                    forecastIO.getForecast(result.toString());
                    // Stores the fetch time in milliseconds as a string under "date"; onResume
                    // compares it with the clock to decide whether to relaunch.
                    editor.putString("date", Long.toString(new Date().getTime()));
                    editor.commit();

                    // Colour follows a fixed priority: any alert first, then snow in the current
                    // hour's precipType, then a precipitation probability of at least 30 percent,
                    // otherwise the clear colour. Math.round makes 0.296 give 30 and count as
                    // rain, while 0.29 gives 29 and does not. Failures such as a missing
                    // precipType or a missing platform drawable are only logged.
                    try {
                        forecastIO.getForecast(result.toString());
                        FIOHourly hourly = new FIOHourly(forecastIO);
                        if (forecastIO.getAlerts() != null &&
                                forecastIO.getAlerts().size() > 0) { // there is an alert
                            brandGlowEffect(mContext, mContext.getResources().getColor(R.color.gplus_color_4));
                        } else if (hourly.getHour(0).precipType().contains("snow") ||
                                hourly.getHour(0).precipType().contains("Snow")) {  // it is snow
                            brandGlowEffect(mContext, mContext.getResources().getColor(R.color.primary  ));
                        } else if (Math.round(hourly.getHour(0).precipProbability() * 100) >= 30) {
                            // rain
                            brandGlowEffect(mContext, mContext.getResources().getColor(R.color.gplus_color_3));
                        } else {  // clear
                            brandGlowEffect(mContext, mContext.getResources().getColor(R.color.card_text));
                        }

                    }catch (Exception e){
                        Log.e("weather", e.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    Toast.makeText(mContext, "Error loading weather data", Toast.LENGTH_LONG).show();
                }
            });
        }else{
        showDialog(0);
        }
    }

    /**
     * Fallback fetch that takes coordinates from LocationService instead of the fused client;
     * onConnected calls it when the client throws IllegalStateException.
     */
    public void getStandardWeather(){

        if(licensed) {
            lat = Double.toString(locationService.getLatitude());
            lon = Double.toString(locationService.getLongitude());
            lat_d = locationService.getLatitude();
            lon_d = locationService.getLongitude();
            getWeather();
        }else{
        showDialog(0);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Releases both location sources when the screen leaves the foreground; onStop and
        // onDestroy disconnect the client again, which the null checks allow.
        if(mLocationclient!=null){
            mLocationclient.disconnect();
        }
        if(locationService!=null){
            locationService.stopUsingGPS();
            locationService.stopSelf();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        try{
            // Relaunches once the last fetch is more than 300000 ms (five minutes) old and pages
            // exist: a fetch stored at 1,000,000 and a resume at 1,360,000 differ by 360,000 and
            // relaunch, while a resume at 1,200,000 does not.
            String lastUpdate = sharedPreferences.getString("date", null);
            long lastTime = Long.parseLong(lastUpdate);
            long curTime = new Date().getTime();
            if(curTime-lastTime>300000 && fragments!=null) {
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }catch(Exception e){
            Log.e("weather", e.toString());
            if(fragments!=null) {
                // Starts the app's launch activity with CLEAR_TOP and CLEAR_TASK, so the screen is
                // rebuilt through onCreate and the whole startup chain, including a new fetch.
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mLocationclient!=null){
            mLocationclient.disconnect();
        }
        // Unlike onPause, also calls the service object's onDestroy before stopping GPS use.
        if(locationService!=null){
            locationService.onDestroy();
            locationService.stopUsingGPS();
            locationService.stopSelf();
        }
    }
    @Override
    public void onConnected(Bundle connectionHint) {
        if(licensed) {
            Log.i("weather", "onConnected");
            try{
                if (mLocationclient != null && mLocationclient.getLastLocation() != null && mLocationclient.isConnected()) {
                    Location loc = mLocationclient.getLastLocation();
                    location = loc;
                    lat = Double.toString(loc.getLatitude());
                    lon = Double.toString(loc.getLongitude());
                    lat_d = loc.getLatitude();
                    lon_d = loc.getLongitude();
                    Log.d("weather", "already had lat lon " + lat + lon);
                    getWeather();
                    mLocationclient.disconnect();
                }
            }catch (IllegalStateException e){
                Log.e("weather", e.toString());
                Crashlytics.log(e.toString());
                getStandardWeather();
                Toast.makeText(mContext, "Unable to use Fused Location. Falling back to last known location...", Toast.LENGTH_LONG).show();
            }
        }else{
            //licence check setup
            String deviceId = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            mHandler = new Handler();
            licenseCheckerCallback = new MyLicenseCheckerCallback();
            licenseChecker = new LicenseChecker(
                    this, new ServerManagedPolicy(this,
                    new AESObfuscator(Constants.SALT, getPackageName(), deviceId)),
                    "YOUR_BASE64_PUBLIC_KEY");
        }
    }
    @Override
    public void onDisconnected() {
        Log.i("weather", "onDisconnected");
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("weather", "onConnectionFailed");
        // Failure only shows a toast; no coordinates are set and no fetch follows from this path.
        Toast.makeText(mContext, "Failed to connect to Google Play Location Services", Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the licensing result that doCheck waits for on devices below API 21; each method
     * returns early once the activity is finishing, so no dialog is shown on a closing window.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should allow user access.
            Log.i("License", "Accepted!");
            // A grant moves straight on to checkLP, which continues the startup chain towards the
            // location client.
            licensed = true;
            checkingLicense = false;
            didCheck = true;
            checkLP();
        }

        public void dontAllow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            Log.i("License", "Denied!");
            Log.i("License", "Reason for denial: " + reason);
            // A denial leaves licensed false and shows dialog 0, whose buttons buy, exit or run
            // doCheck again.
            licensed = false;
            checkingLicense = false;
            didCheck = true;
            Crashlytics.log("dont allow");
            showDialog(0);
        }

        public void applicationError(int reason) {
            Log.i("License", "Error: " + reason);

            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // A licensing-service error still sets licensed, so later fetches go through, but
            // didCheck stays false and dialog 0 appears; choosing Re-Check there runs doCheck
            // again.
            licensed = true;
            checkingLicense = false;
            didCheck = false;
            showDialog(0);
        }
    }

    /**
     * Serves the page list built in getWeather by index; the count is simply the list's size, two
     * or three pages depending on "dayalt".
     */
    class PageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public PageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports screen start and stop to Google Analytics in onStart and onStop so sessions
        // match the visible lifetime.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        if(mLocationclient!=null){
            mLocationclient.disconnect();
        }

    }
    //check settings result made
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the settings screen relaunches, so onCreate rereads the theme
        // choices and the next fetch rereads units, page order and the service schedule.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reschedules the two background services from preferences: it cancels the update alarm and
     * stops running instances, then sets new repeating alarms for enabled services or stops them
     * and clears notifications for disabled ones. When unlicensed it only rebuilds the checker.
     */
    private void checkUserSettings(){
        if(licensed){
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
            Intent alarmIntent = new Intent(mContext,
                    UpdateService.class);
            Intent alertIntent = new Intent(mContext,
                    WeatherAlertService.class);
            // alarmManager.cancel removes any alarm whose PendingIntent has an equal intent, so
            // the earlier repeating UpdateService alarm is cleared; alarmPIntent, fetched
            // afterwards with flags 0, is what the new alarm uses. The alert alarm is not
            // cancelled here, but setRepeating with an equal PendingIntent replaces it.
            PendingIntent pendingIntent = PendingIntent.getService(
                    mContext, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent alarmPIntent = PendingIntent.getService(
                    mContext, 0, alarmIntent, 0);
            try {
                alarmManager.cancel(pendingIntent);
            }catch (Exception e){
                Log.e("weather", "AlarmManager update was not canceled. " + e.toString());
            }
            Log.e("weather", "checking user settings");
            // Assigns the fields that getWeather, onResume and the fetch callbacks read, which is
            // why getWeather calls this method before anything else.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sharedPreferences.edit();

            // Stops a running service so the new schedule starts it afresh, and cancels the
            // notification it posted under id 0; the alert branch below does the same for id 2.
            if (isMyServiceRunning()) {
                stopService(new Intent(this, UpdateService.class));
                NotificationManager mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(0);
            }
            if (isAlertServiceRunning()) {
                stopService(new Intent(this, WeatherAlertService.class));
                NotificationManager mNotificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(2);
            }

            // Notifications default to off; the first alarm fires ten seconds from now and then
            // repeats every chosen number of minutes.
            if(sharedPreferences.getBoolean("notification", false)) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.SECOND, 10);
                AlarmManager alarm = (AlarmManager) mContext
                        .getSystemService(Context.ALARM_SERVICE);
                String updateFrequency = sharedPreferences.getString("prefUpdateFrequency", null);
                // Only "30", "60", "120", "180", "300" and "720" are recognised; anything else,
                // including null, keeps 120. "180" gives 180 × 60 × 1000 = 10,800,000 ms, and even
                // 720 gives 43,200,000, well within int range.
                int minutes = 120;

                if (updateFrequency != null && updateFrequency.contentEquals("60")) {
                    minutes = 60;
                } else if (updateFrequency != null && updateFrequency.contentEquals("120")) {
                    minutes = 120;
                } else if (updateFrequency != null && updateFrequency.contentEquals("180")) {
                    minutes = 180;
                } else if (updateFrequency != null && updateFrequency.contentEquals("300")) {
                    minutes = 300;
                } else if (updateFrequency != null && updateFrequency.contentEquals("720")) {
                    minutes = 720;
                } else if (updateFrequency != null && updateFrequency.contentEquals("30")) {
                    minutes = 30;
                }
                alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                        cal.getTimeInMillis(),
                        minutes * 60 * 1000, alarmPIntent);
                // Starts the service right away as well, so the first update does not wait for the
                // alarm's first trigger.
                startService(alarmIntent);
            }else{
                // Disabled notifications stop the service and clear ids 0 and 1.
                stopService(new Intent(this, UpdateService.class));
                NotificationManager mNotificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(0);
                mNotificationManager.cancel(1);
            }

            // Weather alerts default to on, unlike notifications, and share the same
            // "prefUpdateFrequency" interval.
            if(sharedPreferences.getBoolean("weather_alert", true)) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.SECOND, 10);
                AlarmManager alarm = (AlarmManager) mContext
                        .getSystemService(Context.ALARM_SERVICE);
                // A different service component, so this PendingIntent does not match the update
                // one even with the same request code 0.
                PendingIntent alertPIntent = PendingIntent.getService(
                        mContext, 0, alertIntent, 0);
                String updateFrequency = sharedPreferences.getString("prefUpdateFrequency", null);
                int minutes = 120;

                if (updateFrequency != null && updateFrequency.contentEquals("60")) {
                    minutes = 60;
                } else if (updateFrequency != null && updateFrequency.contentEquals("120")) {
                    minutes = 120;
                } else if (updateFrequency != null && updateFrequency.contentEquals("180")) {
                    minutes = 180;
                } else if (updateFrequency != null && updateFrequency.contentEquals("300")) {
                    minutes = 300;
                } else if (updateFrequency != null && updateFrequency.contentEquals("720")) {
                    minutes = 720;
                } else if (updateFrequency != null && updateFrequency.contentEquals("30")) {
                    minutes = 30;
                }
                alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                        cal.getTimeInMillis(),
                        minutes * 60 * 1000, alertPIntent);
                startService(alertIntent);
            }else {
                stopService(new Intent(this, WeatherAlertService.class));
                NotificationManager mNotificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(2);
            }

        }else{
        //licence check setup
        String deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mHandler = new Handler();
        licenseCheckerCallback = new MyLicenseCheckerCallback();
        licenseChecker = new LicenseChecker(
                this, new ServerManagedPolicy(this,
                new AESObfuscator(Constants.SALT, getPackageName(), deviceId)),
                "YOUR_BASE64_PUBLIC_KEY");
        }
    }

    /**
     * Starts the license step: on API 21 and above it grants at once and goes to checkLP without
     * contacting the licensing service; below that the result arrives later through
     * MyLicenseCheckerCallback.
     */
    private void doCheck() {
        didCheck = false;
        checkingLicense = true;
        setProgressBarIndeterminateVisibility(true);
        if(android.os.Build.VERSION.SDK_INT >= 21){
            licensed = true;
            checkingLicense = false;
            didCheck = true;
            checkLP();
        }else{
            licenseChecker.checkAccess(licenseCheckerCallback);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this)
                .setTitle("UNLICENSED APPLICATION")
                .setMessage("This application is not licensed, please buy it from the play store.")
                .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for this package, then closes the activity.
                        Intent marketIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://market.android.com/details?id="
                                        + getPackageName()));
                        startActivity(marketIntent);
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("Exit",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Crashlytics.log("dont allow");
                                dialog.dismiss();
                                finish();
                            }
                        })
                .setNeutralButton("Re-Check",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismisses first, then restarts the whole check chain from
                                // doCheck.
                                dialog.dismiss();
                                doCheck();
                            }
                        })
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialogInterface, int i,
                                         KeyEvent keyEvent) {
                        Log.i("License", "Key Listener");
                        dialogInterface.dismiss();
                        finish();
                        return true;
                    }
                }).create();
    }

    /**
     * Builds, without showing, an error dialog; Retry relaunches the launch activity, and Exit or
     * any key finishes the activity.
     */
    protected Dialog onDialog() {
        return new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("There was an error trying to get the weather data for your location!")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialogInterface, int i,
                                         KeyEvent keyEvent) {
                        Log.i("License", "Key Listener");
                        dialogInterface.dismiss();
                        finish();
                        return true;
                    }
                }).create();
    }

    /**
     * Builds and shows at once; its only button finishes the activity, so starting without a
     * network ends the screen. Callers ignore the returned dialog.
     */
    protected Dialog onNetworkDialog() {
        return new AlertDialog.Builder(this)
                .setTitle("Network Connectivity Error")
                .setMessage("For the best experience, a network connection is required! Please check your network connection and try again!")
                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Scans every running service (Integer.MAX_VALUE sets no limit) for an exact match on
     * UpdateService's fully qualified class name, so the string has to follow any rename or move
     * of that class.
     */
    private boolean isMyServiceRunning() {
        android.app.ActivityManager manager = (android.app.ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.david.ioweather.service.UpdateService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isMyServiceRunning, matching WeatherAlertService's fully qualified class name.
     */
    private boolean isAlertServiceRunning() {
        android.app.ActivityManager manager = (android.app.ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.david.ioweather.service.WeatherAlertService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for one named package; if it is installed, a non-cancelable dialog whose OK finishes
     * the activity ends the chain. Only NameNotFoundException, meaning the package is absent,
     * continues to checkFreedom.
     */
    public void checkLP() {
            PackageManager pm = this.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo("com.chelpus.lackypatch", 0);
                if (info != null) {
                    AlertDialog.Builder ad3 = new AlertDialog.Builder(BaseActivity.this);
                    ad3.setCancelable(false);
                    ad3.setTitle("Lucky Patcher");
                    ad3.setMessage("I have detected the app 'Lucky Patcher', which could be used " +
                            "maliciously within this app. You need to uninstall it to continue");
                    ad3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    AlertDialog alertDialog3 = ad3.create();
                    alertDialog3.show();
                }
            } catch (PackageManager.NameNotFoundException e) {
                checkFreedom();
            }
        }

    /**
     * Checks a second named package the same way; when it is absent, it connects a LocationClient
     * if Play services report SUCCESS, and onConnected then triggers the fetch. Any other result
     * code only shows a toast, leaving no location and no fetch.
     */
    public void checkFreedom() {
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo("cc.cz.madkite.freedom", 0);
            if (info != null) {
                AlertDialog.Builder ad3 = new AlertDialog.Builder(BaseActivity.this);
                ad3.setCancelable(false);
                ad3.setTitle("Freedom");
                ad3.setMessage("I have detected the app 'Freedom', which could be used " +
                        "maliciously within this section of the app. You need to uninstall" +
                        " it to continue");
                ad3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog alertDialog3 = ad3.create();
                alertDialog3.show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            int resp = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(mContext);
            if (resp == ConnectionResult.SUCCESS) {
                mLocationclient = new LocationClient(mContext, this,
                        BaseActivity.this);
                mLocationclient
                        .connect();
            } else {
                Toast.makeText(mContext,
                        "Google Play Service Error " + resp,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Looks up the platform's overscroll glow and edge drawables by name and applies a SRC_IN
     * colour filter, which keeps each drawable's alpha but replaces its colour with brandColor.
     * getIdentifier returns 0 for an unknown name and getDrawable then throws; getWeather's catch
     * absorbs that.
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
     * CONNECTING counts as available, so a link still coming up does not trigger the blocking
     * network dialog; no active network returns false.
     */
    boolean isNetworkConnectionAvailable(){
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) return false;
        NetworkInfo.State network = info.getState();
        return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
    }

    /**
     * Geocodes free text on the calling thread, asking for up to five matches and keeping only the
     * first. The name is stored with its first letter uppercased, so "work" becomes "Work".
     * Success rewrites "userlocs" and installs a new adapter; no match or any exception only shows
     * a toast and stores nothing.
     */
    public void customLocationLookUp(String location, String name){
        Geocoder geocoder = new Geocoder(this);
        try {
            List<Address> addressList = geocoder.getFromLocationName(location, 5);
            if (addressList != null && !addressList.isEmpty()) {
                Address address = addressList.get(0);
                UserLocs userLoc = new UserLocs();
                userLoc.setName(Character.toUpperCase(name.charAt(0)) + name.substring(1));
                userLoc.setLat(address.getLatitude());
                userLoc.setLon(address.getLongitude());

                locsArrayList.add(userLoc);
                String locs = gson.toJson(locsArrayList);
                editor.putString("userlocs", locs);
                editor.commit();
                locationsAdapter = new LocationsAdapter(mContext, locsArrayList);
                userLocs.setAdapter(locationsAdapter);
                locationsAdapter.notifyDataSetChanged();
                Toast.makeText(mContext, "New location added!", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(mContext, "Unable to find a location", Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            Log.e("weather", e.toString());
            Toast.makeText(mContext, "Error looking for location", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers two ways to add a place: save the LocationService position under a typed name, or
     * search text plus a name through customLocationLookUp. An empty field shows a toast and keeps
     * the dialog open.
     */
    public void showAddLocationDialog(){
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.add_location_dialog);
        dialog.setTitle("Add Locations");
        final EditText curLocName = (EditText) dialog.findViewById(R.id.cur_loc_name);
        Button curLocSave = (Button) dialog.findViewById(R.id.cur_loc_btn);
        curLocSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLocs userLoc = new UserLocs();
                if(curLocName.getText()!=null && curLocName.getText().length() > 0) {
                    String curLocNameText = curLocName.getText().toString();
                    // Only the first character is uppercased and the rest is kept as typed; the
                    // length check above guarantees charAt(0) exists.
                    curLocNameText = Character.toUpperCase(curLocNameText.charAt(0)) + curLocNameText.substring(1);
                    userLoc.setName(curLocNameText);
                    // Coordinates come from LocationService, not from the fused fix that produced
                    // the forecast on screen, so the two can differ.
                    userLoc.setLat(locationService.getLatitude());
                    userLoc.setLon(locationService.getLongitude());
                    locsArrayList.add(userLoc);
                    String locs = gson.toJson(locsArrayList);
                    editor.putString("userlocs", locs);
                    editor.commit();
                    try{
                        locationsAdapter = new LocationsAdapter(mContext, locsArrayList);
                        userLocs.setAdapter(locationsAdapter);
                        locationsAdapter.notifyDataSetChanged();
                    }catch(Exception e){
                        Log.e("weather", e.toString());
                        Crashlytics.logException(e);
                    }
                    dialog.dismiss();
                }else{
                    Toast.makeText(mContext, "Please enter a name", Toast.LENGTH_SHORT).show();
                }
            }
        });

        final EditText newLocSearch = (EditText) dialog.findViewById(R.id.new_loc_search);
        final EditText newLocName = (EditText) dialog.findViewById(R.id.new_loc_name);
        Button newLocSave = (Button) dialog.findViewById(R.id.new_loc_btn);
        newLocSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(newLocSearch.getText() != null && newLocSearch.getText().length() > 0) {
                    if(newLocName.getText() != null && newLocName.getText().length() > 0) {
                        customLocationLookUp(
                                newLocSearch.getText().toString(),
                                newLocName.getText().toString()
                        );
                        dialog.dismiss();
                    }else{
                        Toast.makeText(mContext, "Please enter a name", Toast.LENGTH_SHORT).show();
                    }
                }else{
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
        // The menu key toggles the drawer and consumes the event; every other key goes to the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

}
