/*
 * Shows a Google map centred on the "lat" and "lon" fragment arguments with a precipitation or
 * radar tile layer on top, and lets two image buttons swap that layer. onCreateView inflates the
 * layout, wires the buttons, forwards onCreate to the MapView and calls setUpMapIfNeeded. That
 * method fetches the map and runs setUpMap2, which picks the base map and the first layer from the
 * "darkmaps" and "altradar" preferences. The setup and both buttons share tileOverlay, the single
 * zIndex 2 layer that each button removes before adding its own. getPressurePoints builds a
 * heatmap and marker clusters from pressure readings fetched with Ion, the change methods toggle
 * that heatmap's radius, gradient and opacity, and the lifecycle callbacks pass on to the MapView.
 */
package com.david.ioweather.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.david.ioweather.R;
import com.david.ioweather.models.PressureNet;
import com.david.ioweather.utils.MapClusterItem;
import com.david.ioweather.utils.maps.MapBoxOnlineTileProvider;
import com.david.ioweather.utils.maps.TranslucentUrlTileProvider;
import com.david.ioweather.utils.maps.WMSProvider;
import com.david.ioweather.utils.maps.WMSTileProviderFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Needs an argument bundle holding "lat" and "lon" strings before onCreateView; both are parsed
 * with Double.parseDouble, so a missing or non-numeric value throws once the map is set up.
 */
public class PressureNetFragment extends Fragment {

    MapView mapView;
    View view;
    String lat;
    String lon;
    /**
     * Stays null until setUpMapIfNeeded gets a map; the click handlers test it, and a non-null
     * value means setUpMap2 has already assigned tileOverlay.
     */
    GoogleMap mMap;
    SharedPreferences sharedPreferences;
    ImageView nwsRadar;
    ImageView nwsWarn;
    ImageView nwsTemp;
    /**
     * Heatmap provider and its overlay, created in the global-request callback of
     * getPressurePoints; the three change methods need both to be set.
     */
    HeatmapTileProvider provider;
    TileOverlay overlay;
    /**
     * Dark base-map layer at zIndex 1, added only when the darkmaps preference is on.
     */
    TileOverlay mainOverlay;

    /**
     * The current precipitation, radar or warning layer; each click handler removes it before
     * replacing it.
     */
    private TileOverlay tileOverlay;

    /**
     * Named heatmap colours, each stored as a packed ARGB int from Color.rgb, which sets full
     * alpha.
     */
    public enum HeatmapColors {
        RED (Color.rgb(238, 44, 44)),
        BLUE(Color.rgb(60, 80, 255)),
        GREEN(Color.rgb(20, 170, 50)),
        PINK(Color.rgb(255, 80, 255)),
        GREY(Color.rgb(100, 100, 100));

        private final int color;

        HeatmapColors(final int color) {
            this.color = color;
        }
    }

    /**
     * Colours of the alternative gradient, paired index by index with
     * ALT_HEATMAP_GRADIENT_START_POINTS, so both arrays must have the same length, five here.
     */
    private static final int[] ALT_HEATMAP_GRADIENT_COLORS = {
            Color.argb(0, 0, 255, 255),// transparent
            Color.argb(170, 0, 255, 255),// cyan
            Color.rgb(0, 191, 255),// deep sky blue
            Color.rgb(0, 0, 127), // dark blue
            Color.rgb(255, 0, 0)
    };

    /**
     * Intensity fractions where each colour starts; they rise from 0 to 1, so the lowest tenth
     * fades from transparent to translucent cyan, and from 0.6 up the colour runs from dark blue
     * to red.
     */
    public static final float[] ALT_HEATMAP_GRADIENT_START_POINTS = {
            0.0f, 0.10f, 0.20f, 0.60f, 1.0f
    };

    public static final Gradient ALT_HEATMAP_GRADIENT = new Gradient(ALT_HEATMAP_GRADIENT_COLORS,
            ALT_HEATMAP_GRADIENT_START_POINTS);

    /**
     * Values that changeOpacity and changeRadius swap in place of the library defaults.
     */
    private static final double ALT_HEATMAP_OPACITY = 0.4;
    private static final int ALT_HEATMAP_RADIUS = 10;
    /**
     * Indexed by mOverlaysRendered; nothing in this class changes that counter from 0, so the
     * heatmap gets red.
     */
    private static final int[] HEATMAP_COLORS = {
            HeatmapColors.RED.color,
            HeatmapColors.BLUE.color,
            HeatmapColors.GREEN.color,
            HeatmapColors.PINK.color,
            HeatmapColors.GREY.color,
    };

    /**
     * Each flag is true while the library default is in force and flips after every toggle, so the
     * next call applies the other value.
     */
    private boolean mDefaultGradient = true;
    private boolean mDefaultRadius = true;
    private boolean mDefaultOpacity = true;
    private int mOverlaysRendered = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here and consulted for the darkmaps and altradar keys whenever a weather or base
        // layer is built.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.pressure_net_fragment, container, false);
        // getArguments must be non-null; the strings stay unparsed until the map code needs
        // numbers.
        lat = this.getArguments().getString("lat");
        lon = this.getArguments().getString("lon");

        try {
            // A failure to initialise is only printed; setup continues and may then get no map.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView = (MapView) view.findViewById(R.id.map);
        nwsRadar = (ImageView) view.findViewById(R.id.nws_rain);
        nwsWarn = (ImageView) view.findViewById(R.id.nws_warn);
        nwsRadar.setColorFilter(getResources().getColor(R.color.white));

        nwsRadar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the current layer first keeps a single radar or warning layer at zIndex
                // 2. Without a map there is no layer to swap.
                if (mMap == null) return;
                tileOverlay.remove();
                // The current time in milliseconds is appended as a query, so the tile URL differs
                // each time this layer is rebuilt.
                String nexRad = "http://mesonet.agron.iastate.edu/cache/tile.py/1.0.0/nexrad-n0q-900913/{zoom}/{x}/{y}.png?" + new Date().getTime();

                // altradar picks between the two tile sources; either way the new layer goes at
                // zIndex 2, above the dark base layer at zIndex 1, and fades in.
                if (sharedPreferences.getBoolean("altradar", false)) {
                    tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new TranslucentUrlTileProvider(nexRad)).zIndex(2).fadeIn(true));
                } else {
                    tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new TranslucentUrlTileProvider("http://tile.openweathermap.org/map/precipitation/{zoom}/{x}/{y}.png")).zIndex(2).fadeIn(true));
                }
            }
        });

        nwsWarn.setColorFilter(getResources().getColor(R.color.white));

        nwsWarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap == null) return;
                tileOverlay.remove();
                // Builds a WMS tile provider for layer "1" of the warnings service, requested in
                // the EPSG:102100 web-mercator projection.
                final TileProvider tileProvider = WMSTileProviderFactory.getTileProvider(new WMSProvider()
                        .url("http://gis.srh.noaa.gov/ArcGIS/services/Radar_warnings/MapServer/WMSServer").crs("EPSG:102100").layers("1"));
                tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(2).fadeIn(true));
            }
        });

        // MapView must receive onCreate before getMap is called in setUpMapIfNeeded. A view made
        // again (the page coming back to the pager) has a new MapView, so the old map is dropped.
        mapView.onCreate(savedInstanceState);
        mMap = null;
        setUpMapIfNeeded(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Setup path used by setUpMapIfNeeded: zoom 8 on the argument position, and 60 pixels of top
     * padding that shift the map's own controls down. setMyLocationEnabled needs the location
     * permission granted or it throws a SecurityException.
     */
    private void setUpMap2(){
        mMap.setIndoorEnabled(true);
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.setPadding(0, 60, 0, 0);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), 8));

        if (sharedPreferences.getBoolean("darkmaps", false)) {
            // MAP_TYPE_NONE draws no base tiles, so the provider's layer at zIndex 1 becomes the
            // base map under the zIndex 2 weather layer.
            mMap.setMapType(GoogleMap.MAP_TYPE_NONE);

            MapBoxOnlineTileProvider mapBoxOnlineTileProvider = new MapBoxOnlineTileProvider();

            TileOverlayOptions opts = new TileOverlayOptions();

            opts.tileProvider(mapBoxOnlineTileProvider);
            opts.zIndex(1);

            mainOverlay = mMap.addTileOverlay(opts);

        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        // Same layer choice as the radar button, so the first layer matches what a later tap
        // produces.
        String nexRad = "http://mesonet.agron.iastate.edu/cache/tile.py/1.0.0/nexrad-n0q-900913/{zoom}/{x}/{y}.png?" + new Date().getTime();

        if (sharedPreferences.getBoolean("altradar", false)) {
            tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new TranslucentUrlTileProvider(nexRad)).zIndex(2).fadeIn(true));
        } else {
            tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new TranslucentUrlTileProvider("http://tile.openweathermap.org/map/precipitation/{zoom}/{x}/{y}.png")).zIndex(2).fadeIn(true));
        }
    }

    /**
     * Alternative setup: a hybrid map at zoom 3 with the watch and warning layer added first and
     * the layer-0 warnings layer kept in tileOverlay, both at the default zIndex.
     */
    private void setUpMap(){
        mMap.setIndoorEnabled(true);
        mMap.setMyLocationEnabled(true);
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.setPadding(0, 60, 0, 0);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), 3));

        TileProvider overLayProvider = WMSTileProviderFactory.getTileProvider(new WMSProvider().url("http://gis.srh.noaa.gov/ArcGIS/services/Radar_warnings/MapServer/WMSServer").crs("EPSG:102100").layers("0"));
        TileProvider overLayProvider2 = WMSTileProviderFactory.getTileProvider(new WMSProvider().url("http://gis.srh.noaa.gov/ArcGIS/services/Radar_warnings/MapServer/wxmap").crs("EPSG:102100").layers("0"));
        TileProvider overLayProvider3 = WMSTileProviderFactory.getTileProvider(new WMSProvider().url("http://gis.srh.noaa.gov/ArcGIS/services/watchWarn/MapServer/WMSServer").crs("EPSG:102100").layers("0"));

        TileOverlay alerts = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(overLayProvider3));

        tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(overLayProvider));
    }

    /**
     * getMap can return null, for example when Google Play services is unavailable; then setUpMap2
     * is skipped and mMap stays null, which turns both buttons into no-ops.
     */
    private void setUpMapIfNeeded(View view) {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the MapView.
            mMap = ((MapView) view.findViewById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap2();
            }
        }
    }

    /**
     * Sends two requests for the last six hours of readings: one for the whole globe that feeds
     * the heatmap, and one for a box around the position that feeds marker clusters.
     */
    private void getPressurePoints() {
        double latD = Double.parseDouble(lat);
        double lonD = Double.parseDouble(lon);
        // Floors, then widens by 2 degrees each way: lat 45.7 and lon -122.3 floor to 45 and -123,
        // giving 43 to 47 and -125 to -121. Math.round returns a long that Double.toString widens,
        // so the strings look like "43.0".
        latD = Math.floor(latD);
        lonD = Math.floor(lonD);

        double minLatD = latD - 2;
        double maxLatD = 2 + latD;
        double minLonD = lonD - 2;
        double maxLonD = 2 + lonD;

        String maxLat = Double.toString(Math.round(maxLatD));
        String minLat = Double.toString(Math.round(minLatD));
        String maxLon = Double.toString(Math.round(maxLonD));
        String minLon = Double.toString(Math.round(minLonD));

        Date today = new Date();
        String todayMil = Long.toString(today.getTime());
        // six hours back
        long sixHoursAgo = today.getTime() - (60 * 60 * 1000 * 6);
        String sixHoursAgoMil = Long.toString(sixHoursAgo);
        // Global request capped at 3000 points; the local one below allows 1000.
        String request = ("https://pressurenet.cumulonimbus.ca/live/?min_lat=" +
                "-90" + "&max_lat=" +
                "90" + "&min_lon=" +
                "-180" + "&max_lon=" +
                "180" + "&start_time=" +
                sixHoursAgoMil + "&end_time=" +
                todayMil + "&limit=" +
                "3000&format=json&api_key=" + "YOUR_PRESSURENET_API_KEY");

        final String localRequest = ("https://pressurenet.cumulonimbus.ca/live/?min_lat=" +
                minLat + "&max_lat=" +
                maxLat + "&min_lon=" +
                minLon + "&max_lon=" +
                maxLon + "&start_time=" +
                sixHoursAgoMil + "&end_time=" +
                todayMil + "&limit=" +
                "1000&format=json&api_key=" + "YOUR_PRESSURENET_API_KEY");

        // Ion parses the JSON body into a List of PressureNet through the TypeToken and calls back
        // with either an exception or the result.
        Ion.with(getActivity()).load(request).as(new TypeToken<List<PressureNet>>() {
        })
                .setCallback(new FutureCallback<List<PressureNet>>() {
                    @Override
                    public void onCompleted(Exception e, List<PressureNet> result) {
                        // On failure the error goes to logcat and Crashlytics, and no layer is
                        // added.
                        if (e != null) {
                            Log.e("weather", e.toString());
                            Crashlytics.log(e.toString());
                        } else {
                            ArrayList<LatLng> latLngs = new ArrayList<>();
                            for (PressureNet s : result) {
                                // The model holds coordinates as strings, so each is parsed here;
                                // a non-numeric value throws inside the callback.
                                LatLng latLng = new LatLng(Double.parseDouble(s.lat), Double.parseDouble(s.lon));
                                latLngs.add(latLng);
                            }

                            // makeGradient gives a single-colour gradient taken from
                            // HEATMAP_COLORS; provider and overlay are kept in fields so the
                            // change methods can adjust this heatmap later.
                            provider = new HeatmapTileProvider.Builder().data(latLngs).gradient(makeGradient(HEATMAP_COLORS[mOverlaysRendered])).build();
                            overlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
                        }
                    }
                });

        Ion.with(getActivity()).load(localRequest).as(new TypeToken<List<PressureNet>>() {
        })
                .setCallback(new FutureCallback<List<PressureNet>>() {
                    @Override
                    public void onCompleted(Exception e, List<PressureNet> result) {
                        if (e != null) {
                            Log.e("weather", e.toString());
                            Crashlytics.log(e.toString());
                        } else {

                            // The cluster manager becomes the camera-change listener, so clusters
                            // are recomputed as the camera moves; the camera is first moved to
                            // zoom 3 on the position.
                            ClusterManager<MapClusterItem> clusterManager = new ClusterManager<MapClusterItem>(getActivity(), mMap);
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), 3));
                            mMap.setOnCameraChangeListener(clusterManager);
                            ArrayList<LatLng> latLngs = new ArrayList<>();
                            for (PressureNet s : result) {
                                LatLng latLng = new LatLng(Double.parseDouble(s.lat), Double.parseDouble(s.lon));
                                latLngs.add(latLng);
                                // Each cluster item carries the reading along with its position.
                                MapClusterItem mapClusterItem = new MapClusterItem(latLng.latitude, latLng.longitude, s.reading);
                                clusterManager.addItem(mapClusterItem);
                            }


                        }
                    }
                });
    }

    /**
     * Wraps one colour in a one-stop gradient that starts at intensity 1.0.
     */
    private Gradient makeGradient(int color) {
        int[] colors = {
                color
        };

        float[] startPoints = {
                1.0f
        };

        return new Gradient(colors, startPoints);
    }

    /**
     * Applies the other radius, then clears the overlay's tile cache so tiles already drawn are
     * rendered again with the new setting.
     */
    public void changeRadius(View view) {
        if (mDefaultRadius) {
            provider.setRadius(ALT_HEATMAP_RADIUS);
        } else {
            provider.setRadius(HeatmapTileProvider.DEFAULT_RADIUS);
        }
        overlay.clearTileCache();
        mDefaultRadius = !mDefaultRadius;
    }

    /**
     * Swaps between ALT_HEATMAP_GRADIENT and the library default gradient, clearing cached tiles
     * in the same way as changeRadius.
     */
    public void changeGradient(View view) {
        if (mDefaultGradient) {
            provider.setGradient(ALT_HEATMAP_GRADIENT);
        } else {
            provider.setGradient(HeatmapTileProvider.DEFAULT_GRADIENT);
        }
        overlay.clearTileCache();
        mDefaultGradient = !mDefaultGradient;
    }

    /**
     * Swaps between 0.4 and the library default opacity, clearing cached tiles in the same way as
     * changeRadius.
     */
    public void changeOpacity(View view) {
        if (mDefaultOpacity) {
            provider.setOpacity(ALT_HEATMAP_OPACITY);
        } else {
            provider.setOpacity(HeatmapTileProvider.DEFAULT_OPACITY);
        }
        overlay.clearTileCache();
        mDefaultOpacity = !mDefaultOpacity;
    }

    /**
     * MapView needs the host's lifecycle events forwarded to it; these four callbacks, plus the
     * onCreate call in onCreateView, do that.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
