/*
 * Shows the QR code screen, a fixed layout under a title bar whose back button closes the
 * activity.
 */
package com.zalderia.guge.android.activity;

import android.os.Bundle;
import android.view.View;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.widget.TopTitleWidget;

public class QrCodeActivity extends BaseActivity{
	
	private TopTitleWidget about_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_qrcode_view);
		// The activity registers with ExitApplication here, and onDestroy calls exit for it.
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
	}

	@Override
	public void initDefine() {
		super.initDefine();
		about_title  =  (TopTitleWidget)findViewById(R.id.about_title);
		about_title.getTv_title().setText(getResources().getString(R.string.QrCode));
		about_title.getTv_title().setTextSize(17);
		// onClick below handles this button by its ib_back id.
		about_title.getIb_back().setOnClickListener(this);
	}
	@Override
	public void initOperation() {
		super.initOperation();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.ib_back:// 返回
			// finish closes the screen after the default back handling.
			onBackPressed();
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().exit(this);
	}
}
