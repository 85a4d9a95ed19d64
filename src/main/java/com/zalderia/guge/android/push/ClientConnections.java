/*
 * Keeps a single MQTT client for the process. startConnect builds the client and its options once,
 * then connects and subscribes. Any failure or lost connection hands over to one background thread
 * that sleeps and retries until connected. Each message is parsed as JSON and stored as a
 * news_info row. It is then shown as a notification that opens MainActivity with the url, and
 * broadcast to MainActivity with its message field replaced by the url. startConnect and
 * reconnectLater both lock this same instance.
 */
package com.zalderia.guge.android.push;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.MainActivity;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.push.util.ConValue;

/**
 * 推送客户端: 连接 MQTT 服务器, 订阅 TOPIC + APPID, 收到消息后写 news_info、发通知、发广播给 MainActivity
 */
public class ClientConnections implements MqttCallback {
	private static final String TAG = "ClientConnections";
	// res/raw/mqttclient: PKCS12 信任库, 只含服务器证书的 CA
	private static final String STORE_PASSWORD = "mqttclient";
	private static final String CHANNEL_ID = "push";
	private static ClientConnections instance;

	private Context context;
	/**
	 * Volatile so that isConnected, which takes no lock, sees a client published by another
	 * thread. It stays null until the first startConnect gets past building it.
	 */
	private volatile MqttClient client;
	private MqttConnectOptions options;
	/**
	 * The one retry thread. reconnectLater starts a new thread only when this is null or has
	 * finished.
	 */
	private Thread reconnectThread;

	public static synchronized ClientConnections instance() {
		if (instance == null) {
			instance = new ClientConnections();
		}
		return instance;
	}

	public boolean isConnected() {
		MqttClient c = client;
		return c != null && c.isConnected();
	}

	/**
	 * 阻塞直到连接并订阅完成, 须在工作线程调用; 已连接时直接返回
	 */
	public synchronized void startConnect(Context ctx) {
		if (isConnected()) {
			return;
		}
		// Keeps the application context rather than the caller's, because it outlives the call in
		// the retry thread, the notifications and the database writes.
		context = ctx.getApplicationContext();
		try {
			// The client and options are built only once. Later calls, including retries,
			// reconnect the same client with the same options.
			if (client == null) {
				String uri = (ConValue.SSL ? "ssl://" : "tcp://") + ConValue.SERVER + ":" + ConValue.PORT;
				String clientId = ConValue.APPID + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// MQTT 3.1 servers may refuse client ids longer than 23 characters, so the id is
				// cut there. For example, a 30-character APPID plus ANDROID_ID keeps only its
				// first 23 characters.
				if (clientId.length() > 23) {
					clientId = clientId.substring(0, 23);
				}
				options = new MqttConnectOptions();
				options.setUserName(ConValue.USER_NAME);
				options.setPassword(ConValue.PASSWORD.toCharArray());
				options.setCleanSession(ConValue.CLEANSESSION);
				options.setKeepAliveInterval(ConValue.KEEPALIVE);
				options.setConnectionTimeout(ConValue.TIMEOUT);
				if (ConValue.SSL) {
					options.setSocketFactory(sslContext(context).getSocketFactory());
				}
				MqttClient c = new MqttClient(uri, clientId, new MemoryPersistence());
				// The callback is set before connecting, so a loss or a message arriving right
				// after connect already reaches this object.
				c.setCallback(this);
				client = c;
				Log.v(TAG, "client " + clientId + " -> " + uri);
			}
			client.connect(options);
			// Subscribing follows every connect because, with a clean session, the server keeps no
			// earlier subscriptions.
			client.subscribe(ConValue.TOPIC + ConValue.APPID, ConValue.QOS);
			Log.v(TAG, "connected, subscribed " + ConValue.TOPIC + ConValue.APPID);
		} catch (Exception e) {
			// Failures are not rethrown: the caller returns normally and the retry thread takes
			// over, so isConnected is the only way to tell the outcome.
			Log.e(TAG, "connect failed", e);
			reconnectLater();
		}
	}

	/**
	 * Builds TLS that trusts only the certificates in the raw mqttclient PKCS12 store. The key
	 * managers are null, so no client certificate is offered.
	 */
	private static SSLContext sslContext(Context ctx) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = ctx.getResources().openRawResource(R.raw.mqttclient);
		try {
			store.load(in, STORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(store);
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, tmf.getTrustManagers(), null);
		return sc;
	}

	/**
	 * RECONNECT 秒后在后台线程重连, 直到连上为止
	 */
	private synchronized void reconnectLater() {
		// At most one retry thread runs. When the retry thread's own startConnect fails, it lands
		// here again, finds itself alive and returns, and its loop carries on.
		if (reconnectThread != null && reconnectThread.isAlive()) {
			return;
		}
		reconnectThread = new Thread() {
			public void run() {
				try {
					do {
						// Waits before every attempt, including the first, so a server that
						// refuses at once is retried every RECONNECT seconds rather than in a
						// tight loop.
						Thread.sleep(ConValue.RECONNECT * 1000L);
						Log.v(TAG, "reconnecting");
						startConnect(context);
					} while (!isConnected());
				} catch (InterruptedException e) {
					// An interrupt ends the retrying. Nothing restarts it until another failure or
					// lost connection calls reconnectLater.
					Log.v(TAG, "reconnect interrupted");
				}
			}
		};
		reconnectThread.start();
	}

	@Override
	public void connectionLost(Throwable cause) {
		Log.w(TAG, "connection lost", cause);
		reconnectLater();
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		try {
			String payload = new String(message.getPayload(), "UTF-8");
			Log.v(TAG, "message " + topic + ": " + payload);
			JSONObject json = new JSONObject(payload);
			// optString gives "" for a missing key. A message without a title therefore gets the
			// app name below, and missing columns are stored as empty strings.
			String title = json.optString("title");
			String text = json.optString("message");
			String url = json.optString("url");

			DatabaseHelper helper = new DatabaseHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("insert into news_info(number,pushType,createTime,message,title,url) values(?,?,?,?,?,?)",
					new Object[] { json.optString("number"), json.optString("pushType"), json.optString("createTime"), text, title, url });
			db.close();

			notify(title.length() > 0 ? title : context.getString(R.string.app_name), text, url);

			// MainActivity.InnerReceiver 用 "message" 判断是哪个栏目, 所以这里放的是 url
			json.put(MainActivity.KEY_MESSAGE, url);
			// The broadcast carries the whole JSON as one string under KEY_EXTRAS, including
			// number, pushType and createTime.
			context.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_EXTRAS, json.toString()));
		} catch (Exception e) {
			// If parsing or the insert fails, the message is logged and dropped before any
			// notification or broadcast, and the exception is not passed back to the client.
			Log.e(TAG, "bad message", e);
		}
	}

	private void notify(String title, String text, String url) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists changes at most its name, so calling this for
			// every message keeps a single push channel.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.notice), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// The current time, cut to an int, serves as both the notification id and the request
		// code. Each message therefore gets its own notification and its own PendingIntent
		// carrying its own url, instead of replacing an earlier one.
		int id = (int) System.currentTimeMillis();
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("url", url);
		// NEW_TASK is needed because the application context is not an activity. CLEAR_TOP brings
		// an existing MainActivity forward instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.icon_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(id, builder.build());
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
