// Stand-in for the analytics SDK's uploader (com.qihoo.sdk.report.network.ReportNetwork): sends the
// outgoing batch of stored records to the collector (stubs/server/collector.py) as one JSON POST.
// The collector's URL is the setting persist.qhstat.collector_url; with none set nothing is sent.
// The batch is dropped once the collector answers 200, otherwise it goes back into the store.
package com.qihoo.sdk.report.network;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.qihoo.sdk.report.common.ReportLog;
import com.qihoo.sdk.report.store.ReportEngine;
import com.qihoo.sdk.report.store.StoreManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReportNetwork {
    private static final String TAG = "Network";

    public static void uploadNow() {
        Context context = ReportEngine.getContext();
        byte[] body = StoreManager.loadBytes(context);
        boolean delivered = false;
        if (body != null) {
            String url = SystemProperties.get("persist.qhstat.collector_url", "");
            if (TextUtils.isEmpty(url)) {
                ReportLog.log(TAG, "no collector set (persist.qhstat.collector_url), records kept");
            } else if (ReportLog.isUploadFailed()) {
                ReportLog.log(TAG, "uploads marked failed, records kept");
            } else {
                delivered = post(url, body);
            }
        }
        ReportEngine.getInstance().endUpload(context, delivered);
    }

    private static boolean post(String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            ReportLog.log(TAG, "upload " + body.length + " bytes to " + url + ": " + code);
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            ReportLog.logError(TAG, "upload to " + url, e);
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
