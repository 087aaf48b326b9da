/*
 * Tests the map screen that picks and crosses to a place, with the map library and reverse lookup
 * backed by a test gazetteer, so fixed coordinates give fixed addresses. open builds the activity
 * with an optional intent, keeps it in map and idles the main looper. The helpers read views, drag
 * the map, click and idle, count crossed rows, and look up notification 4660. The crossing state
 * is checked through the Utils keys crossing_exit and crossed_lat, the crossed-count table and
 * that notification. The tests also cover history and search results, the launcher shortcuts from
 * crossing_pkgname, the GPS dialog, the tip popup and stopping from the notification receiver.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dalrira.android.widget.QkCheckBox;
import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.camouflage.util.LocationBean;
import com.dalrira.position.crossing.camouflage.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    // Gazetteer places (stubs/data/amap_gazetteer.txt); the map opens on Tiananmen.
    private static final LatLng GUGONG = new LatLng(39.916345, 116.397155);
    private Context ctx;
    private SelectPositionForMapAbroadActivity map;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Each test starts with location mode 3, the same value the GPS dialog test expects the
        // screen to write when it finds mode 0.
        Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
    }

    private SelectPositionForMapAbroadActivity open(Intent intent) {
        // The activity is kept in the field because every helper acts on it; idling lets the
        // callbacks that set the initial address finish.
        map = Robolectric.buildActivity(SelectPositionForMapAbroadActivity.class, intent).setup().get();
        idle();
        return map;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AMap aMap() {
        return ((MapView) map.findViewById(R.id.map)).getMap();
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return map.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Drags the map so that the given place comes under the centre. */
    private void panTo(LatLng place) {
        MapView view = (MapView) map.findViewById(R.id.map);
        // Projects the target place to its current screen point, so the gesture can start exactly
        // on it.
        Point from = aMap().getProjection().toScreenLocation(place);
        // The drag goes from the place's point to the view centre, passing through the midpoint.
        // For example, with the place at (100,200) and the centre at (240,400), the move lands at
        // (170,300) and the up at (240,400), which shifts the map by (140,200) so the place ends
        // under the centre.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (from.x + cx) / 2, (from.y + cy) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy, 0));
        idle();
    }

    private void click(int id) {
        map.findViewById(id).performClick();
        idle();
    }

    private int crossedRows(String name) {
        Cursor c = new HasCrossedDBHelper(ctx).NameQuery(new String[]{name});
        int n = c.getCount();
        c.close();
        return n;
    }

    private boolean notified() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(4660) != null;
    }

    private static View tipView() {
        // A popup window is a separate root view, so every window root is searched for cross_tip;
        // null means no tip is showing.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View v = WindowManagerGlobal.getInstance().getRootView(name).findViewById(R.id.cross_tip);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void panAndZoomShowGeocodedAddressOrLatLng() {
        open(null);
        // The camera opens on the gazetteer's Tiananmen entry, so the label shows that geocoded
        // address before any pan.
        assertEquals("东城区天安门", text(R.id.any_position_text));
        panTo(GUGONG);
        assertEquals(GUGONG.latitude, aMap().getCameraPosition().target.latitude, 0.0001);
        assertEquals("东城区故宫博物院", text(R.id.any_position_text));
        panTo(new LatLng(39.95, 116.40));
        // This point is not in the gazetteer, so the label falls back to the cy_latlng string
        // followed by "(" and the latitude.
        assertTrue(text(R.id.any_position_text).startsWith(ctx.getString(R.string.cy_latlng) + "(39.9"));
        click(R.id.cross_map_plus);
        // The zoom is animated, so 600 ms of looper time pass before reading it: plus takes the
        // zoom from 16 to 17, and minus returns it to 16.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(17, aMap().getCameraPosition().zoom, 0.001);
        click(R.id.cross_map_minus);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(16, aMap().getCameraPosition().zoom, 0.001);
    }

    @Test
    public void crossHereWritesHistorySettingsAndNotification() {
        open(null);
        click(R.id.cross_hear);
        assertEquals(1, Utils.getIntValue(ctx, "crossing_exit"));
        // crossed_lat stores the camera target's latitude, longitude and geocoded name, in that
        // order.
        assertEquals("39.90923,116.397428,东城区天安门", Utils.getStringValue(ctx, "crossed_lat"));
        assertEquals(1, crossedRows("东城区天安门"));
        assertTrue(notified());
        assertTrue((shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(4660).flags & Notification.FLAG_NO_CLEAR) != 0);
        assertTrue(shown(R.id.crossed_bar_layout));
        assertEquals(ctx.getString(R.string.cy_stopcross), text(R.id.cross_hear));
    }

    @Test
    public void stopCancelsTheCrossing() {
        open(null);
        click(R.id.cross_hear);
        // The same button toggles: the second click stops the crossing, removes the notification,
        // hides the crossed bar and restores the through_here label.
        click(R.id.cross_hear);
        assertEquals(0, Utils.getIntValue(ctx, "crossing_exit"));
        assertFalse(notified());
        assertFalse(shown(R.id.crossed_bar_layout));
        assertEquals(ctx.getString(R.string.through_here), text(R.id.cross_hear));
    }

    @Test
    public void panningWhileCrossedOffersStopOrCrossAgain() {
        open(null);
        click(R.id.cross_hear);
        panTo(GUGONG);
        // Panning away while crossed swaps the single button for the two-button bar offering stop
        // or cross again.
        assertTrue(shown(R.id.cross_twobtn));
        assertFalse(shown(R.id.cross_hear));
        click(R.id.cross_two_start);
        // Crossing again records the new place in crossed_lat, the top bar and a new history row.
        assertTrue(Utils.getStringValue(ctx, "crossed_lat").endsWith(",东城区故宫博物院"));
        assertEquals("东城区故宫博物院", text(R.id.top_cross_address));
        assertEquals(1, crossedRows("东城区故宫博物院"));
        // The map is panned elsewhere first, and stopping still clears the crossing and the
        // notification and brings back the single button.
        panTo(new LatLng(39.95, 116.40));
        click(R.id.cross_two_stop);
        assertEquals(0, Utils.getIntValue(ctx, "crossing_exit"));
        assertFalse(notified());
        assertTrue(shown(R.id.cross_hear));
    }

    @Test
    public void truePositionShowsTheDeviceFixOrAnError() {
        open(null);
        // With no last known fix at open, the screen shows a toast that joins cy_seek_failed and
        // cy_error with a comma.
        assertEquals(ctx.getString(R.string.cy_seek_failed) + "," + ctx.getString(R.string.cy_error),
                ShadowToast.getTextOfLatestToast());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.240018);
        fix.setLongitude(121.490317);
        fix.setTime(System.currentTimeMillis());
        // After a last known GPS fix is set, the true-position button moves the camera to it and
        // labels the spot with the geocoded address.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        click(R.id.cy_ture_position);
        assertEquals(31.240018, aMap().getCameraPosition().target.latitude, 1e-6);
        assertEquals("黄浦区外滩", text(R.id.any_position_text));
    }

    @Test
    public void truePositionWhileCrossedReturnsToTheCrossedPlace() {
        open(null);
        click(R.id.cross_hear);
        panTo(GUGONG);
        click(R.id.cy_ture_position);
        // While crossed, the true-position button returns the camera to the crossed latitude
        // 39.90923 rather than to a device fix, and the two-button bar stays shown.
        assertEquals(39.90923, aMap().getCameraPosition().target.latitude, 1e-6);
        assertTrue(shown(R.id.cross_twobtn));
    }

    @Test
    public void historyPickMovesThereAndCrossesAgain() {
        open(null);
        click(R.id.history_record);
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(CrossingHistoryActivity.class.getName(), request.intent.getComponent().getClassName());
        // HistoryGPS is "[lon,lat]" with a trailing space. The screen stores it as "lat,lon,name",
        // so "[121.490317,31.240018] " becomes "31.240018,121.490317,外滩", moves the camera there
        // and crosses at once.
        Intent data = new Intent().putExtra("HistoryNAME", "外滩").putExtra("HistoryGPS", "[121.490317,31.240018] ");
        // Result code 123 is the code the history screen sets when a row is picked.
        shadowOf(map).receiveResult(request.intent, 123, data);
        idle();
        assertEquals(31.240018, aMap().getCameraPosition().target.latitude, 1e-6);
        assertEquals("31.240018,121.490317,外滩", Utils.getStringValue(ctx, "crossed_lat"));
        assertEquals(1, Utils.getIntValue(ctx, "crossing_exit"));
        assertEquals("外滩", text(R.id.top_cross_address));
        assertTrue(notified());
    }

    @Test
    public void searchPickMovesThereAndLabelsIt() {
        open(null);
        map.getmTopbarRightbuttonlayoutAbroad().performClick();
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(InputtipsActivity.class.getName(), request.intent.getComponent().getClassName());
        LocationBean bean = new LocationBean();
        bean.setTitle("埃菲尔铁塔");
        bean.setLat(48.85837);
        bean.setLon(2.294481);
        // A search pick moves the camera and labels the spot with the geocoded address but does
        // not cross, so crossing_exit stays 0.
        shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("AData", bean));
        idle();
        assertEquals(2.294481, aMap().getCameraPosition().target.longitude, 1e-6);
        assertEquals("第七区埃菲尔铁塔", text(R.id.any_position_text));
        assertEquals(0, Utils.getIntValue(ctx, "crossing_exit"));
    }

    private void install(String pkg) {
        // Registers a launcher activity named pkg + ".Main", so the package manager reports the
        // package as a launchable app.
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void shortcutLaunchesAChosenInstalledApp() {
        install("com.tencent.mm");
        open(null);
        // With only that package installed, the first shortcut slot is shown and the app_QQ slot
        // stays hidden; a click launches the installed package.
        assertTrue(shown(R.id.app_wechat));
        assertFalse(shown(R.id.app_QQ));
        click(R.id.app_wechat);
        assertEquals("com.tencent.mm", shadowOf(map).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void shortcutSlotsTakeOtherChosenAppsOrShowNoApp() {
        install("com.example.notes");
        // crossing_pkgname is a comma-separated list with a leading comma; opening the map removes
        // the entry for this app's own package and writes the rest back.
        Utils.putValue(ctx, "crossing_pkgname", ",com.tencent.mm,com.example.notes,com.dalrira.position.crossing");
        open(null);
        assertEquals(",com.tencent.mm,com.example.notes", Utils.getStringValue(ctx, "crossing_pkgname"));
        assertTrue(shown(R.id.app_wechat));
        assertFalse(shown(R.id.top_cross_noapp));
        // Only com.example.notes is installed here, so the first slot launches it instead of the
        // other listed package.
        click(R.id.app_wechat);
        assertEquals("com.example.notes", shadowOf(map).getNextStartedActivity().getComponent().getPackageName());
        Utils.putValue(ctx, "crossing_pkgname", ",com.tencent.mm");
        // With only a listed package that is not installed, no slot has an app and top_cross_noapp
        // is shown.
        open(null);
        assertTrue(shown(R.id.top_cross_noapp));
    }

    @Test
    public void gpsDialogSetsModeAndRemembersNotAgain() {
        Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
        open(null);
        // Opening with location mode 0 sets the mode to 3 and shows the GPS dialog.
        assertEquals(3, Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((QkCheckBox) dialog.findViewById(R.id.cy_gps_alert_checkbox)).setChecked(true);
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ctx.getSharedPreferences("com.dalrira.position.crossing_preferences", Context.MODE_PRIVATE)
                .getBoolean("preferences_gps_flag", false));
        Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
        Robolectric.buildActivity(SelectPositionForMapAbroadActivity.class).setup();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tipPopupShowsOnceAfterTheFirstCrossing() {
        install("com.tencent.mm");
        open(null);
        click(R.id.cross_hear);
        // The tip popup appears after the first crossing, and tapping it dismisses it; a stop
        // followed by another crossing does not bring it back.
        View tip = tipView();
        assertNotNull(tip);
        tip.performClick();
        idle();
        assertNull(tipView());
        click(R.id.cross_hear);
        click(R.id.cross_hear);
        assertNull(tipView());
    }

    @Test
    public void mainScreenButtonOpensTheMap() {
        Activity main = Robolectric.buildActivity(SelectCrossingPositionActivity.class).setup().get();
        main.findViewById(R.id.any_position_crossing).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectPositionForMapAbroadActivity.class.getName(),
                ctx.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        open(started);
        assertFalse(shown(R.id.crossed_bar_layout));
        assertEquals("东城区天安门", text(R.id.any_position_text));
    }

    @Test
    public void openedFromACrossingShowsTheCrossedBar() {
        // crossing_exit "1" together with a CrossedLat extra opens the map in the crossed state:
        // the bar shows the name after the last comma and the camera sits at the given latitude.
        Utils.putValue(ctx, "crossing_exit", "1");
        open(new Intent("android.settings.camouflage.QK_SELECT_MAP_POSITION_ABROAD_ACTIVITY")
                .putExtra("CrossedLat", "48.85837,2.294481,埃菲尔铁塔"));
        assertTrue(shown(R.id.crossed_bar_layout));
        assertEquals("埃菲尔铁塔", text(R.id.top_cross_address));
        assertEquals(ctx.getString(R.string.cy_stopcross), text(R.id.cross_hear));
        assertEquals(48.85837, aMap().getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void stopFromTheNotificationResetsTheOpenMap() {
        open(null);
        click(R.id.cross_hear);
        // The receiver acts only when the NOTIFISTOPCROSS extra is "stopcross"; idling lets the
        // open map reset to the uncrossed state.
        new StopCrossReceiver().onReceive(ctx,
                new Intent("android.intent.action.STOP_CROSS").putExtra("NOTIFISTOPCROSS", "stopcross"));
        idle();
        assertFalse(shown(R.id.crossed_bar_layout));
        assertTrue(shown(R.id.cross_hear));
        assertEquals(ctx.getString(R.string.through_here), text(R.id.cross_hear));
    }
}
