package com.dalrira.android.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalrira.position.crossing.R;

/**
 * An Activity that a swipe from the left edge closes: the content follows the finger and, once it
 * is let go past a third of the screen's width, the screen finishes sliding out to the right.
 * setSwipeBackEnableOnCreate(false), called before super.onCreate, turns the swipe off.
 */
public class QkSwipeBackBaseActivity extends Activity {
    // A swipe starts within this distance of the left edge.
    private static final int EDGE_SIZE_DP = 24;
    // Share of the screen's width a swipe must pass to close the screen.
    private static final float FINISH_FRACTION = 1 / 3f;

    private boolean mSwipeBackEnable = true;
    private boolean mTracking;
    private boolean mDragging;
    private float mDownX;

    public void setSwipeBackEnableOnCreate(boolean enable) {
        mSwipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mSwipeBackEnable) {
            return super.dispatchTouchEvent(ev);
        }
        View content = findViewById(android.R.id.content);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mTracking = mDownX < EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    float dx = ev.getX() - mDownX;
                    if (!mDragging && dx > ViewConfiguration.get(this).getScaledTouchSlop()) {
                        // From here on the swipe owns the gesture: the views get a cancel.
                        mDragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (mDragging) {
                        content.setTranslationX(Math.max(0, dx));
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mDragging) {
                    mDragging = false;
                    float dx = ev.getX() - mDownX;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && dx > getResources().getDisplayMetrics().widthPixels * FINISH_FRACTION) {
                        finish();
                        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
                    } else {
                        content.setTranslationX(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
