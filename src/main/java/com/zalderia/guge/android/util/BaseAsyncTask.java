/*
 * Wraps one form POST in an AsyncTask. doInBackground calls HttpUtil off the main thread, and
 * onPostExecute, which runs on the main thread, sends the result to the handler. Each instance can
 * be executed once.
 */
package com.zalderia.guge.android.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * Posts the form through HttpUtil.getPostRequest and hands the reply to the handler: what 200 with
 * the body as obj, or what -100 with a null obj when there is no reply.
 */
public class BaseAsyncTask extends AsyncTask<Void, Void, String> {
	private Context mContext;
	private String url;
	private Map<String, String> params;
	private boolean beforeLogin;
	private Handler handler;

	public BaseAsyncTask(Context context, String url, Map<String, String> params, boolean beforeLogin, Handler handler) {
		this.mContext = context;
		this.url = url;
		this.params = params;
		this.beforeLogin = beforeLogin;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		try {
			return HttpUtil.getPostRequest(mContext, url, params, beforeLogin);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a network failure, becomes null and is reported as what
			// -100.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// obtainMessage targets the given handler, so sendMessage delivers the message there. The
		// handler passed to the constructor must not be null.
		Message msg = handler.obtainMessage();
		if (result != null) {
			msg.what = 200;
			msg.obj = result;
		} else {
			msg.what = -100;
		}
		handler.sendMessage(msg);
	}
}
