// Stand-in for the AMap SDK (com.amap.api.maps.model.MyLocationStyle): how the map draws the
// device's position (icon, accuracy circle colours).
package com.amap.api.maps.model;

public class MyLocationStyle {
    private BitmapDescriptor mIcon = BitmapDescriptorFactory.defaultMarker(210f);
    private int mStrokeColor;
    private float mStrokeWidth;
    private int mRadiusFillColor;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        mRadiusFillColor = color;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return mIcon;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getRadiusFillColor() {
        return mRadiusFillColor;
    }
}
