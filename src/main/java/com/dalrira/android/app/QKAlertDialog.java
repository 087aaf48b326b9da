/*
 * Builds and shows the app's alert dialogs. Builder only records the title, icon, message, custom
 * view, key listener and the two buttons' texts and listeners. create() then makes the dialog,
 * inflates qk_alert_dialog_holo into it and hides each part whose value was never set, and show()
 * does the same and then shows the result. A button runs its listener, when there is one, and then
 * dismisses the dialog.
 */
package com.dalrira.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.position.crossing.R;

/**
 * The app's alert dialog: title with icon, message or a custom view, and up to two buttons
 * (layout qk_alert_dialog_holo). A button dismisses the dialog and calls its listener.
 */
public class QKAlertDialog extends Dialog {

    /**
     * The title feature is removed because the layout has its own title panel (topPanel).
     * requestWindowFeature has to run before any content is set, and create() calls setContentView
     * only after this constructor returns.
     */
    protected QKAlertDialog(Context context, int theme) {
        super(context, resolveTheme(theme));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // Any number other than AlertDialog.THEME_DEVICE_DEFAULT_LIGHT (Builder(Context) passes 0) gives the
    // default dialog theme.
    private static int resolveTheme(int theme) {
        return theme == AlertDialog.THEME_DEVICE_DEFAULT_LIGHT ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert : 0;
    }

    /**
     * A null text hides the button and gives it no click handler. A null listener still leaves a
     * button that dismisses the dialog. which is handed to the listener, so one listener shared by
     * both buttons can tell BUTTON_POSITIVE from BUTTON_NEGATIVE.
     */
    private void setupButton(int id, CharSequence text, final DialogInterface.OnClickListener listener,
            final int which) {
        Button button = (Button) findViewById(id);
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(QKAlertDialog.this, which);
                }
                // The listener runs before dismiss(), so it still sees the dialog showing. The
                // dismiss happens whether or not there is a listener.
                dismiss();
            }
        });
    }

    /**
     * Each setter stores its value and returns this for chaining. Nothing is built until create(),
     * and each call to create() makes a new, separate dialog from the same stored values.
     */
    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private int mIconId;
        private CharSequence mMessage;
        private View mView;
        private DialogInterface.OnKeyListener mOnKeyListener;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            mContext = context;
            mTheme = theme;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setIcon(int iconId) {
            mIconId = iconId;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            mOnKeyListener = onKeyListener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public QKAlertDialog create() {
            QKAlertDialog dialog = new QKAlertDialog(mContext, mTheme);
            dialog.setContentView(R.layout.qk_alert_dialog_holo);
            // The whole title panel goes only when both the title and the icon are missing. With
            // an icon but no title, the panel stays and the title text is set to null, which shows
            // as empty.
            if (mTitle == null && mIconId == 0) {
                dialog.findViewById(R.id.topPanel).setVisibility(View.GONE);
            } else {
                ((TextView) dialog.findViewById(R.id.alertTitle)).setText(mTitle);
                ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
                if (mIconId != 0) {
                    icon.setImageResource(mIconId);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
            TextView message = (TextView) dialog.findViewById(R.id.message);
            if (mMessage != null) {
                message.setText(mMessage);
            } else {
                message.setVisibility(View.GONE);
            }
            // The custom view goes in alongside the message, so both can show. A view can have
            // only one parent, so a set view must not already be attached anywhere when create()
            // runs.
            if (mView != null) {
                ((FrameLayout) dialog.findViewById(R.id.custom)).addView(mView);
            }
            dialog.setupButton(R.id.button1, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            dialog.setupButton(R.id.button2, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            // Each button is already hidden by setupButton. The panel that holds them is removed
            // only when neither button has text.
            if (mPositiveText == null && mNegativeText == null) {
                dialog.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
            }
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            return dialog;
        }

        public QKAlertDialog show() {
            QKAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
