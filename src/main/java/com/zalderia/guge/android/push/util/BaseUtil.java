package com.zalderia.guge.android.push.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.zalderia.guge.android.push.service.XnPushService;

import java.util.List;

public class BaseUtil {
	public static XnPushService xnPushService;
	/**
	 * xnPushService is set while bound and cleared to null when the service disconnects.
	 */
	public static ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name , IBinder service) {
			xnPushService = ((XnPushService.ServiceBinder) service).getService();
		}
		public void onServiceDisconnected(ComponentName name) {
			xnPushService = null ;
		}
	};
	/**
	 * check net available
	 *
	 * @param context
	 * @return true if any network is connected
	*/
	public static boolean itNet(Context context){
		boolean connected =false;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);   
		if (connectivityManager != null) {   
			NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();   
			// Returns true on the first network in the CONNECTED state; connecting or other states
			// do not count. With no networks, it returns false.
			for(int i=0;i<networkInfos.length;i++){ 
				NetworkInfo.State state = networkInfos[i].getState(); 
				if(NetworkInfo.State.CONNECTED==state){    
					connected=true;
					break;
				}
			}   
		}
		return connected;
	}
	/**
	 * check service running in the ":XnPushService" process
	 *
	 * @param context
	 * @param tag log tag
	 * @param serviceClassName service class name
	*/
	public static boolean isPushServiceRunning(Context context,String tag,String serviceClassName) {
	    // serviceClassName must be the full class name, because it is compared with the component's class
	    // name.
	    ActivityManager am = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)){
	        // Only services in this package's ":XnPushService" process match, and only if
	        // explicitly started, not merely bound.
	        if (service.process.equals(context.getPackageName() + ":XnPushService")){
	            if (serviceClassName.equals(service.service.getClassName()) && service.started) {
					Log.i(tag, "running service check:" + context.getPackageName() + "\t" + service.service.getClassName()+"\t"+service.started);
					return true;
				}
	        }
	    }
	    return false;
	}
	/**
	 * check whether the app is in background by the top activity
	 *
	 * @param context
	*/
	public static boolean isBackground(Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Looks only at the top task. The app counts as foreground only when its own package owns
	    // the top activity; any other app on top, or no task at all, means background.
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    String currentPackageName = tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
	    boolean background;
	    if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
	    	background = false;
	    	Log.i(context.getPackageName(), "处于前台");
	    }else {
	    	background = true;
	    	Log.i(context.getPackageName(), "处于后台");
	    }
	    return background;
	}
}
