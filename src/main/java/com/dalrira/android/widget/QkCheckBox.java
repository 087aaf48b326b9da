package com.dalrira.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The app's check box (the GPS dialog's "do not ask again").
 */
public class QkCheckBox extends CheckBox {

    public QkCheckBox(Context context) {
        super(context);
    }

    public QkCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QkCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
