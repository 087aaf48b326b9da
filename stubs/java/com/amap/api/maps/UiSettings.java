// Stand-in for the AMap SDK (com.amap.api.maps.UiSettings): the map's control settings, which the
// placeholder map, drawing no controls, ignores.
package com.amap.api.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setLogoBottomMargin(int margin) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
