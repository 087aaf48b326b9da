// Stand-in for the analytics SDK (com.qihoo.sdk.report.common.ReportLog): its log switch and the
// report policy (policy mode, upload interval, when to upload), the app key, flag tests and state
// flags. Settings live in AppInfo's preferences "qhstat_config".
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.store.StoreManager;
import com.qihoo.sdk.report.timer.UploadTimer;

public class ReportLog {
    private static final String TAG = "QHStat";
    private static boolean loggingEnabled = false;
    private static boolean uploadFailed = false;

    public static void setLoggingEnabled(boolean enabled) { loggingEnabled = enabled; }
    public static boolean isLoggingEnabled() { return loggingEnabled; }

    public static void log(String tag, String msg) {
        if (loggingEnabled) Log.d(TAG, tag + ": " + msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(TAG, tag + ": " + msg, t);
    }

    public static String describe(Throwable t) { return t.toString(); }
    public static String getStackTraceString(Throwable t) { return Log.getStackTraceString(t); }

    public static boolean hasFlag(int flags, int flag) { return (flags & flag) != 0; }
    public static boolean isEnabled(int level, int flag) { return (level & flag) != 0; }

    public static String getAppKey(Context context) { return context.getPackageName(); }

    /** 1 uploads after every record; 0 (default) leaves it to the timer. */
    public static int getReportPolicyMode(Context context) { return AppInfo.prefs(context).getInt("report_policy", 0); }
    public static void setReportPolicyMode(Context context, int policy) { AppInfo.prefs(context).edit().putInt("report_policy", policy).apply(); }

    /** Seconds between the timer's uploads ("upload_interval_" + level, default 300). */
    public static long getUploadInterval(Context context, QHStatAgent.DataUploadLevel level) {
        return AppInfo.prefs(context).getLong("upload_interval_" + level.name(), 300L);
    }

    public static boolean shouldUploadNow(Context context) { return StoreManager.hasRecords(context); }

    /** force uploads even with nothing stored here (an upload may be due anyway). */
    public static void triggerUpload(Context context, boolean force) {
        if (force || StoreManager.hasRecords(context)) UploadTimer.getInstance(context).upload();
    }

    /** Set by the app when uploads are known to fail: records are kept, nothing is sent. */
    public static void setUploadFailed(boolean failed) { uploadFailed = failed; }
    public static boolean isUploadFailed() { return uploadFailed; }

    public static void setDirty(Context context, boolean dirty) { AppInfo.prefs(context).edit().putBoolean("dirty", dirty).apply(); }
    public static void setHostAvailable(Context context, boolean available) { AppInfo.prefs(context).edit().putBoolean("host_available", available).apply(); }
}
