/*
 * Opens a quick report's detail from the quick-report tab of the main screen and works its
 * buttons: saving, following the broker and sharing by SMS. The saving and following changes are
 * checked again on a second opening of the same report, so they must come from the server rather
 * than from the first screen. Sharing goes through a chooser dialog whose grid must not show a
 * stale chosen cell after scrolling. The second test checks that a comment of only spaces adds no
 * comment.
 */
package com.zalderia.guge.android.activity;

import static com.zalderia.guge.android.ListRows.tap;
import static com.zalderia.guge.android.ListRows.text;
import static com.zalderia.guge.android.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A quick report's detail: save it, follow its broker, share it; an empty comment is not posted. */
public class ReportDetailsActivityTest extends AppTest {

	/** Opens the newest of my quick reports (3004). */
	static ReportDetailsActivity open(MainActivity main) throws Exception {
		// Taps position 1 of the report list; a non-empty title means the detail reply has been
		// shown.
		tap(main.findViewById(R.id.main_report_listview), 1);
		ReportDetailsActivity detail = AppRun.next(main);
		until(() -> text(detail, R.id.report_Title).length() > 0);
		return detail;
	}

	@Test
	public void saveFollowAndShare() throws Exception {
		// More messaging apps than the share window shows at once.
		for (int i = 0; i < 40; i++) {
			// Forty labelled packages installed in the shadow package manager fill the chooser
			// grid beyond one screen, so it can scroll.
			PackageInfo sms = new PackageInfo();
			sms.packageName = "com.example.sms" + i;
			sms.applicationInfo = new ApplicationInfo();
			sms.applicationInfo.packageName = sms.packageName;
			sms.applicationInfo.nonLocalizedLabel = "短信" + i;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sms);
		}

		// AppRun.main opens the main screen already on the quick-report tab.
		MainActivity main = AppRun.main(R.id.quick_report_view);
		ReportDetailsActivity detail = open(main);
		// The report's broker is already followed on opening.
		assertEquals("已订阅", text(detail, R.id.add_stock));
		detail.findViewById(R.id.favorite).performClick();
		until(() -> text(detail, R.id.favorite).equals("已收藏"));
		// Unfollow the broker; the server keeps both, as the report opened again shows.
		detail.findViewById(R.id.add_stock).performClick();
		until(() -> text(detail, R.id.add_stock).equals("订阅"));
		// A second detail screen for the same report, loaded from the server.
		ReportDetailsActivity again = open(main);
		until(() -> text(again, R.id.favorite).equals("已收藏") && text(again, R.id.add_stock).equals("订阅"));

		// Share by SMS through the app chooser.
		again.findViewById(R.id.forwarding).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		// The chooser is the latest dialog; idling lays out its grid before cells are read.
		ShadowLooper.idleMainLooper();
		GridView apps = chooser.findViewById(R.id.gridview);
		// The first cell is chosen, which marks it with a background colour.
		apps.getChildAt(0).performClick();
		// Scrolled on by two rows, no app on screen shows as chosen.
		apps.scrollListBy(2 * apps.getChildAt(0).getHeight());
		// After scrolling by two cell heights, recycled cells must not carry the chosen colour:
		// any non-transparent ColorDrawable fails.
		for (int i = 0; i < apps.getChildCount(); i++) {
			Drawable cell = apps.getChildAt(i).getBackground();
			assertFalse(cell instanceof ColorDrawable && ((ColorDrawable) cell).getColor() != Color.TRANSPARENT);
		}
		// Sending once starts the SMS intent through the chosen app.
		chooser.findViewById(R.id.bt_onlyOneTime).performClick();
		Intent share = shadowOf(again).getNextStartedActivity();
		String body = share.getStringExtra("sms_body");
		// The body holds the bracketed report title and ends with a link query naming report 3004;
		// the body itself is the failure message.
		assertTrue(body, body.contains("【午间快评：成交量温和放大】") && body.endsWith("?bigType=-1&objid=3004"));
	}

	@Test
	public void emptyCommentIsNotPosted() throws Exception {
		ReportDetailsActivity detail = open(AppRun.main(R.id.quick_report_view));
		detail.findViewById(R.id.remark).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Publishing is disabled while the comment field is empty.
		assertFalse(dialog.findViewById(R.id.bt_publish).isEnabled());
		// Only spaces: the trimmed comment is empty and the server refuses it.
		((EditText) dialog.findViewById(R.id.et_remark_content)).setText("   ");
		// Spaces make the field non-empty, so publish can be pressed and the request is sent.
		dialog.findViewById(R.id.bt_publish).performClick();
		until(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// No comment row is added after the refusal.
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.layout_remark_content)).getChildCount());
	}
}
