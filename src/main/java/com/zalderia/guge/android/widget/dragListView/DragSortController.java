package com.zalderia.guge.android.widget.dragListView;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Decides from the touches on a DragSortListView when a row drag starts and when a row is removed
 * by a tap. Drag init modes: 0 on down, 1 on move, 2 on long press. Remove modes: 0 tap on the
 * clickRemoveId view, 1 drop the dragged row more than half its width to the side.
 */
public class DragSortController {

	private static final int ON_DOWN = 0;
	private static final int ON_MOVE = 1;
	private static final int ON_LONG_PRESS = 2;
	private static final int CLICK_REMOVE = 0;
	static final int FLING_REMOVE = 1;

	private final DragSortListView dslv;
	private final int dragHandleId;
	private int dragInitMode;
	final int removeMode;
	private final int clickRemoveId;
	private final int flingHandleId;
	private final int touchSlop;

	private int downX;
	private int downY;
	private int dragPosition = AdapterView.INVALID_POSITION;
	private int clickRemovePosition = AdapterView.INVALID_POSITION;

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			dslv.startDrag(dragPosition, downX, downY);
			dragPosition = AdapterView.INVALID_POSITION;
		}
	};

	/**
	 * @param dragHandleId id of the view in a row that starts a drag; with 0 no row can be dragged
	 * @param flingHandleId id of a second view in a row that starts a drag in remove mode 1, or 0
	 */
	public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode,
			int clickRemoveId, int flingHandleId) {
		this.dslv = dslv;
		this.dragHandleId = dragHandleId;
		this.dragInitMode = dragInitMode;
		this.removeMode = removeMode;
		this.clickRemoveId = clickRemoveId;
		this.flingHandleId = flingHandleId;
		touchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
	}

	public void setDragInitMode(int dragInitMode) {
		this.dragInitMode = dragInitMode;
	}

	/** Sees every touch of the list while no drag runs. */
	void onTouch(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			dragPosition = AdapterView.INVALID_POSITION;
			clickRemovePosition = AdapterView.INVALID_POSITION;
			int position = dslv.pointToPosition(x, y);
			if (position == AdapterView.INVALID_POSITION) {
				break;
			}
			View row = dslv.getChildAt(position - dslv.getFirstVisiblePosition());
			if (removeMode == CLICK_REMOVE && hit(row, clickRemoveId, x, y)) {
				clickRemovePosition = position;
			} else if (hit(row, dragHandleId, x, y)
					|| (removeMode == FLING_REMOVE && hit(row, flingHandleId, x, y))) {
				dragPosition = position;
				if (dragInitMode == ON_DOWN) {
					dslv.startDrag(position, x, y);
					dragPosition = AdapterView.INVALID_POSITION;
				} else if (dragInitMode == ON_LONG_PRESS) {
					dslv.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
				dslv.removeCallbacks(longPress);
				clickRemovePosition = AdapterView.INVALID_POSITION;
				if (dragPosition != AdapterView.INVALID_POSITION && dragInitMode == ON_MOVE) {
					dslv.startDrag(dragPosition, downX, downY);
				}
				dragPosition = AdapterView.INVALID_POSITION;
			}
			break;
		case MotionEvent.ACTION_UP:
			dslv.removeCallbacks(longPress);
			if (clickRemovePosition != AdapterView.INVALID_POSITION) {
				dslv.removeItem(clickRemovePosition);
			}
			dragPosition = AdapterView.INVALID_POSITION;
			clickRemovePosition = AdapterView.INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			dslv.removeCallbacks(longPress);
			dragPosition = AdapterView.INVALID_POSITION;
			clickRemovePosition = AdapterView.INVALID_POSITION;
			break;
		}
	}

	/** Whether the list point x, y lies on the shown view with the given id inside row (never for id 0). */
	private boolean hit(View row, int id, int x, int y) {
		if (row == null || id == 0) {
			return false;
		}
		View v = row.findViewById(id);
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		int left = 0;
		int top = 0;
		for (View p = v; p != row; p = (View) p.getParent()) {
			left += p.getLeft();
			top += p.getTop();
		}
		x -= row.getLeft() + left;
		y -= row.getTop() + top;
		return x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight();
	}
}
