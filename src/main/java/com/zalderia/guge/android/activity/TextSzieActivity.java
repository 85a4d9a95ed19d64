/*
 * Lets the user pick a text size with a seek bar, saves the choice to shared preferences and
 * previews it on a sample label. onCreate registers the screen with ExitApplication, then
 * initDefine finds the views before initOperation uses them. initOperation restores the saved
 * progress and applies the size Tool reports. Every later progress change saves the value again
 * and refreshes the preview; onDestroy hands the screen back to ExitApplication.
 */
package com.zalderia.guge.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.SharePreferenceUtil;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.TopTitleWidget;

/**
 * 字体大小
 */
public class TextSzieActivity extends BaseActivity {
	private TopTitleWidget textTitle;
	private TextView textMode;
	private SeekBar seekbar;
	private int textSize;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_text_size_view);
		ExitApplication.getInstance().addActivity(this);
		// initDefine must run first because initOperation dereferences the views it assigns.
		initDefine();
		initOperation();
	}
	@Override
	public void initDefine() {
		super.initDefine();
		textTitle=(TopTitleWidget) findViewById(R.id.textSzie_title);
		textMode=(TextView) findViewById(R.id.textMode);
		seekbar=(SeekBar) findViewById(R.id.seekbar_textsize);
	}
	@Override
	public void initOperation() {
		super.initOperation();
		textTitle.getTv_title().setText(getResources().getString(R.string.set_size));
		textTitle.getIb_back().setOnClickListener(this);
		// The saved size is restored whichever screen wrote it: the report screens save the same
		// 0/1 value without the flag.
		textSize=SharePreferenceUtil.getInt(this, "choiceSize", "choiceSizeNumber");
		// The progress is restored before the listener is attached at the next step, so restoring
		// does not trigger a save.
		seekbar.setProgress(textSize);
		// The preview size comes from Tool rather than from the raw progress value.
		int size= Tool.instance().getTextSize(this);
		textMode.setTextSize(size);

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The flag is written before the int on every progress change, whether it came
				// from the user or not.
				SharePreferenceUtil.save_Boolean(TextSzieActivity.this, true, "choiceSizeNumber");
				SharePreferenceUtil.saveInt(TextSzieActivity.this, "choiceSize", "choiceSizeNumber", progress);
				// The size is read back from Tool after the save, so the preview follows the value
				// just stored.
				int size= Tool.instance().getTextSize(TextSzieActivity.this);
				textMode.setTextSize(size);
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.ib_back:
				onBackPressed();
				// Finishing after onBackPressed makes sure the screen closes even if back handling
				// is overridden.
				finish();
				break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().exit(this);
	}
}
