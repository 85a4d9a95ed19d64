package com.zalderia.guge.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical list without scrolling of its own: setAdapter adds one child per item. Callers
 * remove the old children first. A click listener goes to every row, whose tag is its position.
 */
public class MyLinearLayoutForList extends LinearLayout {

	private OnClickListener onClickListener;

	public MyLinearLayoutForList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, this);
			view.setTag(String.valueOf(i));
			view.setOnClickListener(onClickListener);
			addView(view);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		onClickListener = l;
	}
}
