// Stand-in for the AMap SDK (com.amap.api.maps.MapView): a plain placeholder view of the map area.
// It fills the area with one colour, draws the markers and the device's position, and writes the
// camera's centre and zoom in the middle. A drag pans the camera (reported to the map's
// OnCameraChangeListener, finished on release), a tap is a map click, and the map-loaded listener
// fires once the view has been laid out.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.Locale;

public class MapView extends View {
    private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";

    private final AMap mMap = new AMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private boolean mLoaded;
    private float mLastX, mLastY, mDownX, mDownY;
    private boolean mDragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public AMap getMap() {
        return mMap;
    }

    /** Restores the camera kept by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
        if (camera != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mMap.getCameraPosition();
        outState.putDoubleArray(KEY_CAMERA, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    /**
     * Only redraws in this stub; the SDK's MapView resumes map rendering here.
     */
    public void onResume() {
        invalidate();
    }

    /** Stops a running camera animation where it is. */
    public void onPause() {
        mMap.cancelAnimation();
    }

    /** Drops pending camera reports and animations. */
    public void onDestroy() {
        mMap.destroy();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mLoaded && getWidth() > 0 && getHeight() > 0) {
            mLoaded = true;
            if (mMap.mMapLoadedListener != null) {
                mMap.mMapLoadedListener.onMapLoaded();
            }
        }
    }

    /**
     * Only one-finger drags and taps are handled; pinch and double-tap zoom, which the SDK's map
     * supports, do nothing in this stub.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMap.cancelAnimation();
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mMap.scrollBy(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mMap.scrollBy(event.getX() - mLastX, event.getY() - mLastY);
                    mMap.cameraChangeFinished();
                } else {
                    mMap.click(new Point(Math.round(event.getX()), Math.round(event.getY())));
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mMap.cameraChangeFinished();
                }
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE4, 0xEC, 0xD8));
        Projection projection = mMap.getProjection();
        for (Marker marker : new ArrayList<Marker>(mMap.mMarkers)) {
            marker.draw(canvas, projection);
        }
        if (mMap.mMyLocation != null) {
            Point p = projection.toScreenLocation(
                    new LatLng(mMap.mMyLocation.getLatitude(), mMap.mMyLocation.getLongitude()));
            Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
            circle.setColor(mMap.mMyLocationStyle.getRadiusFillColor());
            canvas.drawCircle(p.x, p.y, 40, circle);
            circle.setStyle(Paint.Style.STROKE);
            circle.setColor(mMap.mMyLocationStyle.getStrokeColor());
            circle.setStrokeWidth(mMap.mMyLocationStyle.getStrokeWidth());
            canvas.drawCircle(p.x, p.y, 40, circle);
            Bitmap icon = mMap.mMyLocationStyle.getMyLocationIcon().getBitmap(getResources());
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
        }
        CameraPosition camera = mMap.getCameraPosition();
        mPaint.setColor(Color.DKGRAY);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f  z%.1f", camera.target.latitude,
                camera.target.longitude, camera.zoom), getWidth() / 2f, getHeight() / 2f + 40, mPaint);
    }
}
