/*
 * Singleton DataUploader placed in front of the ReportEngine store. In recorder mode each write
 * first tries to hand the record to a host process through HostDataSender. If that returns false,
 * it writes into the local engine and marks the host unavailable, so each record lands in exactly
 * one place. Outside recorder mode every write goes straight to the engine, and so do reads,
 * clearing and key-value calls in every mode.
 */
package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.callback.StoreCallback;
import com.qihoo.sdk.report.common.ReportHeader;
import com.qihoo.sdk.report.common.ReportLog;
import com.qihoo.sdk.report.provider.HostDataSender;

import org.json.JSONObject;

public class StoreProxy implements DataUploader {
    /**
     * Set together with store on the first call to init or getInstance, and never replaced
     * afterwards.
     */
    private static StoreProxy impl;
    /**
     * The ReportEngine instance that receives every local write and every read this proxy
     * forwards.
     */
    private static DataUploader store;

    /**
     * StoreManager.init calls init first, so on that path the instance already exists and is
     * simply returned.
     */
    public static StoreProxy getInstance(Context context) {
        if (impl == null) {
            ReportEngine.init(context);
            store = ReportEngine.getInstance();
            impl = new StoreProxy();
        }
        return impl;
    }

    /**
     * Synchronized, so concurrent first callers create the engine and proxy only once; later calls
     * do nothing.
     */
    public static synchronized void init(Context context) {
        if (impl == null) {
            ReportEngine.init(context);
            store = ReportEngine.getInstance();
            impl = new StoreProxy();
        }
    }

    @Override
    public void uploadTimed(Context context, String appkey, JSONObject object, long currentTime, QHStatAgent.DataUploadLevel level) {
        if (QHConfig.isRecorderMode()) {
            // The host path uses the key read from ReportLog, while the local fallback uses the
            // appkey argument.
            boolean isOK = HostDataSender.sendHeader(context, ReportLog.getAppKey(context), object, currentTime, level);
            if (!isOK) {
                ReportLog.log("QHStoreProxy", "host接收失败写入本地" + object.toString());
                store.uploadTimed(context, appkey, object, currentTime, level);
                // The host is marked unavailable only after a failed send, and only once the
                // record is safely written locally.
                ReportLog.setHostAvailable(context, false);
            }
        } else {
            store.uploadTimed(context, appkey, object, currentTime, level);
        }
    }

    @Override
    public void uploadSession(Context context, String appkey, String type, String activity, JSONObject object, QHStatAgent.DataUploadLevel level) {
        // The full object is logged before either path is taken, including in recorder mode.
        ReportLog.log("QHStoreProxy", object.toString());
        if (QHConfig.isRecorderMode()) {
            String appKey = ReportLog.getAppKey(context);
            // A fresh header is built for every call and sent alongside the session type and
            // activity name.
            JSONObject header = ReportHeader.build(context, appKey, false);
            boolean isOK = HostDataSender.sendSessionArray(context, appKey, header, type, activity, object, level);
            if (!isOK) {
                ReportLog.log("QHStoreProxy", "host接收失败写入本地");
                store.uploadSession(context, appkey, type, activity, object, level);
                ReportLog.setHostAvailable(context, false);
            }
        } else {
            store.uploadSession(context, appkey, type, activity, object, level);
        }
    }

    @Override
    public void uploadArray(Context context, String appkey, String type, JSONObject object, QHStatAgent.DataUploadLevel level) {
        if (QHConfig.isRecorderMode()) {
            String appKey = ReportLog.getAppKey(context);
            // Array records get the same per-call header; the type string becomes the array name
            // on the host side.
            JSONObject header = ReportHeader.build(context, appKey, false);
            boolean isOK = HostDataSender.sendArray(context, appKey, header, type, object, level);
            if (!isOK) {
                ReportLog.log("QHStoreProxy", "host接收失败写入本地");
                store.uploadArray(context, appkey, type, object, level);
                ReportLog.setHostAvailable(context, false);
            }
        } else {
            store.uploadArray(context, appkey, type, object, level);
        }
    }

    /**
     * Reads and maintenance calls skip the host entirely, so in recorder mode they see only
     * records that fell back to local storage.
     */
    @Override
    public byte[] readBytes(Context context) {
        return store.readBytes(context);
    }

    @Override
    public boolean hasRecords(Context context) {
        return store.hasRecords(context);
    }

    @Override
    public boolean hasPending(Context context) {
        return store.hasPending(context);
    }

    @Override
    public void clearLocal(Context context) {
        store.clearLocal(context);
    }

    @Override
    public void storeKeyValue(Context context, String key, String value) {
        store.storeKeyValue(context, key, value);
    }

    @Override
    public void storeCallback(Context context, String key, StoreCallback callback) {
        store.storeCallback(context, key, callback);
    }
}
