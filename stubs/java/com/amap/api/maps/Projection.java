// Stand-in for the AMap SDK (com.amap.api.maps.Projection): converts between LatLng and the map
// view's pixels for one camera (Web Mercator, 256-pixel tiles, camera target at the view's centre).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double world = worldSize(mCamera.zoom);
        double x = mWidth / 2.0 + (worldX(latLng.longitude, world) - worldX(mCamera.target.longitude, world));
        double y = mHeight / 2.0 + (worldY(latLng.latitude, world) - worldY(mCamera.target.latitude, world));
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldSize(mCamera.zoom);
        double x = worldX(mCamera.target.longitude, world) + point.x - mWidth / 2.0;
        double y = worldY(mCamera.target.latitude, world) + point.y - mHeight / 2.0;
        double lon = ((x / world * 360.0) % 360 + 360) % 360 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / world)));
        return new LatLng(Math.max(-85, Math.min(85, lat)), lon);
    }

    private static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    private static double worldX(double lon, double world) {
        return (lon + 180.0) / 360.0 * world;
    }

    private static double worldY(double lat, double world) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }
}
