package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Registering: phone and captcha, the agreement, the SMS code and a password twice, then the real name. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	@Before
	public void setUp() {
		AppRun.fresh();
	}

	/** From the welcome screen to the password screen of a new phone number. */
	private SetPasswordActivity toPasswordScreen(String phone) throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		long mark = ServerLog.mark();
		welcome.findViewById(R.id.nowRegister).performClick();
		RegisterActivity register = AppRun.next(welcome);
		String captcha = ServerLog.code(mark, "\\[captcha\\] .* code=(\\d+)");

		TextView agreement = register.findViewById(R.id.tv_agreement);
		((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
		assertEquals(AggreementActivity.class, AppRun.next(register).getClass());

		((EditText) register.findViewById(R.id.et_input_phone)).setText(phone);
		((EditText) register.findViewById(R.id.et_verification_code)).setText(captcha);
		clickLast((View) agreement.getParent());
		AppRun.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		return AppRun.next(register);
	}

	static void fill(Activity a, int box, String text) {
		((EditText) a.findViewById(box).findViewById(R.id.et_content)).setText(text);
	}

	/** Clicks the form's button (it has no id), the last view below {@code row}. */
	static void clickLast(View row) {
		ViewGroup form = (ViewGroup) row.getParent();
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	static void submit(Activity a) {
		clickLast(a.findViewById(R.id.layout_verification_code));
	}

	@Test
	public void registersAndGetsToTheMainScreenLoggedIn() throws Exception {
		long mark = ServerLog.mark();
		SetPasswordActivity setPassword = toPasswordScreen("13700000007");
		String sms = ServerLog.code(mark, "\\[sms\\] purpose=register mobile=13700000007 code=(\\d+)");

		// After a minute the code can be sent again, and a new one arrives.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		long resend = ServerLog.mark();
		setPassword.findViewById(R.id.layout_verification_code).findViewById(R.id.reSend).performClick();
		String again = ServerLog.code(resend, "\\[sms\\] purpose=register mobile=13700000007 code=(\\d+)");
		assertNotNull(again);

		fill(setPassword, R.id.layout_verification_code, again);
		fill(setPassword, R.id.layout_password_code, "secret7");
		fill(setPassword, R.id.layout_password_code_again, "secret7");
		submit(setPassword);
		AppRun.waitFor(() -> shadowOf(setPassword).peekNextStartedActivity() != null);
		SetUserNameActivity setName = AppRun.next(setPassword);
		fill(setName, R.id.layout_set_username, "赵六");
		setName.findViewById(R.id.to_next).performClick();
		AppRun.waitFor(() -> shadowOf(setName).peekNextStartedActivity() != null);
		Object local = ConValue.userInfo;
		assertEquals(MainActivity.class, AppRun.next(setName).getClass());
		AppRun.waitFor(() -> ConValue.userInfo != local);
		assertEquals("赵六", ConValue.userInfo.getRealName()); // from the main screen's auto-login
		assertNotNull(sms);
	}

	@Test
	public void rejectsAWrongCaptchaAndBadPasswords() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.et_input_phone)).setText("13700000008");
		((EditText) register.findViewById(R.id.et_verification_code)).setText("abcd");
		clickLast((View) register.findViewById(R.id.tv_agreement).getParent());
		AppRun.waitFor(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());

		SetPasswordActivity setPassword = toPasswordScreen("13700000008");
		fill(setPassword, R.id.layout_verification_code, "123456");
		fill(setPassword, R.id.layout_password_code, "abc");
		fill(setPassword, R.id.layout_password_code_again, "abc");
		submit(setPassword);
		assertEquals("密码长度应为6-20位", ShadowToast.getTextOfLatestToast());
		fill(setPassword, R.id.layout_password_code_again, "abc1234");
		fill(setPassword, R.id.layout_password_code, "abc123");
		submit(setPassword);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
	}
}
