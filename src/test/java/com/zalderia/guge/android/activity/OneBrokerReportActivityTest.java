/*
 * Follows the path from my followed brokers to one broker's report list: the follows screen's
 * title switch shows the broker page in its pager, and a row there opens OneBrokerReportActivity.
 * The list's report ids, read with QuickReportFragmentTest.ids, must hold each report once in a
 * fixed order. Pinning the last row must bring its report to the top, and tapping the top row must
 * open that same report's details.
 */
package com.zalderia.guge.android.activity;

import static com.zalderia.guge.android.ListRows.row;
import static com.zalderia.guge.android.ListRows.tap;
import static com.zalderia.guge.android.ListRows.text;
import static com.zalderia.guge.android.AppRun.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.fragment.QuickReportFragmentTest;

import org.junit.Test;

/** One broker's quick reports, from my followed brokers, stepping back a day at a time. */
public class OneBrokerReportActivityTest extends AppTest {

	@Test
	public void brokerReportsOfEveryDayOnce() throws Exception {
		MainActivity main = AppRun.main(R.id.myinfo_view);
		main.findViewById(R.id.my_attention).performClick();
		Activity follows = AppRun.next(main);
		// The title's right button switches to the broker page; settle lets the pager lay out so
		// its child at index 1 exists.
		follows.findViewById(R.id.titleRight).performClick();
		AppRun.settle();
		View brokerPage = ((ViewPager) follows.findViewById(R.id.viewPager)).getChildAt(1);
		// The row at position 1 of the broker page's list opens that broker's reports.
		tap(brokerPage.findViewById(R.id.refresh_listView), 1);
		OneBrokerReportActivity one = AppRun.next(follows);
		AppRun.settle();
		assertEquals("国泰君安的所有快报", text(one, R.id.tv_title));
		ListView list = one.findViewById(R.id.one_broker_report_list);
		// Six distinct ids, each shown once across the days loaded.
		assertEquals("[3002, 3009, 3006, 3013, 3014, 3019]", QuickReportFragmentTest.ids(list).toString());

		// Pinned, the oldest comes first and opens as tapped.
		row(list, 6).findViewById(R.id.toTop).performClick();
		// Row 6 holds the last id, 3019; once pinned it moves to the front, which until polls for
		// while the change arrives.
		until(() -> QuickReportFragmentTest.ids(list).get(0).equals("3019"));
		// Position 1 is now the pinned report, whose title the detail screen must show.
		tap(list, 1);
		ReportDetailsActivity detail = AppRun.next(one);
		AppRun.settle();
		assertEquals("动力电池装机量点评", text(detail, R.id.report_Title));
	}
}
