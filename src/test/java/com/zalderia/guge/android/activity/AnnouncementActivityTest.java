/*
 * Announcement tests. A user reaches their stocks' announcements from the count on the my-stocks
 * tab and switches to all stocks. They search by title, stock and date, load further pages by
 * scrolling to the end, and open one as a PDF. Row counts include the list's first and last rows,
 * which titles leaves out. The stub server's log is read to count notice requests.
 */
package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.ListRows;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.StubServers;
import com.zalderia.guge.android.util.FileUtils;
import com.zalderia.guge.android.wheelview.WheelView;
import com.zalderia.guge.android.widget.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Company announcements of my stocks and of all stocks, the search, and opening one as a PDF. */
public class AnnouncementActivityTest extends AppTest {

	/** The announcements of the first of my stocks, from its count on the my-stocks tab. */
	static AnnouncementActivity open(String phone) throws Exception {
		AppRun.logIn(phone, "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.money_management).performClick();
		AppRun.settle();
		ListView stocks = main.findViewById(R.id.mainListStock);
		AppRun.waitFor(() -> stocks.getCount() > 2);
		// Row 1 is drawn from the adapter, and its count view is clicked to open the
		// announcements.
		stocks.getAdapter().getView(1, null, stocks).findViewById(R.id.notice_num).performClick();
		return AppRun.next(main);
	}

	/** All stocks' announcements, from the second user's own. */
	static AnnouncementActivity openAll() throws Exception {
		AnnouncementActivity notices = open("13800000002");
		ListView list = notices.findViewById(R.id.main_list);
		// Three rows: the second user's one announcement between the first and last rows; the
		// title button then switches to all stocks, nine announcements.
		AppRun.waitFor(() -> list.getCount() == 3);
		notices.findViewById(R.id.titleRight).performClick();
		AppRun.waitFor(() -> list.getCount() == 11);
		return notices;
	}

	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		// Skips the first and last rows, which hold no announcement.
		for (int i = 1; i < list.getCount() - 1; i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_stkTitle)).getText().toString());
		}
		return out;
	}

	static View search(AnnouncementActivity notices, String title) {
		notices.findViewById(R.id.search_quick_report).performClick();
		// The title is typed but not searched, so each caller chooses how to submit.
		View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) search.findViewById(R.id.ed_report_title)).setText(title);
		return search;
	}

	static void scrollToEnd(ListView list) {
		// Selecting the last row alone loads nothing; the idle scroll state is what makes the list
		// ask for the next page.
		ListRows.row(list, list.getCount() - 1);
		((RefreshListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Requests for notices the server has had so far. */
	static long asked() throws Exception {
		// Each request for notices appears as one server log line naming the notice path.
		return Files.readAllLines(StubServers.SERVER_LOG.toPath()).stream().filter(l -> l.contains("/notice/notice.json")).count();
	}

	@Test
	public void mineAllSearchAndOpenThePdf() throws Exception {
		AnnouncementActivity notices = open("13800000001");
		ListView list = notices.findViewById(R.id.main_list);
		// Two announcements of the first stock, plus the first and last rows.
		AppRun.waitFor(() -> list.getCount() == 4);
		assertEquals(List.of("贵州茅台：关于召开年度股东大会的通知", "贵州茅台：年度报告摘要"), titles(list));
		notices.findViewById(R.id.titleRight).performClick();
		AppRun.waitFor(() -> list.getCount() == 11);

		// Title, stock and a date up to which to look, picked on the date wheels.
		View search = search(notices, "年度");
		((EditText) search.findViewById(R.id.ed_stkcode)).setText("600519");
		search.findViewById(R.id.tv_noticeDate).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The year wheel puts the current year at index 20, so yesterday's year maps to 20 minus
		// the years back: 20, or 19 on the first of January. Month and day wheels count from 0.
		LocalDate day = LocalDate.now().minusDays(1);
		((WheelView) picker.findViewById(R.id.wv_date_of_year)).setCurrentItem(20 - LocalDate.now().getYear() + day.getYear());
		((WheelView) picker.findViewById(R.id.wv_date_of_month)).setCurrentItem(day.getMonthValue() - 1);
		((WheelView) picker.findViewById(R.id.wv_date_of_day)).setCurrentItem(day.getDayOfMonth() - 1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView chosen = search.findViewById(R.id.tv_noticeDate);
		// The picked day shows in the field as year-month-day.
		AppRun.waitFor(() -> chosen.getText().toString().trim().equals(day.toString()));
		search.findViewById(R.id.to_search_notice).performClick();
		// One hit remains between the first and last rows.
		AppRun.waitFor(() -> list.getCount() == 3);
		assertEquals(List.of("贵州茅台：年度报告摘要"), titles(list));

		// A folder where the document is to be written makes the download fail: nothing is opened.
		File folder = new File(new FileUtils().getPdfPath() + "贵州茅台:年度报告摘要.pdf");
		// A folder at the exact path the PDF is saved to makes writing the file fail; it is
		// created empty, so delete can remove it afterwards.
		folder.mkdirs();
		list.getAdapter().getView(1, null, list).findViewById(R.id.id_linearlayout).performClick();
		AppRun.settle();
		// No viewer is started when the download fails.
		assertNull(shadowOf(notices).getNextStartedActivity());
		folder.delete();

		// The document is downloaded and handed to the phone's PDF viewer.
		list.getAdapter().getView(1, null, list).findViewById(R.id.id_linearlayout).performClick();
		// The viewer being started marks the end of the download.
		AppRun.waitFor(() -> shadowOf(notices).peekNextStartedActivity() != null);
		Intent view = shadowOf(notices).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		byte[] pdf = Files.readAllBytes(new File(view.getData().getPath()).toPath());
		// The saved file begins with the PDF signature.
		assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));

		// Half the document left on disk: the download resumes after it and the whole is opened.
		try (RandomAccessFile half = new RandomAccessFile(view.getData().getPath(), "rw")) {
			// Cut to half its length, as an interrupted download would leave it.
			half.setLength(pdf.length / 2);
		}
		list.getAdapter().getView(1, null, list).findViewById(R.id.id_linearlayout).performClick();
		AppRun.until(() -> shadowOf(notices).peekNextStartedActivity() != null);
		// The resumed file matches the full first download byte for byte.
		assertArrayEquals(pdf, Files.readAllBytes(new File(shadowOf(notices).getNextStartedActivity().getData().getPath()).toPath()));
	}

	@Test
	public void searchOfAllWithFewHitsStopsAsking() throws Exception {
		AnnouncementActivity notices = openAll();
		ListView list = notices.findViewById(R.id.main_list);
		search(notices, "利润").findViewById(R.id.to_search_notice).performClick();
		AppRun.waitFor(() -> list.getCount() == 3);
		// Time for any further page request to go out before counting starts.
		AppRun.settle();
		assertEquals(List.of("格力电器：利润分配预案"), titles(list));
		long asked = asked();
		AppRun.settle();
		// No new notice requests in the next 2 s, so a search with one hit asks for no more pages.
		assertEquals(asked, asked());
	}

	@Test
	public void searchOfMineAtItsLastPageAddsNothing() throws Exception {
		AnnouncementActivity notices = open("13800000001");
		ListView list = notices.findViewById(R.id.main_list);
		AppRun.waitFor(() -> list.getCount() == 4);
		search(notices, "年度").findViewById(R.id.to_search_notice).performClick();
		AppRun.settle();
		// Scrolling past the user's last page leaves the two hits as they were.
		scrollToEnd(list);
		AppRun.settle();
		assertEquals(List.of("贵州茅台：关于召开年度股东大会的通知", "贵州茅台：年度报告摘要"), titles(list));
	}

	@Test
	public void searchOfAllGoesOnToTheFirstPageOfAnEarlierDay() throws Exception {
		AnnouncementActivity notices = openAll();
		ListView list = notices.findViewById(R.id.main_list);
		search(notices, "临时").findViewById(R.id.to_search_notice).performClick();
		// Each scroll to the end then loads one more hit, and the last one comes from an earlier
		// day's first page.
		AppRun.waitFor(() -> list.getCount() == 12);
		scrollToEnd(list);
		AppRun.waitFor(() -> list.getCount() == 13);
		scrollToEnd(list);
		AppRun.waitFor(() -> list.getCount() == 14);
		List<String> titles = titles(list);
		assertEquals("恒瑞医药：临时公告", titles.get(titles.size() - 1));
	}

	@Test
	public void enterInTheSearchShowsOnlyTheHits() throws Exception {
		AnnouncementActivity notices = open("13800000001");
		ListView list = notices.findViewById(R.id.main_list);
		AppRun.waitFor(() -> list.getCount() == 4);
		// Enter in the title field searches without the button.
		search(notices, "股东").findViewById(R.id.ed_report_title).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppRun.settle();
		assertEquals(List.of("贵州茅台：关于召开年度股东大会的通知"), titles(list));
	}
}
