// Stand-in for the AMap SDK (com.amap.api.maps.model.Marker): a marker on the map, placed either at a
// LatLng (it moves with the map) or at fixed screen pixels; it can run a scale animation.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.animation.Animation;

import java.util.List;

public class Marker {
    private final MarkerOptions mOptions;
    private final List<Marker> mOwner;
    private final View mMapView;
    private Point mPixels;
    private Animation mAnimation;
    private long mAnimationStart = -1;

    /** Made by AMap.addMarker; owner is the map's marker list, mapView the view that draws it. */
    public Marker(MarkerOptions options, List<Marker> owner, View mapView) {
        mOptions = options;
        mOwner = owner;
        mMapView = mapView;
    }

    public void remove() {
        mOwner.remove(this);
        mMapView.invalidate();
    }

    public void setPositionByPixels(int x, int y) {
        mPixels = new Point(x, y);
        mMapView.invalidate();
    }

    public void setAnimation(Animation animation) {
        mAnimation = animation;
    }

    public void startAnimation() {
        mAnimationStart = SystemClock.uptimeMillis();
        mMapView.invalidate();
    }

    /** Draws the icon at its place, anchored as the options say. */
    public void draw(Canvas canvas, Projection projection) {
        Point p = mPixels != null ? mPixels
                : mOptions.position != null ? projection.toScreenLocation(mOptions.position) : null;
        if (p == null) {
            return;
        }
        Bitmap bitmap = mOptions.icon.getBitmap(mMapView.getResources());
        float sx = 1f, sy = 1f;
        if (mAnimation != null && mAnimationStart >= 0) {
            long elapsed = SystemClock.uptimeMillis() - mAnimationStart;
            float[] scale = mAnimation.scaleAt(elapsed);
            sx = scale[0];
            sy = scale[1];
            if (!mAnimation.hasEnded(elapsed)) {
                mMapView.postInvalidateOnAnimation();
            }
        }
        float w = bitmap.getWidth() * sx, h = bitmap.getHeight() * sy;
        float left = p.x - w * mOptions.anchorU, top = p.y - h * mOptions.anchorV;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), null);
    }
}
