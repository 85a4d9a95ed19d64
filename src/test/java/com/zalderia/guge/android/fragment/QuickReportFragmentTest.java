/*
 * Covers the quick-report list of the home tab. It checks the mine and all views, a pinned row
 * opening its own report, paging back one day at a time, pin and unpin kept across reloads, and a
 * title search that resets any earlier paging. ids reads DOCID from each data row's item map, and
 * scrollToEnd triggers the load of the next page. Counts and DOCIDs are compared with what the
 * server holds.
 */
package com.zalderia.guge.android.fragment;

import static com.zalderia.guge.android.ListRows.popup;
import static com.zalderia.guge.android.ListRows.row;
import static com.zalderia.guge.android.ListRows.tap;
import static com.zalderia.guge.android.ListRows.text;
import static com.zalderia.guge.android.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.MainActivity;
import com.zalderia.guge.android.widget.RefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Quick reports: mine and all, a pinned row opens its own report, earlier days, pin and unpin, search. */
public class QuickReportFragmentTest extends AppTest {

	/**
	 * Skips position 0 and the footer positions, as the stock list's texts helper does. Each item
	 * is a Map that holds the report's DOCID.
	 */
	public static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		for (int i = 1; i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get("DOCID")));
		}
		return ids;
	}

	/**
	 * The scroll-state callback is called directly with SCROLL_STATE_IDLE once the last row has
	 * been reached, as at the end of a real scroll.
	 */
	static void scrollToEnd(RefreshListView list) {
		row(list, list.getCount() - 1);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void mineAllOpenEarlierDaysPinAndSearch() throws Exception {
		MainActivity main = AppRun.main(R.id.quick_report_view);
		RefreshListView list = main.findViewById(R.id.main_report_listview);
		// Fifteen reports are expected in the mine view.
		until(() -> ids(list).size() == 15);
		// Mine: the pinned report first, none of a broker or stock I do not follow.
		assertEquals("3004", ids(list).get(0));
		assertTrue(!ids(list).contains("3005"));
		// Scrolled past the oldest day, the list stays.
		scrollToEnd(list);
		AppRun.settle();
		assertEquals(15, ids(list).size());

		// titleRight switches to all reports. One report that the mine view left out brings the
		// count to 16.
		main.findViewById(R.id.titleRight).performClick();
		until(() -> ids(list).size() == 16);
		assertEquals("[3004, 3005, 3003]", ids(list).subList(0, 3).toString());
		// The pinned row opens its own report, not the newest one.
		tap(list, 1);
		Activity detail = AppRun.next(main);
		until(() -> text(detail, R.id.report_Title).equals("午间快评：成交量温和放大"));

		// Scrolled to the end, the list goes on with an earlier day.
		scrollToEnd(list);
		until(() -> ids(list).size() == 18);
		// The earlier day adds two reports at positions 16 and 17, newest first.
		assertEquals("[3018, 3017]", ids(list).subList(16, 18).toString());

		// Unpin 3004, pin 3005: the server keeps it, as the reloaded list shows.
		row(list, 1).findViewById(R.id.toTop).performClick();
		// Row 1 holds the pinned 3004, so tapping its toTop button unpins it and 3004 leaves the
		// top.
		until(() -> !ids(list).get(0).equals("3004"));
		// The unpinned row, found by its DOCID, now offers to pin again.
		assertEquals("置顶", text(row(list, ids(list).indexOf("3004") + 1), R.id.toTop));
		row(list, 1).findViewById(R.id.toTop).performClick();
		until(() -> ids(list).get(0).equals("3005"));
		// Going to mine and back to all reloads from the server, so 3005 first and 3004 second
		// shows that both pin changes were kept.
		main.findViewById(R.id.titleLeft).performClick();
		until(() -> ids(list).size() == 15);
		main.findViewById(R.id.titleRight).performClick();
		until(() -> ids(list).size() == 16 && ids(list).subList(0, 3).toString().equals("[3005, 3004, 3003]"));

		// Search today's reports by title.
		main.findViewById(R.id.search_quick_report).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.tv_startTime).performClick();
		// The positive button takes the date the picker shows, for the start and then the end of
		// the range.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		popup.findViewById(R.id.tv_endTime).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((EditText) popup.findViewById(R.id.tv_report_title)).setText("白酒");
		popup.findViewById(R.id.to_search).performClick();
		// A single hit: newsList on StubServer matches the text against the title or the broker
		// name.
		until(() -> ids(list).toString().equals("[3003]"));
	}

	@Test
	public void aSearchAfterPageTwoShowsOnlyItsOwnHits() throws Exception {
		MainActivity main = AppRun.main(R.id.quick_report_view);
		RefreshListView list = main.findViewById(R.id.main_report_listview);
		main.findViewById(R.id.titleRight).performClick();
		until(() -> ids(list).size() == 16);
		// A search on nothing finds all 22 reports, 20 to a page.
		main.findViewById(R.id.search_quick_report).performClick();
		popup().findViewById(R.id.to_search).performClick();
		until(() -> ids(list).size() == 20);
		scrollToEnd(list);
		// The second page brings the other two reports.
		until(() -> ids(list).size() == 22);
		main.findViewById(R.id.search_quick_report).performClick();
		((EditText) popup().findViewById(R.id.tv_report_title)).setText("白酒");
		popup().findViewById(R.id.to_search).performClick();
		// The new search must replace both loaded pages, not add its hit after them.
		until(() -> ids(list).toString().equals("[3003]"));
	}
}
