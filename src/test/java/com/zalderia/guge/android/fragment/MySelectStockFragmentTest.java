/*
 * Drives the my-stocks list and the screens it opens. It covers search and add, delete from the
 * list, the editor's drag and delete, a stock's research reports and price screen, and a guest's
 * list kept on the reports-of-my-stocks screen. It also checks unfollowing from a report and
 * deleting a stock that was already removed from another screen. myStocks logs in, opens the tab
 * and waits for the expected row count. texts then reads names off the adapter, so each assertion
 * sees adapter data in list order. Editor results are carried back to MainActivity by hand with
 * receiveResult.
 */
package com.zalderia.guge.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.ListRows;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.EditMyStockActivity;
import com.zalderia.guge.android.activity.MainActivity;
import com.zalderia.guge.android.activity.OneStockChartActivity;
import com.zalderia.guge.android.activity.SelectStockActivity;
import com.zalderia.guge.android.widget.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My stocks tab: search and add, delete, the editor's reorder and delete, a stock's reports. */
public class MySelectStockFragmentTest extends AppTest {

	/**
	 * Reads one TextView of each data row. Position 0 is skipped and footer positions are left
	 * out, so with a count of 7 and one footer, positions 1 to 5 give five names.
	 */
	static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 1; i < list.getCount() - list.getFooterViewsCount(); i++) {
			// getView with a null convertView inflates a fresh row for position i, so rows that
			// are off screen are read too. The adapter a ListView returns includes its header and
			// footer positions, so i counts the same positions as getCount.
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString().trim());
		}
		return out;
	}

	/**
	 * The wait is for rows plus 2 positions: the position 0 that texts skips and one footer. Four
	 * stocks therefore give a count of 6.
	 */
	static MainActivity myStocks(String phone, int rows) throws Exception {
		AppRun.logIn(phone, "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.money_management).performClick();
		AppRun.settle();
		ListView list = main.findViewById(R.id.mainListStock);
		AppRun.waitFor(() -> list.getCount() == rows + 2);
		return main;
	}

	@Test
	public void searchAddDeleteReorderAndReports() throws Exception {
		MainActivity main = myStocks("13800000001", 4);
		ListView list = main.findViewById(R.id.mainListStock);
		main.findViewById(R.id.select_stock_ed).performClick();
		View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) search.findViewById(R.id.select_stock_ed)).setText("招商");
		ListView found = search.findViewById(R.id.select_stock_list);
		AppRun.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		found.getAdapter().getView(0, null, found).performClick();
		// The awaited toast is the message of StubServer's selectStock. That method inserts the
		// code at index 0, which is why 招商银行 comes first in the assertion below.
		AppRun.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		search.findViewById(R.id.select_stock_cancle).performClick();
		AppRun.waitFor(() -> list.getCount() == 7);
		// With one stock added, the count is 7, so texts yields five names.
		assertEquals(List.of("招商银行", "贵州茅台", "五粮液", "宁德时代", "中国平安"), texts(list, R.id.tv_stockName));
		// Row 1 is the stock that was just added. Removing it takes the count back to 6.
		list.getAdapter().getView(1, null, list).findViewById(R.id.delLine).performClick();
		AppRun.waitFor(() -> list.getCount() == 6);

		// The editor: the first row dragged below the third, the last one deleted, then done.
		main.findViewById(R.id.edit).performClick();
		// The editor is built from the intent that MainActivity started, so its result has to be
		// handed back by hand once it finishes.
		Intent asked = shadowOf(main).getNextStartedActivity();
		EditMyStockActivity edit = Robolectric.buildActivity(EditMyStockActivity.class, asked).setup().get();
		ListView rows = edit.findViewById(R.id.dragList);
		// The editor shows the four remaining stocks: 贵州茅台, 五粮液, 宁德时代, 中国平安.
		AppRun.waitFor(() -> rows.getChildCount() == 4);
		AppRun.settle();
		View first = rows.getChildAt(0), handle = first.findViewById(R.id.drag_handle);
		int x = handle.getLeft() + 5, y = handle.getTop() + 5, h = first.getHeight();
		// A DOWN on the first row's handle, two MOVEs of one row height each, then an UP two rows
		// lower. This moves 贵州茅台 below 宁德时代, giving 五粮液, 宁德时代, 贵州茅台, 中国平安.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, h }, { MotionEvent.ACTION_MOVE, 2 * h }, { MotionEvent.ACTION_UP, 2 * h } }) {
			rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], x, y + e[1], 0));
		}
		// Child 3 is now 中国平安, which is marked for deletion, leaving three rows in the adapter.
		rows.getChildAt(3).findViewById(R.id.check_del).performClick();
		edit.findViewById(R.id.delete).performClick();
		AppRun.waitFor(() -> rows.getAdapter().getCount() == 3);
		edit.findViewById(R.id.tv_right_operation).performClick();
		AppRun.waitFor(edit::isFinishing);
		// The finished editor's result code and intent are passed to MainActivity as the answer to
		// the intent it started. This makes MainActivity reload its list.
		shadowOf(main).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		AppRun.waitFor(() -> list.getCount() == 5);
		// Three stocks plus the two extra positions give a count of 5, in the order the drag
		// produced.
		assertEquals(List.of("五粮液", "宁德时代", "贵州茅台"), texts(list, R.id.tv_stockName));

		// One stock's research reports, from its report count.
		list.getAdapter().getView(3, null, list).findViewById(R.id.report_num).performClick();
		ListView reports = ((Activity) AppRun.next(main)).findViewById(R.id.report_list);
		AppRun.waitFor(() -> reports.getCount() == 3);
		// A count of 3 with one footer leaves two report titles.
		assertEquals(List.of("贵州茅台：渠道库存健康，提价预期升温", "贵州茅台：直营占比提升"), texts(reports, R.id.what_to_buy_title));

		// One stock's prices, from its name: the screen loads them and closes its progress dialog.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_stockName).performClick();
		assertEquals(OneStockChartActivity.class, AppRun.next(main).getClass());
		AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** A guest's search on "reports of my stocks": each text's results, all tapped (added or removed). */
	static void searchAndTap(SelectStockActivity mine, String... texts) throws Exception {
		mine.findViewById(R.id.tv_right_operation).performClick();
		View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView found = search.findViewById(R.id.select_stock_list);
		for (String text : texts) {
			((EditText) search.findViewById(R.id.select_stock_ed)).setText(text);
			// The first hit must start with the text just typed, so results still showing from the
			// previous text are not tapped.
			AppRun.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0
					&& ListRows.text(found.getAdapter().getView(0, null, found), R.id.search_result_stkcode).startsWith(text));
			// Every hit of the current text is tapped, and each tap adds the stock or removes it
			// from the guest's list.
			for (int i = 0; i < found.getAdapter().getCount(); i++) {
				found.getAdapter().getView(i, null, found).performClick();
			}
		}
		search.findViewById(R.id.select_stock_cancle).performClick();
	}

	@Test
	public void aGuestsListReloadsFromItsFirstPage() throws Exception {
		SelectStockActivity mine = Robolectric.buildActivity(SelectStockActivity.class).setup().get();
		RefreshListView list = mine.findViewById(R.id.refresh_listView);
		searchAndTap(mine, "0", "3", "6");
		AppRun.until(() -> list.getCount() == 12);
		// Scrolled to the end: the second page, which is empty.
		ListRows.row(list, list.getCount() - 1);
		// The scroll-state callback is called directly with SCROLL_STATE_IDLE once the last row
		// has been reached, as at the end of a real scroll.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.settle();
		// One stock removed in the search; closing it reloads the list from its first page.
		searchAndTap(mine, "3");
		// Tapping the hits for "3" again takes one stock away, so the reloaded first page has one
		// row less.
		AppRun.waitFor(() -> list.getCount() == 11);
		assertEquals(11, list.getCount());
	}

	@Test
	public void searchOpenedAndClosedBeforeTheListArrivesLeavesTheList() throws Exception {
		AppRun.logIn("13800000001", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.money_management).performClick();
		// Commits the tab's fragment transaction at once, so the search field can be tapped before
		// the list has loaded.
		main.getFragmentManager().executePendingTransactions();
		// Search opened and closed while the list is still on its way.
		main.findViewById(R.id.select_stock_ed).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_stock_cancle).performClick();
		ListView list = main.findViewById(R.id.mainListStock);
		// Four stocks plus the two extra positions: the list still arrives in full after the
		// search has been opened and closed.
		AppRun.until(() -> list.getCount() == 6);
	}

	@Test
	public void unfollowOnAStocksReportStays() throws Exception {
		MainActivity main = myStocks("13800000001", 4);
		ListView list = main.findViewById(R.id.mainListStock);
		// 贵州茅台's reports are 陈明's, whom I follow; once unfollowed the redrawn row says so.
		list.getAdapter().getView(1, null, list).findViewById(R.id.report_num).performClick();
		ListView reports = ((Activity) AppRun.next(main)).findViewById(R.id.report_list);
		AppRun.waitFor(() -> reports.getCount() == 3);
		// Row 1 of the report list is a report by an analyst the user follows. Tapping its
		// attention button unfollows that analyst.
		ListRows.row(reports, 1).findViewById(R.id.attention).performClick();
		// The row is looked up again, not kept, because the expected label appears only on the
		// redrawn row.
		AppRun.until(() -> "+关注".equals(ListRows.text(ListRows.row(reports, 1), R.id.attention)));
	}

	@Test
	public void deletingAStockAlreadyGoneFails() throws Exception {
		// This account is expected to start with a single stock, which gives a count of 3.
		MainActivity main = myStocks("13800000002", 1);
		ListView list = main.findViewById(R.id.mainListStock);
		// The stock is deleted first on "reports of my stocks", from the "me" tab.
		main.findViewById(R.id.myinfo_view).performClick();
		AppRun.settle();
		main.findViewById(R.id.select_stock).performClick();
		ListView mineList = ((Activity) AppRun.next(main)).findViewById(R.id.refresh_listView);
		AppRun.waitFor(() -> mineList.getCount() == 3);
		// Deleting the stock here removes its code from the user's list on the server first.
		mineList.getAdapter().getView(1, null, mineList).findViewById(R.id.tv_delete).performClick();
		AppRun.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

		// delSelectStock on StubServer refuses a code that is not in the user's list. So this
		// delete fails, and the test expects the failure toast with the row kept.
		list.getAdapter().getView(1, null, list).findViewById(R.id.delLine).performClick();
		AppRun.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getCount());
	}
}
