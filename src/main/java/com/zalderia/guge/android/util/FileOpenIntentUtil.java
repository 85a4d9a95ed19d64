/*
 * Opens a file with ACTION_VIEW as a PDF and reports whether some app accepted it.
 */
package com.zalderia.guge.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalderia.guge.android.R;

import java.io.File;

/**
 * Opens a downloaded file in another app.
 */
public class FileOpenIntentUtil {

	/**
	 * Returns false, with a toast, when no app can show a PDF.
	 */
	public static boolean openPdf(Context context, String fullPath, String fileName, String a, String b) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an activity start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(fullPath)), "application/pdf");
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Tool.instance().showTextToast(context, R.string.cannot_open_document);
			return false;
		}
	}
}
