/*
 * Handles the STOP_CROSS broadcast. When its NOTIFISTOPCROSS extra equals "stopcross", it stores
 * "0" under crossing_exit and deletes notification channel "1".
 */
package com.dalrira.position.crossing.camouflage;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrira.position.crossing.camouflage.util.Utils;

public class StopCrossReceiver extends BroadcastReceiver {
	private static final String ACTION_STOP = "android.intent.action.STOP_CROSS";

	@Override
	public void onReceive(Context context, Intent data) {

		String strAction, stopExtra;
		// Reading the action and extra sits inside a try block; any exception ends handling with
		// nothing changed.
		try {
			strAction = data.getAction();
			stopExtra = data.getStringExtra("NOTIFISTOPCROSS");
			Log.i("StopCrossReceiver","stopcross str="+stopExtra);
		} catch(Exception e) {
			return;
		}
		// Both the action and the extra must match; calling equals on the literal lets a null
		// extra simply fail the test.
		if (strAction != null && strAction.equals(ACTION_STOP)
			&& "stopcross".equals(stopExtra)) {
			Log.e("StopCrossReceiver", "StopCrossReceiver");
			Utils.putValue(context, "crossing_exit", "0");
			NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.getNotificationChannel("1");
			notificationManager.deleteNotificationChannel("1");
		}
	}
}
