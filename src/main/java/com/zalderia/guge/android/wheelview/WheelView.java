/*
 * Draws a vertical list of adapter strings around a centre bar and turns drags and flings into
 * item changes. Touch moves and Scroller frames both go through moveItems, which adds pixels to
 * offset and steps currentItem each time offset passes half an item. settle then animates the
 * leftover offset to zero. changeCurrentItem tells the changing listeners only about real changes,
 * and startScrolling and settle pair the started and finished scroll callbacks through
 * scrollingPerformed.
 */
package com.zalderia.guge.android.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.zalderia.guge.android.R;

/**
 * Vertical wheel picker. The current item sits on the centre bar; dragging or flinging scrolls the
 * items and the wheel always comes to rest on a whole item.
 */
public class WheelView extends View {

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;

	/** Pixels the items are moved up from the rest position of currentItem, within half an item. */
	private int offset;
	/**
	 * Derived once from the 18sp text size at 2.2 times it; e.g. 40 px text gives 88 px rows.
	 */
	private int itemHeight;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable centerBar;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private int lastScrollerY;
	/**
	 * Gates computeScroll, so Scroller frames move items only after a fling or settle began; a new
	 * touch clears it.
	 */
	private boolean animating;
	/**
	 * True from the first move or fling until settle finds the offset at zero, so started and
	 * finished callbacks come in pairs.
	 */
	private boolean scrollingPerformed;
	private final int minFlingVelocity;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		itemHeight = (int) (paint.getTextSize() * 2.2f);
		centerBar = getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Keeps currentItem inside the new item range; an empty or null adapter puts it at 0.
		// offset is left as it is.
		if (currentItem >= count) {
			changeCurrentItem(Math.max(0, count - 1));
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Wraps negative and large indexes, e.g. -1 with 12 items gives ((-1 % 12) + 12) % 12
			// = 11.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Jumps without animation: a running fling or settle is stopped and the partial offset
		// dropped before the change is reported.
		scroller.forceFinished(true);
		offset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		if (old != index) {
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
		// Width fits maxLength widths of the digit zero plus two more, e.g. 4 gives six; without a
		// usable length it is five text sizes.
		int width = maxLength > 0 ? (int) (paint.measureText("0") * (maxLength + 2)) : (int) (paint.getTextSize() * 5);
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		centerBar.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerBar.draw(canvas);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseShift = -(fm.ascent + fm.descent) / 2;
		// One row beyond each visible half is drawn so rows slide in at the edges; 5 visible items
		// give half 3 and rows -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight - offset;
			// Distance from the centre as a share of half rows, capped at 1; the dark colour goes
			// only to the row within half an item of the centre, since 0.5 / half of itemHeight *
			// half is itemHeight / 2.
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * half));
			paint.setColor(distance < 0.5f / half ? 0xFF222222 : 0xFF888888);
			// Alpha is set after the colour because setColor replaces the alpha; rows fade
			// linearly to transparent at the cap.
			paint.setAlpha((int) (255 * (1f - distance)));
			canvas.drawText(text, getWidth() / 2f, y + baseShift, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			animating = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive dy, which moves the items up.
			int dy = (int) (lastTouchY - event.getY());
			if (dy != 0) {
				startScrolling();
				moveItems(dy);
				// Only the whole pixels used are taken from lastTouchY, so the fraction carries
				// over: moving from 100 to 96.6 gives dy 3 and lastTouchY 97.
				lastTouchY -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				startScrolling();
				lastScrollerY = 0;
				// getYVelocity is positive downward while moveItems moves items up for positive
				// values, hence the sign change; the near-unlimited bounds leave stopping at the
				// ends to moveItems.
				scroller.fling(0, 0, 0, -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				animating = true;
				invalidate();
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	/** Moves the items up by dy pixels (down for a negative dy), stepping the current item as they pass the centre. */
	private void moveItems(int dy) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		offset += dy;
		int index = currentItem;
		// Steps one item per itemHeight passed: with itemHeight 100 and offset 40, a dy of 80
		// gives 120, so offset becomes 20 and index rises by one.
		while (offset > itemHeight / 2) {
			offset -= itemHeight;
			index++;
		}
		while (offset < -itemHeight / 2) {
			offset += itemHeight;
			index--;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || (index == 0 && offset < 0)) {
			index = 0;
			offset = 0;
			scroller.forceFinished(true);
		} else if (index > count - 1 || (index == count - 1 && offset > 0)) {
			index = count - 1;
			offset = 0;
			scroller.forceFinished(true);
		}
		changeCurrentItem(index);
		invalidate();
	}

	/** Animates the remaining offset to zero so the wheel rests on the current item. */
	private void settle() {
		if (offset == 0) {
			animating = false;
			if (scrollingPerformed) {
				scrollingPerformed = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			return;
		}
		lastScrollerY = 0;
		// Scrolls from 0 to -offset over 200 ms; computeScroll feeds each frame's difference to
		// moveItems, so an offset of 30 gets deltas summing to -30.
		scroller.startScroll(0, 0, 0, -offset, 200);
		animating = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called by the framework while drawing; invalidate keeps frames coming until the scroller
		// is done, then settle either animates the remainder or sends the finished callbacks.
		if (!animating) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			moveItems(y - lastScrollerY);
			lastScrollerY = y;
		}
		if (scroller.isFinished()) {
			settle();
		} else {
			invalidate();
		}
	}
}
