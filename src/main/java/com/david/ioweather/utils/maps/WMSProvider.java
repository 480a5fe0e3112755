package com.david.ioweather.utils.maps;

/**
 * The WMS service a tile layer is read from: its address, coordinate system and layers.
 */
public class WMSProvider {

    String url;
    String crs;
    String layers;

    public WMSProvider url(String url) {
        this.url = url;
        return this;
    }

    public WMSProvider crs(String crs) {
        this.crs = crs;
        return this;
    }

    public WMSProvider layers(String layers) {
        this.layers = layers;
        return this;
    }
}
