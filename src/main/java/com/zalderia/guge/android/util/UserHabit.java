/*
 * Holds app-wide static user state: the current user's info, icon and contact objects, and the
 * head and business-card image paths, which are built from FileUtils once at class load. Also
 * defines the two read-mode codes, 0 and 1.
 */
package com.zalderia.guge.android.util;

import com.zalderia.guge.android.domian.user.UserContact;
import com.zalderia.guge.android.domian.user.UserIcon;
import com.zalderia.guge.android.domian.user.UserInfo;

/**
 * 统计用户信息
 */
public class UserHabit {
	
	 public static UserInfo hostUserInfo;//用户信息
	 public static UserIcon userIcon;
	 public static UserContact hostUserContact= new UserContact();
	 public static final String HEADIMAGE_PATH = new FileUtils().getImageCachePath()+"head.jpeg";
	 public static final String BUSINISS_CARD_PATH = new FileUtils().getImageCachePath()+"businissCard.jpeg";
	 
	 public static final int DETAILED_READ_MODE = 0;//详细模式
	 public static final int SIMPLE_READ_MODE = 1;//简洁模式
}
