/*
 * Feedback tests. A logged-in user lists past threads, writes advice with a picked picture, reads
 * it back in the new conversation and adds to it. Blank text is refused before anything is sent.
 * The test builds each activity itself, so results between activities are handed over by hand.
 */
package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.widget.AdviceToView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Feedback from settings. LEGACY graphics: native BitmapFactory.decodeFile needs java.io opened. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AdviceActivityTest extends AppTest {

	/**
	 * A fresh feedback screen for each test, opened by openAdvice.
	 */
	private AdviceActivity advice;

	@Before
	public void openAdvice() throws Exception {
		AppRun.logIn("13800000001", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myinfo_view).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.setting).performClick();
		MySettingActivity setting = AppRun.next(main);
		setting.findViewById(R.id.advice).performClick();
		advice = AppRun.next(setting);
	}

	/** What row POSITION of the conversation shows: my text, or "<image>". */
	private static String row(ListView list, int position) {
		// A new view from the adapter, so rows not laid out on screen can be read too.
		AdviceToView mine = list.getAdapter().getView(position, null, list).findViewById(R.id.adviceToView);
		// My side of a row shows either the image or the text; whichever is visible decides the
		// answer.
		return mine.getRightImg().getVisibility() == View.VISIBLE ? "<image>" : mine.getRightText().getText().toString();
	}

	/** Hands FROM the result TO finished with, as the system does. */
	private static void result(Activity from, Intent request, Activity to) {
		// The code and data that to set when it finished are delivered to from's onActivityResult.
		shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	@Test
	public void adviceWithPictureStartsAConversation() throws Exception {
		advice.findViewById(R.id.tv_right_operation).performClick();
		MyAdviceActivity threads = AppRun.next(advice);
		ListView list = threads.findViewById(R.id.my_advice_list);
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Row 1 holds the first thread, whose title comes from the server's seed data.
		assertEquals("希望增加港股行情。", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_titles)).getText().toString());

		threads.findViewById(R.id.tv_right_operation).performClick();
		// Peeked, not taken, because next consumes the started intent and result needs it later.
		Intent request = shadowOf(threads).peekNextStartedActivityForResult().intent;
		AdviceActivity write = AppRun.next(threads);
		((EditText) write.findViewById(R.id.edit_text)).setText("请增加夜间模式");
		// The counter shows characters typed out of the limit; the text is 7 characters.
		assertEquals("7/200", ((TextView) write.findViewById(R.id.content_length)).getText().toString());
		File picture = new File(write.getCacheDir(), "picture.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A small real JPEG for the app to decode as the attached picture.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		write.findViewById(R.id.image_first).performClick();
		// The image slot opens a popup whose picture entry asks for a pick.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.picture).performClick();
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		// The pick answers with a file Uri to that JPEG.
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		write.findViewById(R.id.btn_submit).performClick();
		// The screen finishing is the sign that the server accepted the feedback.
		AppRun.waitFor(write::isFinishing);
		assertEquals(write.getString(R.string.submitSuccess), ShadowToast.getTextOfLatestToast());

		// The new thread opens with my text and picture as the server holds them.
		result(threads, request, write);
		// On receiving the result, the thread list opens the new conversation.
		MyAdviceDetailsActivity conversation = AppRun.next(threads);
		ListView messages = conversation.findViewById(R.id.advice_detail_list);
		AppRun.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() > 2);
		assertEquals("请增加夜间模式", row(messages, 1));
		assertEquals("<image>", row(messages, 2));

		conversation.findViewById(R.id.advice_continue).performClick();
		request = shadowOf(conversation).peekNextStartedActivityForResult().intent;
		AdviceActivity more = AppRun.next(conversation);
		((EditText) more.findViewById(R.id.edit_text)).setText("补充：深色主题");
		more.findViewById(R.id.btn_submit).performClick();
		AppRun.waitFor(more::isFinishing);
		result(conversation, request, more);
		// The conversation reloads on the result and shows the addition as a fourth row.
		AppRun.waitFor(() -> messages.getAdapter().getCount() > 3);
		assertEquals("补充：深色主题", row(messages, 3));
	}

	@Test
	public void emptyAdviceIsNotSent() throws Exception {
		((EditText) advice.findViewById(R.id.edit_text)).setText("   ");
		// Remembered to show that the click opens no dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		advice.findViewById(R.id.btn_submit).performClick();
		// Refused on the phone at once: no progress dialog, no request.
		assertEquals(advice.getString(R.string.adviceContentToast), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		assertFalse(advice.isFinishing());
	}
}
