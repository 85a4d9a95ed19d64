package com.zalderia.guge.android.domian.user;

/**
 * 用户联系方式
 */
public class UserContact {
}
