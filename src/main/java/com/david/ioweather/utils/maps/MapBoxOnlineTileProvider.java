package com.david.ioweather.utils.maps;

import android.util.Log;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * MapBox's dark base map, tile by tile (used in place of the built-in map with "darkmaps").
 */
public class MapBoxOnlineTileProvider extends UrlTileProvider {

    private static final String FORMAT = "http://api.tiles.mapbox.com/v3/mapbox.dark/%d/%d/%d.png";

    public MapBoxOnlineTileProvider() {
        super(256, 256);
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        try {
            return new URL(String.format(Locale.US, FORMAT, zoom, x, y));
        } catch (MalformedURLException e) {
            Log.e("weather", e.toString());
            return null;
        }
    }
}
