/*
 * Queries the package manager about installed apps and adds a draggable overlay window. The query
 * helpers answer whether an app has a launcher entry, is a system app, declares broadcast
 * receivers or holds a permission. createWindowView shares one LayoutParams object between the
 * window manager and the touch listener, so each drag edits it in place and pushes it back with
 * updateViewLayout.
 */
package com.dalrira.common.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class JSystemUtil {

    public static int Platform = 0;

    public static List<String> getLauncherPkgs(Context context) {

        List<String> launcherPkgs = new ArrayList<String>();

        if (context == null) {
            return launcherPkgs;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 asks for every activity declaring MAIN and LAUNCHER; a package with several such
        // activities is listed once per activity, so the list can hold duplicates.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        if (list == null) {
            return launcherPkgs;
        }

        for (ResolveInfo ri : list) {
            if ((ri == null) || (ri.activityInfo.packageName == null)) {
                continue;
            }
            launcherPkgs.add(ri.activityInfo.packageName);
        }
        return launcherPkgs;
    }


    public static boolean isSystemApp(ApplicationInfo application) {
        // True for system apps and for system apps that have received an update; false for null.
        return (application != null)
                && ((((application.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) ||
                (((application.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)));
    }

    public static boolean isSystemApp(int uid, Context context) {
        boolean is_system = false;
        PackageManager mpk = context.getPackageManager();

        // A NameNotFoundException stops the scan, and any remaining packages for the uid are not
        // checked. A uid that no package owns is no system app.
        String[] packages = mpk.getPackagesForUid(uid);
        if (packages == null) {
            return false;
        }
        for (String string : packages) {
            try {
                is_system = isSystemApp(mpk.getApplicationInfo(string, 0));
                if (is_system) {
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                break;
            }
        }
        return is_system;
    }

    public static boolean isSystemCoreApp(ApplicationInfo application) {
        // UIDs below the first application UID are reserved for system processes.
        return (application != null) && (application.uid < android.os.Process.FIRST_APPLICATION_UID);
    }

    public static boolean isPackageHasReceivers(String packageName, Context context) {
        PackageManager mPm = context.getPackageManager();
        // Ends false when the package is not found or declares no receivers, and true only when
        // the receivers array is non-empty.
        boolean is_contained_receiver = true;
        try {
            PackageInfo packinfo = mPm.getPackageInfo(packageName,
                    PackageManager.GET_RECEIVERS);
            if (packinfo.receivers != null
                    && packinfo.receivers.length > 0) {
                is_contained_receiver = true;
            } else {
                is_contained_receiver = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            is_contained_receiver = false;
            e.printStackTrace();
        }

        return is_contained_receiver;
    }


    public static boolean isPackageHasReceiverPermission(Context context, String packageName, String permissionName) {
        // A null permission name skips the check and returns true; otherwise the result is whether
        // the package manager reports the permission as granted to that package.
        boolean is_receiver_enable = true;

        PackageManager mPm = context.getPackageManager();
        if (permissionName != null) {

            is_receiver_enable = (mPm.checkPermission(permissionName,
                    packageName) == PackageManager.PERMISSION_GRANTED);
        }
        return is_receiver_enable;
    }


    public static boolean isPackageBoot(Context context, String packageName) {
        // Checks only that the boot-completed permission is granted, not that a receiver for the
        // boot broadcast exists.
        return isPackageHasReceiverPermission(context, packageName, Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    /**
     * 在窗口上面创建一个可移动的view
     *
     * @param c
     * @param v
     */
    public static void createWindowView(Context c, final View v) {
        final WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // A system alert window draws over other apps, and adding it needs the overlay permission.
        // NOT_FOCUSABLE leaves key input to the window below, and NOT_TOUCH_MODAL passes touches
        // outside the view through to it.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;

        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE//不能抢占聚焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // The size is 300 × 300 pixels, not dp, so the window looks smaller on denser screens.
        params.width = 300;
        params.height = 300;

        //设置可移动
        v.setOnTouchListener(new View.OnTouchListener() {
            int paramX, paramY;
            int lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // On DOWN, the raw finger position and the current window offset are saved;
                    // each MOVE sets the offset to the saved one plus the finger's travel. A drag
                    // from (100,100) to (130,90) starting at offset (0,0) moves the window to
                    // (30,-10).
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        // 更新浮动窗口位置参数
                        wm.updateViewLayout(v, params);//刷新
                        break;
                }
                // Returning true consumes every event, so the view's own click handling never
                // receives them.
                return true;
            }
        });

        wm.addView(v, params);

    }


}
