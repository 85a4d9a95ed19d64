/*
 * Covers the first tab's picks: the first page and the next one loaded on scrolling, a pick's
 * detail with add, save and share, unfollowing on a row, and the offline start. stock builds a
 * fresh row view through the adapter and reads its stock name, so it works even for rows not on
 * screen. Sharing installs one fake messaging app so the chooser grid holds a single cell. The
 * offline test cuts the active network after one online load and starts a new main screen, which
 * must show the kept picks.
 */
package com.zalderia.guge.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.ListRows;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.DetailReportActivity;
import com.zalderia.guge.android.activity.MainActivity;
import com.zalderia.guge.android.widget.RecommendView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Today's picks on the first tab, earlier days, and a pick's detail: add, save, share. */
public class ChoicenessFragmentTest extends AppTest {

	/**
	 * Builds a new row view rather than reading a laid-out one, so any position in the adapter can
	 * be read.
	 */
	static String stock(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.stkname)).getText().toString();
	}

	@Test
	public void pickDetailAddsSavesAndShares() throws Exception {
		AppRun.logIn("13800000002", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView picks = main.findViewById(R.id.refresh_listView);
		// The first reply fills ten rows.
		AppRun.waitFor(() -> picks.getCount() == 10);
		assertEquals("美的集团", stock(picks, 1));
		picks.setSelection(picks.getCount() - 1);
		AppRun.settle();
		((AbsListView.OnScrollListener) picks).onScrollStateChanged(picks, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The list is its own scroll listener; sending the idle state by hand at the last row
		// loads the next page, so 10 rows become 12.
		AppRun.waitFor(() -> picks.getCount() == 12);
		assertEquals("格力电器", stock(picks, 9));

		// Position 1 opens that pick's detail.
		picks.performItemClick(picks.getAdapter().getView(1, null, picks), 1, 0);
		DetailReportActivity detail = AppRun.next(main);
		ViewGroup analysts = detail.findViewById(R.id.tv_detail);
		// The detail is loaded once the analysts' views are added.
		AppRun.waitFor(() -> analysts.getChildCount() > 0);
		assertEquals("82.00元", ((TextView) detail.findViewById(R.id.targetPriceDetail)).getText().toString());
		assertEquals("赵磊", ((RecommendView) analysts.getChildAt(0)).getAnalystName().getText().toString());
		detail.findViewById(R.id.add_stock).performClick();
		AppRun.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.favorite).performClick();
		AppRun.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// The phone has a messaging app; the pick is shared through it once.
		PackageInfo sms = new PackageInfo();
		// A single labelled package gives the chooser grid exactly one cell.
		sms.packageName = "com.example.sms";
		sms.applicationInfo = new ApplicationInfo();
		sms.applicationInfo.packageName = sms.packageName;
		sms.applicationInfo.nonLocalizedLabel = "短信";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sms);
		detail.findViewById(R.id.forwarding).performClick();
		AppRun.settle();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).getChildAt(0).performClick();
		// The only cell is chosen, then sending once starts the share intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_onlyOneTime).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		// The share is a view intent whose SMS body carries the pick's report title.
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		assertTrue(share.getStringExtra("sms_body").contains("美的集团：高端化与出海双轮驱动"));
	}

	@Test
	public void unfollowOnAPickStays() throws Exception {
		AppRun.logIn("13800000001", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView picks = main.findViewById(R.id.refresh_listView);
		AppRun.waitFor(() -> picks.getCount() == 10);
		// 王芳's pick; I follow her, and once unfollowed the redrawn row says so.
		TextView follow = ListRows.row(picks, 2).findViewById(R.id.attention);
		// This user follows the analyst of row 2 at the start.
		assertEquals("已关注", follow.getText().toString());
		follow.performClick();
		// The row is rebuilt on each poll, so the check reads the redrawn state, not the old view.
		AppRun.until(() -> "+关注".equals(ListRows.text(ListRows.row(picks, 2), R.id.attention)));
	}

	@Test
	public void todaysPicksStayReadableOffline() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView picks = main.findViewById(R.id.refresh_listView);
		AppRun.waitFor(() -> picks.getCount() == 10);

		// Offline, a new start shows today's picks kept from the last reply.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.settle();
		ListView kept = offline.findViewById(R.id.refresh_listView);
		// Five rows are kept from the last reply, against ten when online.
		assertEquals(5, kept.getCount());
		assertEquals("美的集团", stock(kept, 1));
		// The request is still tried, and its failure is shown as a toast.
		assertTrue(ShadowToast.showedToast("请求数据失败"));
	}
}
