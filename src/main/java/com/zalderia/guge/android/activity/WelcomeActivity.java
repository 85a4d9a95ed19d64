/*
 * Shows the welcome screen, whose two buttons open the login or the registration screen and close
 * this one. isLogin can post to the login endpoint on a background thread and keeps the response
 * in result.
 */
package com.zalderia.guge.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;

public class WelcomeActivity extends BaseFragmentActivity {
	private Button phonelogin,nowRegister;
	/**
	 * Starts empty and is replaced only when the post returns without throwing.
	 */
	private String result = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_welcome_view);
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
	}

	/**
	 * 定义组件
	 */
	@Override
	protected void initDefine() {
		super.initDefine();
		phonelogin=(Button) findViewById(R.id.phonelogin);
		nowRegister=(Button) findViewById(R.id.nowRegister);
	}

	/**
	 * 实现组件之间的操作
	 */
	@Override
	protected void initOperation(){
		super.initOperation();
		phonelogin.setOnClickListener(this);
		nowRegister.setOnClickListener(this);
	}


	private void isLogin() {

		// The request runs on a new thread so the network call stays off the UI thread; on an
		// exception the trace is printed and result keeps its previous value.
		new Thread() {
			public void run() {
				try {
					result = HttpUtil.getPostRequest(WelcomeActivity.this, "https://www.stock-app.example/user/loginPost.json", null, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();


	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.phonelogin:
			Intent intentLogin= new Intent(this,LoginActivity.class);
			startActivity(intentLogin);
			// Finishing here means back from the login screen does not return to this screen.
			finish();
			break;
		case R.id.nowRegister:
			Intent intentRegister= new Intent(this,RegisterActivity.class);
			startActivity(intentRegister);
			// Same as login: the welcome screen is closed once registration opens.
			finish();
			break;
		default:break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().exit(this);
	}
}
