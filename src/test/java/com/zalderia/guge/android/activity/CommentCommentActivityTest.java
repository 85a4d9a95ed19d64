/*
 * Drives the comment features of both report detail screens: opening a report from a main list,
 * publishing comments through the dialog helper write, liking, replying, deleting, and walking
 * into one comment's reply thread. Every action is followed by an until poll on view state,
 * because the server's answers arrive asynchronously and rows change only once the main looper
 * runs their callbacks. write always acts on the latest alert dialog, so it must come right after
 * the click that opens the comment box. replies idles the looper before counting, so each poll
 * sees the rows delivered so far.
 */
package com.zalderia.guge.android.activity;

import static com.zalderia.guge.android.AppRun.main;
import static com.zalderia.guge.android.AppRun.until;
import static com.zalderia.guge.android.ListRows.tap;
import static com.zalderia.guge.android.ListRows.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Comments on a report and one comment's thread, from both report screens. */
public class CommentCommentActivityTest extends AppTest {

	/** Types into the comment dialog the app just opened and publishes. */
	static void write(String text) {
		// Only the most recently shown alert dialog is used, so the click that opens the comment
		// box must come just before this call.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_remark_content)).setText(text);
		// Publishing only sends the request; callers poll for its effect instead of assuming it is
		// done when this returns.
		dialog.findViewById(R.id.bt_publish).performClick();
	}

	/**
	 * Lets 20 ms of queued main-looper work run first, so replies that arrived meanwhile are
	 * drawn, then counts laid-out row views rather than adapter items.
	 */
	static int replies(Activity thread) {
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		return ((ListView) thread.findViewById(R.id.load_comment_content)).getChildCount();
	}

	@Test
	public void quickReportCommentAndItsThread() throws Exception {
		MainActivity main = main(R.id.quick_report_view);
		tap(main.findViewById(R.id.main_report_listview), 4);
		ReportDetailsActivity detail = AppRun.next(main);
		ViewGroup comments = detail.findViewById(R.id.layout_remark_content);
		// The report arrives with one comment from the server; waiting for it keeps later counts
		// starting from 1 and stops the new comment racing the first load.
		until(() -> comments.getChildCount() == 1);

		// Comment, like it and reply to it from the report's comment list.
		detail.findViewById(R.id.remark).performClick();
		write("好文");
		// A new comment goes to the top: the count goes from 1 to 2 and row 0 holds the text just
		// written.
		until(() -> comments.getChildCount() == 2);
		assertEquals("好文", text(comments.getChildAt(0), R.id.tv_remark_content));
		comments.getChildAt(0).findViewById(R.id.layout_praise).performClick();
		until(() -> text(comments.getChildAt(0), R.id.tv_praise_num).equals("1"));
		// Tapping the reply count opens the same comment dialog, so write answers this comment.
		comments.getChildAt(0).findViewById(R.id.tv_comment_num).performClick();
		write("回复1");
		until(() -> text(comments.getChildAt(0), R.id.tv_comment_num).equals("1"));

		// The thread: replies up to a second page, like a reply, delete my reply, reply again.
		comments.getChildAt(0).performClick();
		Activity thread = AppRun.next(detail);
		// The thread opens with the one reply posted from the report's list.
		until(() -> replies(thread) == 1);
		// Rounds 2 to 21 each post one reply, giving 21 in all; round 22 first loads the second
		// page, likes and deletes, then posts reply 22.
		for (int i = 2; i <= 22; i++) {
			if (i == 22) {
				ScrollView scroll = thread.findViewById(R.id.scrollView);
				// The offset is content height minus viewport height, e.g. 3000 - 800 = 2200,
				// which brings the last screenful into view.
				scroll.scrollTo(0, thread.findViewById(R.id.all_layout).getHeight() - scroll.getHeight());
				// The finger-up event ends the scroll gesture; it is what the thread screen
				// answers by loading its next page of replies.
				scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
				// 21 rows are reply 1 plus replies 2 to 21, and the last one shows only once the
				// second page is in.
				until(() -> replies(thread) == 21);
				ListView replies = thread.findViewById(R.id.load_comment_content);
				replies.getChildAt(1).findViewById(R.id.layout_praise).performClick();
				until(() -> text(replies.getChildAt(1), R.id.tv_praise_num).equals("1"));
				replies.getChildAt(0).performClick();
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				// Row 0 was deleted and row 0 now reads reply 2, so the oldest reply sits first;
				// 21 rows drop to 20.
				until(() -> replies(thread) == 20 && text(replies.getChildAt(0), R.id.tv_remark_content).equals("回复2"));
			}
			thread.findViewById(R.id.et_comment).performClick();
			write("回复" + i);
			// Waiting for the dialog to close means the server has answered before the toast is
			// read.
			until(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		}

		// Back on the report, delete my comment.
		comments.getChildAt(0).findViewById(R.id.delete_remark).performClick();
		// The report's list loses the top comment and drops back to its original single row.
		until(() -> comments.getChildCount() == 1);
	}

	@Test
	public void stockReportCommentsAndThread() throws Exception {
		MainActivity main = main(0);
		tap(main.findViewById(R.id.refresh_listView), 3);
		DetailReportActivity detail = AppRun.next(main);
		ViewGroup comments = detail.findViewById(R.id.layout_remark_content);
		// The report starts with one existing comment, and its count label agrees.
		until(() -> comments.getChildCount() == 1);
		assertEquals("估值还有空间吗？", text(comments.getChildAt(0), R.id.tv_remark_content));
		assertEquals("1", text(detail, R.id.tv_show_remark_num));

		detail.findViewById(R.id.remark).performClick();
		write("看好");
		until(() -> comments.getChildCount() == 2);
		comments.getChildAt(0).findViewById(R.id.layout_praise).performClick();
		until(() -> text(comments.getChildAt(0), R.id.tv_praise_num).equals("1"));
		comments.getChildAt(0).findViewById(R.id.tv_comment_num).performClick();
		write("同感");
		// Here the reply is confirmed by its success toast rather than by the comment's reply
		// count.
		until(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		comments.getChildAt(0).findViewById(R.id.delete_remark).performClick();
		// Deleting the new comment leaves only the original, whose thread is opened next.
		until(() -> comments.getChildCount() == 1);

		comments.getChildAt(0).performClick();
		Activity thread = AppRun.next(detail);
		// That comment's thread holds two replies from the server.
		until(() -> replies(thread) == 2);
		ListView replies = thread.findViewById(R.id.load_comment_content);
		replies.getChildAt(1).findViewById(R.id.layout_praise).performClick();
		until(() -> text(replies.getChildAt(1), R.id.tv_praise_num).equals("1"));
		thread.findViewById(R.id.et_comment).performClick();
		write("我也这么看");
		// Posting grows the thread from 2 rows to 3.
		until(() -> replies(thread) == 3);
		// Scrolled, row views are drawn again for other replies; the one drawn for the reply I liked shows my like.
		int liked = text(replies.getChildAt(0), R.id.tv_praise_num).equals("1") ? 0 : text(replies.getChildAt(1), R.id.tv_praise_num).equals("1") ? 1 : 2;
		View first = replies.getChildAt(0), second = replies.getChildAt(1);
		// Rebinds the two row views for the other two positions, e.g. liked = 1 draws position 2
		// into first and position 0 into second.
		replies.getAdapter().getView((liked + 1) % 3, first, replies);
		replies.getAdapter().getView((liked + 2) % 3, second, replies);
		// first last held an unliked reply, so the check passes only if binding position liked
		// sets the pressed icon even on a reused view.
		replies.getAdapter().getView(liked, first, replies);
		assertEquals(R.drawable.digupicon_comment_details_pressed, shadowOf(first.findViewById(R.id.iv_praise_icon).getBackground()).getCreatedFromResId());
	}
}
