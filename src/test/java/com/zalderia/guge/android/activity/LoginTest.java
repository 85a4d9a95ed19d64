package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.StubServers;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.ConsValue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Logging in with phone and password, and the silent login with the stored session on a later start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	@Before
	public void setUp() {
		AppRun.fresh();
	}

	private static void type(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.phone_number_ed)).setText(phone);
		((EditText) login.findViewById(R.id.password_ed)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logsInAndALaterStartLogsInAgain() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.phonelogin).performClick();
		LoginActivity login = AppRun.next(welcome);
		type(login, "13800000001", "abc123");
		AppRun.waitFor(login::isFinishing);
		assertTrue(login.isFinishing());
		assertEquals("张三", ConValue.userInfo.getRealName());

		// A later start: nothing in memory, the session only in the stored preferences.
		ConValue.userInfo = null;
		ConsValue.SESSIONID_VALUE = "";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myinfo_view).performClick();
		ShadowLooper.idleMainLooper();
		TextView name = main.findViewById(R.id.toLogin);
		AppRun.waitFor(() -> "张三".equals(name.getText().toString()));
		assertEquals("张三", name.getText().toString());
	}

	@Test
	public void refusesAnEmptyOrWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "13800000001", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, "13800000001", "abc124");
		AppRun.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(ConValue.userInfo == null && !login.isFinishing());
	}
}
