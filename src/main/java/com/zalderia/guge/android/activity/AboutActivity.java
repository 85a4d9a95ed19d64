/*
 * About screen: it shows the app version name and opens the service agreement and risk warning
 * screens, each with a slide animation. It registers with ExitApplication when created and calls
 * exit(this) when destroyed.
 */
package com.zalderia.guge.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.widget.TopTitleWidget;

/**
 * 关于我们：版本号、服务协议、风险提示
 */
public class AboutActivity extends BaseActivity{

	private TopTitleWidget about_title;
	private TextView version;
	private TextView my_server;
	private TextView risk_warning;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_view);
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
	}

	@Override
	public void initDefine() {
		super.initDefine();
		about_title  =  (TopTitleWidget)findViewById(R.id.about_title);
		// The title text is set here and the back button is routed to this activity's onClick.
		about_title.getTv_title().setText(getResources().getString(R.string.about));
		about_title.getTv_title().setTextSize(17);
		about_title.getIb_back().setOnClickListener(this);
		version = (TextView) findViewById(R.id.version);
		my_server = (TextView) findViewById(R.id.my_server);
		risk_warning = (TextView) findViewById(R.id.risk_warning);
	}
	@Override
	public void initOperation() {
		super.initOperation();
		// The version shown is the installed version name from HttpUtil, not a server value.
		version.setText(HttpUtil.getAppVersionName(this));
		my_server.setOnClickListener(this);
		risk_warning.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.ib_back:// 返回
			// The back button runs the normal back handling and then finishes explicitly.
			onBackPressed();
			finish();
			break;
		case R.id.my_server:// 服务协议
			Intent intentServer = new Intent(AboutActivity.this, AggreementActivity.class);
			startActivity(intentServer);
			// The transition is applied right after startActivity so it animates that launch.
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.risk_warning:// 风险提示
			Intent intentRisk = new Intent(AboutActivity.this, RiskWarningActivity.class);
			startActivity(intentRisk);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		ExitApplication.getInstance().exit(this);
	}
}
