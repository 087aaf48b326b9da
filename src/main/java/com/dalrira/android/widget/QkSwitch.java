/*
 * A compound button that draws itself with a SwitchDrawable and handles touch on its own: a tap
 * toggles it, and a drag toggles it only toward the side of the last finger movement. Every
 * constructor funnels into init, which installs the drawable, makes the view focusable and
 * switches it to a software layer. The enabled, clickable and focusable setters fold into one flag
 * that is pushed to the drawable, and each layout pass passes on the layout direction. The bitmap
 * setters go through getSwitchDrawable, which first installs a SwitchDrawable if the current
 * button drawable is another type.
 */
package com.dalrira.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalrira.android.widget.drawble.SwitchDrawable;

@SuppressLint("ClickableViewAccessibility")
public class QkSwitch extends QkCompoundButton {

    /**
     * Combined enabled state last pushed to the drawable; setEnabled stores its argument as given,
     * while setFocusable and setClickable AND their argument with isEnabled().
     */
    private boolean mEnable = true;

    /**
     * X positions of the previous and latest touch samples; on ACTION_UP their difference picks
     * the drag direction, so only the last MOVE step counts, not the whole drag.
     */
    float lastDx = 0.0f;
    float curDx = 0.0f;
    boolean isMove;

    public QkSwitch(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public QkSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public QkSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public QkSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The drawable is installed before setFocusable(true) runs, so the focusable override already
     * finds a SwitchDrawable to update.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        applyStyle(context, attrs, defStyleAttr, defStyleRes);
        setFocusable(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * applyStyle(int resid):重新设置开关的SwitchDrawable，不再执行init方法
     */
    @Override
    public void applyStyle(int resid) {
        applyStyle(getContext(), null, 0, resid);
    }

    private void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Animation is off while the drawable is installed and on again afterwards, the same
        // pattern setCheckedImmediately uses; a fresh drawable also drops bitmaps set on the
        // previous one.
        SwitchDrawable buttonDrawable = new SwitchDrawable(context);
        buttonDrawable.setInEditMode(isInEditMode());
        buttonDrawable.setAnimEnable(false);
        this.setButtonDrawable(buttonDrawable);
        buttonDrawable.setAnimEnable(true);
    }

    /**
     * When the button drawable is some other type there is no animation flag to switch off, so
     * this falls back to a plain setChecked.
     */
    public void setCheckedImmediately(boolean checked) {
        if (mButtonDrawable instanceof SwitchDrawable) {
            final SwitchDrawable drawable = (SwitchDrawable) mButtonDrawable;
            drawable.setAnimEnable(false);
            setChecked(checked);
            drawable.setAnimEnable(true);
        } else {
            setChecked(checked);
        }
    }

    public void setSelectedDrawable(int resid) {
        SwitchDrawable switchDrawable = getSwitchDrawable();
        switchDrawable.setSelectedDrawableBitmap(resid);
    }

    public void setSelectedDrawable(Bitmap bitmap) {
        SwitchDrawable switchDrawable = getSwitchDrawable();
        switchDrawable.setSelectedDrawableBitmap(bitmap);
    }

    public void setUnSelectedDrawable(int resid) {
        SwitchDrawable switchDrawable = getSwitchDrawable();
        switchDrawable.setUnSelectedDrawableBitmap(resid);
    }

    public void setUnSelectedDrawable(Bitmap bitmap) {
        SwitchDrawable switchDrawable = getSwitchDrawable();
        switchDrawable.setUnSelectedDrawableBitmap(bitmap);
    }

    /**
     * Returns the installed SwitchDrawable; if the current button drawable is another type, a new
     * one is built and installed the same way applyStyle does it, and an error is logged.
     */
    public SwitchDrawable getSwitchDrawable() {
        if (mButtonDrawable instanceof SwitchDrawable) {
            return (SwitchDrawable) mButtonDrawable;
        } else {
            Log.e("QkSwitch", "getButtonDrawable new one!");
            SwitchDrawable buttonDrawable = new SwitchDrawable(getContext());
            buttonDrawable.setInEditMode(isInEditMode());
            buttonDrawable.setAnimEnable(false);
            this.setButtonDrawable(buttonDrawable);
            buttonDrawable.setAnimEnable(true);
            return (SwitchDrawable) mButtonDrawable;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a view that is enabled, clickable and focusable handles the gesture itself and
        // returns true to keep receiving it; otherwise the base class handles the event and its
        // result is returned.
        boolean enable = isEnabled() && isClickable() && isFocusable();
        if (enable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastDx = event.getX();
                    curDx = lastDx;
                    isMove = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    lastDx = curDx;
                    curDx = event.getX();
                    isMove = true;
                    break;

                case MotionEvent.ACTION_UP:
                    // Example: DOWN at x=100, MOVE to 120, MOVE to 115 gives 115 - 120 = -5, so a
                    // checked switch turns off; a tap with no MOVE gives 0 and always toggles; a
                    // drag toward the side the switch already sits on changes nothing.
                    float outChange = curDx - lastDx;
                    if (outChange == 0) {
                        this.toggle();
                    } else if (outChange < 0 && isChecked()) {
                        this.toggle();
                    } else if (outChange > 0 && !isChecked()) {
                        this.toggle();
                    }
                    isMove = false;
                    break;

                // Cancel leaves lastDx and curDx as they are; the next ACTION_DOWN resets both.
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    break;
            }
        } else {
            enable = super.onTouchEvent(event);
        }
        return enable;
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        this.mEnable = focusable && isEnabled();
        updateDrawable(mEnable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stores enabled alone, without folding in clickable or focusable as the two neighbouring
        // setters do.
        super.setEnabled(enabled);
        this.mEnable = enabled;
        updateDrawable(mEnable);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.mEnable = clickable && isEnabled();
        updateDrawable(mEnable);
    }

    /**
     * Does nothing until a SwitchDrawable is installed, so the setters may be called before one
     * exists.
     */
    public void updateDrawable(boolean enable) {
        if (mButtonDrawable instanceof SwitchDrawable) {
            final SwitchDrawable drawable = (SwitchDrawable) mButtonDrawable;
            drawable.updateDrawable(enable);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Pushes the current layout direction to the drawable after every layout pass, so a
        // direction change shows once the view is laid out again.
        if (mButtonDrawable != null && mButtonDrawable instanceof SwitchDrawable) {
            SwitchDrawable buttonDrawable = (SwitchDrawable) mButtonDrawable;
            buttonDrawable.setDirection(this.getLayoutDirection());
        }
    }
}
