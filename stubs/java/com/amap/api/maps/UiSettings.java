// Stand-in for the AMap SDK (com.amap.api.maps.UiSettings): the map's control settings, kept as set.
package com.amap.api.maps;

public class UiSettings {
    int logoBottomMargin;
    boolean rotateGesturesEnabled = true;
    boolean myLocationButtonEnabled;
    boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
