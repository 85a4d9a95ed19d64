/*
 * An operation-bar item that inflates typeface_view and keeps an icon text, a title text and a
 * progress bar. setTextViewColor gives the icon and title the same color.
 */
package com.zalderia.guge.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalderia.guge.android.R;

/**
 * 
 *	沪牛圈 的操作栏
 */
public class TypefaceView extends LinearLayout {
	
	private TextView typefaceIcon;// 字体图标
	private ProgressBar collectionProgressBar;// 收藏操作中
	private TextView typefaceTitle; // 字体标题

	public TypefaceView(Context context) {
		// Null attributes send rows built in code through the same two-argument path as rows from
		// XML.
		this(context,null);
	}

	public TypefaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.typeface_view, this,true);
		typefaceIcon = (TextView) findViewById(R.id.typefaceIcon);
		typefaceTitle = (TextView) findViewById(R.id.typefaceTitle);
		collectionProgressBar = (ProgressBar) findViewById(R.id.collectionProgressBar);
	}
	
	
	public TextView getTypefaceIcon() {
		return typefaceIcon;
	}
	
	
	public ProgressBar getCollectionProgressBar() {
		return collectionProgressBar;
	}

	public TextView getTypefaceTitle() {
		return typefaceTitle;
	}

	/** 设置对应文本颜色 */
	public void setTextViewColor(int color)
	{
		// The color argument is a color resource id, resolved through getResources().getColor. A
		// raw color value passed here is not a valid id, and the lookup throws
		// Resources.NotFoundException.
		typefaceIcon.setTextColor(getResources().getColor(color));
		typefaceTitle.setTextColor(getResources().getColor(color));
	}
	
}
