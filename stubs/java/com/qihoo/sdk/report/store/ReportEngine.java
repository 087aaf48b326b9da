// Stand-in for the analytics SDK's local record store (com.qihoo.sdk.report.store.ReportEngine).
// Records are JSON lines in the app's file "qhstat_records", each with its app key and type.
// clearLocal moves them into the outgoing batch "qhstat_pending" (hasPending: a batch is out);
// readBytes gives that batch, grouped per app key and type, as the upload body; endUpload drops it
// once delivered or puts it back into the store. Key-values are one small file each.
package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.callback.StoreCallback;
import com.qihoo.sdk.report.common.AppInfo;
import com.qihoo.sdk.report.common.KeyValueFile;
import com.qihoo.sdk.report.common.ReportHeader;
import com.qihoo.sdk.report.common.ReportLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ReportEngine implements DataUploader {
    private static final String TAG = "QHStore";
    private static ReportEngine instance;
    private static Context appContext;
    private final HashMap<String, StoreCallback> callbacks = new HashMap<String, StoreCallback>();

    public static synchronized void init(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new ReportEngine();
            // A batch left behind by an upload that never finished goes back into the store.
            instance.endUpload(appContext, false);
        }
    }

    public static ReportEngine getInstance() {
        return instance;
    }

    public static DataUploader getUploader() {
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    public static String readKeyValue(Context context, String key) {
        try {
            return KeyValueFile.readString(AppInfo.getDataFile(context, "kv_" + key), 4096L);
        } catch (IOException e) {
            ReportLog.logError(TAG, "readKeyValue " + key, e);
            return null;
        }
    }

    @Override
    public void uploadTimed(Context context, String appkey, JSONObject object, long currentTime, QHStatAgent.DataUploadLevel level) {
        append(context, appkey, "timed", null, currentTime, object, level);
    }

    @Override
    public void uploadSession(Context context, String appkey, String type, String activity, JSONObject object, QHStatAgent.DataUploadLevel level) {
        append(context, appkey, type, activity, 0, object, level);
    }

    @Override
    public void uploadArray(Context context, String appkey, String type, JSONObject object, QHStatAgent.DataUploadLevel level) {
        append(context, appkey, type, null, 0, object, level);
    }

    private synchronized void append(Context context, String appkey, String type, String session, long time, JSONObject data, QHStatAgent.DataUploadLevel level) {
        try {
            JSONObject record = new JSONObject();
            record.put("appkey", appkey);
            record.put("type", type);
            record.put("level", String.valueOf(level));
            if (session != null) record.put("session", session);
            if (time != 0) record.put("time", time);
            record.put("data", data);
            write(AppInfo.getDataFile(context, "records"), (record.toString() + "\n").getBytes("UTF-8"), true);
            ReportLog.log(TAG, "stored " + record);
        } catch (Exception e) {
            ReportLog.logError(TAG, "append", e);
        }
    }

    @Override
    public synchronized byte[] readBytes(Context context) {
        File pending = AppInfo.getDataFile(context, "pending");
        if (!pending.exists()) return null;
        try {
            LinkedHashMap<String, JSONObject> apps = new LinkedHashMap<String, JSONObject>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(pending), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() == 0) continue;
                    JSONObject record = new JSONObject(line);
                    String appkey = (String) record.remove("appkey");
                    String type = (String) record.remove("type");
                    JSONObject app = apps.get(appkey);
                    if (app == null) {
                        JSONObject header = ReportHeader.get(appkey);
                        app = new JSONObject();
                        app.put("header", header != null ? header : ReportHeader.build(context, appkey, true));
                        apps.put(appkey, app);
                    }
                    JSONArray items = app.optJSONArray(type);
                    if (items == null) {
                        items = new JSONArray();
                        app.put(type, items);
                    }
                    items.put(record);
                }
            } finally {
                reader.close();
            }
            if (apps.isEmpty()) return null;
            JSONArray list = new JSONArray();
            Iterator<JSONObject> it = apps.values().iterator();
            while (it.hasNext()) list.put(it.next());
            JSONObject body = new JSONObject();
            body.put("sent", System.currentTimeMillis());
            body.put("apps", list);
            return body.toString().getBytes("UTF-8");
        } catch (IOException e) {
            ReportLog.logError(TAG, "readBytes", e);
        } catch (JSONException e) {
            ReportLog.logError(TAG, "readBytes", e);
        }
        return null;
    }

    @Override
    public boolean hasRecords(Context context) {
        return AppInfo.getDataFile(context, "records").length() > 0;
    }

    @Override
    public boolean hasPending(Context context) {
        return AppInfo.getDataFile(context, "pending").exists();
    }

    @Override
    public synchronized void clearLocal(Context context) {
        move(AppInfo.getDataFile(context, "records"), AppInfo.getDataFile(context, "pending"));
    }

    /** Ends an upload of the batch: dropped when delivered, otherwise back into the store. */
    public synchronized void endUpload(Context context, boolean delivered) {
        File pending = AppInfo.getDataFile(context, "pending");
        if (delivered) {
            pending.delete();
        } else {
            move(pending, AppInfo.getDataFile(context, "records"));
        }
    }

    private static void move(File from, File to) {
        if (!from.exists()) return;
        try {
            write(to, KeyValueFile.readString(from, from.length()).getBytes("UTF-8"), true);
            from.delete();
        } catch (IOException e) {
            ReportLog.logError(TAG, "move " + from, e);
        }
    }

    @Override
    public void storeKeyValue(Context context, String key, String value) {
        try {
            KeyValueFile.writeString(AppInfo.getDataFile(context, "kv_" + key), value);
        } catch (IOException e) {
            ReportLog.logError(TAG, "storeKeyValue " + key, e);
            return;
        }
        StoreCallback callback;
        synchronized (callbacks) {
            callback = callbacks.get(key);
        }
        if (callback != null) callback.onStored(key, value);
    }

    @Override
    public void storeCallback(Context context, String key, StoreCallback callback) {
        synchronized (callbacks) {
            callbacks.put(key, callback);
        }
    }

    private static void write(File file, byte[] bytes, boolean append) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
