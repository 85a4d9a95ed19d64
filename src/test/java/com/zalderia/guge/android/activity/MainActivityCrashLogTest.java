/*
 * A thread dying of an uncaught exception while MainActivity runs should leave a crash_info row
 * naming a log file; the next MainActivity start then shows a dialog offering to upload it.
 * Choosing upload sends the file to the server, and the rows are removed once it answers, which
 * the test checks in the table and in the server log.
 */
package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.StubServers;
import com.zalderia.guge.android.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

/** A crash is written to a file and crash_info; the next start offers to upload it. */
public class MainActivityCrashLogTest extends AppTest {

	@Test
	public void crashIsUploadedOnTheNextStart() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash for the log");
		});
		crashing.start();
		// join returns after the thread's uncaught-exception handling has run, so the row is there
		// for the query.
		crashing.join();
		SQLiteDatabase db = new DatabaseHelper(main).getReadableDatabase();
		// Reads the filename of the first row, later matched in the server log.
		String file = DatabaseUtils.stringForQuery(db, "select filename from crash_info", null);

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first dialog still showing, as dialogs from the earlier start may also be listed.
		AlertDialog offer = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && d.isShowing()).findFirst().get();
		assertEquals(main.getString(R.string.crashLogToast), shadowOf(offer).getMessage().toString());
		// In this dialog the negative button starts the upload, as the log check below confirms.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The rows go once the server has answered.
		AppRun.waitFor(() -> DatabaseUtils.queryNumEntries(db, "crash_info") == 0);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "crash_info"));
		assertTrue(Files.readString(StubServers.SERVER_LOG.toPath()).contains("file=" + file));
	}
}
