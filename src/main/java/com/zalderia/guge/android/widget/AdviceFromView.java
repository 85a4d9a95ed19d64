/*
 * A received-message chat row that inflates advice_from_view into itself and keeps its child
 * views: head icon, name, text, image, voice, resend and progress views, and a warning button.
 * Callers fill and show these through the getters. Both constructors end in the two-argument one,
 * so each view is looked up once, at construction. Nothing here sets text, images or visibility;
 * the holder of the view does that.
 */
package com.zalderia.guge.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalderia.guge.android.R;

/**
 * 
 *	接收的聊天视图
 */
public class AdviceFromView extends LinearLayout {
	private ImageView leftImg;// 聊天图片
	private TextView leftText;// 文本聊天内容
	private TextView userName; // 用户名
	private FrameLayout audioLayout_left; // 语音布局
	private FrameLayout leftOperationLayout; // 重发布局
	private ProgressBar leftBar; // 发送进度条
	private ImageView headIcon;// 用户头像
	private LinearLayout messageLayout_left; // 文本内容布局
	private Button leftWarnImg ; // 发送失败图标
	
	public AdviceFromView(Context context) {
		// Passing null attributes sends rows built in code down the same path as rows inflated
		// from XML.
		this(context,null);
	}

	public AdviceFromView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Passing true attaches the inflated layout as a child of this row, so the findViewById
		// calls below can find its views. They must run after this line, or they return null.
		LayoutInflater.from(context).inflate(R.layout.advice_from_view, this, true);
		
		headIcon = (ImageView) findViewById(R.id.headIcon);
		// The field name ends in _left, but it is looked up by the plain id messageLayout.
		messageLayout_left = (LinearLayout) findViewById(R.id.messageLayout);
		leftText = (TextView) findViewById(R.id.leftText);
		leftImg = (ImageView) findViewById(R.id.leftImg);
		userName = (TextView) findViewById(R.id.userName);
		audioLayout_left = (FrameLayout) findViewById(R.id.audioLayout_left);
		
		leftOperationLayout = (FrameLayout) findViewById(R.id.leftOperationLayout);
		leftBar = (ProgressBar) findViewById(R.id.leftBar);
		leftWarnImg = (Button) findViewById(R.id.leftWarnImg);
	}

	public TextView getUserName() {
		return userName;
	}

	public ImageView getLeftImg() {
		return leftImg;
	}

	public LinearLayout getMessageLayout_left() {
		return messageLayout_left;
	}

	public FrameLayout getAudioLayout_left() {
		return audioLayout_left;
	}

	public ImageView getHeadIcon() {
		return headIcon;
	}

	public TextView getLeftText() {
		return leftText;
	}

	public FrameLayout getLeftOperationLayout() {
		return leftOperationLayout;
	}

	public ProgressBar getLeftBar() {
		return leftBar;
	}

	public Button getLeftWarnImg() {
		return leftWarnImg;
	}
	
	
}
