/*
 * Tells whether a process with exactly the given name appears among the running app processes that
 * ActivityManager reports. It returns false when no name matches.
 */
package com.zalderia.guge.android.push.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

public class Utils {

	/**
	 * 判断名为 processName 的进程是否在运行
	 */
	public static boolean isProessRunning(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.processName.equals(processName)) {
				return true;
			}
		}
		return false;
	}
}
