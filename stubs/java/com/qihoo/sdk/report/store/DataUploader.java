// Stand-in for the analytics SDK (com.qihoo.sdk.report.store): what a record store offers. StoreProxy
// implements the first part; the host side (HostContentProvider) also calls uploadHeader and
// uploadSessionArray, which are the header and session records under the host's names.
package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.callback.StoreCallback;

import org.json.JSONObject;

public interface DataUploader {
    void uploadTimed(Context context, String appkey, JSONObject object, long currentTime, QHStatAgent.DataUploadLevel level);

    void uploadSession(Context context, String appkey, String type, String activity, JSONObject object, QHStatAgent.DataUploadLevel level);

    void uploadArray(Context context, String appkey, String type, JSONObject object, QHStatAgent.DataUploadLevel level);

    byte[] readBytes(Context context);

    boolean hasRecords(Context context);

    boolean hasPending(Context context);

    void clearLocal(Context context);

    void storeKeyValue(Context context, String key, String value);

    void storeCallback(Context context, String key, StoreCallback callback);

    default void uploadHeader(Context context, String appkey, JSONObject header, long createTime, QHStatAgent.DataUploadLevel level) {
        uploadTimed(context, appkey, header, createTime, level);
    }

    default void uploadSessionArray(Context context, String appkey, String type, String sessionId, JSONObject item, QHStatAgent.DataUploadLevel level) {
        uploadSession(context, appkey, type, sessionId, item, level);
    }
}
