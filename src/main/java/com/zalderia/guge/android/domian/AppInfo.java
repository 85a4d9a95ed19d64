/*
 * Describes one installed app for sharing. Equality and hashing use only the app name, so two
 * entries with the same name count as one in sets and maps.
 */
package com.zalderia.guge.android.domian;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用（分享用），按应用名判断相同
 */
public class AppInfo {

	private int versionCode;
	private String appName;
	private String versionName;
	private String packageName;
	private String appInstallTime;
	private Drawable appIcon;

	public AppInfo(int versionCode, String appName, String versionName, String packageName, String appInstallTime, Drawable appIcon) {
		this.versionCode = versionCode;
		this.appName = appName;
		this.versionName = versionName;
		this.packageName = packageName;
		this.appInstallTime = appInstallTime;
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	@Override
	public boolean equals(Object o) {
		// Version, package, install time and icon are ignored, so two packages with the same name
		// are equal.
		if (!(o instanceof AppInfo)) {
			return false;
		}
		String name = ((AppInfo) o).appName;
		// Two null names compare equal.
		return appName == null ? name == null : appName.equals(name);
	}

	@Override
	public int hashCode() {
		// Uses the same field as equals, with 0 for a null name, so equal objects always share a
		// hash code.
		return appName == null ? 0 : appName.hashCode();
	}
}
