/*
 * Opens About from the settings screen, reached through the my-info tab. It checks the version
 * text and follows the agreement and risk-warning links.
 */
package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** About, from the settings screen: the version, the service agreement and the risk warning. */
public class AboutActivityTest extends AppTest {

	@Test
	public void aboutShowsVersionAgreementAndRiskWarning() throws Exception {
		// No login first: the settings and About screens are reached while logged out.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myinfo_view).performClick();
		// Runs the tab switch posted by the click before the settings button is clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.setting).performClick();
		MySettingActivity setting = AppRun.next(main);
		setting.findViewById(R.id.about).performClick();
		AboutActivity about = AppRun.next(setting);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

		about.findViewById(R.id.my_server).performClick();
		AggreementActivity agreement = AppRun.next(about);
		assertTrue(((TextView) agreement.findViewById(R.id.tv_content)).getText().toString().startsWith("用户服务协议"));
		// Both links start from the same About screen; each next takes the one start the preceding
		// click made.
		about.findViewById(R.id.risk_warning).performClick();
		RiskWarningActivity risk = AppRun.next(about);
		assertTrue(((TextView) risk.findViewById(R.id.tv_content)).getText().toString().contains("投资需谨慎"));
	}
}
