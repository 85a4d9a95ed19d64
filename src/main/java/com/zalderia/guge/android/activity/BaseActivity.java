/*
 * Base for the app's screens: on creation it hides the title bar, sets the crash handler and adds
 * the screen to the exit manager. It gives empty defaults for the click and init hooks and calls
 * the exit manager's exit on destroy.
 */
package com.zalderia.guge.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.Tool;

public class BaseActivity extends Activity implements View.OnClickListener,BaseInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		Tool.instance().setCrashHandler(this);
		//添加到退出管理
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void initDefine() {
	}

	@Override
	public void initOperation() {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().exit(this);
		//回收内存
		System.gc();
	}
	
	/**
	 * Back finishes with a right slide and returns true; any other key returns false without
	 * calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
			return true;
		}
		return false;

	}

}
