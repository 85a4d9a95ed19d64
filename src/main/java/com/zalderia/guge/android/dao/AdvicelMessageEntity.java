/*
 * One row of a feedback conversation, with flags and type held as strings rather than booleans or
 * enums.
 */
package com.zalderia.guge.android.dao;

/**
 * 反馈对话中的一行
 */
public class AdvicelMessageEntity {

	/**
	 * The text of the row; for an image row, photoid identifies the picture.
	 */
	private String content;
	// "true" 自己发送，"false" 回复
	private String send;
	// "true" 显示时间
	private String dispalyTime;
	// "TEXT" 或 "IMAGE"
	private String type;
	/**
	 * The time shown above the row when dispalyTime is "true".
	 */
	private String createDate;
	/**
	 * Used by image rows to identify the picture.
	 */
	private String photoid;
	/**
	 * Has a setter but no getter, so nothing can read it back through this class.
	 */
	private String createImageDate;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSend() {
		return send;
	}

	public void setSend(String send) {
		this.send = send;
	}

	public String getDispalyTime() {
		return dispalyTime;
	}

	public void setDispalyTime(String dispalyTime) {
		this.dispalyTime = dispalyTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getPhotoid() {
		return photoid;
	}

	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}

	/**
	 * The stored value cannot be read back through this class.
	 */
	public void setCreateImageDate(String createImageDate) {
		this.createImageDate = createImageDate;
	}
}
