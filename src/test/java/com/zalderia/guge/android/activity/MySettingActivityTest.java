/*
 * Drives the settings screen reached from the main screen's "me" tab, starting each test from a
 * freshly built MainActivity. openSettings and openReport click through the screens as a user
 * would and return the activity each click started, so a test can chain report, settings and
 * slider screens. The text-size test checks that the size is shared both ways between reports and
 * the settings slider. The cache test writes a file into the image cache, reads its size on the
 * settings screen and clears it through the dialog. The update test checks once against the app's
 * own version and once with the installed version code lowered, so that an update is offered.
 */
package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen from the "me" tab: text size, QR code, clear cache, check for update. */
public class MySettingActivityTest extends AppTest {

	/**
	 * Rebuilt by setUp before every test, so no test sees screens or state left by another.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private MySettingActivity openSettings() throws Exception {
		main.findViewById(R.id.myinfo_view).performClick();
		// Runs the looper's pending work so the tab switch has finished before the setting button
		// is looked up and clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.setting).performClick();
		// AppRun.next hands back the activity that main started, typed by what the caller assigns
		// it to.
		return AppRun.next(main);
	}

	/** Opens the first of today's picks. */
	private DetailReportActivity openReport() throws Exception {
		main.findViewById(R.id.buy_stock_view).performClick();
		ListView picks = main.findViewById(R.id.refresh_listView);
		// More than two rows must be present, so that the row at position 1 exists when it is
		// clicked.
		AppRun.waitFor(() -> picks.getAdapter() != null && picks.getAdapter().getCount() > 2);
		// Clicks position 1 with a row view built fresh by the adapter and an id of 0, as the list
		// would after a tap.
		picks.performItemClick(picks.getAdapter().getView(1, null, picks), 1, 0);
		return AppRun.next(main);
	}

	@Test
	public void textSizeIsSharedWithTheReportScreens() throws Exception {
		// The size chosen in a report shows on the slider, and the one chosen there in reports.
		openReport().findViewById(R.id.bt_change_big).performClick();
		// The big size was chosen in the report just before the settings open, so the slider below
		// must already reflect it.
		MySettingActivity setting = openSettings();
		setting.findViewById(R.id.set_size).performClick();
		TextSzieActivity size = AppRun.next(setting);
		SeekBar slider = size.findViewById(R.id.seekbar_textsize);
		TextView preview = size.findViewById(R.id.textMode);
		// Progress 1 gives the preview 21 px; moving the slider to 0 must shrink it to 17 px.
		assertEquals(1, slider.getProgress());
		assertEquals(21f, preview.getTextSize(), 0.1f);
		slider.setProgress(0);
		assertEquals(17f, preview.getTextSize(), 0.1f);
		// A report opened after the slider moved reads 17 px back, so the slider writes the
		// setting that reports read.
		assertEquals(17f, ((TextView) openReport().findViewById(R.id.tv_content)).getTextSize(), 0.1f);
	}

	@Test
	public void qrCodeAndClearCache() throws Exception {
		MySettingActivity setting = openSettings();
		setting.findViewById(R.id.QrCode).performClick();
		ViewGroup qr = AppRun.<QrCodeActivity>next(setting).findViewById(android.R.id.content);
		// The QR image is the second child of the content root's first child; a drawable set on it
		// means a code was drawn.
		assertTrue(((ImageView) ((ViewGroup) qr.getChildAt(0)).getChildAt(1)).getDrawable() != null);

		File cached = new File(FileUtils.instance().getImageCachePath(), "cached.png");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 5000 zero bytes: 5000 / 1024 = 4.8828, which the screen rounds and shows as "4.88K".
			out.write(new byte[5000]);
		}
		// The settings are opened again so the cache size is measured with the new file present.
		setting = openSettings();
		TextView size = setting.findViewById(R.id.cache_size);
		assertEquals("4.88K", size.getText().toString());
		setting.findViewById(R.id.clear_Cache).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The clear runs from the dialog's negative button; idling the looper lets the size label
		// update to "0B".
		ShadowLooper.idleMainLooper();
		assertEquals("0B", size.getText().toString());
		assertFalse(cached.exists());
	}

	@Test
	public void closedSettingsLeaveNoReceiver() throws Exception {
		// Built through setup and destroyed at once; any receiver still registered afterwards
		// fails the loop below.
		Robolectric.buildActivity(MySettingActivity.class).setup().destroy();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// getEnclosingClass catches inner and anonymous receiver classes declared inside
			// MySettingActivity.
			assertNotEquals(MySettingActivity.class, w.getBroadcastReceiver().getClass().getEnclosingClass());
		}
	}

	@Test
	public void checkForUpdate() throws Exception {
		MySettingActivity setting = openSettings();
		// The server has the app's own version.
		String noUpdate = setting.getString(R.string.soft_update_no);
		// The server holds the installed version, so the check ends in the no-update toast, which
		// waitFor polls for.
		setting.findViewById(R.id.update_apk).performClick();
		AppRun.waitFor(() -> noUpdate.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(noUpdate, ShadowToast.getTextOfLatestToast());

		// An older app is offered the server's version, downloads it and asks to install it.
		shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionCode = 0;
		// With the package manager's versionCode set to 0, the server's version now counts as
		// newer; before is kept so the wait can tell the new offer from any earlier dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		setting.findViewById(R.id.update_apk).performClick();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		// The offer names the server's version, 1.0.
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.0"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install screen is started only after the download triggered by the positive button
		// finishes, hence the wait.
		AppRun.waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent has the APK MIME type and points at a downloaded, non-empty file.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}
}
