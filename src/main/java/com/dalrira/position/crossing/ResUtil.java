package com.dalrira.position.crossing;

import android.content.Context;
import android.util.Log;

/**
 * Resolves resources by their full name ("R.layout.security_hint_dialog") through this app's R
 * class. The application hands over its context at start with init().
 */
public class ResUtil {
    private static final String TAG = "ResUtil";
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    // "R.<type>.<name>" -> the id R gives it, 0 when there is none.
    public static int getResIdByFullName(String fullName) {
        String[] parts = fullName.split("\\.");
        if (parts.length != 3) {
            Log.e(TAG, "bad resource name " + fullName);
            return 0;
        }
        try {
            Class<?> type = Class.forName(R.class.getName() + "$" + parts[1]);
            return type.getField(parts[2]).getInt(null);
        } catch (Exception e) {
            Log.e(TAG, "no resource " + fullName, e);
            return 0;
        }
    }

    public static String getStringByName(String fullName) {
        return sContext.getString(getResIdByFullName(fullName));
    }
}
