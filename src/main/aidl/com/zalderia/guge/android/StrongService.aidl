package com.zalderia.guge.android;

// 守护服务的启动/停止接口（XnPushService 的 binder）
interface StrongService {
	void startService();
	void stopService();
}
