/*
 * Keeps a checked flag and a thumb position running from 0 to 1. onStateChange reads state_checked
 * from the state set, then either animates the thumb to the new end with a ValueAnimator or moves
 * it there at once; each step invalidates the drawable. draw() paints the track and thumb from the
 * thumb position, the enabled flag and the layout direction. When a bitmap exists for the current
 * checked state, draw() paints that bitmap scaled to the bounds instead. The intrinsic size is
 * that bitmap's size when there is one, otherwise 44 x 24 dp.
 */
package com.dalrira.android.widget.drawble;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * QkSwitch's button drawable: a rounded track with a round thumb, the track coloured when checked,
 * faded when disabled. With animation on, the thumb slides between the ends; in edit mode or with
 * animation off it jumps. A selected / unselected bitmap, when given, is drawn instead for that
 * state. In a right-to-left layout the checked end is the left one.
 */
public class SwitchDrawable extends Drawable {
    private static final int WIDTH_DP = 44;
    private static final int HEIGHT_DP = 24;
    private static final int THUMB_INSET_DP = 2;
    private static final long ANIM_DURATION = 200;
    private static final int COLOR_CHECKED = 0xFF2F9BF8;
    private static final int COLOR_UNCHECKED = 0xFFBDBDBD;
    private static final int COLOR_THUMB = 0xFFFFFFFF;
    /**
     * 0x4D is 77 of 255, about 30% opacity.
     */
    private static final int ALPHA_DISABLED = 0x4D;

    private final Context mContext;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private final float mDensity;
    private boolean mInEditMode;
    private boolean mAnimEnable = true;
    private boolean mEnable = true;
    /**
     * This is the last checked state seen by onStateChange. It picks which bitmap is drawn and
     * which end the thumb moves to.
     */
    private boolean mChecked;
    // 0 at the unchecked end, 1 at the checked end.
    private float mThumbPosition;
    /**
     * The running animator is kept so that a later state change or jumpToCurrentState can cancel
     * it.
     */
    private ValueAnimator mAnimator;
    private int mDirection = View.LAYOUT_DIRECTION_LTR;
    private Bitmap mSelectedBitmap;
    private Bitmap mUnSelectedBitmap;

    public SwitchDrawable(Context context) {
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setInEditMode(boolean inEditMode) {
        mInEditMode = inEditMode;
    }

    public void setAnimEnable(boolean animEnable) {
        mAnimEnable = animEnable;
    }

    /**
     * decodeResource returns null for a resource it cannot decode. In that case draw() falls back
     * to the painted track and thumb for that state.
     */
    public void setSelectedDrawableBitmap(int resid) {
        setSelectedDrawableBitmap(BitmapFactory.decodeResource(mContext.getResources(), resid));
    }

    public void setSelectedDrawableBitmap(Bitmap bitmap) {
        mSelectedBitmap = bitmap;
        invalidateSelf();
    }

    public void setUnSelectedDrawableBitmap(int resid) {
        setUnSelectedDrawableBitmap(BitmapFactory.decodeResource(mContext.getResources(), resid));
    }

    public void setUnSelectedDrawableBitmap(Bitmap bitmap) {
        mUnSelectedBitmap = bitmap;
        invalidateSelf();
    }

    // Draws the enabled or the disabled look.
    public void updateDrawable(boolean enable) {
        // Only the alpha changes: a disabled switch is drawn at ALPHA_DISABLED, in both the
        // painted and the bitmap looks.
        mEnable = enable;
        invalidateSelf();
    }

    public void setDirection(int direction) {
        mDirection = direction;
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Only state_checked counts; pressed, focused and the other states are ignored.
        boolean checked = false;
        for (int i = 0; i < state.length; i++) {
            if (state[i] == android.R.attr.state_checked) {
                checked = true;
            }
        }
        // An unchanged checked state returns false, so nothing redraws and any running slide
        // carries on.
        if (checked == mChecked) {
            return false;
        }
        mChecked = checked;
        // The old animator is cancelled so that two animators never write mThumbPosition at the
        // same time.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (mAnimEnable && !mInEditMode) {
            // The slide starts from wherever the thumb is now. Example: unchecked again while the
            // thumb is at 0.6, it slides from 0.6 to 0 over the full 200 ms.
            mAnimator = ValueAnimator.ofFloat(mThumbPosition, target);
            mAnimator.setDuration(ANIM_DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mThumbPosition = (Float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            mAnimator.start();
        } else {
            mThumbPosition = target;
            invalidateSelf();
        }
        return true;
    }

    @Override
    public void jumpToCurrentState() {
        // Cancels any slide and puts the thumb straight at the end that matches mChecked.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mThumbPosition = mChecked ? 1f : 0f;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int alpha = mEnable ? 0xFF : ALPHA_DISABLED;
        // The bitmap is chosen by mChecked, not by the thumb position, so in the bitmap look the
        // change shows at once with no slide.
        Bitmap bitmap = mChecked ? mSelectedBitmap : mUnSelectedBitmap;
        if (bitmap != null) {
            mPaint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, null, bounds, mPaint);
            return;
        }
        float height = bounds.height();
        float radius = height / 2;
        mTrack.set(bounds);
        // The track colour flips at the halfway point of the slide rather than blending between
        // the two colours.
        mPaint.setColor(mThumbPosition > 0.5f ? COLOR_CHECKED : COLOR_UNCHECKED);
        mPaint.setAlpha(alpha);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);

        // In a right-to-left layout the position is mirrored, so the checked end is on the left.
        float position = mDirection == View.LAYOUT_DIRECTION_RTL ? 1f - mThumbPosition : mThumbPosition;
        // The thumb centre travels width minus height. Example: bounds 88 wide and 48 high give
        // radius 24, a centre from 24 (position 0) to 64 (position 1), and a thumb radius of 24
        // minus 2 dp.
        float cx = bounds.left + radius + position * (bounds.width() - height);
        mPaint.setColor(COLOR_THUMB);
        mPaint.setAlpha(alpha);
        canvas.drawCircle(cx, bounds.exactCenterY(), radius - THUMB_INSET_DP * mDensity, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        Bitmap bitmap = mChecked ? mSelectedBitmap : mUnSelectedBitmap;
        return bitmap != null ? bitmap.getWidth() : (int) (WIDTH_DP * mDensity + 0.5f);
    }

    @Override
    public int getIntrinsicHeight() {
        Bitmap bitmap = mChecked ? mSelectedBitmap : mUnSelectedBitmap;
        return bitmap != null ? bitmap.getHeight() : (int) (HEIGHT_DP * mDensity + 0.5f);
    }

    /**
     * The alpha is taken from the enabled flag in draw(), not from this call.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Rounded ends and bitmaps leave transparent pixels, so the drawable reports itself as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
