/*
 * Exercises the account settings through the form helpers inherited from Forms, on top of logins
 * made with AppRun.logIn. save clicks the right-hand action in the set_name_title bar, which
 * submits both the name screen and the password screen. changePassword fills the old, new and
 * repeated password and waits for a fresh toast, so callers can assert on the latest toast text.
 * The first test edits the name, delivering each activity result back by hand with receiveResult,
 * then changes the password, logs out and logs in again with the new one. The second test checks
 * each refusal message.
 */
package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.domian.ConValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings: edit my name, change my password, log out. */
public class MySettingTest extends Forms {

	private static void save(Activity a) {
		// Both forms carry the same title bar id, so the same lookup submits either screen.
		a.findViewById(R.id.set_name_title).findViewById(R.id.tv_right_operation).performClick();
	}

	private static void changePassword(MySettingActivity settings, String old, String password, String again) throws Exception {
		settings.findViewById(R.id.edit_user_password).performClick();
		AlterPasswordActivity alter = AppRun.next(settings);
		type(alter, R.id.original_password_ed, old);
		type(alter, R.id.new_password_ed, password);
		type(alter, R.id.confirm_new_password_edit, again);
		// The count is taken before saving, so the wait ends on the reply's toast rather than on
		// an older one with the same text.
		int toasts = ShadowToast.shownToastCount();
		save(alter);
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void editsMyNameChangesMyPasswordAndLogsOut() throws Exception {
		AppRun.logIn("13800000002", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myinfo_view).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.setting).performClick();
		// The intent is peeked before AppRun.next takes the started activity, because
		// receiveResult later needs the same intent to match the request.
		Intent toSettings = shadowOf(main).peekNextStartedActivity();
		MySettingActivity settings = AppRun.next(main);

		settings.findViewById(R.id.edit_user_name).performClick();
		Intent toEdit = shadowOf(settings).peekNextStartedActivity();
		SetMyUserNameActivity edit = AppRun.next(settings);
		type(edit, R.id.user_name_edit, "李小四");
		save(edit);
		AppRun.waitFor(edit::isFinishing);
		// The finished edit screen's code and data are passed back to settings, which then holds
		// the new name for its own result.
		shadowOf(settings).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The device's back key closes the settings; my page shows the new name.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The result settings set when back was pressed is returned to main, whose "me" page then
		// shows the new name.
		shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertEquals("李小四", ((TextView) main.findViewById(R.id.toLogin)).getText().toString());

		// A fresh settings screen, since the first one was closed by the back key.
		MySettingActivity again = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		changePassword(again, "abc123", "xyz789", "xyz789");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		again.findViewById(R.id.btn_changeuser).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button confirms the logout; the shared ConValue.userInfo is cleared once it
		// completes.
		AppRun.waitFor(() -> ConValue.userInfo == null);
		assertEquals(LoginActivity.class, AppRun.next(again).getClass());
		AppRun.logIn("13800000002", "xyz789");
		// Logging in with the new password brings back the name edited earlier, so the server kept
		// it.
		assertEquals("李小四", ConValue.userInfo.getRealName());
	}

	@Test
	public void refusesAnUnchangedNameAndBadPasswords() throws Exception {
		AppRun.logIn("13800000001", "abc123");
		MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		settings.findViewById(R.id.edit_user_name).performClick();
		// The name screen is saved without typing, so the name is unchanged and is refused.
		save(AppRun.next(settings));
		assertEquals("名字没有修改", ShadowToast.getTextOfLatestToast());
		// The repeated password differs from the new one in its last character.
		changePassword(settings, "abc123", "xyz789", "xyz788");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// The old password is one character short.
		changePassword(settings, "abc12", "xyz789", "xyz789");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
	}
}
