/*
 * Tests for the shared-apps screen, which lists installed launcher apps and keeps the chosen
 * package names in the comma-separated "crossing_pkgname" value. install registers fake packages
 * with the Robolectric package manager, and tap sends a real touch pair through the ListView so
 * that the row's click handling runs. The tests check that only launcher apps are listed, that
 * tapping a row toggles both its switch and the stored list, and that names match only as whole
 * entries. They also check that the list is rebuilt on resume and that a blacklist row in the
 * synced database removes a package from both the list and the setting.
 */
package com.dalrira.position.crossing.camouflage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalrira.android.widget.QkSwitch;
import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.camouflage.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SharedAppsTest {
    // The synced database at the phone's path, which the screen checks for.
    private static final File PHONE_DB =
            new File("/data/data/com.dalrira.position.crossing/databases/setting_camouflag.db");
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unlinkPhoneDb() {
        // Runs after every test so the link made by the blacklist test does not leak into the next
        // one.
        PHONE_DB.delete();
    }

    /**
     * Every fake package requests the same coarse-location and network-state permissions; only
     * packages given a launcher entry answer a MAIN/LAUNCHER query, and the first test shows that
     * only those are listed.
     */
    private void install(String pkg, boolean launcher) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.requestedPermissions = new String[] {
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_NETWORK_STATE"
        };
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
        if (launcher) {
            Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, ri);
        }
    }

    /**
     * The tap is sent to the list, not the row, so the list's item-click path runs. DOWN at time 0
     * and UP at time 100 hit the row's centre, and idling one second lets the delayed click run.
     */
    private static void tap(ListView list, View row) {
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Alpha of the switch's track just above its thumb, as the row draws it.
    private static int trackAlpha(QkSwitch sw) {
        // Draws the switch into its own ARGB bitmap so pixel alpha can be read, which needs the
        // native graphics mode set on the test.
        Bitmap drawn = Bitmap.createBitmap(sw.getWidth(), sw.getHeight(), Bitmap.Config.ARGB_8888);
        sw.draw(new Canvas(drawn));
        Rect track = sw.getSwitchDrawable().getBounds();
        // The pixel one row below the track's top edge at its horizontal centre; 0xFF there means
        // fully opaque.
        return Color.alpha(drawn.getPixel(track.centerX(), track.top + 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherAppWithLocationListedAndTapTogglesIt() {
        install("com.good.app", true);
        install("com.nolauncher.app", false);
        // The stored list starts with a comma, so ",com.good.app" marks that one package as
        // shared.
        Utils.putValue(app, "crossing_pkgname", ",com.good.app");
        CrossingAppShareActivity a = Robolectric.buildActivity(CrossingAppShareActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.time_machine_record_list);
        // Only com.good.app is listed; com.nolauncher.app has no launcher entry.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        QkSwitch sw = (QkSwitch) row.findViewById(R.id.shareapp_switch);
        assertTrue(sw.isChecked());

        // getView above built a detached row, while the tap needs the row the list actually laid
        // out.
        View shown = list.getChildAt(0);
        sw = (QkSwitch) shown.findViewById(R.id.shareapp_switch);
        // The row takes the tap, yet its enabled switch draws the enabled look, on and off.
        assertEquals(0xFF, trackAlpha(sw));
        tap(list, shown);
        assertFalse(sw.isChecked());
        assertEquals(0xFF, trackAlpha(sw));
        // Unsharing the only package leaves an empty string, not a lone comma.
        assertEquals("", Utils.getStringValue(app, "crossing_pkgname"));
        tap(list, shown);
        assertTrue(sw.isChecked());
        assertEquals(",com.good.app", Utils.getStringValue(app, "crossing_pkgname"));
    }

    @Test
    public void tapMatchesWholePackageNamesOnly() {
        install("com.good.app", true);
        // ",com.good.apps" contains com.good.app as a substring but not as a whole entry, so the
        // row must start unchecked.
        Utils.putValue(app, "crossing_pkgname", ",com.good.apps");
        CrossingAppShareActivity a = Robolectric.buildActivity(CrossingAppShareActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.time_machine_record_list);
        View shown = list.getChildAt(0);
        assertFalse(((QkSwitch) shown.findViewById(R.id.shareapp_switch)).isChecked());
        tap(list, shown);
        // The tap appends ",com.good.app" and leaves the longer name in place; the second tap
        // removes only the exact entry.
        assertEquals(",com.good.apps,com.good.app", Utils.getStringValue(app, "crossing_pkgname"));
        tap(list, shown);
        assertEquals(",com.good.apps", Utils.getStringValue(app, "crossing_pkgname"));
    }

    @Test
    public void resumeWithNoAppLeftEmptiesTheList() {
        install("com.good.app", true);
        ActivityController<CrossingAppShareActivity> c = Robolectric.buildActivity(CrossingAppShareActivity.class).setup();
        ListView list = (ListView) c.get().findViewById(R.id.time_machine_record_list);
        assertEquals(1, list.getAdapter().getCount());
        // The package is removed while the screen is paused, so only a list rebuilt in onResume
        // can show the change.
        c.pause();
        shadowOf(app.getPackageManager()).removePackage("com.good.app");
        c.resume();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void syncedBlacklistDropsPackageFromListAndSetting() throws Exception {
        ContentValues row = new ContentValues();
        row.put("pkg_name", "com.bad.app");
        // config_type "0" marks this package as blacklisted in AppConfig.
        row.put("config_type", "0");
        NetworkDatabaseHelper synced = new NetworkDatabaseHelper(app);
        synced.getWritableDatabase().insert("AppConfig", null, row);
        synced.close();
        PHONE_DB.getParentFile().mkdirs();
        PHONE_DB.delete();
        // Replaces any file at the phone path with a link to the database just written, so the
        // screen reads this AppConfig row.
        Files.createSymbolicLink(PHONE_DB.toPath(), app.getDatabasePath("setting_camouflag.db").toPath());
        install("com.bad.app", true);
        // The setting holds three packages: one that stays, the blacklisted one and the app's own
        // package, the one named in PHONE_DB's path.
        Utils.putValue(app, "crossing_pkgname", ",com.tencent.mm,com.bad.app,com.dalrira.position.crossing");

        CrossingAppShareActivity a = Robolectric.buildActivity(CrossingAppShareActivity.class).setup().get();
        // Only the first entry survives; both the blacklisted package and the app's own package
        // are dropped from the setting when the screen starts.
        assertEquals(",com.tencent.mm", Utils.getStringValue(app, "crossing_pkgname"));
        assertEquals(0, ((ListView) a.findViewById(R.id.time_machine_record_list)).getAdapter().getCount());
    }
}
