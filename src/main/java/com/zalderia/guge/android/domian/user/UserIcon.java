package com.zalderia.guge.android.domian.user;

/**
 * 用户头像
 */
public class UserIcon {
}
