/*
 * Static facade over one DataUploader, which is the StoreProxy singleton. Each record method
 * initializes it on first use, reads the app key from ReportLog, and hands the JSON to the store
 * under a type tag: "event", "terminate", "exception", "activity" or a caller tag. Some record
 * methods then apply the report policy, which can start an upload, and others never do.
 */
package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.callback.StoreCallback;
import com.qihoo.sdk.report.common.ReportLog;

import org.json.JSONObject;

public class StoreManager {
    /**
     * Stays null until init runs, and isReady reports exactly that; every accessor calls init when
     * it is null, so the first use of any method initializes it.
     */
    private static DataUploader store;
    /**
     * Goes through StoreProxy.init, which builds the engine and proxy only once, so later init
     * calls reuse the same instance.
     */
    public static void init(Context context) {
        StoreProxy.init(context);
        store = StoreProxy.getInstance(context);
    }

    public static boolean isReady() {
        return (store != null);
    }

    public static void recordTimedEvent(Context context, JSONObject event, long currentTime, QHStatAgent.DataUploadLevel level) {
        if (store == null) {
            init(context);
        }
        String appkey = ReportLog.getAppKey(context);
        store.uploadTimed(context, appkey, event, currentTime, level);
    }

    /**
     * The isFirst flag decides whether the report policy runs; events are stored under the "event"
     * tag at the caller's level.
     */
    public static void recordEvent(Context context, JSONObject event, boolean isFirst, QHStatAgent.DataUploadLevel level) {
        if (store == null) {
            init(context);
        }
        String appkey = ReportLog.getAppKey(context);
        store.uploadArray(context, appkey, "event", event, level);
        if (isFirst) {
            applyReportPolicy(context);
        }
    }

    /**
     * Custom events are always stored at level L5 under the caller's tag, and they always apply
     * the report policy.
     */
    public static void recordCustomEvent(Context context, JSONObject event, String tag) {
        if (store == null) {
            init(context);
        }
        String appkey = ReportLog.getAppKey(context);
        store.uploadArray(context, appkey, tag, event, QHStatAgent.DataUploadLevel.L5);
        applyReportPolicy(context);
    }

    /**
     * Exceptions go through the session path, with the tag passed where activity methods pass the
     * activity name.
     */
    public static void recordException(Context context, String tag, JSONObject exception, boolean isFirst) {
        if (store == null) {
            init(context);
        }
        String appkey = ReportLog.getAppKey(context);
        store.uploadSession(context, appkey, "exception", tag, exception, QHStatAgent.DataUploadLevel.L5);
        if (isFirst) {
            applyReportPolicy(context);
        }
    }

    /**
     * Terminate records are stored at L5 and never apply the report policy, so on their own they
     * start no upload.
     */
    public static void recordTerminate(Context context, JSONObject session) {
        if (store == null) {
            init(context);
        }
        String appkey = ReportLog.getAppKey(context);
        store.uploadArray(context, appkey, "terminate", session, QHStatAgent.DataUploadLevel.L5);
    }

    /**
     * Activity records use the activity name as the session key, keep the caller's level and
     * always apply the policy.
     */
    public static void recordActivity(Context context, String activityName, JSONObject activity, QHStatAgent.DataUploadLevel level) {
        if (store == null) {
            init(context);
        }
        String appkey = ReportLog.getAppKey(context);
        store.uploadSession(context, appkey, "activity", activityName, activity, level);
        applyReportPolicy(context);
    }

    public static boolean hasPending(Context context) {
        if (store == null) {
            init(context);
        }
        return store.hasPending(context);
    }

    public static void clearLocal(Context context) {
        if (store == null) {
            init(context);
        }
        store.clearLocal(context);
    }

    /**
     * Returns whatever the backing store returns; null or empty results are passed on unchanged.
     */
    public static byte[] loadBytes(Context context) {
        if (store == null) {
            init(context);
        }
        return store.readBytes(context);
    }

    public static boolean hasRecords(Context context) {
        if (store == null) {
            init(context);
        }
        return store.hasRecords(context);
    }

    /**
     * Only policy mode 1 starts an upload, and it passes false where EventReporter passes true.
     * Any exception is logged and swallowed, so a policy failure never undoes the record that was
     * just stored.
     */
    public static void applyReportPolicy(Context context) {
        try {
            int reportPolicyMode = ReportLog.getReportPolicyMode(context);
            ReportLog.log("QHStore", "getReportPolicyMode=" + reportPolicyMode);
            if (reportPolicyMode == 1) {
                ReportLog.triggerUpload(context, false);
            }

        } catch (Exception e) {
            ReportLog.logError("QHStore", "", e);
        }
    }

    public static void storeKeyValue(Context context, String key, String value) {
        if (store == null) {
            init(context);
        }
        store.storeKeyValue(context, key, value);
    }

    public static void storeCallback(Context context, String key, StoreCallback callback) {
        if (store == null) {
            init(context);
        }
        store.storeCallback(context, key, callback);
    }
}
