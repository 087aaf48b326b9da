package com.dalrira.position.crossing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.position.crossing.camouflage.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would (MAIN/LAUNCHER from the manifest), prints what the screen
 * shows and saves a screenshot to target/screen.png. Run: mvn test -Dtest=AppStart
 * -Dpersist.crossing.server_url=URL points the place sync at a server (any -Dpersist.* or -Dro.*
 * sets that ROM property), -Dcrossing.agree=true agrees to the first-run notice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // ROM properties given on the command line (-Dpersist.x=y, -Dro.x=y) reach the app.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("persist.") || key.startsWith("ro.")) {
                ShadowSystemProperties.override(key, System.getProperty(key));
            }
        }
        // The screens look for the synced database at the phone's path: lay it out as on the phone
        // where this machine lets us, linked to the file the app's database helpers use here.
        File phoneDb = new File("/data/data/com.dalrira.position.crossing/databases/setting_camouflag.db");
        phoneDb.getParentFile().mkdirs();
        phoneDb.delete();
        try {
            Files.createSymbolicLink(phoneDb.toPath(),
                    RuntimeEnvironment.getApplication().getDatabasePath("setting_camouflag.db").toPath());
        } catch (Exception e) {
            System.out.println("synced lists not shown: " + e);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Two launcher entries: the guide is the abroad build's, the main screen the other's.
        ResolveInfo entry = found.get(0);
        for (ResolveInfo info : found) {
            if (info.activityInfo.name.endsWith("CrossingGuideActivity") == (Utils.isAbroad() == 1)) {
                entry = info;
            }
        }
        launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && Boolean.getBoolean("crossing.agree")) {
            dialog.findViewById(R.id.button1).performClick();
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screen.png");
        phoneDb.delete();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
