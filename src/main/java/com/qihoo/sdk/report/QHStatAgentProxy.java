/*
 * Wraps the reporting agent in an on/off gate and builds a device tag string for it.
 * QHStatAgentProxy has a static method for each agent call, and each one asks
 * ReportKeeper.refuse() before forwarding. ReportKeeper.refuse() reads a system property on every
 * call, so reporting can switch on or off while the app runs. When a call is refused, void methods
 * do nothing and getters return null or false. Only init touches ReportKeeper beyond the gate: it
 * builds the tag with ReportKeeper.getTag and hands it to the agent.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.social.PlatformData;

import java.util.HashMap;

/**
 * Has no fields or state of its own; every method is static and checks the gate again on each
 * call, so a refused call is dropped, not queued.
 */
public class QHStatAgentProxy {
	/**
	 * When refused, the flag never reaches the agent and nothing is recorded for a later retry.
	 */
	public static void setUploadFailed(boolean isUploadFailed) { if (!ReportKeeper.refuse()) { QHStatAgent.setUploadFailed(isUploadFailed); } }

	/**
	 * Synchronized on the class, so concurrent init calls run one after another. The tags are set
	 * before QHStatAgent.init is called, and both steps are skipped together when refused.
	 */
	public static synchronized void init(Context context) {
		if (!ReportKeeper.refuse()) {
			QHStatAgent.setTags(context, ReportKeeper.getTag(context));
			QHStatAgent.init(context);
		}
	}
	/**
	 * Returns null whenever reporting is refused, so callers must null-check even after a
	 * successful init.
	 */
	public static QHStatAgent getQHStatAgent() { return ReportKeeper.refuse() ? null : QHStatAgent.getQHStatAgent(); }

	/**
	 * 统计程序的错误堆栈
	 */
	public static void onError(Context context) { if (!ReportKeeper.refuse()) { QHStatAgent.onError(context); } }
	/**
	 * Each onError overload forwards its arguments unchanged; only the gate is added.
	 */
	public static void onError(Context context, String errorStack) { if (!ReportKeeper.refuse()) { QHStatAgent.onError(context, errorStack); } }
	public static void onError(Context context, String exceptionType, String errorStack) { if (!ReportKeeper.refuse()) { QHStatAgent.onError(context, exceptionType, errorStack); } }
	/**
	 * 统计社交分享
	 */
	public static void onSocialEvent(Context context, PlatformData platformData) { if (!ReportKeeper.refuse()) { QHStatAgent.onSocialEvent(context, platformData); } }

	/**
	 * 统计一次点击事件
	 */
	public static void onEvent(Context context, String eventId) { if (!ReportKeeper.refuse()) { QHStatAgent.onEvent(context, eventId); } }
	/**
	 * The ret value is passed through as given; the proxy does not check its range.
	 */
	public static void onEvent(Context context, String eventId, int ret) { if (!ReportKeeper.refuse()) { QHStatAgent.onEvent(context, eventId, ret); } }
	public static void onEvent(Context context, String eventId, String label, int ret) { if (!ReportKeeper.refuse()) { QHStatAgent.onEvent(context, eventId, label, ret); } }
	/**
	 * The upload level and sampling plan go to the agent as given, including null.
	 */
	public static void onEvent(Context context, String eventId, String label, int ret, QHStatAgent.DataUploadLevel dataUploadLevel, QHStatAgent.SamplingPlan samplingPlan) { if (!ReportKeeper.refuse()) { QHStatAgent.onEvent(context, eventId, label, ret, dataUploadLevel, samplingPlan); } }
	public static void onEvent(Context context, String eventId, HashMap map) { if (!ReportKeeper.refuse()) { QHStatAgent.onEvent(context, eventId, map); } }
	public static void onEvent(Context context, String eventId, HashMap map, int ret) { if (!ReportKeeper.refuse()) { QHStatAgent.onEvent(context, eventId, map, ret); } }
	public static void onEvent(Context context, String eventId, HashMap map, int ret, QHStatAgent.DataUploadLevel dataUploadLevel, QHStatAgent.SamplingPlan samplingPlan) { if (!ReportKeeper.refuse()) { QHStatAgent.onEvent(context, eventId, map, ret, dataUploadLevel, samplingPlan); } }
	/**
	 * The widest event overload; the tag and AbTestTag are forwarded unchanged alongside the map
	 * and ret.
	 */
	public static void onEvent(Context context, String eventId, HashMap map, int ret, QHStatAgent.DataUploadLevel dataUploadLevel, QHStatAgent.SamplingPlan samplingPlan, String tag, AbTestTag abTestTag) {
		if (!ReportKeeper.refuse()) { QHStatAgent.onEvent(context, eventId, map, ret, dataUploadLevel, samplingPlan, tag, abTestTag); }
	}

	/**
	 * Status events use the same gate as ordinary events.
	 */
	public static void onStatusEvent(Context context, String eventId, int ret) { if (!ReportKeeper.refuse()) { QHStatAgent.onStatusEvent(context, eventId, ret); } }
	public static void onStatusEvent(Context context, String eventId, String label, int ret) { if (!ReportKeeper.refuse()) { QHStatAgent.onStatusEvent(context, eventId, label, ret); } }
	/**
	 * Unlike the onEvent counterpart, no DataUploadLevel is taken here, only a SamplingPlan.
	 */
	public static void onStatusEvent(Context context, String eventId, String label, int ret, QHStatAgent.SamplingPlan samplingPlan, String tag, AbTestTag abTestTag) {
		if (!ReportKeeper.refuse()) { QHStatAgent.onStatusEvent(context, eventId, label, ret, samplingPlan, tag, abTestTag); }
	}
	/**
	 * resultId is a long and is passed through without conversion.
	 */
	public static void onPushEvent(Context context, String eventId, long resultId) { if (!ReportKeeper.refuse()) { QHStatAgent.onPushEvent(context, eventId, resultId); } }
	public static void onPushEvent(Context context, String eventId, long resultId, String value) { if (!ReportKeeper.refuse()) { QHStatAgent.onPushEvent(context, eventId, resultId, value); } }
	// 自定义下载事件
	public static void onDownEvent(Context context, String msgId, long id, String srcId, String pkgId, String channel, String cmd, String ignore, QHStatAgent.DataUploadLevel dataUploadLevel, QHStatAgent.SamplingPlan samplingPlan) {
		// All ten download fields are forwarded in the same order they arrive.
		if (!ReportKeeper.refuse()) { QHStatAgent.onDownEvent(context, msgId, id, srcId, pkgId, channel, cmd, ignore, dataUploadLevel, samplingPlan); }
	}

	/**
	 * The gate is checked separately for onResume and onPause. If the property changes between
	 * them, the agent sees only one side of the pair.
	 */
	public static void onPause(Context context) { if (!ReportKeeper.refuse()) { QHStatAgent.onPause(context); } }
	public static void onResume(Context context) { if (!ReportKeeper.refuse()) { QHStatAgent.onResume(context); } }
	/**
	 * Page start and end are gated on their own too, so the same one-sided case can happen here.
	 */
	public static void onPageStart(Context context, String pageName) { if (!ReportKeeper.refuse()) { QHStatAgent.onPageStart(context, pageName); } }
	public static void onPageEnd(Context context, String pageName) { if (!ReportKeeper.refuse()) { QHStatAgent.onPageEnd(context, pageName); } }
	public static void onPageEnd(Context context, String pageName, String tag) { if (!ReportKeeper.refuse()) { QHStatAgent.onPageEnd(context, pageName, tag); } }
	public static void onPageEnd(Context context, String pageName, String key, String value, AbTestTag abTestTag) { if (!ReportKeeper.refuse()) { QHStatAgent.onPageEnd(context, pageName, key, value, abTestTag); } }
	/**
	 * 手动触发上报
	 */
	public static void upload(Context context) { if (!ReportKeeper.refuse()) { QHStatAgent.upload(context); } }
	/**
	 * 设置发送策略
	 */
	public static void setDefaultReportPolicy(Context context, int policy) { if (!ReportKeeper.refuse()) { QHStatAgent.setDefaultReportPolicy(context, policy); } }
	public static void setLoggingEnabled(boolean loggingEnable) { if (!ReportKeeper.refuse()) { QHStatAgent.setLoggingEnabled(loggingEnable); } }
	/**
	 * Reports false when refused, even if logging was enabled on the agent earlier.
	 */
	public static boolean isLoggingEnabled() { return ReportKeeper.refuse() ? false : QHStatAgent.isLoggingEnabled(); }

	/**
	 * 设置用户ID
	 */
	public static void setUserId(Context context, String id) { if (!ReportKeeper.refuse()) { QHStatAgent.setUserId(context, id); } }
	/**
	 * 设置用户渠道
	 */
	public static void setChannel(Context context, String channel) { if (!ReportKeeper.refuse()) { QHStatAgent.setChannel(context, channel); } }
	/**
	 * 获取用户渠道
	 */
	public static String getChannel(Context context) { return ReportKeeper.refuse() ? null : QHStatAgent.getChannel(context); }
	/**
	 * 设置统计activity时长
	 */
	public static void openActivityDurationTrack(Context ctx, boolean flag) { if (!ReportKeeper.refuse()) { QHStatAgent.openActivityDurationTrack(ctx, flag); } }

	/**
	 * app存活周期统计接口
	 */
	public static void survivalFeedback(Context ctx) { if (!ReportKeeper.refuse()) { QHStatAgent.survivalFeedback(ctx); } }
}
