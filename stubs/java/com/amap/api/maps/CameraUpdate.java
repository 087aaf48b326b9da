// Stand-in for the AMap SDK (com.amap.api.maps.CameraUpdate): a change of the camera, made by
// CameraUpdateFactory and applied by AMap.moveCamera / animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    private final LatLng mTarget;
    private final Float mZoom;
    private final float mZoomDelta;

    CameraUpdate(LatLng target, Float zoom, float zoomDelta) {
        mTarget = target;
        mZoom = zoom;
        mZoomDelta = zoomDelta;
    }

    CameraPosition apply(CameraPosition from) {
        LatLng target = mTarget != null ? mTarget : from.target;
        float zoom = (mZoom != null ? mZoom : from.zoom) + mZoomDelta;
        return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }
}
