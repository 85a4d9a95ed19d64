/*
 * Holds process-wide mutable values in public static fields with no locking. The strings start
 * empty and the sizes at zero until startup code sets them.
 */
package com.zalderia.guge.android.util;

/**
 * 运行时公用值
 */
public class ConsValue {

	public static String SESSIONID_VALUE = "";
	public static String IMEI = "";
	// 推送注册 id
	public static String REGISTERID = "";
	public static int screenWidth;
	public static int screenHeight;
	// 启动时自动检查更新为 true，设置里手动检查为 false
	public static boolean isFirst;

	public static void setScreenWidth(int width) {
		screenWidth = width;
	}

	public static void setScreenHeight(int height) {
		screenHeight = height;
	}
}
