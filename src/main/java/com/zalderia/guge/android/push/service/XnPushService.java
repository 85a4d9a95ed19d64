/*
 * Runs the push client in the background. Each start schedules a repeating wakeup alarm that sends
 * the "repeating" broadcast to BootBroadcastReceiver, then, if ClientConnections is not connected,
 * runs startConnect on a worker thread. The thread is held in a static field shared by all
 * instances, so a new one is made only when none is alive, and onDestroy interrupts it. Binding
 * returns a StrongService stub whose methods start and stop HelpService.
 */
package com.zalderia.guge.android.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.zalderia.guge.android.StrongService;
import com.zalderia.guge.android.push.ClientConnections;
import com.zalderia.guge.android.push.reveive.BootBroadcastReceiver;
import com.zalderia.guge.android.push.util.ConValue;
import com.zalderia.guge.android.push.util.Utils;

public class XnPushService extends Service implements Runnable
{
	private static final String TAG = "XnPushService";
	public static final String ACTION = "com.zalderia.guge.android.push.service.XnPushService";
	/**
	 * Process name that keepHelpService checks to decide whether HelpService needs starting.
	 */
	public static final String Process_Name = "com.zalderia.guge.android:HelpService";
	public static Thread thread = null;
	@Override
	public IBinder onBind(Intent intent)
	{
		// The cast works because a StrongService.Stub is a Binder subclass.
		return (IBinder) helpServiceStub;
	}
	@Override
	public void onCreate()
	{
		Log.v(TAG, "pushService onCreate");
	}
	@Override
	public void onDestroy()
	{
		stopThread();
		Log.v(TAG, "pushService onDestroy");
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startid)
	{
		Log.v(TAG, "pushService onStart");
		/**--2-定时发送 repeating 广播----------------------------------------------------------------------*/
		Intent intentBoot = new Intent(this, BootBroadcastReceiver.class);
		intentBoot.setAction("repeating");
		// The same intent with request code 0 and flags 0 yields the same PendingIntent each time,
		// so setRepeating replaces the earlier alarm instead of adding one per start.
		PendingIntent sender =PendingIntent.getBroadcast(this, 0, intentBoot, 0);
		// The first alarm fires at once, then every SERVICE_RESTART_TIME, which is 10*60*1000 =
		// 600000 ms.
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,ConValue.SERVICE_RESTART_TIME, sender); // 经过定时器时间后刷新一次
		/**--3-连接客户端----------------------------------------------------------------------*/
		ClientConnections client = ClientConnections.instance();
		boolean connected = client.isConnected();
		Log.v(TAG, "connected:" + connected);
		if (!connected){
			// Prevents a second connecting thread while one from an earlier start is still alive.
			if (thread == null || !thread.isAlive()) {
				Log.v(TAG, "start connecting client");
				thread = new Thread(this);
				thread.start();
			}
		} else{
			Log.v(TAG, "client is connected");
		}
		super.onStart(intent, startid);
	}
	@Override
	public void onTrimMemory(int level)
	{
		Log.v(TAG, "Service1 onTrimMemory..." + level);
	}
	/** 
	 * 以 1 (START_STICKY) 返回，尽可能保持服务存在;
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, 1, startId);
	}
	/**
	 * 在连接线程中启动客户端连接
	 */
	private void startPushService()
	{
		ClientConnections client = ClientConnections.instance();
		// Reached through run() on the worker thread, so connecting happens off the thread that
		// calls onStart.
		client.startConnect(this);
	}
	public void run()
	{
		startPushService();
	}
	public Thread getThread()
	{
		return thread;
	}
	public void setThread(Thread thread)
	{
		this.thread = thread;
	}
	public class ServiceBinder extends Binder
	{
		public XnPushService getService()
		{
			return XnPushService.this;
		}
	}
	public void stopThread()
	{
		if (thread != null && thread.isAlive()) {
			Log.i(TAG, "Stop ThreadId:" + thread.getId());
			// interrupt only requests a stop; the thread ends early only if startConnect reacts to
			// the interrupt.
			thread.interrupt();
		}
	}
	/** 
	 * 启动/停止守护服务 HelpService
	 */  
	private StrongService helpServiceStub = new StrongService.Stub() {
		public void stopService() throws RemoteException {
			Intent intent = new Intent(getBaseContext(),HelpService.class);
			getBaseContext().stopService(intent);
		}
		public void startService() throws RemoteException {
			Intent intent = new Intent(getBaseContext(),HelpService.class);
			getBaseContext().startService(intent);
		}  
	}; 
	private void keepHelpService(){
		boolean isRun = Utils.isProessRunning(this,Process_Name);  
		if(isRun==false){
			try {
				helpServiceStub.startService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
