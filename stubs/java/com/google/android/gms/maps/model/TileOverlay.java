// Stand-in for Google Play services maps, which no registry serves: an overlay on a GoogleMap
// stand-in; its tiles are read through the provider and cached until clearTileCache.
package com.google.android.gms.maps.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private final List<TileOverlay> mapOverlays;
    private final Map<String, Tile> cache = new HashMap<>();

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> mapOverlays) {
        this.options = options;
        this.mapOverlays = mapOverlays;
    }

    public void remove() {
        mapOverlays.remove(this);
    }

    public void clearTileCache() {
        cache.clear();
    }

    public float getZIndex() {
        return options.getZIndex();
    }

    public boolean getFadeIn() {
        return options.getFadeIn();
    }

    /** Stand-in only: the tile the map would draw at x, y, zoom. */
    public synchronized Tile getTile(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        if (!cache.containsKey(key)) {
            cache.put(key, options.getTileProvider().getTile(x, y, zoom));
        }
        return cache.get(key);
    }
}
