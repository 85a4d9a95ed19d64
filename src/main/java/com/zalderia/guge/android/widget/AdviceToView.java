/*
 * A sent-message chat row that inflates advice_to_view into itself and keeps its right-hand views:
 * head icon, name, text, image, voice layout, resend layout, send progress bar and warning button.
 * It also keeps an attachment-upload group made of a layout, a progress bar and a percent text.
 * Callers fill these and switch them on or off through the getters. Both constructors funnel into
 * the two-argument one, so every lookup happens once.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;

/**
 * 
 * 发送的聊天视图
 */
public class AdviceToView extends LinearLayout {
	private ImageView rightImg; // 聊天图片
	private TextView rightText; // 文本聊天内容
	private TextView userName; // 用户名
	private FrameLayout audioLayout_right; // 语音布局
	private FrameLayout rightOperationLayout; // 重发布局
	private ProgressBar rightBar; // 发送进度条
	private ImageView headIcon; // 用户头像
	private LinearLayout messageLayout_right; // 文本内容布局
	private Button rightWarnImg; // 发送失败图标
	private RelativeLayout attachLayout; // 文件上传提示布局
	private ProgressBar attachFileBar; // 上传进度条
	private TextView attachPercent; // 文件上传百分比
	

	public AdviceToView(Context context) {
		// Null attributes let a row built in code take the same path as one built from XML.
		this(context, null);
	}

	public AdviceToView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attaching with true makes the inflated views children of this row, so the lookups below
		// must come after it.
		LayoutInflater.from(context).inflate(R.layout.advice_to_view, this,
				true);

		headIcon = (ImageView) findViewById(R.id.headIcon);
		// The field has a _right suffix, but it is found by the plain id messageLayout.
		messageLayout_right = (LinearLayout) findViewById(R.id.messageLayout);
		rightText = (TextView) findViewById(R.id.rightText);
		rightImg = (ImageView) findViewById(R.id.rightImg);
		userName = (TextView) findViewById(R.id.userName);
		audioLayout_right = (FrameLayout) findViewById(R.id.audioLayout_right);

		rightOperationLayout = (FrameLayout) findViewById(R.id.rightOperationLayout);
		rightBar = (ProgressBar) findViewById(R.id.rightBar);
		rightWarnImg = (Button) findViewById(R.id.rightWarnImg);

		// The three upload views are kept apart from the message views so that upload progress can
		// be updated separately from the message content.
		attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
		attachFileBar = (ProgressBar) findViewById(R.id.attachFileBar);
		attachPercent = (TextView) findViewById(R.id.attachPercent);
	}

	public RelativeLayout getAttachLayout() {
		return attachLayout;
	}

	public TextView getAttachPercent() {
		return attachPercent;
	}

	public ProgressBar getAttachFileBar() {
		return attachFileBar;
	}

	public TextView getUserName() {
		return userName;
	}

	public ImageView getRightImg() {
		return rightImg;
	}

	public LinearLayout getMessageLayout_right() {
		return messageLayout_right;
	}

	public FrameLayout getAudioLayout_right() {
		return audioLayout_right;
	}

	public ImageView getHeadIcon() {
		return headIcon;
	}

	public TextView getRightText() {
		return rightText;
	}

	public FrameLayout getRightOperationLayout() {
		return rightOperationLayout;
	}

	public ProgressBar getRightBar() {
		return rightBar;
	}

	public Button getRightWarnImg() {
		return rightWarnImg;
	}
}
