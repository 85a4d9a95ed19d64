package com.zalderia.guge.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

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
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Waits for the screen to show {@code done}; fails if it never does. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		AppRun.waitFor(done);
		assertTrue(done.getAsBoolean());
	}

	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
