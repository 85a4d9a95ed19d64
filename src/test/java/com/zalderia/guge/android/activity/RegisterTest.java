/*
 * Walks registration from the welcome screen: agreement link, phone and captcha, then the SMS code
 * with the password twice, then the name. Before each code is requested, mark() is taken, and
 * code() matches its pattern only against what was written after that mark, pulling out the digits
 * of the first group. Each step waits until its screen has started the next one, then AppRun.next
 * takes it over. The second test checks that an unaccepted agreement stops the form with a toast.
 */
package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.domian.ConValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Registering: phone, captcha and agreement, the SMS code and a password twice, the real name. */
public class RegisterTest extends Forms {

	@Test
	public void registersAndReachesTheMainScreenLoggedIn() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		long mark = mark();
		welcome.findViewById(R.id.nowRegister).performClick();
		RegisterActivity register = AppRun.next(welcome);
		TextView agreement = register.findViewById(R.id.tv_agreement);
		((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
		// The agreement text's first clickable span opens the agreement screen.
		assertEquals(AggreementActivity.class, AppRun.next(register).getClass());
		type(register, R.id.et_input_phone, "13700000007");
		// The captcha is read from the first digits group of the matching line.
		type(register, R.id.et_verification_code, code(mark, "\\[captcha\\] .* code=(\\d+)"));
		// Clicking the last view in the agreement's row submits the form, as the wait for the next
		// started screen confirms.
		clickLast((View) agreement.getParent());
		AppRun.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		SetPasswordActivity setPassword = AppRun.next(register);

		// After the minute's wait a new SMS code is asked for, and it comes.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		// 61 seconds of looper time passes the one-minute resend wait; the new mark keeps the
		// first code out of the match.
		mark = mark();
		setPassword.findViewById(R.id.layout_verification_code).findViewById(R.id.reSend).performClick();
		// Only a register-purpose code for this phone number matches.
		String sms = code(mark, "\\[sms\\] purpose=register mobile=13700000007 code=(\\d+)");
		// The new code is submitted together with the password typed twice the same.
		submitPassword(setPassword, sms, "secret7", "secret7");
		AppRun.waitFor(() -> shadowOf(setPassword).peekNextStartedActivity() != null);
		SetUserNameActivity setName = AppRun.next(setPassword);
		fill(setName, R.id.layout_set_username, "赵六");
		setName.findViewById(R.id.to_next).performClick();
		AppRun.waitFor(() -> shadowOf(setName).peekNextStartedActivity() != null);
		// The old user is kept so the wait below ends only when the main screen's auto-login has
		// replaced it.
		Object before = ConValue.userInfo;
		assertEquals(MainActivity.class, AppRun.next(setName).getClass());
		AppRun.waitFor(() -> ConValue.userInfo != before);
		assertEquals("赵六", ConValue.userInfo.getRealName()); // from the main screen's auto-login
	}

	@Test
	public void asksToAgreeToTheAgreementFirst() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.et_input_phone, "13700000008");
		type(register, R.id.et_verification_code, "1234");
		// Clicking cb_select leaves the agreement unaccepted, as the toast shows, so the form is
		// refused before any request.
		register.findViewById(R.id.cb_select).performClick();
		clickLast((View) register.findViewById(R.id.tv_agreement).getParent());
		assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
	}
}
