/*
 * Gathers app-wide helpers behind one lazily created instance. They cover conversions of server
 * values and numbers; toasts, dialogs, popups and the soft keyboard; date formatting and relative
 * times; and text size. There is also a crash logger that writes files and crash_info rows, plus
 * file, bitmap and crop helpers. Shared state lives in static fields: the one visible toast, the
 * thin typeface, and the crash handler's flag and context. Methods that may run on worker threads
 * post their toasts to the main looper.
 */
package com.zalderia.guge.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.LoginActivity;
import com.zalderia.guge.android.db.DatabaseHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;

/**
 * 公用工具类
 */
public class Tool {

	private static final String TAG = "Tool";
	private static Tool tool;
	private static Toast toast;
	private static Typeface typefaceThin;
	/**
	 * Set once the default handler is installed, so setCrashHandler never wraps its own handler a
	 * second time.
	 */
	private static boolean crashHandlerSet;
	/**
	 * Refreshed on every setCrashHandler call and used when a crash writes its crash_info row.
	 */
	private static Context crashContext;

	public static Tool instance() {
		if (tool == null) {
			tool = new Tool();
		}
		return tool;
	}

	/**
	 * 转字符串，null、JSONObject.NULL 和 "null" 都返回 ""
	 */
	public String getString(Object o) {
		// JSONObject.NULL is what org.json returns for a JSON null, and the "null" text check also
		// covers a server sending that word. Anything else uses toString, so the number 1 becomes
		// "1".
		if (o == null || o == JSONObject.NULL || "null".equals(o.toString())) {
			return "";
		}
		return o.toString();
	}

	public static int stringToInt(String s) {
		try {
			// Surrounding spaces are trimmed, so " 12 " gives 12. null, "1.5" or an out-of-range
			// number all give 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public int getInt(String s) {
		return stringToInt(s);
	}

	/**
	 * 成功判断：status 为 1
	 */
	public boolean checkedIsSucceed(Map<String, Object> map) {
		// Through getString, a numeric 1 and the text "1" both count as success; a missing status
		// fails.
		return "1".equals(getString(map.get("status")));
	}

	/**
	 * 保留两位小数，例如 12.5 得 "12.50"；空或非数字返回 ""
	 */
	public String getRoundNumber(String number) {
		try {
			// HALF_UP rounds "2.345" to "2.35". toPlainString avoids exponent form, so "1E+3"
			// gives "1000.00". A null input is caught like a non-number.
			return new BigDecimal(number.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 比例转整数百分比，例如 "0.125" 得 "13%"
	 */
	public String getQuoteProfit(String price) {
		String price_change = "";
		if (price != null && !"".equals(price)) {
			Double p = Double.valueOf(price);
			// new BigDecimal takes the exact value of the double, and rounding to scale 0 gives a
			// whole percent. A null or empty input gives "".
			BigDecimal b = new BigDecimal(p*100);
			price_change = b.setScale(0, BigDecimal.ROUND_HALF_UP)+"%";
		}
		return price_change;
	}

	/**
	 * n 位随机数字
	 */
	public String getRandomNumber(int n) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Each digit is drawn on its own, so leading zeros occur and the result has exactly n
			// characters; n of 0 or less gives "".
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	// ---------------- 提示、对话框、键盘 ----------------

	public void showTextToast(Context context, String msg) {
		// 只保留一个 Toast，新的替换旧的
		if (toast != null) {
			toast.cancel();
		}
		// The application context stops the static toast from holding an activity after that
		// activity closes.
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showTextToast(Context context, int resId) {
		showTextToast(context, context.getString(resId));
	}

	/**
	 * 圆形加载框，创建后直接显示
	 */
	public Dialog showRoundProcessDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.dialog_tran);
		dialog.setContentView(R.layout.loading_process_dialog_anim);
		ImageView image = (ImageView) dialog.findViewById(R.id.loading_process_dialog_progressBar);
		image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotating));
		dialog.show();
		// The dialog is already showing; the caller keeps the returned dialog to dismiss it later.
		return dialog;
	}

	/**
	 * 提示用户登录
	 */
	public void toLoginAttention(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(R.string.beTologin));
		builder.setTitle(R.string.toasts);
		// The positive button only dismisses the dialog; the negative button is the one that opens
		// LoginActivity.
		builder.setPositiveButton(R.string.notGoLogin, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.goLogin, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No NEW_TASK flag is added, so context is expected to be an activity.
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	public PopupWindow getPopupWindow(View view, Context context) {
		PopupWindow popupWindow = getPopupWindowNoAnimation(view, context);
		// Replaces the zero animation style set below with the shared dialog animation.
		popupWindow.setAnimationStyle(R.style.dialogAnimation);
		return popupWindow;
	}

	/**
	 * 全屏、可获取焦点的弹窗（有背景才能用返回键关闭），不显示
	 */
	public PopupWindow getPopupWindowNoAnimation(View view, Context context) {
		// The last argument makes the window focusable, so it receives key input such as Back and
		// text entry.
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// ADJUST_RESIZE shrinks the window above the soft keyboard so its inputs stay visible.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setAnimationStyle(0);
		return popupWindow;
	}

	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token tells the input method which window's keyboard to hide, so the
		// view must be attached.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 弹出软键盘，稍等视图显示后再请求焦点
	 */
	public void displaySoftKeyBoard(final View view) {
		// Posting to the main looper also lets this be called from a worker thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		}, 300);
	}

	/**
	 * 无网络时返回 true 并提示；可在子线程调用
	 */
	public boolean isNetworkUnavailable(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network, which counts as
		// unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return false;
		}
		// The toast goes through the main looper because this may run on a worker thread, where a
		// toast cannot be shown directly.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showTextToast(context, R.string.noNetwork);
			}
		});
		return true;
	}

	/**
	 * 请求出错提示；在子线程调用，转到主线程显示
	 */
	public void showNetworkErrorDialog(final Context context, String msg) {
		// msg only reaches the log; the user always sees the same generic networkError text.
		Log.e(TAG, "network error: " + msg);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showTextToast(context, R.string.networkError);
			}
		});
	}

	/**
	 * 有新版本时显示提示点（UpdateManager 检查后写入 update/hasNewVersion）
	 */
	public void showNewApp(Context context, TextView view) {
		// A missing preference counts as no new version, which hides the dot.
		if (context.getSharedPreferences("update", Context.MODE_PRIVATE).getBoolean("hasNewVersion", false)) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	// ---------------- 日期时间 ----------------

	private String formatMillis(String millis, String pattern) {
		try {
			// A new SimpleDateFormat is made per call, since instances are not thread-safe. The
			// device's default time zone applies, and a non-numeric millis gives "".
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis)));
		} catch (Exception e) {
			return "";
		}
	}

	private long parseDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date).getTime();
		} catch (Exception e) {
			// A failure returns 0, which apartDay reads as an invalid date.
			return 0;
		}
	}

	/** 毫秒转 yyyy-MM-dd，出错返回 "" */
	public String toDate(String millis) {
		return formatMillis(millis, "yyyy-MM-dd");
	}

	public String toDateM(String millis) {
		return formatMillis(millis, "MM-dd HH:mm");
	}

	public String toDateMoth(String millis) {
		return formatMillis(millis, "MM-dd");
	}

	public String toDateMothS(String millis) {
		return formatMillis(millis, "MM月dd日");
	}

	public String getDateToDay(long millis) {
		// The long is turned into text only so formatMillis can be reused.
		return formatMillis(millis + "", "MM月dd日");
	}

	public String getDateToMonth(long millis) {
		return formatMillis(millis + "", "yyyy-MM");
	}

	public String getYear(long millis) {
		return formatMillis(millis + "", "yyyy");
	}

	/** 星期几，例如 "星期一" */
	public String getWeek(long millis) {
		String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weeks,
		// and Sunday gives "星期日".
		return "星期" + weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 年月日当天零点的毫秒数，出错返回 0 */
	public long getTimeStamp(String year, String month, String day) {
		// The parts are joined without padding. SimpleDateFormat accepts a month of "3" and a day
		// of "5" for MM and dd, and the result is local midnight.
		return parseDate(year + "-" + month + "-" + day, "yyyy-MM-dd");
	}

	/** yyyyMMdd 转毫秒 */
	public long dateToLong(String date) {
		return parseDate(date, "yyyyMMdd");
	}

	/** yyyy-MM-dd HH:mm:ss 转毫秒 */
	public long dateToLongs(String date) {
		return parseDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	/** 两个 yyyy-MM-dd 日期相差的天数，日期无效时为 "0" */
	public String apartDay(String day1, String day2) {
		long time1 = parseDate(day1, "yyyy-MM-dd");
		long time2 = parseDate(day2, "yyyy-MM-dd");
		if (time1 == 0 || time2 == 0) {
			return "0";
		}
		// Dividing by 86400000 and rounding lets a day lengthened or shortened by a
		// daylight-saving change still count as one day. Dates exactly three days apart give "3",
		// and day2 before day1 gives a negative count.
		return Math.round((time2 - time1) / 86400000.0) + "";
	}

	/** 天数转为 N天、N周、N个月、N年 */
	public String getWeekMonth(String days) {
		int day = stringToInt(days);
		// Integer division drops the remainder: 6 gives "6天", 14 gives "2周", 45 gives "1个月" and
		// 800 gives "2年". A non-number reads as 0 and gives "0天".
		if (day < 7) {
			return day + "天";
		} else if (day < 30) {
			return day / 7 + "周";
		} else if (day < 365) {
			return day / 30 + "个月";
		}
		return day / 365 + "年";
	}

	/** 两个毫秒时间相差多久，总以"前"结尾，例如 "10小时前" */
	public String compareDate(String from, String to) {
		long diff = 0;
		try {
			// A parse failure leaves diff at 0. The clamp below turns that, or a negative diff,
			// into 60000, so the result is "1分钟前" and never "刚刚".
			diff = Long.parseLong(to) - Long.parseLong(from);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 不足一分钟按一分钟算
		return getBetweenTime(Math.max(diff, 60000));
	}

	public String getBetweenTime(long diff) {
		// Each unit is truncated: 36000000 ms is 600 minutes, or 10 hours, giving "10小时前". Months
		// count as 30 days and years as 365, so 400 days is "1年前".
		long minute = diff / 60000;
		if (minute < 1) {
			return "刚刚";
		}
		if (minute < 60) {
			return minute + "分钟前";
		}
		long hour = minute / 60;
		if (hour < 24) {
			return hour + "小时前";
		}
		long day = hour / 24;
		if (day < 30) {
			return day + "天前";
		}
		if (day < 365) {
			return day / 30 + "个月前";
		}
		return day / 365 + "年前";
	}

	/** 聊天时间：今天 HH:mm，今年 MM-dd HH:mm，否则 yyyy-MM-dd HH:mm */
	public String formatMsgDate(String date, String pattern) {
		try {
			Calendar time = Calendar.getInstance();
			// date is parsed with the caller's pattern; a parse failure returns date unchanged.
			time.setTime(new SimpleDateFormat(pattern).parse(date));
			Calendar now = Calendar.getInstance();
			String format = "yyyy-MM-dd HH:mm";
			// The year is compared first, so the DAY_OF_YEAR check cannot match the same day in
			// another year.
			if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				format = time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
			}
			return new SimpleDateFormat(format).format(time.getTime());
		} catch (Exception e) {
			return date;
		}
	}

	// ---------------- 字体、字号 ----------------

	/** 细体字，取不到字体文件时用默认字体 */
	public Typeface getTypefaceThin(Context context) {
		if (typefaceThin == null) {
			// Created once and kept in a static field; context is not used.
			typefaceThin = Typeface.create("sans-serif-thin", Typeface.NORMAL);
		}
		return typefaceThin;
	}

	/** 正文字号（sp）：0 为小字 17，1 为大字 21 */
	public int getTextSize(Context context) {
		int choiceSize = SharePreferenceUtil.getInt(context, "choiceSize", "choiceSizeNumber");
		// Any stored value of 1 or more gives the large size; everything else gives the small one.
		return choiceSize >= 1 ? 21 : 17;
	}

	// ---------------- 崩溃日志 ----------------

	/**
	 * 只安装一次；崩溃时写日志文件并记入 crash_info，再交给原来的处理器
	 */
	public void setCrashHandler(Context context) {
		// The context is refreshed on every call, even when the handler is already installed. It
		// is stored as the application context because it outlives the caller.
		crashContext = context.getApplicationContext();
		if (crashHandlerSet) {
			return;
		}
		crashHandlerSet = true;
		final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// A failure while saving is caught, so the previous handler still runs and the
				// platform's usual crash handling is kept.
				try {
					saveCrashLog(ex);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (oldHandler != null) {
					oldHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	private void saveCrashLog(Throwable ex) throws IOException {
		// One timestamp both names the log file and serves as the crash_info id, linking the row
		// to its file. isupload starts as "0".
		long time = System.currentTimeMillis();
		String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
		String fileName = "crash-" + time + ".log";
		File file = new File(new FileUtils().getLogCrashPath() + fileName);
		file.getParentFile().mkdirs();
		PrintWriter writer = new PrintWriter(new FileOutputStream(file));
		writer.println(createTime);
		ex.printStackTrace(writer);
		writer.close();
		SQLiteDatabase db = new DatabaseHelper(crashContext).getWritableDatabase();
		db.execSQL("insert into crash_info(id,filename,createtime,isupload) values(?,?,?,?)",
				new Object[] { time, fileName, createTime, "0" });
		db.close();
	}

	// ---------------- 文件、图片、应用 ----------------

	/** 已下载公告记录的文件长度，没有记录返回 "" */
	public String getFileExist(String noticeId, Context context) {
		String size = "";
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("select contentsize from downloading_info where docid=?", new String[] { noticeId });
		if (cursor.moveToFirst()) {
			size = getString(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return size;
	}

	/** 删除文件或整个目录 */
	public void deleteFile(File dir) {
		// Children are deleted before their folder, because a non-empty folder cannot be deleted.
		// The final delete then removes the emptied folder.
		if (dir.exists()) {
			if (dir.isFile()) {
				dir.delete();
			} else if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			dir.delete();
		}
	}

	public boolean isInstaill(Context context, String packageName) {
		try {
			// NameNotFoundException is how the package manager reports an absent package, so it
			// maps to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 读取 assets 文本，失败返回 "" */
	public String getFromAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			// All bytes are collected before decoding, so a UTF-8 character split across two
			// 1024-byte reads stays intact.
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 25 dp at density 1.5 is 37.5,
		// which becomes 38.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 按最大宽高缩小采样后解码 */
	public Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until both sides fit. A 3000x2000 file with an 800x800 limit goes 1,
		// 2, 4 and decodes at 750x500. Powers of two match how BitmapFactory applies inSampleSize.
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		// The same options object is reused, so the bounds-only flag must be cleared; otherwise
		// the second call would also return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 保存为 JPEG 文件 */
	public void saveJPEG_After(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 keeps the most detail. Write failures are only printed, and the caller
			// gets no result to check.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 圆角图片 */
	public Bitmap getRoundCornerImage(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The rounded shape is drawn first; SRC_IN then keeps bitmap pixels only inside it,
		// leaving the corners transparent.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * 系统裁剪，结果以 "data" 返回，请求码 2
	 */
	public void startPhotoZoom(Uri uri, Activity activity) {
		// Asks a crop activity for a 1:1 crop scaled to 150x150. Because return-data is set, the
		// result comes back inside the result Intent as "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		try {
			// The caller's onActivityResult must match request code 2. When no app handles the
			// crop action, nothing happens beyond the printed trace.
			activity.startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
