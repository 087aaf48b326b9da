package com.dalrira.position.crossing.camouflage.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;

import java.io.File;

/**
 * Shared helpers of the screens: the crossing values kept in Settings.System (the ROM's location
 * layer reads them there), the ROM's abroad flag, the synced database check and small UI helpers.
 */
public class Utils {
    private static final String DB_PATH = "/data/data/com.dalrira.position.crossing/databases/setting_camouflag.db";
    // ROM property that marks the abroad build: "1" or "true".
    private static final String PROP_ABROAD = "ro.qiku.abroad";

    // A key's change is notified under Uri.withAppendedPath(URI_BASE, key).
    public static final Uri URI_BASE = Settings.System.CONTENT_URI;

    public static void putValue(Context context, String key, String value) {
        Settings.System.putString(context.getContentResolver(), key, value);
    }

    public static String getStringValue(Context context, String key) {
        return Settings.System.getString(context.getContentResolver(), key);
    }

    // 0 when the key is absent or not a number.
    public static int getIntValue(Context context, String key) {
        return Settings.System.getInt(context.getContentResolver(), key, 0);
    }

    public static boolean checkDataBase() {
        File dbFile = new File(DB_PATH);
        return dbFile.exists();
    }

    public static int isAbroad() {
        String abroad = SystemProperties.get(PROP_ABROAD, "0");
        return ("1".equals(abroad) || "true".equals(abroad)) ? 1 : 0;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null) {
            NetworkInfo[] info = mgr.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
