/*
 * On every connectivity broadcast, stops XnPushService if it is running, then starts it again when
 * an active network is available, so the service comes back up on the new network. The instance
 * field itRun guards against a second start while one is in progress; it is set before the start
 * and cleared after startService returns.
 */
package com.zalderia.guge.android.push.reveive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.zalderia.guge.android.push.service.XnPushService;
import com.zalderia.guge.android.push.util.BaseUtil;

/**
 * 网络切换监听
 */
public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "NetWorkChangeBroadcastReceiver";
	private NetworkInfo netInfo;
	private ConnectivityManager mConnectivityManager;
	private Boolean itRun = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		// 先停止正在运行的推送服务
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		} else {
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		// This stop runs on every broadcast, whether the network went down or came up.
		boolean pushRunning = BaseUtil.isPushServiceRunning(context, TAG, XnPushService.ACTION);
		if (pushRunning) {
			Log.i(TAG, "网络断开，停止推送服务");
			Intent serviceIntent = new Intent(context, XnPushService.class);
			context.stopService(serviceIntent);
		}
		// 网络切换协助
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		netInfo = mConnectivityManager.getActiveNetworkInfo();
		// A null active network means there is no connection, so the service stays stopped.
		if (netInfo != null && netInfo.isAvailable()) {
			if (itRun) { // 防止多次开启
				Log.i(TAG, "连接网络，推送服务正在启动");
				return;
			}
			itRun = true;
			// 获取网络连接的类型
			netInfo.getTypeName();
			// The network type is only logged; the start below does not depend on it.
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				Log.i(TAG, "WiFi网络");
			} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
				Log.i(TAG, "有线网络");
			} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				Log.i(TAG, "3g网络");
			}
			// 推送服务未运行则启动
			boolean isBackgroundRun = BaseUtil.isPushServiceRunning(context, TAG, XnPushService.ACTION);
			if (isBackgroundRun) {
				Log.i(TAG, "连接网络，推送服务已经启动");
			} else {
				Intent serviceIntent = new Intent(context, XnPushService.class);
				serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				} else {
					serviceIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}
				context.startService(serviceIntent);
				Log.i(TAG, "连接网络，启动推送服务");
				itRun = false;
			}
		}
	}
}
