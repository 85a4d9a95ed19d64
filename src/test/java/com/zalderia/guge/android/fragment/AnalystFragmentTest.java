/*
 * Exercises the analysts tab on a tall screen, so that more list rows are laid out at once.
 * openTab builds the main screen, switches to the analysts tab and keeps its list in the list
 * field for the tests. The first test follows from a row and from a profile, unfollows from my
 * list and searches all analysts. The second holds the profile's AsyncTask work to check that a
 * follow tapped before loading changes nothing. The third checks that a guest is asked to log in.
 * The texts helper joins the names in the list with spaces, which is why the expected values are
 * space-separated.
 */
package com.zalderia.guge.android.fragment;

import static com.zalderia.guge.android.ListRows.popup;
import static com.zalderia.guge.android.ListRows.row;
import static com.zalderia.guge.android.ListRows.tap;
import static com.zalderia.guge.android.ListRows.texts;
import static com.zalderia.guge.android.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.CattlePeopleInfoActivity;
import com.zalderia.guge.android.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The analysts tab: my analysts and all, follow and unfollow, search, an analyst's profile. */
@Config(qualifiers = "h1400dp")
public class AnalystFragmentTest extends AppTest {

	/**
	 * Both are set by openTab; list is assigned inside the wait once the view exists.
	 */
	private MainActivity main;
	private ListView list;

	private void openTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.settle();
		main.findViewById(R.id.analyst_view).performClick();
		// The assignment inside the condition keeps polling until the list exists and holds more
		// than two rows.
		AppRun.waitFor(() -> (list = main.findViewById(R.id.cattle_people_list)) != null && list.getCount() > 2);
	}

	@Test
	public void followUnfollowSearchAndProfile() throws Exception {
		AppRun.logIn("13800000002", "abc123");
		openTab();
		// My analysts first: only one is followed at the start.
		assertEquals("刘洋", texts(list, R.id.analyst_name));
		main.findViewById(R.id.titleRight).performClick();
		// The title's right button shows all analysts.
		until(() -> "陈明 刘洋 王芳 赵磊 孙婷 周强".equals(texts(list, R.id.analyst_name)));
		TextView follow = row(list, R.id.analyst_name, "赵磊").findViewById(R.id.bt_focus);
		follow.performClick();
		until(() -> "已关注".contentEquals(follow.getText()));

		// 陈明's row opens his profile; followed there, the row shows it on return.
		tap(list, R.id.analyst_name, "陈明");
		// The request intent is peeked before AppRun.next takes the profile, because receiveResult
		// needs it to match.
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		CattlePeopleInfoActivity profile = AppRun.next(main);
		TextView button = profile.findViewById(R.id.attention_cattle), info = profile.findViewById(R.id.cattle_info);
		// The profile's info line shows once its reply is in.
		until(() -> "中信证券分析师 , 8年从业经历 , 食品饮料、新财富奖".contentEquals(info.getText()));
		assertEquals("+关注", button.getText().toString());
		button.performClick();
		until(() -> "已关注".contentEquals(button.getText()));
		profile.findViewById(R.id.ib_back).performClick();
		// The profile's result goes back to main, whose row for that analyst is then redrawn as
		// followed.
		shadowOf(main).receiveResult(asked, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		until(() -> "已关注".contentEquals(((TextView) row(list, R.id.analyst_name, "陈明").findViewById(R.id.bt_focus)).getText()));

		// My analysts, as the server now holds them; unfollowing one takes its row away.
		main.findViewById(R.id.titleLeft).performClick();
		// My analysts as the server now holds them, including the two followed in this test.
		until(() -> "陈明 刘洋 赵磊".equals(texts(list, R.id.analyst_name)));
		row(list, R.id.analyst_name, "刘洋").findViewById(R.id.bt_focus).performClick();
		// Unfollowing in my list removes that row.
		until(() -> "陈明 赵磊".equals(texts(list, R.id.analyst_name)));

		// Search all analysts by broker and name.
		main.findViewById(R.id.titleRight).performClick();
		// The whole list is back before the search popup is opened.
		AppRun.waitFor(() -> list.getCount() == 8);
		main.findViewById(R.id.search_analyst).performClick();
		((TextView) popup().findViewById(R.id.ed_organization)).setText("华泰");
		((TextView) popup().findViewById(R.id.ed_analyst)).setText("孙");
		// The broker and name fields are filled in the popup, then the search runs.
		popup().findViewById(R.id.to_search).performClick();
		until(() -> "孙婷".equals(texts(list, R.id.analyst_name)));
	}

	@Test
	public void aFollowTapBeforeTheProfileArrivesLeavesTheProfile() throws Exception {
		AppRun.logIn("13800000002", "abc123");
		openTab();
		main.findViewById(R.id.titleRight).performClick();
		until(() -> texts(list, R.id.analyst_name).contains("王芳"));
		// The profile's reply is slow: the user closes the loading dialog and taps follow.
		List<Runnable> held = new ArrayList<>();
		// The executor only collects AsyncTask runnables, so the profile's reply stays pending.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		tap(list, R.id.analyst_name, "王芳");
		CattlePeopleInfoActivity profile = AppRun.next(main);
		// Closing the loading dialog lets the follow button be tapped before any profile has
		// arrived.
		ShadowDialog.getLatestDialog().cancel();
		TextView button = profile.findViewById(R.id.attention_cattle), info = profile.findViewById(R.id.cattle_info);
		button.performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The executor is restored, then the held tasks run on another thread so the reply comes
		// late.
		new Thread(() -> held.forEach(Runnable::run)).start();
		until(() -> info.getText().toString().endsWith("电力设备、新财富奖"));
		// Once the profile has loaded, the early tap has left it unfollowed.
		assertEquals("+关注", button.getText().toString());
	}

	@Test
	public void guestWhoFollowsIsAskedToLogIn() throws Exception {
		openTab();
		main.findViewById(R.id.titleRight).performClick();
		AppRun.waitFor(() -> list.getCount() > 3);
		row(list, R.id.analyst_name, "陈明").findViewById(R.id.bt_focus).performClick();
		// A guest tapping follow in the list gets the login prompt.
		assertEquals(main.getString(R.string.beTologin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Reset so the prompt checked next must come from the profile screen.
		ShadowAlertDialog.reset();
		tap(list, R.id.analyst_name, "陈明");
		CattlePeopleInfoActivity profile = AppRun.next(main);
		AppRun.settle();
		profile.findViewById(R.id.attention_cattle).performClick();
		assertEquals(main.getString(R.string.beTologin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
