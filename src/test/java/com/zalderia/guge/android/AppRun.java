/*
 * Test helpers that stand in for the phone and the user. They reset login state, give the emulated
 * device an id, start the activity the app requested, and log in through the login screen. They
 * also pump the main looper while stub server replies arrive. waitFor, until and settle all idle
 * the looper between sleeps, because callbacks posted to the main thread run only when it is
 * idled.
 */
package com.zalderia.guge.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.zalderia.guge.android.activity.LoginActivity;
import com.zalderia.guge.android.activity.MainActivity;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.ConsValue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * What the device does around the app in the tests: a phone's device id, starting the activity
 * the app asked for, waiting for the server's replies to reach the screen, drawing a screen.
 */
public class AppRun {

	/** A phone with a device id (MainActivity reads it) and nobody logged in, as after a fresh install. */
	public static void fresh() {
		// Static fields outlive a test, so each test starts logged out.
		ConValue.userInfo = null;
		ConsValue.SESSIONID_VALUE = "";
		device();
	}

	/** The phone the tests run on has a device id, as MainActivity reads it. */
	public static void device() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	/** Starts the activity that {@code from} last asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		// getNextStartedActivity also takes the intent off the queue, so each started activity can
		// be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup drives the activity through create, start and resume, with the intent the app
		// built.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper while the app's requests to the server stand-in finish, up to 5 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, the 5 s limit; on timeout it returns quietly and leaves the
		// check to the caller.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// One more idle runs whatever the finishing reply posted after done turned true.
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the screen to show {@code done}; fails if it never does. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		waitFor(done);
		assertTrue(done.getAsBoolean());
	}

	/** Runs the main looper for a while, for replies that show no single sign of arriving. */
	public static void settle() throws InterruptedException {
		// 20 rounds of 100 ms, about 2 s in all.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Logs in and opens the main screen, on the tab with this id if not 0. */
	public static MainActivity main(int tab) throws Exception {
		logIn("13800000001", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (tab != 0) {
			main.findViewById(tab).performClick();
		}
		// Gives the chosen tab's first requests time to come back.
		settle();
		return main;
	}

	/** Logs in through the login screen with a phone and password, as a user does. */
	public static void logIn(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone_number_ed)).setText(phone);
		((EditText) login.findViewById(R.id.password_ed)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// Login counts as done once the app has stored the user info.
		waitFor(() -> ConValue.userInfo != null);
		assertTrue(ConValue.userInfo != null);
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	public static void screen(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Needs a laid-out window, since createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// Does nothing when the folder already exists.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
