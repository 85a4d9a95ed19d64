/*
 * Builds one AlertDialog around three WheelViews and keeps it for later show calls. Any item
 * change on a wheel rewrites the year, month and day labels. When the year or month wheel stops
 * scrolling, the day wheel gets a new adapter if the month length differs. OK formats the wheel
 * positions as a zero-padded date for the save listener.
 */
package com.zalderia.guge.android.widget;

import java.util.Calendar;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.wheelview.OnWheelChangedListener;
import com.zalderia.guge.android.wheelview.OnWheelScrollListener;
import com.zalderia.guge.android.wheelview.WheelAdapter;
import com.zalderia.guge.android.wheelview.WheelView;

/**
 * Date picker dialog with year, month and day wheels. The chosen date is handed to the
 * OnSaveListener as yyyy-MM-dd. Each instance keeps its dialog, so a shown-again dialog starts
 * from the last chosen date.
 */
public class DateTimeSelectorDialogBuilder {

	public interface OnSaveListener {
		void onSaveSelectedDate(String selectedDate);
	}

	private final AlertDialog dialog;
	private final WheelView yearWheel;
	private final WheelView monthWheel;
	private final WheelView dayWheel;
	private final TextView yearText;
	private final TextView monthText;
	private final TextView dayText;
	private final int firstYear;
	private OnSaveListener onSaveListener;

	public static DateTimeSelectorDialogBuilder getInstance(Context context) {
		return new DateTimeSelectorDialogBuilder(context);
	}

	private DateTimeSelectorDialogBuilder(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.date_time_selector_dialog_layout, null);
		yearWheel = (WheelView) view.findViewById(R.id.wv_date_of_year);
		monthWheel = (WheelView) view.findViewById(R.id.wv_date_of_month);
		dayWheel = (WheelView) view.findViewById(R.id.wv_date_of_day);
		yearText = (TextView) view.findViewById(R.id.tv_date_time_year);
		monthText = (TextView) view.findViewById(R.id.tv_date_time_month);
		dayText = (TextView) view.findViewById(R.id.tv_date_time_day);

		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		// The year wheel spans the 21 years from twenty before the current year up to it, and
		// starts on the last one.
		firstYear = year - 20;
		yearWheel.setAdapter(new NumberAdapter(firstYear, year, "%04d"));
		yearWheel.setVisibleItems(5);
		yearWheel.setCurrentItem(year - firstYear);
		monthWheel.setAdapter(new NumberAdapter(1, 12, "%02d"));
		monthWheel.setVisibleItems(5);
		monthWheel.setCyclic(true);
		// Calendar.MONTH is 0-based, matching the month wheel's indexes, so getMonth adds one.
		monthWheel.setCurrentItem(today.get(Calendar.MONTH));
		dayWheel.setVisibleItems(5);
		dayWheel.setCyclic(true);
		// The day wheel has no adapter until here, and setCurrentItem does nothing with zero
		// items, so updateDays must come first.
		updateDays();
		dayWheel.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
		// Listeners are added below, so the setup calls above raise no callbacks and the labels
		// are filled here once.
		updateTitle();

		OnWheelChangedListener changed = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateTitle();
			}
		};
		yearWheel.addChangingListener(changed);
		monthWheel.addChangingListener(changed);
		dayWheel.addChangingListener(changed);
		// The day wheel gets the length of the chosen month once the year or month wheel stops.
		OnWheelScrollListener scrolled = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				updateDays();
			}
		};
		yearWheel.addScrollingListener(scrolled);
		monthWheel.addScrollingListener(scrolled);

		dialog = new AlertDialog.Builder(context).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (onSaveListener != null) {
							onSaveListener.onSaveSelectedDate(String.format(Locale.US, "%04d-%02d-%02d",
									getYear(), getMonth(), getDay()));
						}
					}
				}).setNegativeButton(R.string.cancel, null).create();
		dialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
	}

	public void setOnSaveListener(OnSaveListener onSaveListener) {
		this.onSaveListener = onSaveListener;
	}

	public void show() {
		dialog.show();
	}

	private int getYear() {
		return firstYear + yearWheel.getCurrentItem();
	}

	private int getMonth() {
		return monthWheel.getCurrentItem() + 1;
	}

	/** The day wheel may still hold the previous month's length while the month wheel moves. */
	private int getDay() {
		// E.g. the 31st (index 30), with the month wheel moved to a 30-day month before the day
		// adapter is rebuilt, gives 30.
		return Math.min(dayWheel.getCurrentItem() + 1, daysOfMonth());
	}

	private int daysOfMonth() {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time fields so only the given year, month and day set the date;
		// getActualMaximum then counts leap years, e.g. February of a leap year gives 29.
		calendar.clear();
		calendar.set(getYear(), getMonth() - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private void updateDays() {
		int days = daysOfMonth();
		// Rebuilds only on a length change; setAdapter then clamps the day, e.g. index 30 falls to
		// 29 for a 30-day month, which fires the changed listener.
		if (dayWheel.getAdapter() == null || dayWheel.getAdapter().getItemsCount() != days) {
			dayWheel.setAdapter(new NumberAdapter(1, days, "%02d"));
		}
	}

	private void updateTitle() {
		yearText.setText(getYear() + "年");
		monthText.setText(getMonth() + "月");
		dayText.setText(getDay() + "日");
	}

	/** Consecutive numbers from min to max, each shown with the given format. */
	private static class NumberAdapter implements WheelAdapter {

		private final int min;
		private final int max;
		private final String format;

		NumberAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			// Inclusive range, e.g. 1 to 12 gives 12 items.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			// Locale.US keeps the digits ASCII whatever the device locale.
			return String.format(Locale.US, format, min + index);
		}

		@Override
		public int getMaximumLength() {
			// Digits of max, e.g. 12 gives 2; WheelView sizes its width from this.
			return String.valueOf(max).length();
		}

		@Override
		public String getCurrentId(int index) {
			return getItem(index);
		}
	}
}
