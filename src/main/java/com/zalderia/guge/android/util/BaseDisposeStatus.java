package com.zalderia.guge.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.LoginActivity;

import java.util.Map;

/**
 * Handling shared by the reply handlers, run before they read the message. It only has side
 * effects and leaves msg as it is: the failure code gets the generic toast, and a reply that
 * carries check_session_status sends the user to the login screen, as HttpUtil does.
 */
public class BaseDisposeStatus {

	public BaseDisposeStatus(Context context, Message msg, int code) {
		if (msg.what == code) {
			Tool.instance().showTextToast(context, R.string.false100);
			return;
		}
		if (msg.obj == null || msg.obj.toString().indexOf("check_session_status") == -1) {
			return;
		}
		Map<String, Object> map = JsonConvertor.getMap(msg.obj.toString());
		if (map == null || map.get("check_session_status") == null) {
			return;
		}
		SharePreferenceUtil.cancelAutoLogin(context);
		SharePreferenceUtil.clearAllJson(context);
		Intent intent = new Intent(context, LoginActivity.class);
		if (map.get("message") != null) {
			intent.putExtra("MESSAGE", map.get("message").toString());
		}
		intent.putExtra("session_out", true);
		context.startActivity(intent);
	}
}
