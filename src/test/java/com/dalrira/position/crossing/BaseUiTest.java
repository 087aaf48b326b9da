/*
 * Robolectric tests for the Settings.System helpers and the abroad flag, resource lookup by name,
 * the edge swipe and top bar that close a screen, the QKAlertDialog buttons, the QkSwitch gestures
 * and the tap handling of ZoomImageView. Touch input comes from two helpers. They build synthetic
 * events at a fixed y of 20 and send them either through an activity, so that window-level
 * handling such as swipe back sees them, or straight to a view. Tests that depend on timing
 * advance the main looper by set durations, so that taps are confirmed or paired into a double
 * tap.
 */
package com.dalrira.position.crossing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.android.widget.QkSwitch;
import com.dalrira.position.crossing.camouflage.CrossingHelpActivity;
import com.dalrira.position.crossing.camouflage.ZoomImageView;
import com.dalrira.position.crossing.camouflage.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

/** Settings helpers, ResUtil, swipe back, top bar, QKAlertDialog, QkSwitch, ZoomImageView. */
@RunWith(RobolectricTestRunner.class)
public class BaseUiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The down time is 0 and the meta state is 0. A non-null activity gets the event first; the
     * target view is used only when activity is null.
     */
    private static boolean send(View target, Activity activity, int action, float x) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 20, 0);
        return activity != null ? activity.dispatchTouchEvent(e) : target.dispatchTouchEvent(e);
    }

    /**
     * A drag sends down, a move to the midpoint, a move to the end and then up. Equal from and to
     * gives a plain tap with no move.
     */
    private static void gesture(View target, Activity activity, float from, float to) {
        send(target, activity, MotionEvent.ACTION_DOWN, from);
        if (from != to) {
            send(target, activity, MotionEvent.ACTION_MOVE, (from + to) / 2);
            send(target, activity, MotionEvent.ACTION_MOVE, to);
        }
        send(target, activity, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void settingsRoundTripDefaultsAndAbroadFlag() {
        // Nothing has been stored yet, so the string reads back null and the int falls back to 0.
        assertNull(Utils.getStringValue(app, "crossing_exit"));
        assertEquals(0, Utils.getIntValue(app, "crossing_exit"));
        final boolean[] changed = {false};
        // The observer watches URI_BASE plus the key. With a null handler, onChange can set the
        // flag before putValue returns, and the next assertions rely on that.
        app.getContentResolver().registerContentObserver(Uri.withAppendedPath(Utils.URI_BASE, "crossing_exit"),
                true, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        Utils.putValue(app, "crossing_exit", "1");
        assertEquals(1, Utils.getIntValue(app, "crossing_exit"));
        assertTrue(changed[0]);
        // The comma-joined string is kept as it is. It is not a number, so reading it as an int
        // gives the fallback 0.
        Utils.putValue(app, "crossed_lat", "39.9,116.4,北京");
        assertEquals("39.9,116.4,北京", Utils.getStringValue(app, "crossed_lat"));
        assertEquals(0, Utils.getIntValue(app, "crossed_lat"));

        // The property is not set, so the default "0" gives 0. "true" is accepted as well as "1".
        assertEquals(0, Utils.isAbroad());
        ShadowSystemProperties.override("ro.qiku.abroad", "true");
        assertEquals(1, Utils.isAbroad());
    }

    @Test
    public void resUtilResolvesNames() {
        // init must run before any lookup. A "R.type.name" string resolves to the generated id,
        // and an unknown name gives 0.
        ResUtil.init(app);
        assertEquals(R.layout.security_hint_dialog, ResUtil.getResIdByFullName("R.layout.security_hint_dialog"));
        assertEquals(R.id.security_hint_dailog_title, ResUtil.getResIdByFullName("R.id.security_hint_dailog_title"));
        assertEquals("同意", ResUtil.getStringByName("R.string.cy_tongyi"));
        assertEquals(0, ResUtil.getResIdByFullName("R.layout.no_such_layout"));
    }

    @Test
    public void edgeSwipePastAThirdClosesScreenAndBackButtonToo() {
        CrossingHelpActivity a = Robolectric.buildActivity(CrossingHelpActivity.class).setup().get();
        float width = a.getResources().getDisplayMetrics().widthPixels;
        // A drag from the edge to a quarter of the width is short of a third. The screen stays
        // open, and the content springs back to a translation of 0.
        gesture(null, a, 5, width / 4);
        assertFalse(a.isFinishing());
        assertEquals(0f, a.findViewById(android.R.id.content).getTranslationX(), 0f);
        // This drag starts at mid-screen rather than at the edge, so even a long drag does not
        // close the screen.
        gesture(null, a, width / 2, width - 1);
        assertFalse(a.isFinishing());
        // From the edge to half the width passes a third, so the screen finishes.
        gesture(null, a, 5, width / 2);
        assertTrue(a.isFinishing());

        // A fresh activity is needed because a is already finishing.
        CrossingHelpActivity b = Robolectric.buildActivity(CrossingHelpActivity.class).setup().get();
        b.setActionBarTitle("help");
        assertEquals("help", ((TextView) b.findViewById(R.id.topbar_title)).getText().toString());
        b.findViewById(R.id.topbar_back).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void dialogButtonDismissesAndCallsBack() {
        Activity a = Robolectric.setupActivity(Activity.class);
        final int[] which = {0};
        QKAlertDialog d = new QKAlertDialog.Builder(a).setTitle("t").setMessage("m")
                .setNegativeButton("no", null)
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int w) {
                        which[0] = w;
                    }
                }).show();
        assertTrue(d.isShowing());
        // button1 is the positive button. Its listener receives BUTTON_POSITIVE, and the click
        // also dismisses the dialog.
        d.findViewById(R.id.button1).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
        assertFalse(d.isShowing());

        // The sync's progress dialog passes the device default light theme.
        new QKAlertDialog.Builder(a, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(new View(a)).create().show();
        // The policy viewer shows a dialog whose title is the privacy policy string.
        UserLicenseAndPolicy.viewLicenseOrPolicy(a, UserLicenseAndPolicy.TYPE_POLICY);
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals(a.getString(R.string.str_dialog_privacy_policy_title), title.getText().toString());
    }

    @Test
    public void switchTogglesOnTapAndDrag() {
        // The switch starts unchecked, and a tap toggles it on. A drag sets the state by its
        // direction, not by toggling: a leftward drag turns it off, and rightward drags leave it
        // on even when it is already on.
        QkSwitch sw = new QkSwitch(app);
        gesture(sw, null, 10, 10);
        assertTrue(sw.isChecked());
        gesture(sw, null, 30, 10);
        assertFalse(sw.isChecked());
        gesture(sw, null, 10, 30);
        assertTrue(sw.isChecked());
        gesture(sw, null, 10, 30);
        assertTrue(sw.isChecked());
    }

    @Test
    public void zoomImageTapClicksDoubleTapZooms() {
        ZoomImageView v = new ZoomImageView(app);
        v.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 200, 200);
        final int[] clicks = {0};
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicks[0]++;
            }
        });
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        // The fitted scale is read after layout and used as the baseline for the zoom check.
        float fit = m[Matrix.MSCALE_X];
        gesture(v, null, 100, 100);
        // Idling past the double-tap timeout confirms the lone tap as a single click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        assertEquals(1, clicks[0]);
        // Two taps 100 ms apart fall inside the timeout, so they form a double tap. The scale
        // becomes twice the fitted scale, and no click is added.
        gesture(v, null, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        gesture(v, null, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        v.getImageMatrix().getValues(m);
        assertEquals(fit * 2, m[Matrix.MSCALE_X], 0.01f);
        assertEquals(1, clicks[0]);
    }
}
