package com.dalrira.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Parent of the app's compound buttons: keeps the button drawable in mButtonDrawable, so that a
 * subclass can reach the drawable it draws with, and lets a subclass re-apply its look from a
 * style with applyStyle(int).
 */
public abstract class QkCompoundButton extends CompoundButton {

    protected Drawable mButtonDrawable;

    public QkCompoundButton(Context context) {
        this(context, null);
    }

    // Clickable and focusable by default, as a check box is.
    public QkCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public QkCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        mButtonDrawable = drawable;
    }

    public abstract void applyStyle(int resid);
}
