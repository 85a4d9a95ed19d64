/*
 * Inflates its layout into itself, so the two TextViews are its children, and hands them out
 * through getters for callers to fill.
 */
package com.zalderia.guge.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;

/**
 * One analyst's recommendation line: the analyst's name and the recommendation text.
 */
public class RecommendView extends LinearLayout {

	private TextView analystName;
	private TextView recommend;

	public RecommendView(Context context) {
		super(context);
		// attachToRoot true makes the inflated views children of this view, which the findViewById
		// calls below need.
		LayoutInflater.from(context).inflate(R.layout.recommend_stkocde_view, this, true);
		analystName = (TextView) findViewById(R.id.analystName);
		recommend = (TextView) findViewById(R.id.to_recommend);
	}

	public TextView getAnalystName() {
		return analystName;
	}

	public TextView getRecommend() {
		return recommend;
	}
}
