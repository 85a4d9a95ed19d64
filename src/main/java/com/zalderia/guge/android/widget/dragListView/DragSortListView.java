/*
 * Lets a user reorder rows, and optionally remove them, by dragging a bitmap copy of a row. The
 * controller sees touch events until it calls startDrag. From then on dispatchTouchEvent keeps
 * every event, moves the copy, and has updateTarget turn the copy's centre into a target position.
 * dispatchDraw calls updateRows, so the hidden original and the shifted neighbours follow that
 * target. Release calls endDrag, which clears the drag state and then reports a removal or a drop.
 * A non-null floatBitmap is the single flag for a drag in progress.
 */
package com.zalderia.guge.android.widget.dragListView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalderia.guge.android.R;

/**
 * ListView whose rows can be dragged to a new place. While a row is dragged a copy of it follows
 * the finger and the rows it passes move aside; on release the DragSortListener gets
 * drop(from, to) in adapter positions, "to" being the row's new index. The XML attributes
 * drag_handle_id, drag_start_mode, remove_mode, click_remove_id and fling_handle_id configure the
 * list's own DragSortController (unless use_default_controller is false); drag_enabled and
 * remove_enabled switch dragging and removing.
 */
public class DragSortListView extends ListView {

	public interface DragSortListener {
		/** The dragged row from would now land at to. */
		void drag(int from, int to);

		/** The row from was released at to; the listener moves the item in its data. */
		void drop(int from, int to);

		/** The row which was removed by the user; the listener deletes the item from its data. */
		void remove(int which);
	}

	/**
	 * Optional; with none set, drags still move rows on screen but nothing is reported.
	 */
	private DragSortListener dragSortListener;
	/**
	 * Null when use_default_controller is false; then no touch reaches a controller and the copy
	 * never follows the finger sideways.
	 */
	private DragSortController controller;
	private final boolean dragEnabled;
	private final boolean removeEnabled;

	/**
	 * The drawn copy of the dragged row; non-null exactly while a drag is in progress.
	 */
	private Bitmap floatBitmap;
	private final Paint floatPaint = new Paint();
	/**
	 * True only with removing enabled and the controller in fling-remove mode; then the copy also
	 * moves sideways, and endDrag reads that offset as a removal.
	 */
	private boolean floatFollowsX;
	private int floatLeft;
	private int floatTop;
	private int floatHeight;
	/**
	 * Distance from the row's top to the finger at the start, kept so the copy does not jump to
	 * put its top under the finger.
	 */
	private int touchOffsetY;
	private int downX;
	/**
	 * Both are list positions that count header rows; subtracting getHeaderViewsCount turns them
	 * into adapter positions before they reach the listener.
	 */
	private int dragFrom;
	private int dragTo;
	/**
	 * The row view currently made invisible, remembered so it can be shown again when scrolling
	 * recycles it or the drag ends.
	 */
	private View hiddenRow;

	/**
	 * Runs every 30 ms for the whole drag and stops once floatBitmap is null. When the copy's
	 * centre is in the top or bottom sixth it scrolls a third of a row; for example, a 600 px list
	 * with 90 px rows scrolls 30 px up while the centre is above 100 px. updateTarget follows
	 * because rows have moved under a copy that has not.
	 */
	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			if (floatBitmap == null) {
				return;
			}
			int center = floatTop + floatHeight / 2;
			int edge = getHeight() / 6;
			if (center < edge) {
				smoothScrollBy(-floatHeight / 3, 30);
			} else if (center > getHeight() - edge) {
				smoothScrollBy(floatHeight / 3, 30);
			}
			updateTarget();
			postDelayed(this, 30);
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Out of 255, so the copy is drawn partly see-through over the rows it passes.
		floatPaint.setAlpha(200);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
		dragEnabled = a.getBoolean(R.styleable.DragSortListView_drag_enabled, true);
		removeEnabled = a.getBoolean(R.styleable.DragSortListView_remove_enabled, false);
		if (a.getBoolean(R.styleable.DragSortListView_use_default_controller, true)) {
			controller = new DragSortController(this,
					a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0),
					a.getInt(R.styleable.DragSortListView_drag_start_mode, 0),
					a.getInt(R.styleable.DragSortListView_remove_mode, 1),
					a.getResourceId(R.styleable.DragSortListView_click_remove_id, 0),
					a.getResourceId(R.styleable.DragSortListView_fling_handle_id, 0));
		}
		// Recycled only after every attribute has been read.
		a.recycle();
	}

	public void setDragSortListener(DragSortListener dragSortListener) {
		this.dragSortListener = dragSortListener;
	}

	/** Lifts the row at the list position under the touch point x, y; called by the controller. */
	void startDrag(int position, int x, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		// Ignores a second start during a drag, an off-screen position (getChildAt gives null) and
		// an unmeasured row, since createBitmap rejects a zero size.
		if (!dragEnabled || floatBitmap != null || row == null || row.getWidth() == 0 || row.getHeight() == 0) {
			return;
		}
		floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(floatBitmap));
		floatFollowsX = removeEnabled && controller != null && controller.removeMode == DragSortController.FLING_REMOVE;
		floatHeight = row.getHeight();
		floatLeft = 0;
		floatTop = row.getTop();
		// For example, a row top of 200 and a touch at 230 give 30; a later move to y 400 puts the
		// copy's top at 370.
		touchOffsetY = y - row.getTop();
		downX = x;
		dragFrom = position;
		dragTo = position;
		// The list and its rows stop handling this gesture; from now on it moves the floating row.
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null) {
			// Keeps scrolling parents from taking the gesture away mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Starts the edge-scroll loop, and a redraw whose dispatchDraw hides the original row.
		post(autoScroll);
		invalidate();
	}

	/** Removes the row at the list position through the listener; called by the controller. */
	void removeItem(int position) {
		// Converts a list position to an adapter index; position 3 with one header removes item 2.
		if (removeEnabled && dragSortListener != null) {
			dragSortListener.remove(position - getHeaderViewsCount());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The controller watches only while no drag runs; if onTouch starts one, this same event
		// already takes the drag path below.
		if (floatBitmap == null && controller != null) {
			controller.onTouch(ev);
		}
		if (floatBitmap == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			floatTop = (int) ev.getY() - touchOffsetY;
			if (floatFollowsX) {
				floatLeft = (int) ev.getX() - downX;
			}
			updateTarget();
			break;
		case MotionEvent.ACTION_UP:
			endDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(false);
			break;
		}
		// Every event during a drag is consumed, so neither the list's own scrolling nor its rows
		// see it.
		return true;
	}

	/** Finds the list position the floating row's centre is over. */
	private void updateTarget() {
		// The target is the first visible row whose bottom lies below the copy's centre, or the
		// last visible row if the centre is below all of them.
		int center = floatTop + floatHeight / 2;
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int target = getFirstVisiblePosition() + count - 1;
		for (int i = 0; i < count; i++) {
			if (center < getChildAt(i).getBottom()) {
				target = getFirstVisiblePosition() + i;
				break;
			}
		}
		// Clamped to data rows: with one header, ten items and one footer (count 12), the target
		// stays within 1 to 10.
		target = Math.max(getHeaderViewsCount(), Math.min(getCount() - getFooterViewsCount() - 1, target));
		// The listener hears drag only when the target changes, not on every move.
		if (target != dragTo) {
			dragTo = target;
			if (dragSortListener != null) {
				dragSortListener.drag(dragFrom - getHeaderViewsCount(), dragTo - getHeaderViewsCount());
			}
		}
		invalidate();
	}

	private void endDrag(boolean drop) {
		removeCallbacks(autoScroll);
		// floatBitmap is cleared before updateRows, so that call shows the hidden row again and
		// resets every shift.
		floatBitmap.recycle();
		floatBitmap = null;
		updateRows();
		invalidate();
		if (!drop || dragSortListener == null) {
			return;
		}
		int headers = getHeaderViewsCount();
		// Moving more than half the width sideways removes the row instead of moving it, e.g. 200
		// px on a 360 px list; releasing on the starting row reports nothing.
		if (floatFollowsX && Math.abs(floatLeft) > getWidth() / 2) {
			dragSortListener.remove(dragFrom - headers);
		} else if (dragTo != dragFrom) {
			dragSortListener.drop(dragFrom - headers, dragTo - headers);
		}
	}

	/** Hides the dragged row and shifts the rows between it and the target by one row height. */
	private void updateRows() {
		int first = getFirstVisiblePosition();
		View dragged = floatBitmap == null ? null : getChildAt(dragFrom - first);
		if (hiddenRow != dragged) {
			if (hiddenRow != null) {
				hiddenRow.setVisibility(View.VISIBLE);
			}
			hiddenRow = dragged;
			if (dragged != null) {
				dragged.setVisibility(View.INVISIBLE);
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			int position = first + i;
			float shift = 0;
			// Rows between start and target close the gap. Dragging from 3 to 5 lifts rows 4 and 5
			// by one row height; dragging from 5 to 3 lowers rows 3 and 4, so the empty place
			// opens at the target.
			if (floatBitmap != null && position > dragFrom && position <= dragTo) {
				shift = -floatHeight;
			} else if (floatBitmap != null && position < dragFrom && position >= dragTo) {
				shift = floatHeight;
			}
			getChildAt(i).setTranslationY(shift);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Rows recycled by scrolling or a new layout get their shift (or none) before being drawn.
		updateRows();
		super.dispatchDraw(canvas);
		if (floatBitmap != null) {
			// Drawn after the rows so the copy stays on top of them.
			canvas.drawBitmap(floatBitmap, floatLeft, floatTop, floatPaint);
		}
	}
}
