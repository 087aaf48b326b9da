// Stand-in for the analytics SDK (com.qihoo.sdk.report.common.AppInfo): the SDK's own settings,
// kept in the app's shared preferences "qhstat_config" (plain defaults: everything enabled, every
// sampling plan at 100%, no self-reporting of SDK errors, 30 s timer tolerance), and its data files.
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Random;

public class AppInfo {
    private static final Random random = new Random();

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("qhstat_config", Context.MODE_PRIVATE);
    }

    public static Config getConfig(Context context) {
        return new Config(prefs(context).getInt("flags", -1));
    }

    /** The plan's sampling rate in percent ("sampling_" + plan) decides whether this call is reported. */
    public static boolean shouldSample(Context context, String plan) {
        return random.nextInt(100) < prefs(context).getInt("sampling_" + plan, 100);
    }

    public static int getErrorFlags(Context context) {
        return prefs(context).getInt("error_flags", 0);
    }

    public static int getLogLevelKey(Context context) {
        return prefs(context).getInt("log_level", 0);
    }

    public static long getTimerTolerance(Context context) {
        return prefs(context).getLong("timer_tolerance", 30L);
    }

    public static File getDataFile(Context context, String name) {
        return new File(context.getFilesDir(), "qhstat_" + name);
    }

    public static class Config {
        private final int flags;

        Config(int flags) {
            this.flags = flags;
        }

        public boolean isEnabled(int flag) {
            return (flags & flag) != 0;
        }
    }
}
