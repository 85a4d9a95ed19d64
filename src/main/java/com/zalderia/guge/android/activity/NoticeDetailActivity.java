/*
 * Opens a notice's PDF from local storage when it has been fully downloaded, and otherwise
 * downloads it in the background, resuming from the bytes already on disk. A single static
 * instance is shared: instance() overwrites the URL, notice id, title, handler and dialog on every
 * call, and call it before initOperation. A download is judged complete by comparing the file's
 * length with the length stored for the notice in a downloading_info row, which the download task
 * inserts when it first receives data. The task reports its percentage to the caller's handler as
 * message 1001 and opens the file when it finishes; getPdfRequestContent deletes the file and
 * cancels the task.
 */
package com.zalderia.guge.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.util.FileOpenIntentUtil;
import com.zalderia.guge.android.util.FileUtils;
import com.zalderia.guge.android.util.HttpCallback;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;

public class NoticeDetailActivity {

	private static NoticeDetailActivity noticeDetail;
	private Context mContext;
	private PdfRequestContent pdfRequestContent;
 
	private String mUrl;
	private Handler mHandler;
	private  String noticeid;
	private String mTitle;
	private  String mFileName;
	/**
	 * Replaced with a helper for the newest context on every instance() call.
	 */
	private  static DatabaseHelper databaseHelper ;
	private AlertDialog dialog;
	

	// 新增数据
	private void insert(long length) {
		try {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			assert db != null;
			db.execSQL("insert into downloading_info values(?,?,?,?,?,?,?,?,?,?,?)",
					new String[] { null, null, noticeid, mTitle, "" + length, null, null, null,"1", Boolean.toString(false), Boolean.toString(false)});
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The context is stored only when the instance is first created; later calls keep that first
	 * context for file and toast work.
	 */
	public static NoticeDetailActivity instance(Context context, String url,
			String noticeids, String title,Handler handler,AlertDialog dialogs) {
		if (noticeDetail == null) {
			noticeDetail = new NoticeDetailActivity();
			noticeDetail.mContext = context;
		}
		databaseHelper = new DatabaseHelper(context);
		noticeDetail.mUrl = url;
		noticeDetail.dialog = dialogs;
		noticeDetail.mHandler = handler;
		noticeDetail.mTitle = title;
		noticeDetail.noticeid = noticeids;
		return noticeDetail;
	}
	
	public void initOperation() {
		
		File file = new File(new FileUtils().getPdfPath());
		if (!file.exists()) {
			// mkdir creates only the last folder level, so the parent folders must already exist.
			file.mkdir();
		}
		// The default name comes from the current time; it is replaced below only by a title-based
		// name that passes the folder check.
		mFileName = System.currentTimeMillis() + ".pdf";
		 
		try {
			if (mUrl.lastIndexOf('.') > 0) {
				// Spaces are removed, the full-width colon becomes ':', and the URL's extension is
				// added in lower case; for example, title "A B：C" with URL ".../x.PDF" gives
				// "AB:C.pdf".
				String pdfName = mTitle.replaceAll(" ", "").replaceAll("：", ":") + mUrl.substring(mUrl.lastIndexOf('.')).toLowerCase();
				if (isInsideFolder(new FileUtils().getPdfPath(), pdfName)) {
					mFileName = pdfName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		File pdfFile = new File(new FileUtils().getPdfPath() + mFileName);
		// No stored record gives an empty string, which counts as length 0 and so is never
		// "downloaded".
		String storedLength = Tool.instance().getFileExist(noticeid, mContext);
		long rawFileSize = pdfFile.length();
		long localFileSize = 0L;
		if (!storedLength.equals("")) {
			localFileSize = Long.parseLong(storedLength);
		}
		boolean hasDowned = false;
		// Example: stored "1048576" and a 1048576-byte file opens at once; a 524288-byte file is
		// resumed from byte 524288.
		if (rawFileSize == localFileSize && rawFileSize != 0) {
			hasDowned = true;
		}
		if ((new FileUtils().isPdfExist(new FileUtils().getPdfPath() + mFileName)) && hasDowned) {
			try {
				// The dialog is closed only when openPdf reports success.
				if(FileOpenIntentUtil.openPdf(mContext, new FileUtils().getPdfPath() + mFileName,mFileName,"","")&&dialog!=null){
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The current file length is the resume offset, so a missing file starts from 0.
			pdfRequestContent = new PdfRequestContent(pdfFile.length());
			pdfRequestContent.execute();
			Tool.instance().showTextToast(mContext,mContext.getString(R.string.startDownload));
		}
	}
	
	/**
	 * Both paths are made canonical, and the target must lie beneath the folder plus a separator.
	 * A name that resolves elsewhere, or an IOException, gives false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder + name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Deletes the file before cancelling; the download loop checks for cancellation only after
	 * each chunk.
	 */
	public void getPdfRequestContent(){
		try {
			File file = new File(new FileUtils().getPdfPath() + mFileName);
			Tool.instance().deleteFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pdfRequestContent != null) {
			pdfRequestContent.cancel(true);
		}
	}
	
	private class PdfRequestContent extends AsyncTask<String, Integer, String> {
		private long size;
		private PdfRequestContent(long contentSize) {
			size = contentSize;
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// The request is made with size as the offset, and the callback writes what comes
				// back.
				return (String) HttpUtil.getContentContanue(mContext,mUrl, new HttpCallback() {
					@Override
					public Object contentReceived(Header[] headers, long length,
							InputStream instream) throws Exception {

						// With no stream or a length of zero or less, null is returned and
						// onPostExecute shows the network error.
						if (instream != null && length > 0) {
							// 设置流
							File myTempFile = null;
							RandomAccessFile randomFile = null;
							// A record is inserted only on the first download, so a resumed
							// request keeps the length stored the first time.
							String storedLength = Tool.instance().getFileExist(noticeid,mContext);
							if (storedLength.equals("")) {
								insert(length);
							}
							int len = 0;
							// 创建空文件
							myTempFile = new File(new FileUtils().getPdfPath() + mFileName);
							// 用RandomAccessFile类打开该文件
							randomFile = new RandomAccessFile(myTempFile, "rw");
							// The reply holds the bytes from size on, so they go after those on disk.
							randomFile.seek(size);
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							byte[] buff = new byte[1024];
							long count = 0;
							// Reads at most 1024 bytes at a time and stops at the end of the
							// stream or once the task is cancelled.
							do {

								len = instream.read(buff);
								if (len <= 0) {
									break;
								}
								// 计算进度条位置
								count += len;
								// Counts only this reply's bytes against length; for example,
								// 512000 of 1024000 gives 50.
								int progress = (int) (count * 100 / length);
								publishProgress(progress);
								randomFile.write(buff, 0, len);
							} while (!isCancelled());
							instream.close();
							bos.close();
							randomFile.close();
							return myTempFile.getPath();
						}
						return null;
					}
					
				}, false, false, size);
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// 打开下载的文件
			try {
				 // doInBackground returns the file's path once the document is written, and null
				 // when the request or the writing failed; a failed download is not opened. A
				 // cancelled task calls onCancelled instead and never reaches this method.
				 if (s != null) {
					 FileOpenIntentUtil.openPdf(mContext, new FileUtils().getPdfPath() + mFileName,mFileName,"","");
				 } else {
					 Tool.instance().showTextToast(mContext, R.string.networkError);
					 if (dialog != null) {
						 dialog.dismiss();
					 }
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.i("progressDown", values[0] + "");
			// The percentage goes to the caller as what 1001, with the Integer in obj.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1001;
				msg.obj = values[0];
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Deletes the notice's downloading_info row through a fresh helper built on the stored
	 * context.
	 */
	private void downloadFinish(){
		DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
		SQLiteDatabase db  =  databaseHelper.getWritableDatabase();
		db.delete("downloading_info", "docid=?", new String[]{noticeid});
		db.close();
		if (mHandler != null) {
		}
	}
}
