/*
 * Collects a phone number and an image captcha for sign-up, and checks the number locally before
 * contacting the server. onCreate wires the screen in a fixed order: views are looked up, then
 * configured and the first captcha loaded, then click listeners attached, because each later step
 * uses the fields the first one fills. checkMobile is the single gate for every check. Losing
 * focus on the phone field runs it in mode 1, which posts the number for a server check and
 * reports only failures. nextStep runs it in mode 2, which also requires the agreement box and a
 * captcha and, on server status "1", moves on to SetPasswordActivity.
 */
package com.zalderia.guge.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.BaseAsyncTask;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.ImageShow.ImageLoader;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: RegisterActivity
 * @Description:输入手机号
 */
public class RegisterActivity extends BaseActivity {

	private TopTitleWidget top_manager;
	private EditText et_input_phone;
	private ImageButton ib_delete;
	private CheckBox cb_select;
	private TextView tv_agreement;
	/**
	 * Endpoint for the mode 1 phone check; checkMobile assigns it just before
	 * GainPhoneVerificationCode runs, and the task reads it in the background.
	 */
	private String url;
	private EditText etVerificationCode;
	private ImageView verificationCodeImage;
	/**
	 * Created in operation and reused for every captcha reload; onClick builds a new one if it is
	 * still null.
	 */
	private ImageLoader imageLoader;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity);
		ExitApplication.getInstance().addActivity(this);
		initView();
		operation();
		listener();
	}

	private void listener() {
		top_manager.getIb_back().setOnClickListener(this);
		// Made visible here because on this screen the right-hand action is the link to the login
		// page, handled in onClick.
		top_manager.getTv_right_operation().setVisibility(View.VISIBLE);
		top_manager.getTv_right_operation().setOnClickListener(this);
		ib_delete.setOnClickListener(this);
		verificationCodeImage.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void operation() {
		imageLoader = new ImageLoader(this);
		// The cache is cleared before every captcha display, here and on each tap, so every load
		// starts from an empty cache.
		imageLoader.clearCache();
		imageLoader.DisplayImage("https://www.stockservice.example/jcaptcha", verificationCodeImage, true);
		top_manager.getTv_title().setText(getString(R.string.registerPhone));
		et_input_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text change shows the clear button; the delete case in onClick hides it
				// again after emptying the field.
				if (s != null) {
					ib_delete.setVisibility(View.VISIBLE);
					if (s.toString().length() > 11) {
						s.toString().substring(0, 12);
					}
				} else {
					ib_delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_input_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// 在onFocusChange方法里面处理获得焦点和失去焦点的事件
			// 此处判断失去焦点
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Validation runs when the field loses focus, in mode 1, so leaving it with a
				// well-formed number starts the server check without pressing next.
				if (!hasFocus) {
					// 判断手机号码合法性
					checkMobile(1);
				}
			}
		});
		// The agreement starts ticked; mode 2 of checkMobile refuses to continue if the user
		// unticks it.
		cb_select.setChecked(true);
		SpannableString ss = new SpannableString(getString(R.string.agree) + getString(R.string.userAgreement)
				+ getString(R.string.blacket));
		// Characters 3 up to 7 (exclusive) of the combined agree + agreement + bracket text are
		// coloured blue, and the span below makes the same range clickable.
		ss.setSpan(new ForegroundColorSpan(Color.BLUE), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// 跳转用户协议页面
				Intent intent = new Intent(RegisterActivity.this, AggreementActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		}, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_agreement.setText(ss);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the text
		// shows but does nothing.
		tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void initView() {
		top_manager = (TopTitleWidget) findViewById(R.id.top_manager);
		et_input_phone = (EditText) findViewById(R.id.et_input_phone);
		ib_delete = (ImageButton) findViewById(R.id.ib_delete_r);
		cb_select = (CheckBox) findViewById(R.id.cb_select);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
		verificationCodeImage = (ImageView) findViewById(R.id.verificationCode_image);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			// 点击关闭本页面
			onBackPressed();
			finish();
			break;
		case R.id.tv_right_operation:
			// 跳转登录页面
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			finish();
			break;
		case R.id.ib_delete_r:
			// Emptying the field also hides the clear button until the next edit.
			et_input_phone.setText("");
			ib_delete.setVisibility(View.GONE);
			break;
		case R.id.verificationCode_image:
			// 点击刷新图片
			if (imageLoader != null) {
				imageLoader.clearCache();
				imageLoader.DisplayImage("https://www.stockservice.example/jcaptcha", verificationCodeImage, true);
			} else {
				imageLoader = new ImageLoader(this);
				imageLoader.clearCache();
				imageLoader.DisplayImage("https://www.stockservice.example/jcaptcha", verificationCodeImage, true);
			}
			break;
		}
	}

	/**
	 * Runs full validation in mode 2, which adds the agreement and captcha checks before posting.
	 */
	public void nextStep(View view) {
		// 校验后跳转设置密码页面
		checkMobile(2);
	}

	// 判断手机号码合法性
	private void checkMobile(int type) {
		// Checks run in order: empty, shorter than 11, not exactly 11 digits, then (mode 2 only)
		// agreement and captcha, then the prefix pattern; the first failure shows a toast and
		// stops.
		if (et_input_phone.getText().toString() != null && !"".equals(et_input_phone.getText().toString())) {
			if (et_input_phone.getText().toString().length() < 11) {
				Tool.instance().showTextToast(this, R.string.please_input_errorlength_phoneNumber);
			} else if (!et_input_phone.getText().toString().matches("^\\d{11}$")) {
				Tool.instance().showTextToast(this, R.string.please_input_error_phoneNumber);
			} else {
				// Agreement and captcha are required only when proceeding; the mode 1 check on
				// losing focus skips them.
				if (type == 2) {
					if (!cb_select.isChecked()) {
						Tool.instance().showTextToast(this, R.string.please_agree_agreement);
						return;
					} else if (etVerificationCode != null && etVerificationCode.getText().toString().length() < 4) {
						Tool.instance().showTextToast(this, R.string.please_input_Verification_code);
						return;
					}
				}
				// Example: "13812345678" passes, since 138 matches 13[0-9] and eight digits
				// follow; "12012345678" has 11 digits but fails here and gets the errorPhoneNumber
				// toast.
				if (et_input_phone.getText().toString().trim()
						.matches("^(13[0-9]|14[5|7]|15[0|1|2|3|5|6|7|8|9]|17[0|1|2|3|5|6|7|8|9]|18[0|1|2|3|5|6|7|8|9])\\d{8}$")) {
					if (type == 1) {
						// 向服务器校验手机号码
						url = HttpUtil.VERTIFICATIONPHONE;
						// url is set on the line above before the task starts, because
						// doInBackground reads the field rather than a parameter.
						getServerData();
					} else if (type == 2) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("mobile", et_input_phone.getText().toString().trim());
						map.put("j_captcha_response", etVerificationCode.getText().toString().trim());
						// The response arrives in handler below, which reads the phone and captcha
						// fields again to pass them to the next screen.
						new BaseAsyncTask(this, HttpUtil.GAINVERTIFICATIONPHONE, map, false, handler).execute();
					}
				} else {
					Tool.instance().showTextToast(this, getString(R.string.errorPhoneNumber));
				}
			}
		} else {
			Tool.instance().showTextToast(this, R.string.please_input_phoneNumber);
		}

	}

	private void getServerData() {
		new GainPhoneVerificationCode().execute();
	}

	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				// Only code 200 is acted on; status "1" forwards phone and captcha to
				// SetPasswordActivity with type "0", and any other status shows the server's
				// message.
				if (msg.what == 200) {
					Map<String, Object> map = JsonConvertor.getMap(msg.obj.toString());
					String status = Tool.instance().getString(map.get("status"));
					String message = Tool.instance().getString(map.get("message"));
					if (status.equals("1")) {
						Intent intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
						intent.putExtra("type", "0");
						intent.putExtra("phone", et_input_phone.getText().toString());
						intent.putExtra("j_captcha_response", etVerificationCode.getText().toString().trim());
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
					} else {
						Tool.instance().showTextToast(RegisterActivity.this, message);
					}
				}
			}
		};
	};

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

	class GainPhoneVerificationCode extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// result stays null if the request throws, and onPostExecute then reports a
			// verification error.
			String result = null;
			try {
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("mobile", et_input_phone.getText().toString().trim());
				result = HttpUtil.getPostRequest(RegisterActivity.this, url, parms, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			if (s != null) {
				Map<String, Object> map = JsonConvertor.getMap(s);
				if (map != null) {
					String message = Tool.instance().getString(map.get("message"));
					// Success (status "1") is silent; only failures are shown to the user.
					if (!"1".equals(Tool.instance().getString(map.get("status")))) {
						Tool.instance().showTextToast(RegisterActivity.this, message);
					}
				} else {
					// Reached when the response body cannot be turned into a map.
					Tool.instance().showTextToast(RegisterActivity.this,
							getString(R.string.VerificationError));
				}
			} else {
				Tool.instance().showTextToast(RegisterActivity.this,
						getString(R.string.VerificationError));
			}

		}
	}

}
