/*
 * Starts XnPushService whenever this service is created, so creating it also brings up the push
 * service; it offers no binding and does nothing else on start or destroy.
 */
package com.zalderia.guge.android.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class HelpService extends Service {
	private static final String TAG = "HelpService";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {        
		Log.v(TAG, "onCreate");   
		Intent intent = new Intent();
		intent.setClass(this, XnPushService.class);
		startService(intent);
	}
	@Override  
	public void onDestroy() {  
		super.onDestroy();  
	}  
	@Override  
	public void onStart(Intent intent, int startid) {  
		Log.v(TAG, "onStart");  
	}  
}
