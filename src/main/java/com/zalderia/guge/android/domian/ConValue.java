/*
 * One static slot for the logged-in user, shared by the whole process.
 */
package com.zalderia.guge.android.domian;

import com.zalderia.guge.android.domian.user.UserInfo;

/**
 * 当前登录用户，未登录为 null
 */
public class ConValue {

	public static UserInfo userInfo;
}
