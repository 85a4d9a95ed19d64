/*
 * Does all its work in the constructor, so creating an instance is the whole call.
 */
package com.zalderia.guge.android.util;

import android.content.Context;
import android.os.Message;

import com.zalderia.guge.android.R;

/**
 * Handling shared by the reply handlers, run before they read the message. It only has side
 * effects and leaves msg as it is: the failure code gets the generic toast, and a reply that
 * carries check_session_status sends the user to the login screen, as HttpUtil does.
 */
public class BaseDisposeStatus {

	public BaseDisposeStatus(Context context, Message msg, int code) {
		// code is the caller's failure value, such as -100 from BaseAsyncTask. For any other what,
		// a non-null obj is checked for session expiry.
		if (msg.what == code) {
			Tool.instance().showTextToast(context, R.string.false100);
		} else if (msg.obj != null) {
			HttpUtil.isCheckSeesionOutTime(context, msg.obj.toString());
		}
	}
}
