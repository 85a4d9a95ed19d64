/*
 * Checks a server version file on a worker thread and, when it lists a newer version code, offers
 * to download and install the APK. checkUpdate parses the XML into a tag-to-text map and compares
 * it with the installed version code. It then posts CHECKED to mHandler, which runs on the main
 * looper and shows the notice dialog. Accepting opens the progress dialog and starts a second
 * worker that streams the file to update.apk, posting DOWNLOAD percentages and then
 * DOWNLOAD_FINISH or DOWNLOAD_FAILED. updateInfo is written by the check thread and read by the
 * dialogs, and cancelUpdate is written by the UI and polled by the download loop.
 */
package com.zalderia.guge.android.Update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.ConsValue;
import com.zalderia.guge.android.util.FileUtils;
import com.zalderia.guge.android.util.HttpCallback;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

/**
 * Self-update. The version file on the server reads
 * <update><version>CODE</version><name>NAME</name><url>APK URL</url></update>. A newer version
 * code than the installed one is offered for download and install, and is remembered in the
 * prefs file "update", key "hasNewVersion", for the "new version" badge.
 */
public class UpdateManager {
	/**
	 * Message codes for mHandler; DOWNLOAD carries the whole percent in arg1, and CHECKED carries
	 * 1 or 0 in arg1.
	 */
	private static final int CHECKED = 1;
	private static final int DOWNLOAD = 2;
	private static final int DOWNLOAD_FINISH = 3;
	private static final int DOWNLOAD_FAILED = 4;

	private Context mContext;
	private Map<String, String> updateInfo;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private File apkFile;
	/**
	 * Set on the UI thread by the cancel button and read by the download thread before every read,
	 * so it must be volatile for the loop to see the change.
	 */
	private volatile boolean cancelUpdate;

	/**
	 * Bound to the main looper whatever thread builds the manager, so both worker threads can hand
	 * UI work to it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECKED:
				// arg1 is 1 when the server has a newer version.
				if (msg.arg1 == 1) {
					showNoticeDialog();
				} else if (!ConsValue.isFirst) {
					Tool.instance().showTextToast(mContext, R.string.soft_update_no);
				}
				break;
			case DOWNLOAD:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				// The dialog is closed before the installer activity is started.
				installApk();
				break;
			case DOWNLOAD_FAILED:
				// A cancelled or failed download only closes the dialog; the next download reopens
				// the file with FileOutputStream, which truncates it.
				mDownloadDialog.dismiss();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Reads the version file on a worker thread. A failed fetch shows nothing more than HttpUtil
	 * does.
	 */
	public void checkUpdate(final String xmlUrl) {
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					// The callback turns the response stream into the tag map from parseXml, which
					// is why the result is cast to Map<String, String>.
					Map<String, String> info = (Map<String, String>) HttpUtil.getContent(mContext, xmlUrl, new HttpCallback() {
						@Override
						public Object contentReceived(Header[] headers, long length, InputStream instream) throws Exception {
							return parseXml(instream);
						}
					}, false, false);
					// A null result ends the check with no message, no pref change and no dialog.
					if (info == null) {
						return;
					}
					// The version text is trimmed and parsed as an int; for example server "12"
					// against installed 11 gives true, and an equal code gives false. A missing
					// tag or non-numeric text throws, lands in the catch below, and shows nothing.
					boolean isNew = Integer.parseInt(info.get("version").trim()) > HttpUtil.getAppVersionCode(mContext);
					// Assigned before the CHECKED message is sent, because showNoticeDialog and
					// downloadApk read the name and url from it on the main thread.
					updateInfo = info;
					// false is stored too, so a check that finds nothing newer clears the flag;
					// commit writes synchronously, which is acceptable here on the worker thread.
					mContext.getSharedPreferences("update", Context.MODE_PRIVATE).edit().putBoolean("hasNewVersion", isNew).commit();
					mHandler.obtainMessage(CHECKED, isNew ? 1 : 0, 0).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Flattens the document: every start tag except update becomes a key holding its text, so a
	 * repeated tag keeps its last value. XmlPullParser.nextText throws if an element holds child
	 * elements.
	 */
	private Map<String, String> parseXml(InputStream instream) throws Exception {
		Map<String, String> info = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(instream, "UTF-8");
		// After nextText the parser sits on that element's end tag, so next() moves on to the
		// following element.
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG && !"update".equals(parser.getName())) {
				info.put(parser.getName(), parser.nextText());
			}
		}
		return info;
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage("发现新版本 " + Tool.instance().getString(updateInfo.get("name")) + "，是否现在更新？");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View view = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		builder.setView(view);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// The download starts only after the dialog is built, so mProgress is set before the first
		// DOWNLOAD message arrives.
		downloadApk();
	}

	private void downloadApk() {
		// Cleared so that an earlier cancel does not stop this new download at its first read.
		cancelUpdate = false;
		apkFile = new File(FileUtils.instance().getAppPath() + "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				try {
					result = HttpUtil.getContent(mContext, updateInfo.get("url").trim(), new HttpCallback() {
						@Override
						public Object contentReceived(Header[] headers, long length, InputStream instream) throws Exception {
							FileOutputStream out = new FileOutputStream(apkFile);
							byte[] buffer = new byte[1024];
							long count = 0;
							int progress = 0;
							int len;
							// Cancel is checked before each 1024-byte read, so a cancel stops the
							// copy within one buffer.
							while (!cancelUpdate && (len = instream.read(buffer)) != -1) {
								out.write(buffer, 0, len);
								count += len;
								// The percent is computed in long arithmetic and posted only when
								// the whole number rises, so at most about one hundred messages
								// are sent. For example, with length 2,048,000, the 20,480th byte
								// gives 1 > 0 and posts 1. With length 0 or unknown, no progress
								// is posted.
								if (length > 0 && count * 100 / length > progress) {
									progress = (int) (count * 100 / length);
									mHandler.obtainMessage(DOWNLOAD, progress, 0).sendToTarget();
								}
							}
							out.close();
							// null on cancel makes run post DOWNLOAD_FAILED instead of starting
							// the installer.
							return cancelUpdate ? null : apkFile;
						}
					}, false, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An exception also leaves result null, so every failure path ends in
				// DOWNLOAD_FAILED.
				mHandler.sendEmptyMessage(result != null ? DOWNLOAD_FINISH : DOWNLOAD_FAILED);
			}
		}).start();
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because mContext may be a non-Activity context, and startActivity
		// requires this flag then.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
