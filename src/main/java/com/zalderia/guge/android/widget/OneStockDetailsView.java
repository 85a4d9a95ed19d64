/*
 * A View subclass that only forwards the three standard constructors. It can be created from code
 * or XML and adds no drawing, measuring or state of its own.
 */
package com.zalderia.guge.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OneStockDetailsView extends View {
	
	public OneStockDetailsView(Context context) {
		super(context);
	}

	public OneStockDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OneStockDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
