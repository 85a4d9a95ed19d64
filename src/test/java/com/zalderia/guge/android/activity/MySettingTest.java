package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.StubServers;
import com.zalderia.guge.android.domian.ConValue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings: edit my name, change my password, log out. */
@RunWith(RobolectricTestRunner.class)
public class MySettingTest {

	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	@Before
	public void setUp() {
		AppRun.fresh();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void save(android.app.Activity a) {
		a.findViewById(R.id.set_name_title).findViewById(R.id.tv_right_operation).performClick();
	}

	@Test
	public void editsMyNameChangesMyPasswordAndLogsOut() throws Exception {
		AppRun.logIn("13800000002", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myinfo_view).performClick();
		ShadowLooper.idleMainLooper();
		TextView myName = main.findViewById(R.id.toLogin);
		main.findViewById(R.id.setting).performClick();
		Intent toSettings = shadowOf(main).peekNextStartedActivity();
		MySettingActivity settings = AppRun.next(main);

		settings.findViewById(R.id.edit_user_name).performClick();
		Intent toEdit = shadowOf(settings).peekNextStartedActivity();
		SetMyUserNameActivity edit = AppRun.next(settings);
		type(edit, R.id.user_name_edit, "李小四");
		save(edit);
		AppRun.waitFor(edit::isFinishing);
		shadowOf(settings).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The device's back key closes the settings; my page shows the new name.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertEquals("李小四", myName.getText().toString());

		main.findViewById(R.id.setting).performClick();
		settings = AppRun.next(main);
		settings.findViewById(R.id.edit_user_password).performClick();
		AlterPasswordActivity alter = AppRun.next(settings);
		type(alter, R.id.original_password_ed, "abc123");
		type(alter, R.id.new_password_ed, "xyz789");
		type(alter, R.id.confirm_new_password_edit, "xyz789");
		save(alter);
		AppRun.waitFor(alter::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.btn_changeuser).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		MySettingActivity from = settings;
		AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertNull(ConValue.userInfo);
		LoginActivity login = AppRun.next(settings);
		type(login, R.id.phone_number_ed, "13800000002");
		type(login, R.id.password_ed, "xyz789");
		login.findViewById(R.id.login_btn).performClick();
		AppRun.waitFor(() -> ConValue.userInfo != null);
		assertEquals("李小四", ConValue.userInfo.getRealName());
	}

	@Test
	public void refusesAnUnchangedNameAndBadPasswords() throws Exception {
		AppRun.logIn("13800000001", "abc123");
		MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		settings.findViewById(R.id.edit_user_name).performClick();
		SetMyUserNameActivity edit = AppRun.next(settings);
		save(edit);
		assertEquals("名字没有修改", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.edit_user_password).performClick();
		AlterPasswordActivity alter = AppRun.next(settings);
		type(alter, R.id.original_password_ed, "abc123");
		type(alter, R.id.new_password_ed, "xyz789");
		type(alter, R.id.confirm_new_password_edit, "xyz788");
		save(alter);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(alter, R.id.original_password_ed, "abc12");
		type(alter, R.id.confirm_new_password_edit, "xyz789");
		save(alter);
		AppRun.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
	}
}
