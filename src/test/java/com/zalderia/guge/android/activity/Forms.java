/*
 * Shared helpers for the account-screen tests: filling top-level boxes or the inner et_content box
 * of a compound row, pressing a form's unnamed last button, and reading verification codes from
 * the server log. mark and code work as a pair: take mark before the action that makes the server
 * issue a code, then code searches only what the log gained after it.
 */
package com.zalderia.guge.android.activity;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.StubServers;

import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tests of the account screens, and what a user does there: typing, the forms' buttons, reading a code. */
public abstract class Forms extends AppTest {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Each row has its own id but shares the inner et_content id, so the lookup is scoped to the
	 * row first.
	 */
	static void fill(Activity a, int box, String text) {
		((EditText) a.findViewById(box).findViewById(R.id.et_content)).setText(text);
	}

	/** Clicks the form's button below {@code row}: the last view, as it has no id. */
	static void clickLast(View row) {
		ViewGroup form = (ViewGroup) row.getParent();
		// Relies on the button being the last child of the row's parent.
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	static void submitPassword(Activity a, String code, String password, String again) {
		fill(a, R.id.layout_verification_code, code);
		fill(a, R.id.layout_password_code, password);
		fill(a, R.id.layout_password_code_again, again);
		// The screen's checks (matching passwords, code) run on this click.
		clickLast(a.findViewById(R.id.layout_verification_code));
	}

	static long mark() {
		// The log's length in bytes, used by code as a byte offset.
		return StubServers.SERVER_LOG.length();
	}

	/** Group 1 of the last match in what the server stand-in logged after {@code mark}, waiting up to 5 s. */
	static String code(long mark, String regex) throws Exception {
		String found = null;
		// Up to 100 rounds 50 ms apart, about 5 s, ending at the first round that matches; idling
		// the looper each round lets the app's queued callbacks send their requests.
		for (int i = 0; i < 100 && found == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			byte[] log = Files.readAllBytes(StubServers.SERVER_LOG.toPath());
			Matcher m = Pattern.compile(regex).matcher(new String(log, (int) mark, log.length - (int) mark, UTF_8));
			// Keeps the last match, so the newest code logged after mark wins.
			while (m.find()) {
				found = m.group(1);
			}
		}
		// null when nothing matched within the 5 s.
		return found;
	}
}
