/*
 * Shows the user agreement text read from the assets file agreement.txt under a title bar whose
 * right action is hidden. Back finishes the screen with a right-slide animation.
 */
package com.zalderia.guge.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.TopTitleWidget;

/**
 * 用户协议
 */
public class AggreementActivity extends BaseActivity {

	private TopTitleWidget agree_top_manager;
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aggreement);
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
	}

	@Override
	public void initDefine() {
		agree_top_manager = (TopTitleWidget) findViewById(R.id.agree_top_manager);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void initOperation() {
		agree_top_manager.getIb_back().setOnClickListener(this);
		agree_top_manager.getTv_title().setText(getString(R.string.userAgreement));
		// The shared title widget has a right-hand action, which this screen does not use.
		agree_top_manager.getTv_right_operation().setVisibility(View.GONE);
		// The asset is read synchronously on the UI thread while the screen is set up.
		String summary = Tool.instance().getFromAssets(this, "agreement.txt");
		tv_content.setText(summary);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here, and BaseActivity's onClick is not called.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			// The transition is set after finish so it animates the exit.
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().exit(this);
	}
}
