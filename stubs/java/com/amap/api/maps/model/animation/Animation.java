// Stand-in for the AMap SDK (com.amap.api.maps.model.animation.Animation): a marker animation's
// duration and interpolator; subclasses give the scale at a moment of it.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {
    Interpolator mInterpolator;
    long mDuration = 500;

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    /** {scaleX, scaleY} at elapsedMs since the start. */
    public abstract float[] scaleAt(long elapsedMs);

    public boolean hasEnded(long elapsedMs) {
        return elapsedMs >= mDuration;
    }

    float fraction(long elapsedMs) {
        float t = mDuration <= 0 ? 1f : Math.min(1f, elapsedMs / (float) mDuration);
        return mInterpolator == null ? t : mInterpolator.getInterpolation(t);
    }
}
