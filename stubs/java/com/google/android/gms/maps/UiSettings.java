// Stand-in for Google Play services maps, which no registry serves: the map's control settings.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls = true;
    private boolean compass = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }
}
