/*
 * A read-only feedback record with only getters, so its fields are filled from outside this class.
 */
package com.zalderia.guge.android.dao;

/**
 * 一条意见反馈：内容、提交时间（yyyy-MM-dd HH:mm:ss）和回复
 */
public class HelpFeedback {

	private String content;
	private String createDate;
	private String answer;

	public String getContent() {
		return content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getAnswer() {
		return answer;
	}
}
