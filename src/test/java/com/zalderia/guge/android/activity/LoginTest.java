/*
 * Covers phone-and-password login, the silent login a later start makes from stored preferences,
 * its TLS transport, rejected passwords, and the forgotten-password flow through captcha, SMS code
 * and a new password. logIn types into the login screen and clicks; results are read from
 * ConValue.userInfo, toasts and started activities, and waitFor covers the asynchronous server
 * answers. Codes the server sends are taken from its log through the mark and code helpers of
 * Forms.
 */
package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.ConsValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Log in with phone and password, the silent login on a later start, and a forgotten password. */
public class LoginTest extends Forms {

	private static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.phone_number_ed, phone);
		type(login, R.id.password_ed, password);
		// Only sends the request; callers wait for its outcome.
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logsInAndALaterStartLogsInAgain() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.phonelogin).performClick();
		LoginActivity login = AppRun.next(welcome);
		logIn(login, "13800000001", "abc123");
		// The login screen finishing is the sign that the login succeeded.
		AppRun.waitFor(login::isFinishing);
		assertEquals("张三", ConValue.userInfo.getRealName());

		// A later start: nothing in memory, the session only in the stored preferences.
		ConValue.userInfo = null;
		// Clearing the in-memory user and session id leaves only the stored preferences, so the
		// main screen must log in again on its own.
		ConsValue.SESSIONID_VALUE = "";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myinfo_view).performClick();
		ShadowLooper.idleMainLooper();
		TextView name = main.findViewById(R.id.toLogin);
		// The name appears only after that background login answers.
		AppRun.waitFor(() -> "张三".equals(name.getText().toString()));
		assertEquals("张三", name.getText().toString());
	}

	@Test
	public void sendsThePasswordOverTls() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Taken before the login so only its request is searched.
		long mark = mark();
		logIn(login, "13800000001", "abc123");
		// The pattern's group runs to the end of the log line, capturing status and transport,
		// here "200 tls".
		assertEquals("200 tls", code(mark, "POST /user/login\\.json -> (.*)"));
	}

	@Test
	public void theKeyboardOpensOnThePhoneBoxFromTheUiThread() throws Exception {
		// Only created, so the focus listener is attached before the start and resume steps in
		// which the phone box gets focus.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).create();
		List<Thread> focusedOn = new ArrayList<>();
		login.get().findViewById(R.id.phone_number_ed).setOnFocusChangeListener((box, now) -> focusedOn.add(Thread.currentThread()));
		login.start().postCreate(null).resume().visible();
		AppRun.until(() -> !focusedOn.isEmpty() && shadowOf(login.get().getSystemService(InputMethodManager.class)).isSoftInputVisible());
		// The first focus change must happen on the test's own thread, the main thread here.
		assertEquals(Thread.currentThread(), focusedOn.get(0));
	}

	@Test
	public void refusesAnEmptyOrWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "13800000001", "");
		// The empty password is refused at once, so this toast is there without waiting.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000001", "abc124");
		// The wrong-password answer comes from the server later; a count of 2 tells its toast from
		// the first.
		AppRun.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(ConValue.userInfo == null && !login.isFinishing());
	}

	@Test
	public void resetsAForgottenPasswordAndLogsInWithTheNewOne() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_number_ed, "13900000003");
		long mark = mark();
		login.findViewById(R.id.forgetPassword).performClick();
		FindPasswordActivity find = AppRun.next(login);
		type(find, R.id.et_verification_code_forget, "12");
		find.findViewById(R.id.bt_next_step).performClick();
		// A wrong image code is refused with a prompt before any step forward.
		assertEquals("请输入图片验证码", ShadowToast.getTextOfLatestToast());
		// The captcha code is the last one logged after mark.
		type(find, R.id.et_verification_code_forget, code(mark, "\\[captcha\\] .* code=(\\d+)"));
		find.findViewById(R.id.bt_next_step).performClick();
		AppRun.waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);

		SetPasswordActivity reset = AppRun.next(find);
		// The same mark serves both codes; this pattern picks only the reset SMS for this number.
		String sms = code(mark, "\\[sms\\] purpose=reset mobile=13900000003 code=(\\d+)");
		submitPassword(reset, sms, "newpass9", "newpass8");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// A leading 0 makes the code wrong, e.g. 123456 becomes 0123456; the server's refusal is
		// the third toast.
		submitPassword(reset, "0" + sms, "newpass9", "newpass9");
		AppRun.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
		submitPassword(reset, sms, "newpass9", "newpass9");
		AppRun.waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
		// The screen started after a good reset is the login screen, where the new password must
		// work.
		logIn(AppRun.next(reset), "13900000003", "newpass9");
		AppRun.waitFor(() -> ConValue.userInfo != null);
		assertEquals("10003", ConValue.userInfo.getUserId());
	}
}
