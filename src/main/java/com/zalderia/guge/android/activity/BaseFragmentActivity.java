/*
 * Base for fragment screens: in onCreate it removes the title bar, installs the crash handler, and
 * registers the activity with ExitApplication, and in onDestroy it calls exit. Clicks come to an
 * empty onClick, and initDefine and initOperation are empty hooks that subclasses override and
 * call themselves.
 */
package com.zalderia.guge.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.Tool;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before the subclass's setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		Tool.instance().setCrashHandler(this);
		//添加到退出管理
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Not called from onCreate here; each subclass decides when to run these hooks.
	 */
	protected void initDefine() {
	}

	protected void initOperation() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().exit(this);
	}
}
