package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

/** Forgot password: phone and captcha, the reset code and a new password twice, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	@Before
	public void setUp() {
		AppRun.fresh();
	}

	/** From the login screen, with the phone typed there, to the new-password screen. */
	private SetPasswordActivity toNewPasswordScreen(String phone) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone_number_ed)).setText(phone);
		long mark = ServerLog.mark();
		login.findViewById(R.id.forgetPassword).performClick();
		FindPasswordActivity find = AppRun.next(login);
		assertEquals(phone, ((EditText) find.findViewById(R.id.et_input_phone)).getText().toString());
		EditText captcha = find.findViewById(R.id.et_verification_code_forget);
		captcha.setText("12");
		find.findViewById(R.id.bt_next_step).performClick();
		assertEquals("请输入图片验证码", ShadowToast.getTextOfLatestToast());
		captcha.setText(ServerLog.code(mark, "\\[captcha\\] .* code=(\\d+)"));
		find.findViewById(R.id.bt_next_step).performClick();
		AppRun.waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		return AppRun.next(find);
	}

	@Test
	public void resetsThePasswordAndLogsInWithTheNewOne() throws Exception {
		long mark = ServerLog.mark();
		SetPasswordActivity reset = toNewPasswordScreen("13900000003");
		String code = ServerLog.code(mark, "\\[sms\\] purpose=reset mobile=13900000003 code=(\\d+)");
		RegisterTest.fill(reset, R.id.layout_verification_code, code);
		RegisterTest.fill(reset, R.id.layout_password_code, "newpass9");
		RegisterTest.fill(reset, R.id.layout_password_code_again, "newpass9");
		RegisterTest.submit(reset);
		AppRun.waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);

		LoginActivity login = AppRun.next(reset);
		((EditText) login.findViewById(R.id.phone_number_ed)).setText("13900000003");
		((EditText) login.findViewById(R.id.password_ed)).setText("newpass9");
		login.findViewById(R.id.login_btn).performClick();
		AppRun.waitFor(() -> ConValue.userInfo != null);
		assertEquals("10003", ConValue.userInfo.getUserId());
	}

	@Test
	public void refusesAWrongResetCode() throws Exception {
		SetPasswordActivity reset = toNewPasswordScreen("13800000002");
		RegisterTest.fill(reset, R.id.layout_verification_code, "1234567");
		RegisterTest.fill(reset, R.id.layout_password_code, "newpass9");
		RegisterTest.fill(reset, R.id.layout_password_code_again, "newpass9");
		RegisterTest.submit(reset);
		AppRun.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(!reset.isFinishing());
	}
}
