/*
 * Records one analytics event on the given Handler's thread, so the caller never blocks and no
 * exception reaches it. When the config check passes and the sampling plan admits the event, it
 * builds the event JSON and stores it through StoreManager. An upload is then triggered at once
 * for level L9, or in debug mode when ReportLog says an upload is due. Out-of-memory errors are
 * only logged; other exceptions are also passed to QHStatAgent.onError when a bit in the error
 * flags is set.
 */
package com.qihoo.sdk.report.event;

import android.content.Context;
import android.os.Handler;

import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.AppInfo;
import com.qihoo.sdk.report.common.EventBuilder;
import com.qihoo.sdk.report.common.ReportLog;
import com.qihoo.sdk.report.store.StoreManager;

import java.util.HashMap;

import org.json.JSONObject;

public class EventReporter {

    public static void report(
            final Handler handler,
            final Context context,
            final String eventId,
            final String key,
            final HashMap kv,
            final int value,
            final QHStatAgent.DataUploadLevel level,
            final QHStatAgent.SamplingPlan samplingPlan,
            final String extended,
            final AbTestTag abTestTag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppInfo.getConfig(context).isEnabled(16)) {
                        // Sampling is decided per plan name, and the result is logged before it is
                        // used.
                        boolean shouldReport = AppInfo.shouldSample(context, samplingPlan.name());
                        ReportLog.log("Event", "SamplingPlan:" + samplingPlan.name() + ",shouldReport:" + shouldReport);
                        if (shouldReport) {
                            JSONObject event = EventBuilder.buildEvent(context, eventId, key, kv, value, extended, abTestTag);
                            // Passing true as isFirst makes StoreManager apply the report policy
                            // after storing the event.
                            StoreManager.recordEvent(context, event, true, level);
                            // L9 forces an immediate upload whatever the debug state; other levels
                            // wait for the timer or the policy.
                            if (level == QHStatAgent.DataUploadLevel.L9 ||
                                    (QHConfig.isDebugMode(context) && ReportLog.shouldUploadNow(context))) {
                                ReportLog.triggerUpload(context, true);
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    ReportLog.logError("Event", "", e);
                } catch (Exception e) {
                    if(ReportLog.hasFlag(AppInfo.getErrorFlags(context),2))
                        QHStatAgent.onError(context, ReportLog.getStackTraceString(e), "dcsdk");
                    ReportLog.logError("Event", "", e);
                }
            }
        });
    }
}
