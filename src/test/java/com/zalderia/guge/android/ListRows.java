/*
 * Reads and taps list rows in tests, either by the text of a view in a row or by list position;
 * searches by text cover only rows laid out on screen.
 */
package com.zalderia.guge.android;

import static com.zalderia.guge.android.AppRun.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** What a list shows row by row, the row a user taps, the popup shown last. */
public class ListRows {

	/** The texts of view {@code id} in the rows on screen, joined by spaces. */
	public static String texts(ListView list, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null) {
				s.append(s.length() > 0 ? " " : "").append(t.getText());
			}
		}
		return s.toString();
	}

	/**
	 * The on-screen row whose view with this id shows exactly this text; the error lists what the
	 * rows show instead.
	 */
	public static View row(ListView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null && text.contentEquals(t.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(list, id));
	}

	public static void tap(ListView list, int id, String text) {
		View row = row(list, id, text);
		// Clicks as the list would, passing the row's own list position.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	public static View popup() {
		// The content of the popup window the app showed last, such as a search panel.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A list's row, scrolled into view; row 0 is the list's pull header. */
	public static View row(ListView list, int position) {
		list.setSelection(position);
		// setSelection only asks for a layout; idling the looper lays the row out before
		// getChildAt reads it.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void tap(ListView list, int position) throws InterruptedException {
		// Waits for at least position + 2 rows, so the row exists with one more after it.
		until(() -> list.getCount() > position + 1);
		list.performItemClick(row(list, position), position, position);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}
}
