// Stand-in for the AMap SDK (com.amap.api.maps.AMap): the map model behind a MapView. It keeps the
// camera (target, zoom), the markers, the listeners and the my-location settings. Each camera change
// is reported to the OnCameraChangeListener at once; the end of a move (camera update or location
// fix) is posted to the main looper, as the SDK reports it after rendering, and the end of a drag or
// an animation is reported at once.
package com.amap.api.maps;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    /** My-location type: show the device's position and centre the map on each fix. */
    public static final int LOCATION_TYPE_SHOW = 0;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    // The app passes no callback (null).
    public interface CancelableCallback {
    }

    private final MapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private ValueAnimator mAnimator;
    private OnMapClickListener mMapClickListener;
    private OnCameraChangeListener mCameraChangeListener;
    OnMapLoadedListener mMapLoadedListener;
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    MyLocationStyle mMyLocationStyle = new MyLocationStyle();
    Location mMyLocation;

    private final LocationSource.OnLocationChangedListener mLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mMyLocation = location;
                    setCamera(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                            mCamera.zoom));
                    postCameraChangeFinish();
                }
            };

    AMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.apply(mCamera));
        postCameraChangeFinish();
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition from = mCamera;
        final CameraPosition to = update.apply(mCamera);
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                setCamera(new CameraPosition(new LatLng(
                        from.target.latitude + (to.target.latitude - from.target.latitude) * f,
                        from.target.longitude + (to.target.longitude - from.target.longitude) * f),
                        from.zoom + (to.zoom - from.zoom) * f));
                if (f >= 1f) {
                    mAnimator = null;
                    cameraChangeFinished();
                }
            }
        });
        mAnimator.start();
    }

    void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    /** A drag on the view by (dx, dy) pixels: the map follows the finger. */
    void scrollBy(float dx, float dy) {
        Point centre = new Point(Math.round(mView.getWidth() / 2f - dx), Math.round(mView.getHeight() / 2f - dy));
        setCamera(new CameraPosition(getProjection().fromScreenLocation(centre), mCamera.zoom));
    }

    void click(Point point) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(getProjection().fromScreenLocation(point));
        }
    }

    private void setCamera(CameraPosition camera) {
        mCamera = camera;
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(camera);
        }
        mView.invalidate();
    }

    void cameraChangeFinished() {
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChangeFinish(mCamera);
        }
    }

    private void postCameraChangeFinish() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraChangeFinished();
            }
        });
    }

    void destroy() {
        cancelAnimation();
        mHandler.removeCallbacksAndMessages(null);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers, mView);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    /** Removes all markers. */
    public void clear() {
        mMarkers.clear();
        mView.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mMapLoadedListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        mLocationSource = source;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    // The one type there is, LOCATION_TYPE_SHOW.
    public void setMyLocationType(int type) {
    }

    /** Turning it on (the app only turns it on) activates the location source, which then feeds the map its fixes. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        if (mLocationSource != null) {
            mLocationSource.activate(mLocationListener);
        }
    }
}
