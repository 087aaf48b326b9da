/*
 * Draws a grey circle with a blue quarter arc on top. While running, every onDraw asks for another
 * animation frame, so the arc turns once per CYCLE_MS. start() records the start time and begins
 * this redraw loop. onDetachedFromWindow clears the running flag, which ends the loop, and a later
 * start() restarts the timing from zero.
 */
package com.dalrira.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate progress view: an arc turning round a circle, the kind that setType(1) asks for
 * (the only kind the app uses). start() sets it going; it stops when it leaves the window.
 */
public class QkProgressView extends View {
    private static final long CYCLE_MS = 1000;
    private static final int RIM_COLOR = 0xFFE0E0E0;
    private static final int BAR_COLOR = 0xFF2F9BF8;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mRunning;
    private long mStartTime;

    public QkProgressView(Context context) {
        this(context, null);
    }

    public QkProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The type argument is ignored; the call only asks for a redraw.
     */
    public void setType(int type) {
        invalidate();
    }

    public void start() {
        // Repeated calls keep the first start time, so the arc does not jump back to the top.
        if (!mRunning) {
            mRunning = true;
            mStartTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mRunning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: 1500 ms after start, 1500 % 1000 = 500, so fraction is 0.5 and the arc starts
        // at 0.5 * 360 - 90 = 90 degrees. When the view is not running, fraction is 0 and the arc
        // rests at -90 degrees, the top of the circle.
        float fraction = mRunning ? ((SystemClock.uptimeMillis() - mStartTime) % CYCLE_MS) / (float) CYCLE_MS : 0;
        float stroke = mPaint.getStrokeWidth();
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the path, so one stroke width is taken off the size to keep it
        // inside the view. Example: a 100 x 60 px view with an 8 px stroke gives size 52 and a
        // rect from (24, 4) to (76, 56).
        float size = Math.min(getWidth(), getHeight()) - stroke;
        mRect.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        mPaint.setColor(RIM_COLOR);
        canvas.drawOval(mRect, mPaint);
        mPaint.setColor(BAR_COLOR);
        canvas.drawArc(mRect, fraction * 360 - 90, 90, false, mPaint);
        if (mRunning) {
            postInvalidateOnAnimation();
        }
    }
}
