// Stand-in for the analytics SDK's agent (com.qihoo.sdk.report.QHStatAgent): the static calls the
// screens and QHStatAgentProxy make. init starts it (background handler, store, upload timer); events
// go through EventReporter on the background handler and are dropped while the agent is not started;
// errors, pages, custom, push and download events and key-values go to StoreManager; upload to
// UploadTimer. Written from the callers.
package com.qihoo.sdk.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qihoo.sdk.report.common.AppInfo;
import com.qihoo.sdk.report.common.ReportLog;
import com.qihoo.sdk.report.event.EventReporter;
import com.qihoo.sdk.report.social.PlatformData;
import com.qihoo.sdk.report.store.ReportEngine;
import com.qihoo.sdk.report.store.StoreManager;
import com.qihoo.sdk.report.timer.UploadTimer;

import org.json.JSONObject;

import java.util.HashMap;

public class QHStatAgent {
    public enum DataUploadLevel { L5, L9 }

    public enum SamplingPlan { A }

    private static final String TAG = "Agent";
    private static final QHStatAgent agent = new QHStatAgent();
    private static HandlerThread thread;
    private static Handler handler;
    private static boolean trackActivities = true;
    private static final HashMap<String, Long> pageStarts = new HashMap<String, Long>();

    public static synchronized void init(Context context) {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("QHStatAgent");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        StoreManager.init(context);
        // The timer ticks until it is stopped (the app going to the background).
        UploadTimer.getInstance(context).start2(Long.MAX_VALUE);
    }

    public static QHStatAgent getQHStatAgent() { return agent; }

    public static void setUploadFailed(boolean isUploadFailed) { ReportLog.setUploadFailed(isUploadFailed); }

    public static void setTags(Context context, String tags) { StoreManager.storeKeyValue(context, "tags", tags); }
    public static void setUserId(Context context, String id) { StoreManager.storeKeyValue(context, "userId", id); }
    public static void setChannel(Context context, String channel) { StoreManager.storeKeyValue(context, "channel", channel); }
    public static String getChannel(Context context) { return ReportEngine.readKeyValue(context, "channel"); }

    /** Records every uncaught exception from now on, then lets the previous handler act. */
    public static void onError(final Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                onError(context, ReportLog.getStackTraceString(e), "crash");
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }

    public static void onError(Context context, String errorStack) { onError(context, errorStack, "error"); }

    public static void onError(Context context, String errorStack, String tag) {
        StoreManager.recordException(context, tag, json("stack", errorStack, "time", System.currentTimeMillis()), true);
    }

    public static void onSocialEvent(Context context, PlatformData platformData) {
        try {
            StoreManager.recordCustomEvent(context, platformData.toJSONObject(), "social");
        } catch (Exception e) {
            ReportLog.logError(TAG, "onSocialEvent", e);
        }
    }

    public static void onEvent(Context context, String eventId) { onEvent(context, eventId, (String) null, 1); }
    public static void onEvent(Context context, String eventId, int ret) { onEvent(context, eventId, (String) null, ret); }
    public static void onEvent(Context context, String eventId, String label, int ret) { onEvent(context, eventId, label, ret, DataUploadLevel.L5, SamplingPlan.A); }
    public static void onEvent(Context context, String eventId, String label, int ret, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan) {
        report(context, eventId, label, null, ret, dataUploadLevel, samplingPlan, null, null);
    }
    public static void onEvent(Context context, String eventId, HashMap map) { onEvent(context, eventId, map, 1); }
    public static void onEvent(Context context, String eventId, HashMap map, int ret) { onEvent(context, eventId, map, ret, DataUploadLevel.L5, SamplingPlan.A); }
    public static void onEvent(Context context, String eventId, HashMap map, int ret, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan) {
        onEvent(context, eventId, map, ret, dataUploadLevel, samplingPlan, null, null);
    }
    public static void onEvent(Context context, String eventId, HashMap map, int ret, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan, String tag, AbTestTag abTestTag) {
        report(context, eventId, null, map, ret, dataUploadLevel, samplingPlan, tag, abTestTag);
    }

    public static void onStatusEvent(Context context, String eventId, int ret) { onStatusEvent(context, eventId, null, ret); }
    public static void onStatusEvent(Context context, String eventId, String label, int ret) { onStatusEvent(context, eventId, label, ret, SamplingPlan.A, null, null); }
    public static void onStatusEvent(Context context, String eventId, String label, int ret, SamplingPlan samplingPlan, String tag, AbTestTag abTestTag) {
        report(context, eventId, label, null, ret, DataUploadLevel.L5, samplingPlan, tag, abTestTag);
    }

    private static void report(Context context, String eventId, String label, HashMap map, int ret, DataUploadLevel level, SamplingPlan plan, String tag, AbTestTag abTestTag) {
        Handler h = handler;
        if (h == null) {
            ReportLog.log(TAG, "not started, event dropped: " + eventId);
            return;
        }
        EventReporter.report(h, context.getApplicationContext(), eventId, label, map, ret, level, plan, tag, abTestTag);
    }

    public static void onPushEvent(Context context, String eventId, long resultId) { onPushEvent(context, eventId, resultId, null); }
    public static void onPushEvent(Context context, String eventId, long resultId, String value) {
        StoreManager.recordCustomEvent(context, json("id", eventId, "result", resultId, "value", value, "time", System.currentTimeMillis()), "push");
    }

    public static void onDownEvent(Context context, String msgId, long id, String srcId, String pkgId, String channel, String cmd, String ignore, DataUploadLevel dataUploadLevel, SamplingPlan samplingPlan) {
        if (!AppInfo.shouldSample(context, samplingPlan.name())) return;
        StoreManager.recordCustomEvent(context, json("msgId", msgId, "id", id, "srcId", srcId, "pkgId", pkgId, "channel", channel,
                "cmd", cmd, "ignore", ignore, "time", System.currentTimeMillis()), "down");
        if (dataUploadLevel == DataUploadLevel.L9) ReportLog.triggerUpload(context, true);
    }

    public static void openActivityDurationTrack(Context ctx, boolean flag) { trackActivities = flag; }

    public static void onResume(Context context) { if (trackActivities) onPageStart(context, context.getClass().getName()); }
    public static void onPause(Context context) { if (trackActivities) onPageEnd(context, context.getClass().getName()); }
    public static void onPageStart(Context context, String pageName) {
        synchronized (pageStarts) {
            pageStarts.put(pageName, System.currentTimeMillis());
        }
    }
    public static void onPageEnd(Context context, String pageName) { onPageEnd(context, pageName, null, null, null); }
    public static void onPageEnd(Context context, String pageName, String tag) { onPageEnd(context, pageName, "tag", tag, null); }
    public static void onPageEnd(Context context, String pageName, String key, String value, AbTestTag abTestTag) {
        Long start;
        synchronized (pageStarts) {
            start = pageStarts.remove(pageName);
        }
        if (start == null) return;
        long now = System.currentTimeMillis();
        JSONObject page = json("page", pageName, "start", start, "duration", now - start,
                "ab", abTestTag == null ? null : abTestTag.toString(), key, value);
        StoreManager.recordActivity(context, pageName, page, DataUploadLevel.L5);
    }

    public static void survivalFeedback(Context ctx) {
        long now = System.currentTimeMillis();
        StoreManager.recordTimedEvent(ctx, json("alive", now), now, DataUploadLevel.L5);
    }

    public static void upload(Context context) { UploadTimer.getInstance(context).upload(); }

    public static void setDefaultReportPolicy(Context context, int policy) { ReportLog.setReportPolicyMode(context, policy); }

    public static void setLoggingEnabled(boolean loggingEnable) { ReportLog.setLoggingEnabled(loggingEnable); }
    public static boolean isLoggingEnabled() { return ReportLog.isLoggingEnabled(); }

    /** A JSON object from name/value pairs; pairs with a null name or value are left out. */
    private static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                object.putOpt((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            ReportLog.logError(TAG, "json", e);
        }
        return object;
    }
}
