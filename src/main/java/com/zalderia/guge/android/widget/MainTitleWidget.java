/*
 * A title bar that inflates main_title_layout into this RelativeLayout. It keeps a back icon, a
 * title text and a right-side action text, which callers fill and wire through getters. Each
 * constructor runs the same init.
 */
package com.zalderia.guge.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;

public class MainTitleWidget extends RelativeLayout{
	private ImageView ib_back;
	private TextView tv_right_operation;
	private TextView tv_title;
	public MainTitleWidget(Context context) {
		super(context);
		init(context);
	}
	
	public MainTitleWidget(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MainTitleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * All three constructors share this method. It inflates first so that the lookups can find the
	 * children.
	 */
	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.main_title_layout, this,true);
		// The back icon is found by the id ib_back_main, which does not match the field name.
		ib_back = (ImageView) findViewById(R.id.ib_back_main);
		tv_right_operation = (TextView) findViewById(R.id.tv_right_operation);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}
	public ImageView getIb_back() {
		return ib_back;
	}
	public TextView getTv_title() {
		return tv_title;
	}

	public TextView getTv_right_operation() {
		return tv_right_operation;
	}

}
