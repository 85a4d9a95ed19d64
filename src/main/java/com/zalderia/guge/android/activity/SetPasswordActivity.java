/*
 * Drives the second step of a phone-number flow: the user enters the texted code and a new
 * password twice, and the screen sends them to the server in a chain of requests. The intent extra
 * "type" picks the chain. With "0", the code is checked, the password is submitted, then a login
 * call runs and its user data and session id are saved before SetUserNameActivity opens. With "1",
 * the code is checked and the reset is submitted, and success opens LoginActivity. Every request
 * runs in GainVerificationCode, which reads the shared url field and the text fields, and its
 * result handler sets url and starts the next step.
 */
package com.zalderia.guge.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.domian.user.UserInfo;
import com.zalderia.guge.android.util.ConsValue;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.SharePreferenceUtil;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordActivity extends BaseActivity{

	private EditText                et_verification_code, et_password,et_password_again;
	private Button bt_reSend, bt_password;
	private ImageView               iv_verification_code, iv_password,iv_password_again;
	private TextView                tv_alert_phone;
	private TopTitleWidget top_manager;
	private String phoneNumber;
	/**
	 * Sent to the server only with a type "0" resend request (operation 1).
	 */
	private String captchaResponse;
	private ImageView               verification_code_cancel, password_cancel,password_cancel_again;
	private Button bt_again;
	/**
	 * GainVerificationCode reads this field when it runs, so every step assigns url before calling
	 * getData.
	 */
	private String                  url;
	/**
	 * Only "0" and "1" are acted on; any other value matches no branch in the request builder or
	 * the result handler.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_password_activity);
		// Registered here and handed back to ExitApplication.exit in onDestroy, so every path that
		// finishes this activity passes through that call.
		ExitApplication.getInstance().addActivity(this);
		Intent intent=getIntent();
		type= intent.getStringExtra("type");
		phoneNumber=intent.getStringExtra("phone");
		captchaResponse= intent.getStringExtra("j_captcha_response");
		// initDefine has to run first, because initOperation attaches listeners to the views it
		// looks up.
		initDefine();
		initOperation();

	}

	@Override
	public void initDefine() {
		top_manager=(TopTitleWidget) findViewById(R.id.top_manager);
		tv_alert_phone = (TextView) findViewById(R.id.tv_alert_phone);

		// The three included rows share the same child ids, so each lookup is scoped to its row's
		// layout id; a bare findViewById(R.id.et_content) would not tell the rows apart.
		iv_verification_code = (ImageView) findViewById(R.id.layout_verification_code).findViewById(R.id.iv_icon);
		et_verification_code = (EditText) findViewById(R.id.layout_verification_code).findViewById(R.id.et_content);
		verification_code_cancel = (ImageView) findViewById(R.id.layout_verification_code).findViewById(R.id.cancel);
		bt_reSend = (Button) findViewById(R.id.layout_verification_code).findViewById(R.id.reSend);


		iv_password = (ImageView) findViewById(R.id.layout_password_code).findViewById(R.id.iv_icon);
		et_password = (EditText) findViewById(R.id.layout_password_code).findViewById(R.id.et_content);
		password_cancel = (ImageView) findViewById(R.id.layout_password_code).findViewById(R.id.cancel);
		bt_password = (Button) findViewById(R.id.layout_password_code).findViewById(R.id.reSend);
		bt_password.setVisibility(View.GONE);


		iv_password_again = (ImageView) findViewById(R.id.layout_password_code_again).findViewById(R.id.iv_icon);
		et_password_again = (EditText) findViewById(R.id.layout_password_code_again).findViewById(R.id.et_content);
		password_cancel_again = (ImageView) findViewById(R.id.layout_password_code_again).findViewById(R.id.cancel);
		bt_again= (Button) findViewById(R.id.layout_password_code_again).findViewById(R.id.reSend);
		bt_again.setVisibility(View.GONE);


	}

	@Override
	public void initOperation() {
		verification_code_cancel.setOnClickListener(new ClearText(1));
		password_cancel.setOnClickListener(new ClearText(2));
		password_cancel_again.setOnClickListener(new ClearText(3));
		// The 60-second resend lockout starts as soon as the screen opens, the same countdown that
		// a resend click restarts.
		setTimer();

		top_manager.getIb_back().setOnClickListener(this);
		top_manager.getTv_title().setText(getString(R.string.registerPhone));
		top_manager.getTv_right_operation().setVisibility(View.GONE);

		// Builds HTML so that Html.fromHtml shows the phone number in red between the two string
		// resources.
		StringBuffer sb=new StringBuffer();
		sb.append(getString(R.string.alreadyPhone));
		sb.append("<font color='red'>");
		sb.append(phoneNumber);
		sb.append("</font>");
		sb.append(getString(R.string.sendVerificationCode));
		tv_alert_phone.setText(Html.fromHtml(sb.toString()));


		iv_verification_code.setImageResource(R.drawable.ic_tip_code);
		et_verification_code.setHint(getString(R.string.pleaseInputVerificationCode));
		// A phone input type brings up a numeric keypad, which matches the digits-only check in
		// login.
		et_verification_code.setInputType(InputType.TYPE_CLASS_PHONE);
		et_verification_code.addTextChangedListener(new TextWatchListener(1));

		iv_password.setImageResource(R.drawable.ic_tip_pwd);
		et_password.setHint(getString(R.string.pleaseInputpwd));
		et_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_password.addTextChangedListener(new TextWatchListener(2));

		iv_password_again.setImageResource(R.drawable.ic_tip_pwd);
		et_password_again.setHint(getString(R.string.pleaseInputpwd_again));
		et_password_again.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_password_again.addTextChangedListener(new TextWatchListener(3));

		if("0".equals(type)){
		}else if("1".equals(type)){
			top_manager.getTv_title().setText(getString(R.string.findPwd));
		}
		// The resend listener is attached only if the button's text at this moment equals the
		// plain reSend string; otherwise taps on it are not routed to onClick.
		if(getString(R.string.reSend).equals(bt_reSend.getText().toString())){
			bt_reSend.setOnClickListener(this);
		}

	}
	private void setTimer() {
		// The timer runs for 60,000 ms with 1,000 ms ticks. Each tick shows the label plus whole
		// seconds left by integer division, so 59,400 ms shows 59, and the button stays disabled
		// and gray until onFinish.
		new CountDownTimer(60*1000,1000){

			@Override
			public void onTick(long millisUntilFinished) {
				StringBuffer sb=new StringBuffer();
				sb.append(getString(R.string.reSend));
				sb.append(millisUntilFinished/1000);
				bt_reSend.setText(sb.toString());
				bt_reSend.setTextColor(getResources().getColor(R.color.gray));
				bt_reSend.setEnabled(false);
				bt_reSend.setFocusable(false);
				bt_reSend.setBackgroundResource(R.drawable.button_gray_rect);

			}

			@Override
			public void onFinish() {
				bt_reSend.setText(getString(R.string.reSend));
				bt_reSend.setTextColor(getResources().getColor(R.color.red));
				bt_reSend.setEnabled(true);
				bt_reSend.setFocusable(true);
				bt_reSend.setBackgroundResource(R.drawable.button_red_rect);
			}
		}.start();
	}


	/**
	 * Each call starts a new AsyncTask. The task reads url while it runs, so callers must assign
	 * url before calling here.
	 */
	private void getData(String phone,int operation) {
		new GainVerificationCode(operation).execute(new String[]{phone});
	}

	/**
	 * The server's "status" value is turned into a string by Tool.getString, and only the exact
	 * string "1" counts as success.
	 */
	public boolean checkedIsSucceed(Map<String, Object> map) {
		//成功判断：1-是
		return "1".equals(Tool.instance().getString(map.get("status")));
	}

	/**
	 * 校验验证码和密码后提交
	 * @param view
	 */
	public void login(View view){

		String string_verification_code =et_verification_code.getText().toString().trim();
		if(string_verification_code==null||"".equals(string_verification_code)){
			Tool.instance().showTextToast(this, getString(R.string.pleaseInputVerificationCode));
		}
		else{
				// The pattern also matches an empty string, but the empty case is already caught
				// above.
				if(!string_verification_code.matches("^[0-9]*$")){//验证码为数字
					Tool.instance().showTextToast(this, getString(R.string.pleaseInputVerificationCodeError));
				}
				else{
					String pwd2=et_password_again.getText().toString().trim();
					String pwd=et_password.getText().toString().trim();
					if(pwd.equals("")||pwd.length()<6){
						Tool.instance().showTextToast(this,R.string.lengthToLong);
					}
					else if(pwd2.equals("")||pwd2.length()<6){
						Tool.instance().showTextToast(this,R.string.lengthToLong);
					}
					else if(!pwd.equals(pwd2)){
						Tool.instance().showTextToast(this,R.string.twiceEdNotSame);
					}
					else {
						if("0".equals(type)){
							url= HttpUtil.CHECKVERTIFICATIONPHONE;
						}else if("1".equals(type)){
							url="https://www.service-host.example/user/resetPasswordCheck.json";
						}
						// Operation 2 only checks the code. The password is submitted later, by
						// the result handler, as operation 3.
						getData(phoneNumber, 2);
					}
				}
		}
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Back always returns to RegisterActivity, for both types, and finishes this screen.
			case R.id.ib_back:
				Intent intent=new Intent(SetPasswordActivity.this, RegisterActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.right_in,R.anim.right_out);
				break;

			case R.id.reSend:
				// A resend picks the endpoint by type, sends operation 1, and restarts the
				// 60-second lockout.
				url = "0".equals(type) ? HttpUtil.GAINVERTIFICATIONPHONE : "https://www.stockapp.example/user/forgetPasswordMobilePost.json";
				getData(phoneNumber, 1);
				setTimer();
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
		ExitApplication.getInstance().exit(this);
		System.gc();
	}
	/**
	 * position 1, 2 and 3 stand for the code field, the password field and the repeat field. After
	 * any edit, the matching clear icon is shown.
	 */
	class TextWatchListener implements TextWatcher {

		private int position;

		TextWatchListener(int position)
		{
			this.position = position;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable editable)
		{

			if (position == 1)
			{
				if (editable != null)
				{
					verification_code_cancel.setVisibility(View.VISIBLE);
				}
				else
				{
					verification_code_cancel.setVisibility(View.GONE);
				}
			}
			else if (position == 2)
			{
				if (editable != null)
				{
					password_cancel.setVisibility(View.VISIBLE);
				}
				else
				{
					password_cancel.setVisibility(View.GONE);
				}
			}
			else if(position == 3){
				if (editable != null)
				{
					password_cancel_again.setVisibility(View.VISIBLE);
				}
				else
				{
					password_cancel_again.setVisibility(View.GONE);
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * operation numbers the steps: 1 requests a new code, 2 checks the code, 3 submits the
	 * password, and 4, used only for type "0", logs in after registering. The mobile number is
	 * always passed as the first execute argument.
	 */
	class GainVerificationCode extends AsyncTask<String, String, String> {

		private int operation;
		GainVerificationCode(int operation){
			this.operation = operation;
		}

		@Override
		protected String doInBackground(String... params) {
			// The parameter names depend on type. Type "0" sends mobileConfirmCode and
			// passwordTwo, while type "1" sends resetKey and resetKeyTwo. Field values are read
			// from the UI when the background step runs, not when the task is created.
			Map<String, String> param = new HashMap<String, String>();
			param.put("mobile", params[0]);
			String result = null;
			if("0".equals(type)) {
				if (operation == 1) {
					param.put("j_captcha_response", captchaResponse);
				}
				if (operation == 2) {
					param.put("mobileConfirmCode", et_verification_code.getText().toString().trim());
				} else if (operation == 3) {
					param.put("password", et_password.getText().toString().trim());
					param.put("passwordTwo", et_password_again.getText().toString().trim());
					param.put("mobileConfirmCode", et_verification_code.getText().toString().trim());
				} else if (operation == 4) {
					param.put("password", et_password.getText().toString().trim());
				}
			}else if("1".equals(type)){
				if (operation == 2) {
					param.put("resetKey", et_verification_code.getText().toString().trim());
				} else if (operation == 3) {
					param.put("password", et_password.getText().toString().trim());
					param.put("resetKeyTwo", et_password_again.getText().toString().trim());
					param.put("resetKey", et_verification_code.getText().toString().trim());
				}
			}
			try {
				// Any exception is printed and leaves result null, and the result handlers turn a
				// null into a retry or failure toast.
				result = HttpUtil.getPostRequest(SetPasswordActivity.this, url, param, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			// Routes the raw response to the handler for the current type, which may start the
			// next step.
			if("0".equals(type)){
				FirstCheckServiceData(s);
			}else if("1".equals(type)){
				forgetPwdResetRequestService(s);
			}
		}

		/**
		 * Type "1" result handling. A successful code check (2) moves on to the reset post (3),
		 * and a successful reset opens LoginActivity. A failed resend (1) shows the server
		 * message, and a null resend response shows nothing.
		 */
		private void forgetPwdResetRequestService(String s){
			if (operation == 2) {
				if (s != null) {
					Map<String, Object> map = JsonConvertor.getMap(s);
					String message = Tool.instance().getString(map.get("message"));
					if (checkedIsSucceed(map)) {
						if(et_password.getText().toString().trim()==null){
							Tool.instance().showTextToast(SetPasswordActivity.this, getString(R.string.pleaseSetPwd));
						}else if (et_password.getText().toString().trim().length()<6||et_password.getText().toString().trim().length()>20) {
							Tool.instance().showTextToast(SetPasswordActivity.this, getString(R.string.pleaseInputpwd));
						}else {
							// url is set before getData, because the new task reads it in the
							// background.
							url="https://www.service-host.example/user/resetPasswordPost.json";
							getData(phoneNumber, 3);
						}
					} else {
						Tool.instance().showTextToast(SetPasswordActivity.this, message);
					}
				} else {
					Tool.instance().showTextToast(SetPasswordActivity.this, getString(R.string.messageTryAgain));
				}

			}else if (operation == 3) {

				if (s != null) {
					Map<String, Object> map = JsonConvertor.getMap(s);
					String message = Tool.instance().getString(map.get("message"));
					if (checkedIsSucceed(map)) {
						ExitApplication.getInstance().currentActivity();
						Intent intent=new Intent(SetPasswordActivity.this,LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.left_in,R.anim.left_out);
						// The success message is shown after finish(), using this activity as the
						// toast context.
						finish();
						Tool.instance().showTextToast(SetPasswordActivity.this, message);
					}else {
						Tool.instance().showTextToast(SetPasswordActivity.this, message);
					}
				} else {
					Tool.instance().showTextToast(SetPasswordActivity.this, getString(R.string.loginFailure));
				}

			} else if(operation == 1){
				if (s != null) {
					Map<String, Object> map = JsonConvertor.getMap(s);
					String message = Tool.instance().getString(map.get("message"));
					if (!checkedIsSucceed(map)) {
						Tool.instance().showTextToast(SetPasswordActivity.this, message);
					}
				}
			}
		}

		/**
		 * Type "0" result handling walks the chain 2 → 3 → 4. Each success sets url for the next
		 * request and calls getData with the next operation, and any failure shows the server
		 * message or a generic toast and stops the chain.
		 */
		private void FirstCheckServiceData(String s){

			if (operation == 1) {
				if (s != null) {
					Map<String, Object> map = JsonConvertor.getMap(s);
					String message = Tool.instance().getString(map.get("message"));
					if (!checkedIsSucceed(map)) {
						Tool.instance().showTextToast(SetPasswordActivity.this, message);
					}
				} else {
					Tool.instance().showTextToast(SetPasswordActivity.this, getString(R.string.messageTryAgain));
				}
			}
			// A separate if rather than else-if is harmless, because operation holds a single
			// value per task.
			if (operation == 2) {

				if (s != null) {
					Map<String, Object> map = JsonConvertor.getMap(s);
					String message = Tool.instance().getString(map.get("message"));
					if (checkedIsSucceed(map)) {
						if(et_password.getText().toString().trim()==null){
							Tool.instance().showTextToast(SetPasswordActivity.this, getString(R.string.pleaseSetPwd));
						}else if (et_password.getText().toString().trim().length()<6||et_password.getText().toString().trim().length()>20) {
							Tool.instance().showTextToast(SetPasswordActivity.this, getString(R.string.pleaseInputpwd));
						}else {
							url=HttpUtil.REGISTER;
							getData(phoneNumber, 3);
						}
					} else {
						Tool.instance().showTextToast(SetPasswordActivity.this, message);
					}
				} else {
					Tool.instance().showTextToast(SetPasswordActivity.this, getString(R.string.messageTryAgain));
				}

			} else if (operation == 3) {

				if (s != null) {
					Map<String, Object> map = JsonConvertor.getMap(s);
					String message = Tool.instance().getString(map.get("message"));
					if (checkedIsSucceed(map)) {
						// Once registration succeeds, the login request (operation 4) follows with
						// the same mobile number and password.
						url=HttpUtil.REGISTERLOGIN;
						getData(phoneNumber, 4);
					}else {
						Tool.instance().showTextToast(SetPasswordActivity.this, message);
					}
				} else {
					Tool.instance().showTextToast(SetPasswordActivity.this, getString(R.string.loginFailure));
				}

			} else if (operation == 4) {
				if (s != null) {
					Map<String, Object> map = JsonConvertor.getMap(s);
					// "user" holds a JSON string that is parsed into UserInfo. If it is empty,
					// nothing is stored, but the success path still opens SetUserNameActivity.
					String userInfo = Tool.instance().getString(map.get("user"));
					String message = Tool.instance().getString(map.get("message"));
					if (checkedIsSucceed(map)) {
						if (!"".equals(userInfo)) {
							// userInfo must be assigned first, because the session id read on the
							// next lines comes from it. The id goes both to ConsValue and to
							// shared preferences, and the user id is saved beside it.
							ConValue.userInfo = (UserInfo) JsonConvertor.getObject(userInfo, UserInfo.class);
							ConsValue.SESSIONID_VALUE=ConValue.userInfo.getSessionId();
							SharePreferenceUtil.saveString(SetPasswordActivity.this, "sessionid","sessionid",ConValue.userInfo.getSessionId());
							SharePreferenceUtil.saveString(SetPasswordActivity.this, "userid", "userid", ConValue.userInfo.getUserId());
						}
						Intent intent=new Intent(SetPasswordActivity.this,SetUserNameActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
					} else {
						Tool.instance().showTextToast(SetPasswordActivity.this, message);
					}
				} else {
					Tool.instance().showTextToast(SetPasswordActivity.this, getString(R.string.loginFailure));
				}
			}
		}
	}

	/**
	 * position 1, 2 and 3 follow the same field mapping as TextWatchListener. A click empties that
	 * field and hides its clear icon again.
	 */
	private class ClearText implements View.OnClickListener {
		private int position;
		private ClearText(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View view)
		{
			if (position == 1)
			{
				et_verification_code.setText("");
				verification_code_cancel.setVisibility(View.GONE);
			}
			else if(position == 2){
				et_password.setText("");
				password_cancel.setVisibility(View.GONE);
			}
			else if(position == 3){
				et_password_again.setText("");
				password_cancel_again.setVisibility(View.GONE);
			}
		}
	}

}
