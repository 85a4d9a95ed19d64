/*
 * Covers the collection page on my page: a logged-in user sees saved reports, opens one, unsaves
 * it there and finds it gone on return and after a fresh load, while a guest tapping follows or
 * collection gets a login prompt and no new screen. main is built by openMyPage, which both tests
 * call first, and openCollection opens the list from it and waits for rows.
 */
package com.zalderia.guge.android.activity;

import static com.zalderia.guge.android.ListRows.tap;
import static com.zalderia.guge.android.ListRows.texts;
import static com.zalderia.guge.android.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My collection, reached from my page: saved reports, one opened, one unsaved leaves the list. */
public class MyCollictionActivityTest extends AppTest {

	private MainActivity main;

	private void openMyPage() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.settle();
		main.findViewById(R.id.myinfo_view).performClick();
		AppRun.settle();
	}

	private ListView openCollection() throws Exception {
		main.findViewById(R.id.my_colliction).performClick();
		MyCollictionActivity collection = AppRun.next(main);
		ListView list = collection.findViewById(R.id.refresh_listView);
		// Polls until the list holds more than two rows before handing it back.
		AppRun.waitFor(() -> list.getCount() > 2);
		return list;
	}

	@Test
	public void savedReportOpensAndLeavesWhenUnsaved() throws Exception {
		AppRun.logIn("13800000001", "abc123");
		openMyPage();
		ListView list = openCollection();
		assertEquals("宁德时代海外工厂投产点评 贵州茅台：渠道库存健康，提价预期升温", texts(list, R.id.tv_stockTitle));

		// The list's context is the collection screen, whose started activities and result are
		// needed below.
		MyCollictionActivity collection = (MyCollictionActivity) list.getContext();
		tap(list, R.id.tv_stockTitle, "贵州茅台：渠道库存健康，提价预期升温");
		// Kept to hand the report's result back to the collection.
		Intent asked = shadowOf(collection).peekNextStartedActivityForResult().intent;
		DetailReportActivity report = AppRun.next(collection);
		AppRun.settle();
		assertEquals("贵州茅台：渠道库存健康，提价预期升温", ((TextView) report.findViewById(R.id.tv_report_title)).getText().toString());
		report.findViewById(R.id.favorite).performClick();
		until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		report.findViewById(R.id.ib_back).performClick();
		// The result is delivered by hand; the collection then drops the unsaved report.
		shadowOf(collection).receiveResult(asked, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
		AppRun.settle();
		assertEquals("宁德时代海外工厂投产点评", texts(list, R.id.tv_stockTitle));

		// The server no longer holds it either.
		assertEquals("宁德时代海外工厂投产点评", texts(openCollection(), R.id.tv_stockTitle));
	}

	@Test
	public void guestIsAskedToLogInForFollowsAndCollection() throws Exception {
		openMyPage();
		for (int button : new int[] { R.id.my_attention, R.id.my_colliction }) {
			// Clears earlier dialogs so the latest one comes from this click.
			ShadowAlertDialog.reset();
			main.findViewById(button).performClick();
			assertEquals(main.getString(R.string.beTologin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// A guest's click opens nothing, only the prompt.
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}
}
