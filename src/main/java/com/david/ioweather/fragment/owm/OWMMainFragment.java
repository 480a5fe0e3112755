/*
 * Shows current weather for a location as a scrolling list of cards under a parallax header photo
 * and a city name. Coordinates arrive as fragment arguments and, on each pull-to-refresh, from
 * Google Play location services. Either path calls getWeather, which fetches OpenWeatherMap
 * current conditions at most once per five minutes and then rebuilds the list in setUpCards.
 * setUpCards adds cards chosen by SharedPreferences keys, appends more as network replies and
 * one-shot device sensor readings arrive, and then asks getNearbyFlickr for a header photo.
 * CityAsyncTask reverse-geocodes the same coordinates on a background thread to fill the header
 * text and the shared zipCode field; lat, lon, cards and mCardArrayAdapter are the state all these
 * paths share.
 */
package com.david.ioweather.fragment.owm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.david.ioweather.R;
import com.david.ioweather.SettingsActivity;
import com.david.ioweather.activity.AboutActivity;
import com.david.ioweather.adapter.MimicryAdapter;
import com.david.ioweather.cards.AqiCard;
import com.david.ioweather.cards.BarometerCard;
import com.david.ioweather.cards.FreeRadarCard;
import com.david.ioweather.cards.IntroCard;
import com.david.ioweather.cards.LocationCard;
import com.david.ioweather.cards.MarineCard;
import com.david.ioweather.cards.NWSMp3Card;
import com.david.ioweather.cards.NetatmoCard;
import com.david.ioweather.cards.PollenCard;
import com.david.ioweather.cards.QuakeCard;
import com.david.ioweather.cards.SkiCard;
import com.david.ioweather.cards.UvIndexCard;
import com.david.ioweather.cards.owm.OWMCurrentCard;
import com.david.ioweather.models.FlickrPhoto;
import com.david.ioweather.models.OwmModel;
import com.david.ioweather.models.quake.Quake;
import com.david.ioweather.service.LocationService;
import com.david.ioweather.utils.ParallaxImageView;
import com.david.ioweather.utils.ParallaxListView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.squareup.picasso.Picasso;

import dme.forecastiolib.ForecastIO;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import uk.co.chrisjenx.paralloid.Parallaxor;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as its own location-client callbacks, location listener and sensor listener, so the
 * LocationClient built on each refresh reports straight back into onConnected and
 * onLocationChanged.
 */
public class OWMMainFragment extends Fragment implements
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener, SensorEventListener {

    /**
     * Backing list for mCardArrayAdapter. setUpCards clears and refills it, and network and sensor
     * callbacks append to it later, so the synchronous cards come first and the asynchronous ones
     * follow in arrival order.
     */
    ArrayList<Card> cards = new ArrayList<Card>();
    /**
     * Replaced on every setUpCards call; the asynchronous callbacks call notifyDataSetChanged on
     * whichever instance this field holds when they complete.
     */
    CardArrayAdapter mCardArrayAdapter;
    ForecastIO forecastIO;
    /**
     * Raw JSON text of the last successful OpenWeatherMap reply, handed unchanged to
     * OWMCurrentCard.
     */
    String jsonResult;
    String weatherResult;
    private PullToRefreshLayout mPullToRefreshLayout;
    ParallaxListView listView;
    ImageView settingsBtn, locationsBtn, aboutBtn;
    View header, footer;

    /**
     * Most recent reverse-geocoding task; a new one is started for each new coordinate pair and
     * simply replaces this reference.
     */
    CityAsyncTask cst;

    SwipeRefreshLayout swipeRefresh;

    /**
     * One manager field per sensor, all assigned the same system service in setUpCards; each
     * one-shot listener unregisters itself through its own field.
     */
    SensorManager unusedSensorManager;
    SensorManager barometerSensorManager;
    SensorManager ambientTempSensorManager;
    SensorManager humidSensorManager;
    SensorManager lightSensorManager;
    Sensor barometerSensor;
    Sensor headingSensor;
    Sensor ambientTempSensor;
    Sensor humidSensor;
    Sensor lightSensor;

    /**
     * Formats the card build time in 12-hour form, so 14:05 becomes "02:05 PM" in an English
     * locale.
     */
    private final SimpleDateFormat updateTime = new SimpleDateFormat("hh:mm aaa");

    LocationService locationService;

    ParallaxImageView headerImage;
    TextView headerText;
    TextView footerText;
    /**
     * Parsed form of jsonResult, filled by getWeather's callbacks just before setUpCards runs.
     */
    OwmModel model;
    String lastUpdate;

    /**
     * flickrPref holds the last value read from "prefFlickr", or "" if reading it failed.
     */
    String prefHolder, flickrPref;

    private boolean mParallaxSet = true;

    Context mContext;

    SmoothProgressBar empty;

    /**
     * Postal code found by CityAsyncTask on its background thread. PollenCard and UvIndexCard
     * receive whatever value it holds when setUpCards runs, which is null until a geocode finds a
     * code.
     */
    String zipCode;

    /**
     * Created anew on each pull-to-refresh and disconnected in onConnected, onStop and onDestroy.
     */
    private LocationClient mLocationclient;
    private LocationRequest mLocationrequest;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Request code for the settings screen, which is launched through the host activity.
     */
    public static final int RESULT_SETTINGS = 1;

    View view;

    Gson gson, mGson;

    /**
     * Coordinates are kept as decimal strings because they are spliced directly into every request
     * URL; onConnected and onLocationChanged overwrite them with the device position.
     */
    String lat, lon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences and a single shared editor are set up here, before onCreateView, because
        // getWeather reads and writes them while the view is being created.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        mGson = new Gson();
        // Keeps this instance across configuration changes, so fields such as lat, lon and cards
        // survive while onCreateView builds a fresh list view each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.owm_main_fragment, container, false);

        // mContext is the host activity; the settings click handler casts it back to Activity.
        mContext = getActivity();

        // Lifts all StrictMode checks on this thread, so disk or network work on the main thread
        // is neither flagged nor penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Header and footer are inflated without a parent, because the list attaches them below as
        // its header and footer rows.
        header = inflater.inflate(R.layout.owm_header, null);
        footer = inflater.inflate(R.layout.owm_footer, null);

        listView = (ParallaxListView) view.findViewById(R.id.currentCardList);
        empty = (SmoothProgressBar) view.findViewById(R.id.pb);

        headerImage = (ParallaxImageView) header.findViewById(R.id.cardImage);

        headerText = (TextView) header.findViewById(R.id.weatherText);

        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);

        aboutBtn = (ImageView) footer.findViewById(R.id.aboutBtn);
        settingsBtn = (ImageView) footer.findViewById(R.id.settingsBtn);
        locationsBtn = (ImageView) footer.findViewById(R.id.locationsBtn);
        footerText = (TextView) footer.findViewById(R.id.locationsTextView);

        // Configure the ListView
        listView.addHeaderView(header);
        // The footer is added as a non-selectable row; setUpCards adds it again only if the list
        // reports no footers.
        listView.addFooterView(footer, null, false);
        // The progress bar stands in for the list while it has no card adapter, which lasts until
        // the first weather reply builds the cards.
        listView.setEmptyView(empty);

        // Only a Parallaxor list can drive the header image; the -0.3 factor sets how far the
        // image moves relative to the list's scroll.
        if (listView instanceof Parallaxor) {
            listView.parallaxViewBy(headerImage, -0.3f);
        }

        gson = new Gson();

        locationService = new LocationService(mContext);

        // These numeric copies of the coordinates are only logged; the string arguments lat and
        // lon drive every request.
        double lat_d = getArguments().getDouble("lat_d", 0.0);
        double lon_d = getArguments().getDouble("lon_d", 0.0);

        // Both string arguments are needed: they go into the request URLs, and they are parsed to
        // doubles for the geocoder a few lines below.
        lat = getArguments().getString("lat", null);
        lon = getArguments().getString("lon", null);

        // Called before the geocode task is started, but both finish asynchronously, so the cards
        // may be built before or after zipCode is filled.
        getWeather();

        Log.d("atmoshere", "lat: " + lat_d + " " + lon_d);

        // Geocodes the argument coordinates off the main thread; the result only sets the header
        // city text and zipCode.
        cst = new CityAsyncTask(getActivity(), Double.parseDouble(lat), Double.parseDouble(lon));
        cst.execute();

        // Tints all three footer icons with the same text colour.
        aboutBtn.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        settingsBtn.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));
        locationsBtn.setColorFilter(mContext.getResources().getColor(R.color.google_now_text_color));

        // Started through the host activity with RESULT_SETTINGS as the request code, so the
        // result goes to the activity's onActivityResult rather than to this fragment's.
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(mContext, SettingsActivity.class);
                ((Activity) mContext).startActivityForResult(i, RESULT_SETTINGS);
            }
        });

        aboutBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AboutActivity.class));
            }
        });

        footerText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens a fixed web page in whichever app handles ACTION_VIEW for http addresses.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://forecast.io")));
            }
        });

        locationsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This button only shows a toast hint; it starts no navigation.
                Toast.makeText(mContext, "Slide out from the side!", Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tilt offset and intensity tune how far the sensor-driven header image shifts; the
        // tilt sensor itself is registered in onResume.
        headerImage.setForwardTiltOffset(0.35f);
        headerImage.setParallaxIntensity(1.4f);

        // Both branches set up the same pull-to-refresh behaviour, and only the header layout
        // differs with the "darktheme" preference. A scrollDistance of 0.3 means the pull must
        // travel 30% of the view's height before a refresh starts.
        if (sharedPreferences.getBoolean("darktheme", false)) {
            ActionBarPullToRefresh.from(getActivity())
                    .options(Options.create()
                            .scrollDistance(.3f)
                            .headerLayout(R.layout.notification_template_big_media)
                            .build())
                    .allChildrenArePullable()
                    .listener(new OnRefreshListener() {
                        @Override
                        public void onRefreshStarted(View view) {

                            // Every refresh starts a fresh location lookup: a client that connects
                            // lands in onConnected, which fetches weather again through the
                            // five-minute throttle. Without Play services, the refresh only shows
                            // the error code in a toast.
                            int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                            if (resp == ConnectionResult.SUCCESS) {
                                mLocationclient = new LocationClient(mContext, OWMMainFragment.this, OWMMainFragment.this);
                                mLocationclient.connect();
                            } else {
                                Toast.makeText(mContext, "Google Play Service Error " + resp, Toast.LENGTH_LONG).show();
                            }

                        }
                    })
                    .setup(mPullToRefreshLayout);
        } else {
            ActionBarPullToRefresh.from(getActivity())
                    .options(Options.create()
                            .scrollDistance(.3f)
                            .headerLayout(R.layout.notification_template_big_media_narrow)
                            .build())
                            .allChildrenArePullable()
                            .listener(new OnRefreshListener() {
                                @Override
                                public void onRefreshStarted(View view) {
                                    int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                                    if (resp == ConnectionResult.SUCCESS) {
                                        mLocationclient = new LocationClient(mContext, OWMMainFragment.this, OWMMainFragment.this);
                                        mLocationclient.connect();
                                    } else {
                                        Toast.makeText(mContext, "Google Play Service Error " + resp, Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setup(mPullToRefreshLayout);
        }
    }

    /**
     * Picks a header photo. The "prefFlickr" preference chooses the search: "local" searches
     * photos tagged landscape or buildings within a radius of lat/lon, and any other value, or no
     * value, searches a fixed group pool. A non-empty weather word is added as a text filter, and
     * for local search it also widens the radius from 5 to 10 miles.
     */
    private void getNearbyFlickr(String weather) {
        String flickrUrl = "";

        // getString throws ClassCastException if the key holds a non-string value. The catch turns
        // that into "", which is not "local" and so selects the group search.
        try {
            flickrPref = sharedPreferences.getString("prefFlickr", null);
        } catch (Exception e) {
            flickrPref = "";
        }

        if (flickrPref != null) {
            if (flickrPref.contentEquals("local")) {
                if (weather.contentEquals("")) {
                    Log.d("weather", "getting normal photo");
                    flickrUrl = "http://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&accuracy=14&content_type=1&lat=" + lat + "&lon=" + lon + "&radius=5&radius_units=mi&extras=url_l%2C+owner_name&format=json&nojsoncallback=1&per_page=35&tags=landscape%2C+buildings";
                } else {
                    flickrUrl = "http://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&accuracy=14&content_type=1&lat=" + lat + "&lon=" + lon + "&radius=10&radius_units=mi&extras=url_l%2C+owner_name&format=json&nojsoncallback=1&per_page=35&tags=landscape%2C+buildings&text=" + weather;
                }
            } else {
                if (weather.contentEquals("")) {
                    flickrUrl = "http://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&group_id=1463451%40N25&extras=url_l&format=json&nojsoncallback=1";
                } else {
                    flickrUrl = "http://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&group_id=1463451%40N25&extras=url_l&format=json&nojsoncallback=1&text=" + weather;

                }
            }
        } else {
            if (weather.contentEquals("")) {
                flickrUrl = "http://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&group_id=1463451%40N25&extras=url_l&format=json&nojsoncallback=1";
            } else {
                flickrUrl = "http://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&group_id=1463451%40N25&extras=url_l&format=json&nojsoncallback=1&text=" + weather;

            }
        }


        // The reply arrives asynchronously. Every outcome below, except a transport error, ends
        // the pull-to-refresh spinner, either after the chosen photo loads or after the fixed
        // fallback image does.
        Ion.with(mContext, flickrUrl).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    Log.e("weather", e.toString());
                } else {
                    try {
                        // An error answer has no "photos" and falls to the bundled image below.
                        JsonArray results = result.getAsJsonObject("photos").getAsJsonArray("photo");
                        Type type = new TypeToken<ArrayList<FlickrPhoto>>() {
                        }.getType();
                        // Gson maps each element of the photo array to a FlickrPhoto, using the
                        // reflective list type built just above.
                        ArrayList<FlickrPhoto> posts = gson.fromJson(results, type);

                        if (posts.size() > 0) {

                            // Keeps only photos that have a URL. For example, 35 results of which
                            // 20 have URLs give a pool of 20; if none have one, nextInt(0) below
                            // throws and the catch shows the fallback image.
                            ArrayList<FlickrPhoto> photos = new ArrayList<FlickrPhoto>();

                            for (int i = 0; i < posts.size(); i++) {
                                if (!TextUtils.isEmpty(posts.get(i).originalUrl)) {
                                    photos.add(posts.get(i));
                                }
                            }

                            Random random = new Random();

                            // nextInt(n) is uniform over 0 to n-1, so each photo in the filtered
                            // pool is equally likely.
                            String flickrUrl = photos.get(random.nextInt(photos.size())).originalUrl;

                            if (TextUtils.isEmpty(flickrUrl)) {
                                flickrUrl = posts.get(random.nextInt(photos.size())).originalUrl;
                            }

                            // Both callbacks end the refresh spinner, so a failed image load does
                            // not leave it spinning.
                            Picasso.with(mContext).load(flickrUrl).placeholder(new ColorDrawable(2131296412)).into(headerImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    if (mPullToRefreshLayout != null)
                                        mPullToRefreshLayout.setRefreshComplete();
                                }

                                @Override
                                public void onError() {
                                    if (mPullToRefreshLayout != null)
                                        mPullToRefreshLayout.setRefreshComplete();
                                }
                            });

                        } else {
                            // Same fixed image and spinner handling as the catch branch below,
                            // used when the search returns no photos at all.
                            Picasso.with(mContext).load(2130837928).placeholder(new ColorDrawable(2131296412)).into(headerImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    if (mPullToRefreshLayout != null)
                                        mPullToRefreshLayout.setRefreshComplete();
                                }

                                @Override
                                public void onError() {
                                    if (mPullToRefreshLayout != null)
                                        mPullToRefreshLayout.setRefreshComplete();
                                }
                            });
                        }

                    } catch (Exception e1) {
                        // Reports the failure to Crashlytics before showing the same fixed image
                        // as the empty-result branch.
                        Crashlytics.logException(e1);

                        Picasso.with(mContext).load(2130837928).placeholder(new ColorDrawable(2131296412)).into(headerImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                if (mPullToRefreshLayout != null)
                                    mPullToRefreshLayout.setRefreshComplete();
                            }

                            @Override
                            public void onError() {
                                if (mPullToRefreshLayout != null)
                                    mPullToRefreshLayout.setRefreshComplete();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Throttles refreshes to one fetch per 5 minutes (300000 ms = 5 × 60 × 1000). The last fetch
     * time is kept in its own "owmdate" preference (MainActivity's "date" is when it last showed the
     * pages) as epoch milliseconds in a string. On first run "owmdate" is null, and parseLong
     * throws NumberFormatException. The catch below then fetches unconditionally, and so does any
     * unparsable stored value. A new view (no adapter yet) always fetches: it has no cards to keep.
     */
    private void getWeather() {

        try {
            String lastUpdate = sharedPreferences.getString("owmdate", null);

            // Parsing the stored epoch-millisecond string is what routes a missing value into the
            // catch branch.
            long lastTime = Long.parseLong(lastUpdate);

            long curTime = (new Date()).getTime();

            //5 minute update period
            if ((curTime - lastTime) >= 300000 || listView.getAdapter() == null) {

                String weatherUrl = "";
                // "units" maps "i" to imperial and "m" to metric; any other value, or no value,
                // falls back to imperial.
                String units = sharedPreferences.getString("units", null);
                if (units != null) {
                    if (units.contentEquals("i")) {
                        weatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&units=imperial";
                    } else if (units.contentEquals("m")) {
                        weatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&units=metric";
                    } else {
                        weatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&units=imperial";
                    }
                } else {
                    weatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&units=imperial";
                }

                Log.d("weather", weatherUrl);

                // On success the reply is stored raw in jsonResult and parsed into model before
                // setUpCards reads them. A failure is only logged, and it leaves the old cards,
                // the stored time and the spinner unchanged.
                Ion.with(mContext, weatherUrl).asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonContent) {
                        if (e != null) {
                            Log.e("weather", e.toString());
                        } else {
                            Gson gson = new Gson();

                            jsonResult = jsonContent;

                            Log.d("weather", jsonContent);
                            model = gson.fromJson(jsonContent, OwmModel.class);

                            setUpCards();

                            if (mPullToRefreshLayout != null)
                                mPullToRefreshLayout.setRefreshComplete();

                            // The time is stored only after a successful reply, so a failed fetch
                            // does not restart the five-minute window; commit writes to disk
                            // synchronously.
                            editor.putString("owmdate", Long.toString((new Date()).getTime()));
                            editor.commit();
                        }
                    }
                });
            } else {
                // Ends the spinner without making any request when the data is still fresh.
                mPullToRefreshLayout.setRefreshComplete();
                Toast.makeText(mContext, "Your forecast is up to date!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Mirrors the request and callback of the throttled branch above; keep the two in step
            // when changing URLs or parsing.
            String weatherUrl = "";
            String units = sharedPreferences.getString("units", null);
            if (units != null) {
                if (units.contentEquals("i")) {
                    weatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&units=imperial";
                } else if (units.contentEquals("m")) {
                    weatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&units=metric";
                } else {
                    weatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&units=imperial";
                }
            } else {
                weatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&units=imperial";
            }

            Log.d("weather", weatherUrl);

            Ion.with(mContext, weatherUrl).asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String jsonContent) {
                    if (e != null) {
                        Log.e("weather", e.toString());
                    } else {
                        jsonResult = jsonContent;

                        Log.d("weather", jsonContent);
                        Gson gson = new Gson();
                        model = gson.fromJson(jsonContent, OwmModel.class);

                        setUpCards();
                        if (mPullToRefreshLayout != null)
                            mPullToRefreshLayout.setRefreshComplete();

                        editor.putString("owmdate", Long.toString((new Date()).getTime()));
                        editor.commit();
                    }
                }
            });
        }
    }

    /*************************************************************************
     * Setup cards
     *************************************************************************/
    private void setUpCards() {
        // Stamps the card build time, for example "02:05 PM".
        lastUpdate = updateTime.format(new Date());

        if (listView != null) {

            // Clearing first stops a refresh from stacking a second set of cards onto the shared
            // list.
            if (cards.size() > 0) {
                cards.clear();
            }

            // The current-conditions card always comes first. Every other card depends on a
            // preference, and all of them default to shown except "netatmo" and "audio".
            OWMCurrentCard mainCard = new OWMCurrentCard(mContext, jsonResult, sharedPreferences, gson);
            cards.add(mainCard);

            // Shown while "introcard" is unset or true; IntroCard receives the shared editor along
            // with the preferences.
            if (sharedPreferences.getBoolean("introcard", true)) {
                IntroCard introCard = new IntroCard(mContext, sharedPreferences, editor);
                cards.add(introCard);
            }

            if (sharedPreferences.getBoolean("aqicard", true)) {
                // Asks AirNow for current observations near lat/lon with a search distance of 25.
                // The log line masks the key by replacing everything from "API_KEY=" up to the
                // next "&".
                String airRequest = "http://www.airnowapi.org/aq/observation/latLong/current/?format=application/json&latitude=" + lat + "&longitude=" + lon + "&distance=25&API_KEY=YOUR_AIRNOW_API_KEY";
                Log.d("weather", airRequest.replaceAll("API_KEY=[^&]*", "API_KEY=***"));
                Ion.with(mContext, airRequest).asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonContent) {
                        // A failed request still produces a card, which receives the exception
                        // text in place of a reply, so the air-quality slot is never silently
                        // dropped.
                        if (e != null) {
                            Log.e("weather", e.toString());

                            AqiCard card = new AqiCard(mContext, mGson, e.toString());
                            // Night check: hours 0 to 7 and 19 to 23 count as night, so 07:59 gets
                            // the dark background and 08:00 does not. "autotheme" takes priority
                            // over "darktheme". Each late card needs this check because the theme
                            // loop further down only covers cards that exist when it runs.
                            if (sharedPreferences.getBoolean("autotheme", false)) {
                                Calendar cal = Calendar.getInstance();
                                int hour = cal.get(Calendar.HOUR_OF_DAY);

                                if (hour <= 7 || hour >= 19) {
                                    card.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                                }
                            } else if (sharedPreferences.getBoolean("darktheme", false)) {
                                card.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                            }

                            cards.add(card);
                            mCardArrayAdapter.notifyDataSetChanged();
                        } else {
                            Log.d("weather", jsonContent);

                            AqiCard card = new AqiCard(mContext, mGson, jsonContent);
                            if (sharedPreferences.getBoolean("autotheme", false)) {
                                Calendar cal = Calendar.getInstance();
                                int hour = cal.get(Calendar.HOUR_OF_DAY);

                                if (hour <= 7 || hour >= 19) {
                                    card.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                                }
                            } else if (sharedPreferences.getBoolean("darktheme", false)) {
                                card.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                            }

                            cards.add(card);
                            mCardArrayAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            if (sharedPreferences.getBoolean("ski", true)) {
                // The World Weather Online ski query takes "lat,lon" as a single q value; its log
                // line masks the key the same way as the air-quality request.
                String skiRequest = "http://api.worldweatheronline.com/free/v1/ski.ashx?key=YOUR_WWO_API_KEY&q=" + lat + "," + lon + "&format=json";
                Log.d("weather", skiRequest.replaceAll("key=[^&]*", "key=***"));
                Ion.with(mContext, skiRequest).asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonContent) {
                        if (e != null) {
                            Log.e("weather", e.toString());

                            // Same pattern as the air-quality card: on failure, a card built from
                            // the exception text is still appended.
                            SkiCard card = new SkiCard(mContext, e.toString(), sharedPreferences);
                            if (sharedPreferences.getBoolean("autotheme", false)) {
                                Calendar cal = Calendar.getInstance();
                                int hour = cal.get(Calendar.HOUR_OF_DAY);

                                if (hour <= 7 || hour >= 19) {
                                    card.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                                }
                            } else if (sharedPreferences.getBoolean("darktheme", false)) {
                                card.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                            }

                            cards.add(card);
                            mCardArrayAdapter.notifyDataSetChanged();
                        } else {
                            SkiCard card = new SkiCard(mContext, jsonContent, sharedPreferences);
                            if (sharedPreferences.getBoolean("autotheme", false)) {
                                Calendar cal = Calendar.getInstance();
                                int hour = cal.get(Calendar.HOUR_OF_DAY);

                                if (hour <= 7 || hour >= 19) {
                                    card.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                                }
                            } else if (sharedPreferences.getBoolean("darktheme", false)) {
                                card.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                            }

                            cards.add(card);
                            mCardArrayAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            if (sharedPreferences.getBoolean("marine", true)) {
                // Same request shape as the ski query, but for marine data; unlike the other
                // requests, this one is not logged.
                String marineRequest = "http://api.worldweatheronline.com/free/v1/marine.ashx?key=YOUR_WWO_API_KEY&q=" + lat + "," + lon + "&format=json";
                Ion.with(mContext, marineRequest).asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonContent) {
                        if (e != null) {
                            Log.e("weather", e.toString());

                            MarineCard card = new MarineCard(mContext, e.toString(), sharedPreferences);
                            if (sharedPreferences.getBoolean("autotheme", false)) {
                                Calendar cal = Calendar.getInstance();
                                int hour = cal.get(Calendar.HOUR_OF_DAY);

                                if (hour <= 7 || hour >= 19) {
                                    card.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                                }
                            } else if (sharedPreferences.getBoolean("darktheme", false)) {
                                card.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                            }

                            cards.add(card);
                            mCardArrayAdapter.notifyDataSetChanged();
                        } else {
                            MarineCard marineCard = new MarineCard(mContext, jsonContent, sharedPreferences);
                            if (sharedPreferences.getBoolean("autotheme", false)) {
                                Calendar cal = Calendar.getInstance();
                                int hour = cal.get(Calendar.HOUR_OF_DAY);

                                if (hour <= 7 || hour >= 19) {
                                    marineCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                                }
                            } else if (sharedPreferences.getBoolean("darktheme", false)) {
                                marineCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                            }

                            cards.add(marineCard);
                            mCardArrayAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            if (sharedPreferences.getBoolean("quakecard", true)) {
                // Fetches the USGS feed of every earthquake in the past hour, worldwide; it is not
                // filtered by lat/lon.
                String quakeRequest = "http://earthquake.usgs.gov/earthquakes/feed/v1.0/summary/all_hour.geojson";
                Ion.with(mContext, quakeRequest).asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String jsonContent) {
                        if (e != null) {
                            Log.e("weather", e.toString());
                        } else {
                            try {
                                Quake myObject = new Quake();

                                Gson gson = new Gson();
                                // Only the first feature is used. An empty feed makes get(0)
                                // throw, the catch below logs it, and no quake card is added.
                                myObject = gson.fromJson(jsonContent, Quake.class);

                                String tsunami = "No";

                                // Integer.valueOf(1).equals tolerates a null tsunami value and
                                // gives "No", where an unboxed comparison would throw.
                                if (Integer.valueOf(1).equals(myObject.getFeatures().get(0).getProperties().getTsunami())) {
                                    tsunami = "Yes";
                                }

                                // GeoJSON coordinates are ordered longitude, latitude, depth, so
                                // index 1 is passed as the latitude and index 0 as the longitude.
                                QuakeCard quakeCard = new QuakeCard(mContext,
                                        myObject.getFeatures().get(0).getProperties().getTime().toString(),
                                        myObject.getFeatures().get(0).getProperties().getPlace(),
                                        myObject.getFeatures().get(0).getProperties().getMag().toString(),
                                        myObject.getFeatures().get(0).getGeometry().getCoordinates().get(1).toString(),
                                        myObject.getFeatures().get(0).getGeometry().getCoordinates().get(0).toString(),
                                        myObject.getFeatures().get(0).getProperties().getUrl(),
                                        tsunami);

                                if (sharedPreferences.getBoolean("autotheme", false)) {
                                    Calendar cal = Calendar.getInstance();
                                    int hour = cal.get(Calendar.HOUR_OF_DAY);

                                    if (hour <= 7 || hour >= 19) {
                                        quakeCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                                    }
                                } else if (sharedPreferences.getBoolean("darktheme", false)) {
                                    quakeCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                                }

                                cards.add(quakeCard);
                                mCardArrayAdapter.notifyDataSetChanged();
                            } catch (Exception exception) {
                                Log.e("weather", exception.toString());
                            }
                        }
                    }
                });
            }

            // From here to the audio card, cards are added at once in this fixed order, right
            // after the main and intro cards and ahead of every asynchronous card.
            if (sharedPreferences.getBoolean("netatmo", false)) {
                NetatmoCard netatmoCard = new NetatmoCard(mContext);
                cards.add(netatmoCard);
            }

            if (sharedPreferences.getBoolean("mapcard", true)) {
                FreeRadarCard radarCard = new FreeRadarCard(mContext, lat, lon);
                cards.add(radarCard);
            }

            if (sharedPreferences.getBoolean("pollen", true)) {
                PollenCard pollenCard = new PollenCard(mContext, getActivity(), lat, lon, zipCode);
                cards.add(pollenCard);
            }

            if (sharedPreferences.getBoolean("uvindex", true)) {
                UvIndexCard uvIndexCard = new UvIndexCard(mContext, getActivity(), lat, lon, mGson, zipCode);
                cards.add(uvIndexCard);
            }

            if (sharedPreferences.getBoolean("locationcard", true)) {
                LocationCard locationCard = new LocationCard(mContext, lat, lon, getActivity());
                cards.add(locationCard);
            }


            if (sharedPreferences.getBoolean("audio", false)) {
                NWSMp3Card nwsMp3Card = new NWSMp3Card(mContext);
                cards.add(nwsMp3Card);
            }

            // All four managers are the same system service. Each sensor is the default of its
            // type, and getDefaultSensor returns null on devices that lack that type.
            barometerSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            ambientTempSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            humidSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            lightSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

            barometerSensor = barometerSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            ambientTempSensor = ambientTempSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
            humidSensor = humidSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
            lightSensor = lightSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

            /**
             * Pressure
             */
            SensorEventListener barometerListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event
                ) {
                    // values[0] is pressure in hPa, which equals millibars, hence the "mb" label,
                    // for example "1013.25 mb". BarometerCard serves as a generic title-and-value
                    // card for all four sensors.
                    if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                        Log.d("weather", event.sensor.getName() + " " + Float.toString(event.values[0]));

                        BarometerCard barometerCard = new BarometerCard(mContext, "Device Barometer", Float.toString(event.values[0]) + " mb");

                        if (sharedPreferences.getBoolean("autotheme", false)) {
                            Calendar cal = Calendar.getInstance();
                            int hour = cal.get(Calendar.HOUR_OF_DAY);

                            if (hour <= 7 || hour >= 19) {
                                barometerCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                            }
                        } else if (sharedPreferences.getBoolean("darktheme", false)) {
                            barometerCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                        }

                        cards.add(barometerCard);
                        mCardArrayAdapter.notifyDataSetChanged();
                    } else {
                        Log.d("weather", "no barometer found");
                    }

                    // one reading is enough
                    barometerSensorManager.unregisterListener(this);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };

            /**
             * Ambient Temperature
             */
            SensorEventListener ambientTempListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Ambient temperature arrives in degrees Celsius and is shown with a degree
                    // sign; like the pressure listener, it unregisters after its first event.
                    if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                        BarometerCard barometerCard = new BarometerCard(mContext, "Device Ambient Temp", Float.toString(event.values[0]) + "\u00b0C");
                        if (sharedPreferences.getBoolean("autotheme", false)) {
                            Calendar cal = Calendar.getInstance();
                            int hour = cal.get(Calendar.HOUR_OF_DAY);

                            if (hour <= 7 || hour >= 19) {
                                barometerCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                            }
                        } else if (sharedPreferences.getBoolean("darktheme", false)) {
                            barometerCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                        }

                        cards.add(barometerCard);
                        mCardArrayAdapter.notifyDataSetChanged();
                    } else {
                        Log.d("weather", "no temp sensor found");
                    }

                    ambientTempSensorManager.unregisterListener(this);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

            };

            /**
             * Relative Humidity
             */
            SensorEventListener humidListener = new SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Relative humidity arrives as a percentage, so only a "%" suffix is added.
                    if (event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {
                        BarometerCard barometerCard = new BarometerCard(mContext, "Device Relative Humidity", Float.toString(event.values[0]) + "%");
                        if (sharedPreferences.getBoolean("autotheme", false)) {
                            Calendar cal = Calendar.getInstance();
                            int hour = cal.get(Calendar.HOUR_OF_DAY);

                            if (hour <= 7 || hour >= 19) {
                                barometerCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                            }
                        } else if (sharedPreferences.getBoolean("darktheme", false)) {
                            barometerCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                        }
                        cards.add(barometerCard);
                        mCardArrayAdapter.notifyDataSetChanged();
                    } else {
                        Log.d("weather", "no humid sensor found");
                    }

                    humidSensorManager.unregisterListener(this);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

            };

            /**
             * Light
             */
            SensorEventListener lightListener = new SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Illuminance arrives in lux; the listener unregisters after the first event,
                    // so it yields one card per card build.
                    if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                        BarometerCard barometerCard = new BarometerCard(mContext, "Device Light Sensor", Float.toString(event.values[0]) + " lx");
                        if (sharedPreferences.getBoolean("autotheme", false)) {
                            Calendar cal = Calendar.getInstance();
                            int hour = cal.get(Calendar.HOUR_OF_DAY);

                            if (hour <= 7 || hour >= 19) {
                                barometerCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                            }
                        } else if (sharedPreferences.getBoolean("darktheme", false)) {
                            barometerCard.setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                        }
                        cards.add(barometerCard);
                        mCardArrayAdapter.notifyDataSetChanged();
                    } else {
                        Log.d("weather", "no temp sensor found");
                    }

                    lightSensorManager.unregisterListener(this);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

            };


            // SENSOR_DELAY_FASTEST asks for the quickest first event, and each listener stops
            // after one event. Their cards therefore arrive shortly after the adapter below is
            // built, and they rely on mCardArrayAdapter being set by then.
            if (sharedPreferences.getBoolean("sensorcards", true)) {
                barometerSensorManager.registerListener(barometerListener, barometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
                ambientTempSensorManager.registerListener(ambientTempListener, ambientTempSensor, SensorManager.SENSOR_DELAY_FASTEST);
                humidSensorManager.registerListener(humidListener, humidSensor, SensorManager.SENSOR_DELAY_FASTEST);
                lightSensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
            }

            // Applies the night or dark background to every card that exists now; cards appended
            // later by callbacks set their own background.
            if (sharedPreferences.getBoolean("autotheme", false)) {
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);

                if (hour <= 7 || hour >= 19) {

                    for (int i = 0; i < cards.size(); i++) {
                        cards.get(i).setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                    }
                }
            } else if (sharedPreferences.getBoolean("darktheme", false)) {

                for (int i = 0; i < cards.size(); i++) {
                    cards.get(i).setBackgroundResource(mContext.getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha));
                }
            }


            // The smallest screen width in dp decides the layout. For example, 1600×2560 px at
            // density 2.0 is 800×1280 dp, whose minimum of 800 exceeds 720 and gives two columns;
            // 1080×1920 px at density 3.0 is 360 dp and gives a single list.
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float scaleFactor = metrics.density;

            float widthPx = metrics.widthPixels;
            float heightPx = metrics.heightPixels;

            float widthDp = widthPx / scaleFactor;
            float heightDp = heightPx / scaleFactor;

            float smallestWidth = Math.min(widthDp, heightDp);

            // Prevents a second footer, since onCreateView has normally added it already.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footer);
            }

            // Wide screens wrap the card adapter in a two-column MimicryAdapter. With "cardanim"
            // true the cards show without the swing-in adapter; otherwise
            // SwingBottomInAnimationAdapter wraps them and needs the list view to drive its
            // animations.
            if (smallestWidth > 720) {
                if (sharedPreferences.getBoolean("cardanim", false)) {
                    mCardArrayAdapter = new CardArrayAdapter(mContext, cards);
                    // The inner view type count equals the number of cards present at build time.
                    mCardArrayAdapter.setInnerViewTypeCount(cards.size());

                    ListAdapter mimicryAdapter = new MimicryAdapter(mContext, 2, mCardArrayAdapter);
                    listView.setAdapter(mimicryAdapter);
                } else {
                    mCardArrayAdapter = new CardArrayAdapter(mContext, cards);
                    mCardArrayAdapter.setInnerViewTypeCount(cards.size());

                    AnimationAdapter animCardArrayAdapter = new SwingBottomInAnimationAdapter(mCardArrayAdapter);
                    animCardArrayAdapter.setAbsListView(listView);

                    ListAdapter mimicryAdapter = new MimicryAdapter(mContext, 2, animCardArrayAdapter);
                    listView.setAdapter(mimicryAdapter);
                }
            } else {
                if (sharedPreferences.getBoolean("cardanim", false)) {
                    mCardArrayAdapter = new CardArrayAdapter(mContext, cards);
                    mCardArrayAdapter.setInnerViewTypeCount(cards.size());
                    listView.setAdapter(mCardArrayAdapter);
                } else {
                    mCardArrayAdapter = new CardArrayAdapter(mContext, cards);
                    mCardArrayAdapter.setInnerViewTypeCount(cards.size());

                    AnimationAdapter animCardArrayAdapter = new SwingBottomInAnimationAdapter(mCardArrayAdapter);
                    animCardArrayAdapter.setAbsListView(listView);

                    listView.setAdapter(animCardArrayAdapter);
                }
            }

        }

        // Runs on every card build, even when listView is null, and passes an empty weather word,
        // so the searches without a text filter are the ones used here.
        getNearbyFlickr("");

    }

    /**
     * Handles no items itself; every selection goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        return super.onOptionsItemSelected(item);
    }

    /**
     * setUpCards registers its four anonymous listeners rather than the fragment itself, so these
     * class-level callbacks only log.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d("weather", event.sensor.getName() + " " + event.values.toString());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d("weather", sensor.getName() + " " + accuracy);
    }


    /*************************************************************************
     * Activity lifecycle
     *************************************************************************/
    @Override
    public void onResume() {
        super.onResume();

        // The tilt-driven parallax runs only while "sensoranim" is false and mParallaxSet, which
        // starts out true, is still set.
        if ((!sharedPreferences.getBoolean("sensoranim", false)) && mParallaxSet) {
            SensorManager sensorManager = ((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE));
            headerImage.registerSensorManager(sensorManager);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume, so the header stops reading sensors while the fragment is paused.
        if (!sharedPreferences.getBoolean("sensoranim", false)) {
            headerImage.unregisterSensorManager();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is null until the first pull-to-refresh creates one.
        if (mLocationclient != null) {
            mLocationclient.disconnect();
        }
    }

    /*************************************************************************
     * Location handling
     *************************************************************************/
    @Override
    public void onConnected(Bundle connectionHint) {
        // There are three cases: a cached last location is used at once; a client with no cached
        // location asks for one high-accuracy reading; and with no client, a connection is
        // started, which comes back here.
        Log.i("weather", "onConnected");
        try {
            if (mLocationclient != null && mLocationclient.getLastLocation() != null) {
                final Location loc = mLocationclient.getLastLocation();

                lat = Double.toString(loc.getLatitude());
                lon = Double.toString(loc.getLongitude());

                Log.d("weather", "already had lat lon" + lat + lon);
                // The weather fetch goes through the throttle while the geocode always runs, so
                // the header city can change even when the toast says the forecast is up to date.
                getWeather();

                cst = new CityAsyncTask(getActivity(), loc.getLatitude(), loc.getLongitude());
                cst.execute();

                // Disconnects right after use; the next refresh builds a new client.
                mLocationclient.disconnect();
            } else if (mLocationclient != null && mLocationclient.getLastLocation() == null) {
                mLocationrequest = LocationRequest.create();
                // Requests a single update with a 3000 ms interval, delivered to
                // onLocationChanged; the client stays connected until onStop or onDestroy.
                mLocationrequest.setNumUpdates(1);
                mLocationrequest.setInterval(3000);
                mLocationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationclient.requestLocationUpdates(mLocationrequest, this);
            } else {
                // Reached only when mLocationclient is null; a successful connect re-enters
                // onConnected through the callback.
                int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                if (resp == ConnectionResult.SUCCESS) {
                    mLocationclient = new LocationClient(mContext, this, this);
                    mLocationclient.connect();
                } else {
                    Toast.makeText(mContext, "Google Play Service Error " + resp, Toast.LENGTH_LONG).show();
                }
            }
        } catch (IllegalStateException e) {
            // Any IllegalStateException from the client is logged and sent to Crashlytics, and the
            // user is told the location could not be found.
            Log.e("weather", e.toString());

            Crashlytics.log(e.toString());

            Toast.makeText(mContext, "Unable to find your location", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onDisconnected() {
        Log.i("weather", "onDisconnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("weather", "onConnectionFailed");
        // A failed connection only shows a toast; no resolution is attempted, and the refresh
        // spinner is not ended here.
        Toast.makeText(mContext, "Failed to connect to Google Play Location Services", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location is ignored. Otherwise the steps match the cached-location case, except
        // that the geocode starts before the weather fetch.
        if (location != null) {

            lat = Double.toString(location.getLatitude());
            lon = Double.toString(location.getLongitude());

            cst = new CityAsyncTask(getActivity(), location.getLatitude(), location.getLongitude());
            cst.execute();

            getWeather();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the client when the fragment stops; onDestroy disconnects it again if it is
        // still set.
        if (mLocationclient != null) {
            mLocationclient.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super; settings results go to the host activity, which launched that
        // screen.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reverse-geocodes one coordinate pair on a background thread, then shows the locality in the
     * header on the main thread. As an inner class, it also writes the fragment's zipCode field
     * directly.
     */
    public class CityAsyncTask extends AsyncTask<String, String, String> {

        Activity act;
        double latitude, longitude;

        public CityAsyncTask(Activity act, double lat, double lon) {
            this.act = act;
            this.latitude = lat;
            this.longitude = lon;
        }

        @Override
        protected String doInBackground(String... options) {
            String result = "";
            Geocoder geocoder = new Geocoder(act, Locale.getDefault());
            try {
                // Asks for up to 10 addresses; a geocoder failure such as an IOException is caught
                // below, and the result becomes "".
                List<Address> listAddress = geocoder.getFromLocation(latitude, longitude, 10);
                Log.d("weather", "result size: " + listAddress.size());
                if (listAddress != null && listAddress.size() > 0) {
                    // The header text is the first address's locality, even when a later address
                    // names a place.
                    result = listAddress.get(0).getLocality();
                }

                if (listAddress.size() > 0) {
                    // Scans from the first address for the first non-null postal code. For
                    // example, codes [null, null, "12345"] stop after reading index 2, with count
                    // at 3; if every code is null, zipCode stays null.
                    zipCode = listAddress.get(0).getPostalCode();

                    int count = 0;
                    while (zipCode == null && count < listAddress.size()) {
                        zipCode = listAddress.get(count).getPostalCode();
                        count++;
                    }

                    Log.d("weather", "Zipcode: " + zipCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any geocoding failure leaves an empty string, which clears the header text.
                result = "";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                Log.d("weather", result);

            } catch (Exception e) {
                Log.e("weather", e.toString());
            }

            // onPostExecute runs on the main thread, so the header view can be updated here.
            headerText.setText(result);
        }
    }
}
