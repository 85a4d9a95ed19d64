/*
 * Keeps a process-wide list of open activities so the app can be closed as a whole. Activities add
 * themselves and take themselves out with exit(activity). exit() finishes every activity left in
 * the list and kills the process.
 */
package com.zalderia.guge.android.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 记录打开的 Activity，用于整体退出
 */
public class ExitApplication {

	private static ExitApplication instance;
	// 按打开顺序保存，同一个只记一次
	private LinkedList<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// contains compares with equals, which for an Activity is identity, so the same instance
		// is listed only once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** 从记录中移除，重复调用无影响 */
	public void exit(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭全部 Activity 并结束进程 */
	public void exit() {
		// Iterates over a copy, so removals from the list during the loop cannot break the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** 倒数第二个 Activity，只有一个时返回它 */
	public Activity lastSecondActivity() {
		// With one activity or none this returns currentActivity, so the result is null on an
		// empty list.
		if (activityList.size() < 2) {
			return currentActivity();
		}
		return activityList.get(activityList.size() - 2);
	}

	/** 当前（最后打开的）Activity */
	public Activity currentActivity() {
		if (activityList.isEmpty()) {
			return null;
		}
		return activityList.getLast();
	}
}
