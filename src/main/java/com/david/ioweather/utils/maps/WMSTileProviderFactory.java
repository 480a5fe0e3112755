package com.david.ioweather.utils.maps;

import android.util.Log;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Tile providers over a WMS service: each tile is a GetMap request for the tile's bounding box in
 * spherical mercator metres (EPSG:3857 / 900913 / 102100).
 */
public class WMSTileProviderFactory {

    // Half the earth's circumference in spherical mercator metres.
    private static final double ORIGIN_SHIFT = 20037508.34789244;

    public static TileProvider getTileProvider(final WMSProvider provider) {
        return new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                double size = 2 * ORIGIN_SHIFT / (1 << zoom);
                double minX = -ORIGIN_SHIFT + x * size;
                double maxY = ORIGIN_SHIFT - y * size;
                String url = String.format(Locale.US, "%s?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&LAYERS=%s&STYLES=&CRS=%s"
                                + "&BBOX=%.4f,%.4f,%.4f,%.4f&WIDTH=256&HEIGHT=256&FORMAT=image/png&TRANSPARENT=true",
                        provider.url, provider.layers, provider.crs, minX, maxY - size, minX + size, maxY);
                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    Log.e("weather", e.toString());
                    return null;
                }
            }
        };
    }
}
