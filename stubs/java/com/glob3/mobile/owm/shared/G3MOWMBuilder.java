// Stand-in for glob3's OpenWeatherMap globe, which no registry serves: the weather layers of
// the globe and which of them are enabled (nothing is drawn).
package com.glob3.mobile.owm.shared;

import org.glob3.mobile.specific.G3MBuilder_Android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class G3MOWMBuilder {
    public enum Platform {
        ANDROID
    }

    private static final List<String> LAYERS = Arrays.asList("Clouds", "Precipitation", "Rain", "Snow",
            "Temperature", "Wind", "Pressure");
    private static final List<String> enabled = new ArrayList<>();

    public static void buildG3MOWM(G3MBuilder_Android builder, G3MOWMListener listener, Platform platform) {
        enabled.clear();
    }

    public static ArrayList<String> getWeatherLayerList() {
        return new ArrayList<>(LAYERS);
    }

    public static void disableAllWeatherLayers() {
        enabled.clear();
    }

    public static void enableLayer(String layer) {
        if (LAYERS.contains(layer) && !enabled.contains(layer)) {
            enabled.add(layer);
        }
    }

    /** Stand-in only: the weather layers now enabled. */
    public static List<String> getEnabledLayers() {
        return new ArrayList<>(enabled);
    }
}
