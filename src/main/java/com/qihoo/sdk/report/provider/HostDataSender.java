package com.qihoo.sdk.report.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.AppInfo;
import com.qihoo.sdk.report.common.ReportLog;

import org.json.JSONObject;

/**
 * 向宿主app 发送数据的类
 */
public class HostDataSender {
	
	/**
	 * 向DC SDK中 发送【header】的方法
	 * 
	 * @param context - 所需数据的Context
	 * @param appkey - 所需数据的 appkey
	 * @param header - 所需发送的header
	 * @param createTime - 以 type 键发送的时间值
	 * @param level - 上传级别
	 * @return - 是否发送成功（发送失败就要写入本地）
	 */
	public static boolean sendHeader(Context context, String appkey, JSONObject header, long createTime,
			QHStatAgent.DataUploadLevel level) {
		// 向宿主中 发送数据 通道
		ContentValues values = new ContentValues();
		
		// 向宿主发送的数据 均包含以下两项内容 key写法 参照HostContentProvider
		values.put("dataName", "header");
		values.put("appkey", appkey);
		
		// 向宿主发送数据时 具体携带的key、value 参照HostContentProvider
		values.put("header", header.toString());
		values.put("type", Long.valueOf(createTime));
		values.put("level", level.name());
		
		return sendToHost(context, values, appkey);
	}
	
	/**
	 * 向DC SDK中 发送【sessionArray】的方法
	 * 
	 * @param context -  所需数据的Context
	 * @param appkey - 所需数据的 appkey
	 * @param header - 所需发送的header
	 * @param type - 事件
	 * @param sessionId - Session 的ID
	 * @param sessionItems - Session 的数据体
	 * @param dataLevel - 上传级别
	 * @return - 是否发送成功（发送失败就要写入本地）
	 */
	public static boolean sendSessionArray(Context context, String appkey, JSONObject header, String type,
			String sessionId,  JSONObject sessionItems, QHStatAgent.DataUploadLevel dataLevel) {
		// 向宿主中 发送数据 通道
		ContentValues values = new ContentValues();
		
		// 向宿主发送的数据 均包含以下两项内容 key写法 参照HostContentProvider
		values.put("dataName", "sessionArray");
		values.put("appkey", appkey);

		values.put("header", header.toString());
		values.put("type", type);
		values.put("sessionId", sessionId);
		values.put("item", sessionItems.toString());
		values.put("level", dataLevel.name());
		
		return sendToHost(context, values, appkey);
	}


	/**
	 * 向DC SDK中 发送【array】的方法
	 *
	 * @param context -  所需数据的Context
	 * @param appkey - 所需数据的 appkey
	 * @param header - 所需发送的header
	 * @param dataType - 数据类型
	 * @param items - 数据体
	 * @param dataLevel - 数据上传等级
	 * @return - 是否发送成功
	 */
	public static boolean sendArray(Context context, String appkey, JSONObject header, String dataType,
									JSONObject items, QHStatAgent.DataUploadLevel dataLevel) {
		// 向宿主中 发送数据 通道
		ContentValues values = new ContentValues();

		// 向宿主发送的数据 均包含以下两项内容 key写法 参照HostContentProvider
		values.put("dataName", "array");
		values.put("appkey", appkey);

		values.put("header", header.toString());
		values.put("dataType", dataType);
		values.put("item", items.toString());
		values.put("level", dataLevel.name());

		return sendToHost(context, values, appkey);
	}

	/**
	 * 向宿主中发送数据 并判断是否发送成功
	 * 
	 * @param context - 所需数据的Context
	 * @param values - 所需发送的内容
	 * @param appkey - 所需数据的appkey
	 * @return - 是否发送成功
	 */
	private static boolean sendToHost(Context context, ContentValues values, String appkey) {
		boolean success = true;
		
		// 向宿主发送数据
		try {
			Uri uri = Uri.parse("content://" + QHConfig.getHostProviderAuthorities());
			int count = context.getContentResolver().update(uri, values, null, null);

			if (count == 1) {
				ReportLog.log("SendToHost", "发送成功");
			} else {
				ReportLog.log("SendToHost", "发送失败写入本地文件中");
				success = false;
			}
		} catch (Exception e) {
			ReportLog.logError("SendToHost", "Exception occurred in sendDataToHost()", e);
			ReportLog.log("SendToHost", "数据写入本地中");
			
			if (ReportLog.isEnabled(AppInfo.getLogLevelKey(context), 2)) {
				QHStatAgent.onError(context, ReportLog.describe(e), "dcsdk");
			}
			
			success = false;
		}
		
		return success;
	}
	
}
