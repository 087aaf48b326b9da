/*
 * Content provider whose only working entry point is update: it receives report records from other
 * apps, packed as ContentValues keyed by "dataName" and "appkey", parses their JSON and hands them
 * to the ReportEngine uploader. The other provider methods return fixed values. update returns 1
 * on success and -1 on failure, matching the check in HostDataSender.sendToHost, which treats only
 * a count of 1 as delivered. Every throwable in update, errors included, is logged and turned into
 * -1 rather than thrown.
 */
package com.qihoo.sdk.report.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.ReportHeader;
import com.qihoo.sdk.report.common.ReportLog;
import com.qihoo.sdk.report.store.DataUploader;
import com.qihoo.sdk.report.store.ReportEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宿主app内 接收各app发送数据的ContentProvider类
 *
 *
 */
public class HostContentProvider extends ContentProvider {

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // 这个方法暂时不用实现
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        // 未实现
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // 这个方法暂时不用实现
        return null;
    }

    /**
     * update does its own setup instead, calling ReportEngine.init with getContext() before each
     * upload.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // 这个方法暂时不用实现
        return null;
    }

    /**
     * 向dc中上传数据的public方法
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result;
        try {
            ReportLog.log("HostContentProvider", "匹配成功");

            // 向宿主发送的数据均包含以下两项内容
            String dataName = values.getAsString("dataName"); // 目前支持：header, sessionArray, array, package
            String appkey = values.getAsString("appkey");

            // header
            if (dataName.equals("header")) {
                try {
                    // createTime travels under the "type" key, as HostDataSender.sendHeader puts
                    // it; a missing value fails when unboxed and yields -1.
                    long createTime = values.getAsLong("type");
                    String header = values.getAsString("header");
                    String level = values.getAsString("level");

                    // The header JSON is parsed before anything is stored, so a malformed header
                    // leaves ReportHeader and the uploader untouched.
                    JSONObject headerJObj = new JSONObject(header);
                    ReportEngine.init(getContext());
                    DataUploader uploader = ReportEngine.getUploader();
                    ReportHeader.put(appkey, headerJObj);
                    uploader.uploadHeader(getContext(), appkey, headerJObj, createTime,
                            QHStatAgent.DataUploadLevel.valueOf(level));
                    result = 1;
                } catch (JSONException e) {
                    // Each failure, including OutOfMemoryError and StackOverflowError, is logged
                    // and reported as -1 instead of being thrown out of update.
                    ReportLog.logError("HostContentProvider", "", e);
                    result = -1;
                } catch (OutOfMemoryError oe) {
                    ReportLog.logError("HostContentProvider", "", oe);
                    result = -1;
                } catch (InternalError ie) {
                    ReportLog.logError("HostContentProvider", "", ie);
                    result = -1;
                } catch (StackOverflowError ste) {
                    ReportLog.logError("HostContentProvider", "", ste);
                    result = -1;
                } catch (Exception e) {
                    ReportLog.logError("HostContentProvider", "", e);
                    result = -1;
                }
                // sessionArray
            } else if (dataName.equals("sessionArray")) {
                try {
                    String header = values.getAsString("header");
                    String level = values.getAsString("level");
                    String type = values.getAsString("type");
                    String itemStr = values.getAsString("item");
                    String sessionId = values.getAsString("sessionId");
                    JSONObject headerJObj = new JSONObject(header);
                    // Here the header is stored before the item is parsed, so a malformed item
                    // still leaves the new header in ReportHeader while nothing is uploaded.
                    ReportHeader.put(appkey, headerJObj);
                    JSONObject itemJObj = new JSONObject(itemStr);

                    ReportEngine.init(getContext());
                    ReportEngine.getUploader().uploadSessionArray(getContext(), appkey, type, sessionId, itemJObj,
                            QHStatAgent.DataUploadLevel.valueOf(level));

                    // setDirty(false) runs only once the upload call returns without throwing; the
                    // header branch does not call it.
                    ReportLog.setDirty(getContext(), false);

                    result = 1;
                } catch (JSONException e) {
                    ReportLog.logError("HostContentProvider", "", e);
                    result = -1;
                } catch (OutOfMemoryError oe) {
                    ReportLog.logError("HostContentProvider", "", oe);
                    result = -1;
                } catch (InternalError ie) {
                    ReportLog.logError("HostContentProvider", "", ie);
                    result = -1;
                } catch (StackOverflowError ste) {
                    ReportLog.logError("HostContentProvider", "", ste);
                    result = -1;
                } catch (Exception e) {
                    ReportLog.logError("HostContentProvider", "", e);
                    result = -1;
                }
                // array
            } else if (dataName.equals("array")) {
                try {
                    String header = values.getAsString("header");
                    String level = values.getAsString("level");
                    // The array branch reads its type from "dataType", whereas sessionArray uses
                    // "type", matching the keys HostDataSender puts.
                    String type = values.getAsString("dataType");
                    String itemStr = values.getAsString("item");

                    JSONObject headerJObj = new JSONObject(header);
                    ReportHeader.put(appkey, headerJObj);

                    JSONObject itemJObj = new JSONObject(itemStr);


                    ReportEngine.init(getContext());
                    ReportEngine.getUploader().uploadArray(getContext(), appkey, type, itemJObj,
                            QHStatAgent.DataUploadLevel.valueOf(level));

                    ReportLog.setDirty(getContext(), false);

                    result = 1;
                } catch (JSONException e) {
                    ReportLog.logError("HostContentProvider", "", e);
                    result = -1;
                } catch (OutOfMemoryError oe) {
                    ReportLog.logError("HostContentProvider", "", oe);
                    result = -1;
                } catch (InternalError ie) {
                    ReportLog.logError("HostContentProvider", "", ie);
                    result = -1;
                } catch (StackOverflowError ste) {
                    ReportLog.logError("HostContentProvider", "", ste);
                    result = -1;
                } catch (Exception e) {
                    ReportLog.logError("HostContentProvider", "", e);
                    result = -1;
                }
                // package
            } else if (dataName.equals("package")) {
                // A "package" record always gets -1, while any other unknown dataName returns 1,
                // which the sender counts as delivered.
                result = -1;
            } else {
                result = 1;
            }

        } catch (OutOfMemoryError oe) {
            ReportLog.logError("HostContentProvider", "", oe);
            result = -1;
        } catch (InternalError ie) {
            ReportLog.logError("HostContentProvider", "", ie);
            result = -1;
        } catch (StackOverflowError ste) {
            ReportLog.logError("HostContentProvider", "", ste);
            result = -1;
        } catch (Exception e) {
            ReportLog.logError("HostContentProvider", "", e);
            result = -1;
        }
        return result;
    }
}
