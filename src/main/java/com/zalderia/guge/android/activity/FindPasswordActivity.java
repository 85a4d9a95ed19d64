/*
 * Runs the first step of password recovery: the user enters a phone number and the text from a
 * captcha image. nextStepTo validates both and posts them to the server. The reply reaches
 * handler, which on status 1 opens SetPasswordActivity with the phone and type 1, and otherwise
 * shows the server's message. initOperation loads the captcha and fills in the phone from the
 * caller's phone extra when one is given; tapping the image loads the captcha again.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.BaseAsyncTask;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.ImageShow.ImageLoader;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 * 
 */
public class FindPasswordActivity extends BaseActivity {
	private EditText editPhone;
	private EditText etVerificationCodeForget;// 验证码
	private ImageButton ib_delete;
	private ImageView verificationCodeImageForget;// 验证码图片
	private String phone;// 电话号码
	private Dialog dialog;
	private TopTitleWidget titleView;
	private Button nextStep;
	private ImageLoader imageLoader;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 200 is handled, and the dialog is only dismissed here; onDestroy also
			// dismisses it if it is still showing.
			if (msg.what == 200) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

    			Map<String, Object> map = JsonConvertor.getMap(msg.obj.toString());            			
        		
        		String status = Tool.instance().getString(map.get("status"));
        		String message = Tool.instance().getString(map.get("message"));
        		// Status is compared as the string 1; any other value shows the server's message
        		// as a toast.
        		if (status.equals("1")) {
					Intent intent = new Intent(FindPasswordActivity.this, SetPasswordActivity.class);
					intent.putExtra("phone", editPhone.getText().toString().trim());
					intent.putExtra("type", "1");
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
				} else {
					Tool.instance().showTextToast(FindPasswordActivity.this, message);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_find_password);
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
	}

	@Override
	public void initDefine() {
		super.initDefine();
		titleView = (TopTitleWidget) findViewById(R.id.top_manager);
		editPhone = (EditText) findViewById(R.id.et_input_phone);
		etVerificationCodeForget = (EditText) findViewById(R.id.et_verification_code_forget);
		verificationCodeImageForget = (ImageView) findViewById(R.id.verificationCode_image_forget);
		nextStep = (Button) findViewById(R.id.bt_next_step);
		ib_delete =(ImageButton) findViewById(R.id.ib_delete);
	}

	@Override
	public void initOperation() {
		super.initOperation();
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");

		titleView.getIb_back().setOnClickListener(this);
		titleView.getTv_title().setText(getString(R.string.findPwd));

		titleView.getTv_right_operation().setVisibility(View.GONE);

		// 重新从服务器获取验证码图片
		imageLoader = new ImageLoader(FindPasswordActivity.this);
		// Each captcha load clears the loader's cache first, here and when the image is tapped.
		imageLoader.clearCache();
		imageLoader.DisplayImage("https://www.stockapp.example/jcaptcha", verificationCodeImageForget, true);

		// 将手机号码显示到此处
		if (phone != null) {
			editPhone.setText(phone);
		}
		
		nextStep.setOnClickListener(this);
		ib_delete.setOnClickListener(this);
		verificationCodeImageForget.setOnClickListener(this);
		
		editPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s==null) {
					ib_delete.setVisibility(View.GONE);
				}else{
					ib_delete.setVisibility(View.VISIBLE);
					if (s.toString().length()>11) s.toString().substring(0, 12);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back:// 返回按钮
			// Back always goes to LoginActivity, whatever screen opened this one.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.ib_delete:
			// Clearing the field also hides its clear button.
			editPhone.setText("");
			ib_delete.setVisibility(View.GONE);
			break;
		case R.id.verificationCode_image_forget:
			if (imageLoader != null) {
				imageLoader.clearCache();
				imageLoader.DisplayImage("https://www.stockapp.example/jcaptcha", verificationCodeImageForget, true);
			} else {
				imageLoader = new ImageLoader(FindPasswordActivity.this);
				imageLoader.clearCache();
				imageLoader.DisplayImage("https://www.stockapp.example/jcaptcha", verificationCodeImageForget, true);
			}
			break;
		case R.id.bt_next_step:// 下一步
			nextStepTo();
			break;
		}

	}

	/**
	 * 下一步，校验手机号码和图片验证码后提交
	 */
	private void nextStepTo() {
		// Checks run in order (empty, under 11 characters, not exactly 11 digits, captcha under 4
		// characters, then the prefix pattern), and the first failure shows its toast and stops.
		if (editPhone.getText().toString() == null || "".equals(editPhone.getText().toString().trim())) {
			Tool.instance().showTextToast(FindPasswordActivity.this, R.string.please_input_phoneNumber);
		} else {
			// 手机号码是否有效
			if (editPhone.getText().toString().length() < 11) {
				Tool.instance().showTextToast(FindPasswordActivity.this, R.string.please_input_errorlength_phoneNumber);
			} else {
				if (!editPhone.getText().toString().matches("^\\d{11}$")) {
					Tool.instance().showTextToast(FindPasswordActivity.this, R.string.please_input_error_phoneNumber);
				} else {
					if (etVerificationCodeForget.getText().toString().length() < 4) {
						Tool.instance().showTextToast(FindPasswordActivity.this, R.string.pleaseInputVerificationImageCode);
					} else {
						// 验证手机号码
						if (editPhone.getText().toString().trim().matches("^(13[0-9]|14[5|7]|15[0|1|2|3|5|6|7|8|9]|17[0|1|2|3|5|6|7|8|9]|18[0|1|2|3|5|6|7|8|9])\\d{8}$")) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("mobile", editPhone.getText().toString().trim());
							map.put("j_captcha_response", etVerificationCodeForget.getText().toString().trim());
							
							// The dialog is created only when a request is actually sent.
							dialog = Tool.instance().showRoundProcessDialog(this);
							new BaseAsyncTask(this, "https://www.stockapp.example/user/forgetPasswordMobilePost.json", map, false, handler).execute();
						} else {
							Tool.instance().showTextToast(this, getString(R.string.errorPhoneNumber));
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		ExitApplication.getInstance().exit(this);
	}
	
}
