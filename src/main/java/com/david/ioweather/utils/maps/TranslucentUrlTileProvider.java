/*
 * Serves map tiles from a URL template, each redrawn at partial opacity. getTileUrl fills the
 * template for one tile; getTile decodes the bytes the base class fetches from that URL, draws
 * them onto a new ARGB bitmap through a paint with reduced alpha, and returns the result as a PNG
 * tile.
 */
package com.david.ioweather.utils.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tiles from a URL template holding {zoom}, {x} and {y}, redrawn translucent so the map under
 * them shows through.
 */
public class TranslucentUrlTileProvider extends UrlTileProvider {

    /**
     * Alpha out of 255: 150 draws each tile at about 59% opacity.
     */
    private static final int ALPHA = 150;
    private final String urlTemplate;

    public TranslucentUrlTileProvider(String urlTemplate) {
        super(256, 256);
        this.urlTemplate = urlTemplate;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        // Every occurrence is replaced, so "{zoom}/{x}/{y}" with x 2, y 1 and zoom 3 gives
        // "3/2/1".
        String url = urlTemplate.replace("{zoom}", Integer.toString(zoom))
                .replace("{x}", Integer.toString(x)).replace("{y}", Integer.toString(y));
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            Log.e("weather", e.toString());
            return null;
        }
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        Tile tile = super.getTile(x, y, zoom);
        // A missing or undecodable tile is returned unchanged, without the added transparency.
        if (tile == null || tile.data == null) {
            return tile;
        }
        Bitmap source = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        if (source == null) {
            return tile;
        }
        Bitmap translucent = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(ALPHA);
        new Canvas(translucent).drawBitmap(source, 0, 0, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG keeps the alpha channel that the paint produced.
        translucent.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Tile(tile.width, tile.height, out.toByteArray());
    }
}
