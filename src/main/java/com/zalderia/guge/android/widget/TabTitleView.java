/*
 * A two-tab header that inflates layout_tab_title_view and keeps the left and right titles and
 * their underline views. It also stores the context so colors can be resolved later. selectLeft
 * and selectRight mark one tab as active. The active tab gets mainColor text and underline; the
 * other gets black text and a text_normal underline. No click listener is set here, so callers
 * must call the right method on each tap.
 */
package com.zalderia.guge.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;

public class TabTitleView extends LinearLayout{
	

	
	private TextView titleBarLeft;
	private TextView titleBarRight;
	private TextView titleLeftLine;
	private TextView titleRightLine;
	
	/**
	 * This context is read by selectLeft and selectRight to resolve color resources. init sets it
	 * during construction, so it is set before either method can be called.
	 */
	private Context contexts;
	
	
	public TabTitleView(Context context) {
		super(context);
		init(context);
	}
	
	
	public TabTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TabTitleView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	private void init(Context context) {
		
		this.contexts = context;
		LayoutInflater.from(context).inflate(R.layout.layout_tab_title_view, this,true);
		titleBarLeft = (TextView) findViewById(R.id.titleLeft);
		titleBarRight = (TextView) findViewById(R.id.titleRight);
		titleLeftLine = (TextView) findViewById(R.id.title_left_line);
		titleRightLine = (TextView) findViewById(R.id.title_right_line);
		
	}

	
	public TextView getTitleBarLeft() {
		return titleBarLeft;
	}


	/**
	 * selectLeft and selectRight recolor whatever these references hold, so a view passed in here
	 * is the one recolored afterwards.
	 */
	public void setTitleBarLeft(TextView titleBarLeft) {
		this.titleBarLeft = titleBarLeft;
	}


	public TextView getTitleBarRight() {
		return titleBarRight;
	}


	public void setTitleBarRight(TextView titleBarRight) {
		this.titleBarRight = titleBarRight;
	}


	public TextView getTitleLeftLine() {
		return titleLeftLine;
	}


	public void setTitleLeftLine(TextView titleLeftLine) {
		this.titleLeftLine = titleLeftLine;
	}


	public TextView getTitleRightLine() {
		return titleRightLine;
	}


	public void setTitleRightLine(TextView titleRightLine) {
		this.titleRightLine = titleRightLine;
	}
	
	
	public void selectLeft()
	{
		// The left tab becomes active: its title and underline take mainColor, and the right tab's
		// text and underline are dimmed.
		titleBarLeft.setTextColor(contexts.getResources().getColor(R.color.mainColor));
		titleBarRight.setTextColor(contexts.getResources().getColor(R.color.black));
		titleLeftLine.setBackgroundColor(contexts.getResources().getColor(R.color.mainColor));
		
		titleRightLine.setBackgroundColor(contexts.getResources().getColor(R.color.text_normal));
	}
	
	public void selectRight()
	{
		// This mirrors selectLeft with the sides swapped, so calling either method always leaves
		// exactly one tab in mainColor.
		titleBarLeft.setTextColor(contexts.getResources().getColor(R.color.black));
		titleBarRight.setTextColor(contexts.getResources().getColor(R.color.mainColor));
		titleLeftLine.setBackgroundColor(contexts.getResources().getColor(R.color.text_normal));
		titleRightLine.setBackgroundColor(contexts.getResources().getColor(R.color.mainColor));
	}
}
