// Stand-in for the AMap SDK (com.amap.api.maps.MapsInitializer): map-wide switches.
package com.amap.api.maps;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Whether the map covers places outside China (the stand-in placeholder covers the world). */
    public static void loadWorldGridMap(boolean load) {
    }
}
