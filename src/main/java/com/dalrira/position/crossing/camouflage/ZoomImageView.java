/*
 * All zoom and pan state lives in the image matrix, with mFitScale as the scale at which the whole
 * image fits. Touch events go to the scale detector first, and to the gesture detector only while
 * no pinch is in progress. Pinch, double tap and drag each build a new matrix from the current one
 * and hand it to keepInView, which centres or clamps it and installs it. fitImage resets the
 * matrix whenever the drawable or the view size changes.
 */
package com.dalrira.position.crossing.camouflage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The city image screen's ImageView: the image is fitted to the view; a pinch zooms it (up to
 * MAX_SCALE times the fit), a drag moves a zoomed image, a double tap zooms in or back to the fit,
 * and a single tap still reaches the click listener.
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private float mFitScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The factor is clamped so the resulting scale stays between mFitScale and
                // mFitScale * MAX_SCALE. Example: fit 0.5, current 1.8, pinch factor 1.5; the
                // upper limit is 0.5 * 4 / 1.8 ≈ 1.11, so the new scale is 2.0.
                factor = Math.max(mFitScale / scale, Math.min(factor, mFitScale * MAX_SCALE / scale));
                zoom(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only once the double-tap window has passed, so a double tap never
                // reaches the click listener.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin absorbs float rounding after fitImage. Any scale more than 1%
                // above the fit counts as zoomed and goes back to the fit; otherwise the image
                // doubles around the tap point.
                if (getScale() > mFitScale * 1.01f) {
                    fitImage();
                } else {
                    zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The work is done on a copy because ImageView ignores a matrix equal to its
                // current one. Changing the returned matrix in place and passing it back would
                // leave the image unchanged. The distances are the last position minus the current
                // one, hence the negation.
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postTranslate(-distanceX, -distanceY);
                keepInView(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Until the view has a size, fitImage returns early, and onSizeChanged fits the image
        // later.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // During a pinch the gesture detector gets no events, so a pinch is not also read as a
        // drag or a tap.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        // Only uniform scales and translations are ever applied, so the x scale is the image's
        // scale.
        return values[Matrix.MSCALE_X];
    }

    // Scales the image to fit the view, centred.
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 1080 x 1920 view and a 2000 x 1000 image give min(0.54, 1.92) = 0.54. The
        // image becomes 1080 x 540, and keepInView centres it vertically.
        mFitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(mFitScale, mFitScale);
        keepInView(matrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postScale(factor, factor, focusX, focusY);
        keepInView(matrix);
    }

    // Centres an image smaller than the view and keeps a larger one's edges at the view's edges.
    private void keepInView(Matrix matrix) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        // Each axis gets its own shift, worked out from where the mapped image edges now fall.
        matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * Example with size 1080: an 800-wide image at 100..900 moves by (1080 - 800) / 2 - 100 = 40,
     * to 140..940. A larger image at 200..2360 moves by -200. One at -1500..660 moves by 420,
     * which brings its right edge to 1080.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
