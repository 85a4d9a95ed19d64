/*
 * Pushes reach the app as the class comment describes: start takes the service MainActivity asked
 * for and runs its create and start steps by hand. The tests then publish messages over TLS and
 * check notifications, tab badges and the notification's target screen, or fire the alarm the
 * service scheduled under different top tasks to see when the service is started again. The fields
 * hold the application and main screen built fresh for each test.
 */
package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.fragment.QuickReportFragment;
import com.zalderia.guge.android.push.ClientConnections;
import com.zalderia.guge.android.push.reveive.BootBroadcastReceiver;
import com.zalderia.guge.android.push.service.XnPushService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Push: MainActivity's broadcast makes BootBroadcastReceiver start XnPushService, whose client
 * connects to the broker (stubs/push); a message published there gives a notification and a tab's
 * badge. Robolectric starts no service by itself, so the test runs the started one as the system would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityPushTest extends AppTest {

	private Application app;
	private MainActivity main;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Setting up MainActivity must already have asked for the push service; this takes that
		// request.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(XnPushService.class.getName(), service.getComponent().getClassName());
		// Start flags 0 and start id 1, as a first start from the system would give.
		Robolectric.buildService(XnPushService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void pushGivesNotificationAndBadge() throws Exception {
		// The service connects on its own thread; once that thread ends the client should be
		// connected.
		AppRun.waitFor(() -> !XnPushService.thread.isAlive());
		assertTrue(ClientConnections.instance().isConnected());

		// A push for a list without a tab gives no badge; one for the quick reports gives that tab's.
		publish("1", "/analyst/perfectAnalyst.json");
		publish("2", "/news/news.json");
		View quickBadge = main.findViewById(R.id.quick_report_news);
		// The news list belongs to the quick reports tab, whose badge must show.
		AppRun.waitFor(() -> quickBadge.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, quickBadge.getVisibility());
		assertTrue(main.findViewById(R.id.hot_stock_news).getVisibility() != View.VISIBLE);
		AppRun.screen(main, "push-badge");

		// The notification opens the main screen on the quick reports.
		List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		Notification note = null;
		for (Notification n : notes) {
			// Keeps the last notification titled for push 2; if none matches, note stays null and
			// the next line fails.
			note = "快讯2".equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : note;
		}
		assertEquals("新的快讯", note.extras.getString(Notification.EXTRA_TEXT));
		// The intent the notification's pending intent holds is what a tap would deliver, so
		// building MainActivity with it checks the screen opened.
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertTrue(opened.getFragmentManager().findFragmentById(R.id.relative_fragment) instanceof QuickReportFragment);
	}

	@Test
	public void repeatingAlarmStartsServiceOnlyInBackground() throws Exception {
		// The service's "repeating" alarm, fired as the system would, with the app's screen on top, then another app's.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The same task object is changed between the two fires, so both see one task with a
		// different top activity.
		shadowOf(am).setTasks(Collections.singletonList(top));

		top.topActivity = new ComponentName(app, MainActivity.class);
		// The next scheduled alarm is the repeating one the service set up in start.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		// With the app on top nothing is started.
		assertNull(shadowOf(app).getNextStartedService());

		// Any other app on top counts as background, and the alarm starts the service.
		top.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		assertEquals(XnPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void repeatingAlarmWithNoTaskStartsService() throws Exception {
		// As after boot: the app has no task at all, which is the background too.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// No tasks are set, so the task list is empty.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		assertEquals(XnPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void broadcastWithoutActionStartsService() {
		// An intent with no action still starts the service.
		new BootBroadcastReceiver().onReceive(app, new Intent());
		assertEquals(XnPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Publishes a push for the list at url on the app's topic, as the push server does. */
	private static void publish(String number, String url) throws Exception {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		// An empty store whose only entry is the broker's CA, so the TLS handshake accepts
		// certificates that CA signed.
		store.load(null, null);
		try (FileInputStream in = new FileInputStream("stubs/push/ca.crt")) {
			store.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, trust.getTrustManagers(), null);
		MqttConnectOptions options = new MqttConnectOptions();
		options.setUserName("admin");
		options.setPassword("<password>".toCharArray());
		options.setSocketFactory(ssl.getSocketFactory());
		// MemoryPersistence keeps delivery state in memory only, and the fixed client id is this
		// test's own.
		MqttClient client = new MqttClient("ssl://push.server.example:8883", "push-test", new MemoryPersistence());
		client.connect(options);
		// number also goes into the title, e.g. "2" gives 快讯2, the notification the first test
		// looks for.
		String json = "{\"number\":\"" + number + "\",\"pushType\":\"1\",\"createTime\":\"2024-01-01 09:30:00\",\"title\":\"快讯" + number
				+ "\",\"message\":\"新的快讯\",\"url\":\"" + url + "\"}";
		// QoS 1, delivered at least once; not retained, so the broker keeps nothing for later
		// subscribers.
		client.publish("push/1005", json.getBytes("UTF-8"), 1, false);
		client.disconnect();
		client.close();
	}
}
