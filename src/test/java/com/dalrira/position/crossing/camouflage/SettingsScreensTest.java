/*
 * Robolectric tests that drive the settings, history, help and guide screens by clicking their
 * views and checking which activities they start, what they store and whether they finish. The
 * history test runs a full round trip: it seeds one crossed place, goes from the settings screen
 * to history and back, then builds the map activity from the intent the settings screen starts. It
 * then checks the preference values, the crossed count and the notification that result from it.
 * The two guide tests differ only in the "ro.qiku.abroad" system property, which decides whether
 * starting a crossing opens a screen at all.
 */
package com.dalrira.position.crossing.camouflage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.camouflage.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void settingsRowsOpenSharedAppsHistoryAndHelp() {
        CrossingSettingActivity a = Robolectric.buildActivity(CrossingSettingActivity.class).setup().get();
        assertEquals(a.getString(R.string.cy_setting), ((TextView) a.findViewById(R.id.topbar_title)).getText().toString());
        // rows and screens are parallel arrays, so the row at index i must start the screen at the
        // same index.
        int[] rows = {R.id.cy_shared_app, R.id.cy_hostory_record, R.id.cy_common_problem};
        Class<?>[] screens = {CrossingAppShareActivity.class, CrossingHistoryActivity.class, CrossingHelpActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity started by that pass's click.
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void historyPickFromSettingsCrossesThereOnTheMap() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Location mode 3 is high-accuracy mode, set before any screen reads the location setting.
        Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        PositionInformation p = new PositionInformation();
        p.name = "West Lake";
        p.GPS = "[120.15,30.25]";
        // Seeds the history with one place so that row 0 exists in the history list; the crossed
        // count asserted later is 2, one more than this insert leaves.
        new HasCrossedDBHelper(ctx).InsertCrossedCount(p);
        CrossingSettingActivity a = Robolectric.buildActivity(CrossingSettingActivity.class).setup().get();
        a.findViewById(R.id.cy_hostory_record).performClick();
        Intent toHistory = shadowOf(a).getNextStartedActivity();
        // A cancelled history result must not make the settings screen start anything.
        shadowOf(a).receiveResult(toHistory, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivity());

        // The history screen is built from the same intent the settings screen sent, so its result
        // can be fed back to the settings screen as if it came from that request.
        CrossingHistoryActivity history = Robolectric.buildActivity(CrossingHistoryActivity.class, toHistory).setup().get();
        ListView list = (ListView) history.findViewById(R.id.time_machine_record_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.history_item_btn).performClick();
        // Forwards the history screen's own result code and data to the settings screen, which
        // reacts by starting the map screen.
        shadowOf(a).receiveResult(toHistory, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        Intent toMap = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectPositionForMapAbroadActivity.class.getName(),
                a.getPackageManager().resolveActivity(toMap, 0).activityInfo.name);
        Robolectric.buildActivity(SelectPositionForMapAbroadActivity.class, toMap).setup();
        // The map screen posts work to the main looper, and running that work writes the values
        // checked below.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored GPS is "[120.15,30.25]", longitude first, while the saved value puts latitude
        // first and appends the name: "30.25,120.15,West Lake".
        assertEquals("30.25,120.15,West Lake", Utils.getStringValue(ctx, "crossed_lat"));
        assertEquals("1", Utils.getStringValue(ctx, "crossing_exit"));
        Cursor c = new HasCrossedDBHelper(ctx).NameQuery(new String[] {"West Lake"});
        c.moveToFirst();
        assertEquals(2, c.getInt(c.getColumnIndexOrThrow("crossedCount")));
        c.close();
        // A notification with this id must have been posted by the crossing.
        assertNotNull(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4660));
    }

    @Test
    public void helpShowsItsText() {
        CrossingHelpActivity a = Robolectric.buildActivity(CrossingHelpActivity.class).setup().get();
        for (int id : new int[] {R.string.cy_help_title1, R.string.cy_help_summary6}) {
            ArrayList<View> found = new ArrayList<View>();
            // Searches the whole window, so each help string must appear in exactly one view and
            // not be duplicated.
            a.getWindow().getDecorView().findViewsWithText(found, a.getString(id), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
        }
    }

    @Test
    public void guideStartOnAbroadBuildOpensAbroadMapAndFinishes() {
        // With this property set to "1" the guide takes its abroad branch, which hides guide1.
        ShadowSystemProperties.override("ro.qiku.abroad", "1");
        Context ctx = RuntimeEnvironment.getApplication();
        // Values left by a previous crossing, which the start button copies into the intent.
        Utils.putValue(ctx, "crossing_exit", "1");
        Utils.putValue(ctx, "crossed_lat", "2.29,48.86,Eiffel Tower");
        CrossingGuideActivity a = Robolectric.buildActivity(CrossingGuideActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.guide1).getVisibility());
        // The security hint shows; only its agree button stores the flag.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertFalse(a.getSharedPreferences("com.dalrira.position.crossing_preferences", 0)
                .getBoolean("preferences_hint_flag", false));
        hint.findViewById(R.id.button1).performClick();
        assertTrue(a.getSharedPreferences("com.dalrira.position.crossing_preferences", 0)
                .getBoolean("preferences_hint_flag", false));

        a.findViewById(R.id.start_crossing).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.camouflage.QK_SELECT_MAP_POSITION_ABROAD_ACTIVITY", started.getAction());
        // The extra carries the stored crossed_lat value unchanged.
        assertEquals("2.29,48.86,Eiffel Tower", started.getStringExtra("CrossedLat"));
        assertEquals(SelectPositionForMapAbroadActivity.class.getName(),
                a.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        assertTrue(a.isFinishing());
    }

    @Test
    public void guideStartOnDomesticBuildOnlyFinishes() {
        CrossingGuideActivity a = Robolectric.buildActivity(CrossingGuideActivity.class).setup().get();
        // Without the property override, guide1 stays visible and start_crossing only closes the
        // guide.
        assertEquals(View.VISIBLE, a.findViewById(R.id.guide1).getVisibility());
        a.findViewById(R.id.start_crossing).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
