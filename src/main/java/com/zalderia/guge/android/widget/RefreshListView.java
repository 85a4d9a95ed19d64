/*
 * Drives a header row through four states from touches. DONE hides it with a top padding of minus
 * its height, pulling shows it by half the finger's travel, and releasing once it is fully out
 * switches to REFRESHING and calls onRefresh. The header stays at padding 0 until
 * onRefreshComplete returns to DONE. A separate scroll listener calls OnScrollToEnd when scrolling
 * stops at the last row.
 */
package com.zalderia.guge.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.guge.android.R;

/**
 * Pull down to refresh, scroll to the end to load more. Row 0 is the pull header (not
 * clickable), so adapter rows start at position 1. Load-more footers are the callers' own.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// The header moves half as far as the finger.
	private static final int RATIO = 2;

	private View headView;
	private ImageView pullIcon, refreshingIcon;
	private TextView stateText;
	private int headHeight;
	private int state = DONE;
	private boolean isRecord;
	private float startY;
	private OnRefreshListener refreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.refresh_head, this, false);
		pullIcon = (ImageView) headView.findViewById(R.id.pull_icon);
		refreshingIcon = (ImageView) headView.findViewById(R.id.refreshing_icon);
		stateText = (TextView) headView.findViewById(R.id.state_tv);
		// Measured unconstrained before any layout so headHeight is known for hiding the header by
		// negative padding.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		setHeadPadding(-headHeight);
		// Added as not selectable, so it is never a click target.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Shows the header as refreshing and asks the listener (if any yet) for the data.
	 */
	public void autoRefresh() {
		// From REFRESHING changeState does nothing, but the listener is still called.
		changeState(REFRESHING);
		if (refreshListener != null) {
			refreshListener.onAutoRefresh();
		}
	}

	/**
	 * Hides the header; callers call it after every request.
	 */
	public void onRefreshComplete() {
		changeState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecord = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began below the top starts recording once the first row comes into view,
			// taking that point as the start.
			if (!isRecord && getFirstVisiblePosition() == 0) {
				isRecord = true;
				startY = ev.getY();
			}
			if (isRecord && state != REFRESHING) {
				// E.g. a 150 px pull gives offset 75; with headHeight 60 that is
				// RELEASE_TO_REFRESH and a top padding of 15.
				int offset = (int) (ev.getY() - startY) / RATIO;
				if (offset <= 0) {
					if (state != DONE) {
						changeState(DONE);
					}
				} else {
					changeState(offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					setHeadPadding(offset - headHeight);
					// Keeps the list at its top so the growing header is not scrolled away.
					setSelection(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release before the header was fully out cancels.
			if (state == PULL_TO_REFRESH) {
				changeState(DONE);
			} else if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			isRecord = false;
			break;
		}
		// Every event still goes to ListView, so normal scrolling and clicks work while pulling.
		return super.onTouchEvent(ev);
	}

	private void changeState(int newState) {
		// Repeated move events in one state return here without resetting the text or restarting
		// the animation.
		if (newState == state) {
			return;
		}
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			pullIcon.setRotation(0);
			stateText.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			pullIcon.setRotation(180);
			stateText.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			setHeadPadding(0);
			pullIcon.setVisibility(View.GONE);
			refreshingIcon.setVisibility(View.VISIBLE);
			refreshingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			stateText.setText(R.string.refreshing);
			break;
		// Also reached for DONE.
		default:
			setHeadPadding(-headHeight);
			refreshingIcon.clearAnimation();
			refreshingIcon.setVisibility(View.GONE);
			pullIcon.setVisibility(View.VISIBLE);
			pullIcon.setRotation(0);
			stateText.setText(R.string.pull_to_refresh);
			break;
		}
	}

	private void setHeadPadding(int top) {
		headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(),
				headView.getPaddingBottom());
	}

	/**
	 * A scroll by the user that stops with the last row in view asks for more.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && refreshListener != null
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			refreshListener.OnScrollToEnd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	public interface OnRefreshListener {
		void onRefresh();

		void OnScrollToEnd();

		void onAutoRefresh();
	}
}
