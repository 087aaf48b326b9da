// Stand-in for the AMap SDK (com.amap.api.maps.model.animation.ScaleAnimation): grows or shrinks a marker.
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {
    private final float mFromX, mToX, mFromY, mToY;

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        mFromX = fromX;
        mToX = toX;
        mFromY = fromY;
        mToY = toY;
    }

    @Override
    public float[] scaleAt(long elapsedMs) {
        float f = fraction(elapsedMs);
        return new float[]{mFromX + (mToX - mFromX) * f, mFromY + (mToY - mFromY) * f};
    }
}
