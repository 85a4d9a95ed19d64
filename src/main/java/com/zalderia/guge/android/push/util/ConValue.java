package com.zalderia.guge.android.push.util;

public class ConValue {
	
	// Server
	public static final Integer PORT = 8883; // 链接端口
	public static final String SERVER = "push.server.example";  // 服务器地址; 
	public static final String TOPIC = "push/"; // 服务器端 发送 主题
	public static final String PASSWORD = "<password>"; // 授权密码
	public static final String USER_NAME = "admin"; // 授权用户
	public static final String ACTION = "subscribe";
	/**
	 * BootBroadcastReceiver treats this action as a stop request; any other action starts the
	 * service.
	 */
	public static final String SERVICECLOSE = "SERVICECLOSE";
	
	// Option
	public static final Boolean CLEANSESSION = false;	    // 持久会话
	public static final Boolean SSL = true;					// ssl加密
	public static final Integer QOS = 1;					// 消息 质量服务
	public static final Integer RECONNECT = 30;				// 重连间隔时间 s
	public static final Integer TIMEOUT = 15;				// 链接超时时间 s
	public static final Integer KEEPALIVE = 180;			// 设定的激活时间 s
	/**
	 * 10*60*1000 = 600000 ms, the repeat interval of the "repeating" alarm.
	 */
	public static final int SERVICE_RESTART_TIME = 10*60*1000;  // 定时器 时间 10分钟
	/**
	 * This is in milliseconds (2*60*1000 = 120000), unlike the second-based values above.
	 */
	public static final int CLIENT_RECONNECT_TIME = 2*60*1000;  // 重连时间 2分钟
	public static final int BITMAP_WIDTH = 640;
	public static final int BITMAP_HEIGHT = 1040;
	public static final Integer APPID =  Integer.parseInt("1005");
}
