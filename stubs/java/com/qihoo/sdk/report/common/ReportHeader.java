// Stand-in for the analytics SDK (com.qihoo.sdk.report.common.ReportHeader): the header that goes with
// an app's records (app key, package, version, device), and the headers other apps handed to the host.
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.os.Build;

import com.qihoo.sdk.report.store.ReportEngine;

import org.json.JSONObject;

import java.util.HashMap;

public class ReportHeader {
    private static final HashMap<String, JSONObject> headers = new HashMap<String, JSONObject>();

    public static synchronized void put(String appkey, JSONObject header) {
        headers.put(appkey, header);
    }

    public static synchronized JSONObject get(String appkey) {
        return headers.get(appkey);
    }

    /** withKeyValues adds the stored tags, user id and channel. */
    public static JSONObject build(Context context, String appKey, boolean withKeyValues) {
        JSONObject header = new JSONObject();
        try {
            header.put("appkey", appKey);
            header.put("package", context.getPackageName());
            header.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            header.put("os", Build.VERSION.RELEASE);
            header.put("model", Build.MODEL);
            if (withKeyValues) {
                header.put("tags", ReportEngine.readKeyValue(context, "tags"));
                header.put("userId", ReportEngine.readKeyValue(context, "userId"));
                header.put("channel", ReportEngine.readKeyValue(context, "channel"));
            }
        } catch (Exception e) {
            ReportLog.logError("Header", "build", e);
        }
        return header;
    }
}
