/*
 * Holds the logged-in user's id, session id and real name; only the real name can be changed after
 * creation.
 */
package com.zalderia.guge.android.domian.user;

/**
 * 登录用户，由登录返回的 "user" 解析
 */
public class UserInfo {

	private String userId;
	private String sessionId;
	private String realName;

	public String getUserId() {
		return userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
}
