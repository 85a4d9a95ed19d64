/*
 * Covers a logged-in user's follows page: the analysts and brokers tabs, unfollowing in place,
 * following and unfollowing through the search popup, and an unfollow made on an analyst's profile
 * taking effect on return. Lists are read through the row and text helpers, and each change is
 * awaited with until or waitFor because the server answers later. Results from the profile are
 * handed back by hand, since Robolectric does not pass them on by itself.
 */
package com.zalderia.guge.android.activity;

import static com.zalderia.guge.android.ListRows.popup;
import static com.zalderia.guge.android.ListRows.row;
import static com.zalderia.guge.android.ListRows.tap;
import static com.zalderia.guge.android.ListRows.texts;
import static com.zalderia.guge.android.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** My follows: the analysts and brokers I follow, unfollow, follow through search, open one. */
public class MyAttentionActivityTest extends AppTest {

	@Test
	public void followsUnfollowsAndSearch() throws Exception {
		AppRun.logIn("13800000001", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.settle();
		main.findViewById(R.id.myinfo_view).performClick();
		AppRun.settle();
		main.findViewById(R.id.my_attention).performClick();
		MyAttentionActivity mine = AppRun.next(main);
		ViewPager pager = mine.findViewById(R.id.viewPager);
		ListView analysts = pager.getChildAt(0).findViewById(R.id.refresh_listView);
		ListView brokers = pager.getChildAt(1).findViewById(R.id.refresh_listView);
		// getCount includes two rows besides the names, so 4 means two analysts and two brokers.
		AppRun.waitFor(() -> analysts.getCount() == 4 && brokers.getCount() == 4);
		assertEquals("王芳 陈明", texts(analysts, R.id.analyst_attention_name));
		row(analysts, R.id.analyst_attention_name, "王芳").findViewById(R.id.cancelAttention).performClick();
		until(() -> "陈明".equals(texts(analysts, R.id.analyst_attention_name)));

		// Search: unfollow a followed analyst (a redraw, as when the keyboard goes, keeps it so), follow another.
		pager.getChildAt(0).findViewById(R.id.select_analyst_ed).performClick();
		((TextView) popup().findViewById(R.id.select_stock_ed)).setText("中信");
		ListView hits = popup().findViewById(R.id.select_stock_list);
		AppRun.waitFor(() -> hits.getChildCount() == 2);
		// The search sent on opening reads the text when it runs, so it may bring the same hits: both are let in.
		AppRun.settle();
		View chen = row(hits, R.id.search_result_stkcode, "陈明");
		TextView added = chen.findViewById(R.id.search_result_add);
		// An analyst already followed shows as added.
		assertEquals("已添加", added.getText().toString());
		chen.performClick();
		// Tapping a followed hit unfollows him, and the label turns back to add.
		until(() -> "添加".contentEquals(added.getText()));
		// Width -1 leaves the width unchanged while the height becomes 300, which redraws the hit
		// rows.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().update(-1, 300);
		AppRun.settle();
		// After the redraw the row must still show the unfollowed state.
		assertEquals("添加", ((TextView) row(hits, R.id.search_result_stkcode, "陈明").findViewById(R.id.search_result_add)).getText().toString());
		row(hits, R.id.search_result_stkcode, "刘洋").performClick();
		AppRun.settle();
		popup().findViewById(R.id.select_stock_cancle).performClick();
		// Closing the popup reloads the list, which now holds only the newly followed analyst.
		until(() -> "刘洋".equals(texts(analysts, R.id.analyst_attention_name)));

		// An analyst unfollowed on his profile leaves the list on return.
		tap(analysts, R.id.analyst_attention_name, "刘洋");
		// Kept to hand the profile's result back to the follows page later.
		Intent asked = shadowOf(mine).peekNextStartedActivityForResult().intent;
		CattlePeopleInfoActivity profile = AppRun.next(mine);
		TextView button = profile.findViewById(R.id.attention_cattle);
		AppRun.waitFor(() -> "已关注".contentEquals(button.getText()));
		button.performClick();
		until(() -> "+关注".contentEquals(button.getText()));
		profile.findViewById(R.id.ib_back).performClick();
		shadowOf(mine).receiveResult(asked, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		// Two rows are the extras alone, so no followed analyst is left.
		until(() -> analysts.getCount() == 2);

		// Brokers: unfollow one, open one's reports.
		mine.findViewById(R.id.titleRight).performClick();
		assertEquals("国泰君安 中信证券", texts(brokers, R.id.broker_name));
		row(brokers, R.id.broker_name, "国泰君安").findViewById(R.id.cancelAttention).performClick();
		until(() -> "中信证券".equals(texts(brokers, R.id.broker_name)));
		tap(brokers, R.id.broker_name, "中信证券");
		OneBrokerReportActivity reports = AppRun.next(mine);
		// The title is built from the broker's name.
		assertEquals("中信证券的所有快报", ((TextView) reports.findViewById(R.id.tv_title)).getText().toString());
	}
}
