/*
 * Decides whether to start or stop the push service from a broadcast. An intent whose action is
 * SERVICECLOSE stops XnPushService if it is running, and every other action goes through
 * startPush. startPush lets the "repeating" action, which XnPushService schedules through
 * AlarmManager, start the service only while another package owns the top activity. For any
 * action, it starts the service only when it is not already running in its own process and some
 * network is connected.
 */
package com.zalderia.guge.android.push.reveive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zalderia.guge.android.push.service.XnPushService;
import com.zalderia.guge.android.push.util.BaseUtil;
import com.zalderia.guge.android.push.util.ConValue;

import org.apache.commons.lang3.StringUtils;

/**
 * 启动或停止推送服务;
 * 
 * "repeating" 定时广播仅在程序处于后台时启动服务
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "BootBroadcastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isNotBlank guards the comparison, so a null action falls through to startPush instead of
		// failing on equals.
		if (StringUtils.isNotBlank(action) && action.equals(ConValue.SERVICECLOSE)) {
			closePush(context, intent);
		} else {
			startPush(context, intent);
		}
	}
	protected static void startPush(Context context, Intent intent) {
		if ("repeating".equals(intent.getAction())) {
			boolean itBackground = BaseUtil.isBackground(context);// 判断程序是否运行在后台
			// While the app is in the foreground, the repeating alarm does nothing.
			if (itBackground == false) {
				return;
			} else {
				Log.i(TAG, "程序后台运行");
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		} else {
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		// Both checks must hold: a service that is already started is not started again, and
		// without any connected network nothing starts.
		boolean pushRunning = BaseUtil.isPushServiceRunning(context, TAG, XnPushService.ACTION);
		boolean itNet = BaseUtil.itNet(context);
		if (!pushRunning && itNet) {//pushRunning:服务正在运行状态 false就是没有运行, itNet:是否连接网络
			Log.i(TAG, "自动启动 pushService");
			Intent serviceIntent = new Intent(context, XnPushService.class);//--------只启动不重连;
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			} else {
				serviceIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			context.startService(serviceIntent);
		} else {
			Log.i(TAG, "自动启动 pushService 无需启动 " + "\titPushRunning:" + pushRunning + "\titNet:" + itNet);
		}
	}
	protected static void closePush(Context context, Intent intent) {
		boolean pushRunning = BaseUtil.isPushServiceRunning(context, TAG, XnPushService.ACTION);
		if (pushRunning) {
			Intent serviceIntent = new Intent(context, XnPushService.class);
			Log.i(TAG, "停止推送服务");
			context.stopService(serviceIntent);
		}
	}
}
