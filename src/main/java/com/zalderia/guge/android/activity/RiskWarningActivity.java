/*
 * Displays the risk warning text from the riskwarning.txt asset in the shared agreement layout,
 * with only a back button in the title bar.
 */
package com.zalderia.guge.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.TopTitleWidget;

/**
 * 风险提示
 */
public class RiskWarningActivity extends BaseActivity {

	private TopTitleWidget agree_top_manager;
	private TextView tv_content;

	@SuppressWarnings("deprecation")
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

	@SuppressWarnings("deprecation")
	@Override
	public void initOperation() {
		agree_top_manager.getIb_back().setOnClickListener(this);
		agree_top_manager.getTv_title().setText(getString(R.string.riskwarning));
		agree_top_manager.getTv_right_operation().setVisibility(View.GONE);
		// The asset stores line breaks as a backslash followed by n; replaceAll turns each such
		// pair into a real newline.
		String summary = Tool.instance().getFromAssets(this, "riskwarning.txt").replaceAll("\\\\n", "\n");
		tv_content.setText(summary);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			// Leaves with the right_in/right_out pair, whereas forward navigation in this package
			// uses left_in/left_out.
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		}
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
		// Paired with the addActivity call in onCreate.
		ExitApplication.getInstance().exit(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}
}
