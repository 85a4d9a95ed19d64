/*
 * Keeps a client connection alive from a started service. Both creation and each start call
 * startPushService, which asks the shared ClientConnections instance whether it is connected and
 * starts connecting, with this service as context, only when it is not. Binding is not supported,
 * since onBind returns null.
 */
package com.zalderia.guge.android.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zalderia.guge.android.push.ClientConnections;

public class PushService extends Service {
	public static final String ACTION = "PushService";  
	private static final String TAG = "PushService";  
	@Override  
	public IBinder onBind(Intent intent) {  
		return null;  
	}  
	@Override  
	public void onCreate() {    
		Log.v(TAG, "onCreate");   
		startPushService();
	}  
	@Override  
	public void onDestroy() {  
		super.onDestroy();  
		Log.v(TAG, "pushService onDestroy");  
	}  
	@Override  
	public void onStart(Intent intent, int startid) { 
		Log.v(TAG, "onStart"); 
		startPushService();
		super.onStart(intent, startid);
	}
	/**
	 * 客户端未连接时开始连接
	 */
	private void startPushService(){
		ClientConnections client = ClientConnections.instance();
		// Checking first avoids a second connect attempt when onCreate and onStart both run for
		// the same start.
		boolean connected = client.isConnected();
		if(!connected){
			Log.v(TAG, "start connecting client");
			client.startConnect(this);
		}else{
			Log.v(TAG, "client is connected");
		}
	}

	/** 
	 * 以 1 (START_STICKY) 返回，尽可能保持服务存在;
	 */  
	@Override  
	public int onStartCommand(Intent intent, int flags, int startId){
	  return super.onStartCommand(intent, 1, startId);
	}

	public class ServiceBinder extends Binder {  
		public PushService getService() { 
			return PushService.this;  
		}  
	}
}
