/*
 * Shows a phone-and-password login form and posts both values, together with device details, to
 * the login service on a background task. The click handler copies the trimmed input into
 * loginMobile and loginPassword, and LoginData reads them there, so they must be set before the
 * task starts. A reply is passed to the handler as message 100. There a status of "1" stores the
 * returned user and session id, then either opens MainActivity (type "loginFirst") or broadcasts
 * "hasLogin" and closes. Backing out broadcasts "hasLoginOff" instead, and TextWatchListener keeps
 * each field's clear button in step with its text.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

	private static final String TAG = "LoginActivity";
	private TopTitleWidget headView;
	private EditText phoneNumber, password;
	private ImageView ib_delete_pwd, ib_delete_username;
	private Button loginBtn;
	private TextView registerAccount, forgetPassword;
	private Typeface font;
	/**
	 * Progress dialog shown while a login request runs; every reply path dismisses it unless the
	 * activity is already finishing.
	 */
	private Dialog dialog;
	/**
	 * Intent extra "type": "loginFirst" hides the back button and makes a successful login open
	 * MainActivity, while null makes success broadcast "hasLogin" and close this screen.
	 */
	private String type;
	/**
	 * Trimmed input copied just before the request; LoginData reads these on its background thread
	 * because only the URL is passed as a task parameter.
	 */
	private String loginMobile, loginPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_view);
		// Registered with ExitApplication here and handed back through exit(this) in onDestroy.
		ExitApplication.getInstance().addActivity(this);
		// initDefine must run first, because initOperation uses the views it looks up.
		initDefine();
		initOperation();
		Log.i(TAG, "onCreate----------");
	}
	
	/**
	 * 方法说明：控件初始化
	 */
	public void initDefine(){
		super.initDefine();
		font = Tool.instance().getTypefaceThin(this);
		
		headView = (TopTitleWidget)findViewById(R.id.main_top_login);
		
		ib_delete_pwd = (ImageView)findViewById(R.id.ib_delete_pwd);
		ib_delete_pwd.setOnClickListener(this);
		ib_delete_username = (ImageView)findViewById(R.id.ib_delete_username);
		ib_delete_username.setOnClickListener(this);
		phoneNumber = (EditText)findViewById(R.id.phone_number_ed);
		password = (EditText)findViewById(R.id.password_ed);
		
		loginBtn = (Button)findViewById(R.id.login_btn);
		
		registerAccount = (TextView)findViewById(R.id.registerAccount);
		registerAccount.setTypeface(font);
		// With APP_ID_ANDROID equal to "1015" the register link is hidden; the same id also makes
		// the back key call ExitApplication's exit() in onKeyDown.
		if(HttpUtil.APP_ID_ANDROID.equals("1015")){
			registerAccount.setVisibility(View.GONE);
		}
		
		forgetPassword = (TextView)findViewById(R.id.forgetPassword);
		forgetPassword.setTypeface(font);
		
		// Measures the default display and stores its pixel width and height in ConsValue, where
		// other code can read them.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ConsValue.setScreenWidth(dm.widthPixels);
		ConsValue.setScreenHeight(dm.heightPixels);
	}
	
	/**
	 * position 1 drives the phone field's clear button and 2 the password's; any other value
	 * changes nothing.
	 */
	class TextWatchListener implements TextWatcher {

		private int position;
		TextWatchListener(int position) {
			this.position = position;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		/**
		 * 方法说明：处理输入框的清除按钮的显示和隐藏
		 * @param s
		 */
		private void setShowOrHidden(CharSequence s) {
			// A non-null value shows the matching clear button and null hides it; the clear clicks
			// in onClick also hide the button directly after emptying the field.
			if (null != s) {
				if (position == 1) {
					ib_delete_username.setVisibility(View.VISIBLE);
				} else if (position == 2) {
					ib_delete_pwd.setVisibility(View.VISIBLE);
				}
			} else {
				if (position == 1) {
					ib_delete_username.setVisibility(View.GONE);
				} else if (position == 2) {
					ib_delete_pwd.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			setShowOrHidden(s);
		}
	}

	/**
	 * 方法说明：业务层、网络请求等
	 */
	public void initOperation(){
		super.initOperation();
		
		//设置用户名和密码输入的一些设置
		if (!"".equals(phoneNumber.getText().toString().trim())) {
			// Sets the starting visibility for text already in the fields, because the watchers
			// added below react only to later edits.
			ib_delete_username.setVisibility(View.VISIBLE);
		}
		if (!"".equals(password.getText().toString().trim())) {
			ib_delete_pwd.setVisibility(View.VISIBLE);
		}
		// The numbers passed here must match the position values checked in setShowOrHidden.
		phoneNumber.addTextChangedListener(new TextWatchListener(1));
		password.addTextChangedListener(new TextWatchListener(2));

		//上方标题
		headView.getTv_title().setText(getResources().getString(R.string.login));
		headView.getTv_title().setTextSize(18f);
		headView.getTv_right_operation().setVisibility(View.GONE);
		// The back button and the other clickable views all route to onClick in this class.
		headView.getIb_back().setOnClickListener(this);
		
		//登录
		loginBtn.setOnClickListener(this);
		registerAccount.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
		//拉起输入法
		try {
			// Focuses the phone field and raises the soft keyboard shortly after start; a failure
			// to start the task is only printed.
			new ShowInputManager().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//首次登录时隐藏返回键
		type = getIntent().getStringExtra("type");
		// A null type skips this check, so the back button stays visible.
		if(type!=null&&type.equals("loginFirst")){
			headView.getIb_back().setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
			// Back tells other screens that login was cancelled, hides the keyboard from both
			// fields, then leaves.
			case R.id.ib_back:
				//通知其他页面取消登录
				Intent intentOff = new Intent();
				intentOff.setAction("hasLoginOff");
				sendBroadcast(intentOff);//发送动作
				
				Tool.instance().hideKeyboard(phoneNumber);
				Tool.instance().hideKeyboard(password);
				onBackPressed();
				finish();
				break;
			case R.id.ib_delete_username:
				phoneNumber.setText("");
				ib_delete_username.setVisibility(View.GONE);
				break;
			case R.id.forgetPassword:
				intent = new Intent(this, FindPasswordActivity.class);
				// The trimmed phone number is carried over as "phone", and this screen finishes,
				// so going back from FindPasswordActivity does not return here.
				intent.putExtra("phone", phoneNumber.getText().toString().trim());
				startActivity(intent);
				finish();
				break;
			case R.id.ib_delete_pwd:
				password.setText("");
				ib_delete_pwd.setVisibility(View.GONE);
				break;
			case R.id.login_btn:
				//登录
				String phoneNumberStr = phoneNumber.getText().toString().trim();
				String passwordStr = password.getText().toString().trim();
				String url = "";
				// Checks run in order: with both fields empty only the phone toast shows, and a
				// request is made only when both are non-empty.
				if(phoneNumberStr.equals("")) {
					Toast.makeText(this, getResources().getString(R.string.phoneNumCanotIsNull), Toast.LENGTH_SHORT).show();
				} else if(passwordStr.equals("")) {
					Toast.makeText(this, getResources().getString(R.string.passwordCanotIsNull), Toast.LENGTH_SHORT).show();
				} else {
					dialog = Tool.instance().showRoundProcessDialog(LoginActivity.this);
					// Touching outside closes the dialog, but the request keeps running and its
					// reply is still handled.
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					url = "https://service.example/user/login.json";
					// Stored in fields because LoginData takes only the URL as its parameter.
					loginMobile = phoneNumberStr;
					loginPassword = passwordStr;
					getLoginDate(url);
				}
				break;
			case R.id.registerAccount:
				intent = new Intent(this, RegisterActivity.class);
				startActivity(intent);
				finish();
				break;
		default:
			break;
		}
	}

	/**
	 * 方法说明：发起登录请求
	 * @param url
	 */
	private void getLoginDate(String url) {
		// A new task is created for each login, since an AsyncTask instance can be executed only
		// once.
		LoginData logindata = new LoginData();
		logindata.execute(url);
	}

	/**
	 * 登录请求的异步任务
	 */
    private class LoginData extends AsyncTask<String, String, String> {
    	
		/**
		 * Builds the POST form. If the request throws, result stays null, so onPostExecute shows
		 * the failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> map = new HashMap<String, String>();
			TelephonyManager tm = (TelephonyManager) getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with "" turns a null device id into the string "null", so the map
            // never holds a null device value.
            String mDeviceID = "" + tm.getDeviceId();
            
			map.put("device", mDeviceID);//设备ID
			map.put("deviceSystem", Build.VERSION.RELEASE);//设备系统
			map.put("deviceModel", Build.MODEL);//设备型号
			map.put("deviceName", Build.DEVICE);//设备名称
			map.put("appVersion", HttpUtil.getAppVersionString(LoginActivity.this));//APP版本
			map.put("mobile", loginMobile);
			map.put("password", loginPassword);
			try {
				// Any exception leaves result null, which onPostExecute reports as a failed login.
				result = HttpUtil.getPostRequest(LoginActivity.this, params[0], map, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null reply is queued to the handler as what 100 and parsed there; a null reply
			// closes the dialog and shows the false100 toast.
			if(result!=null){
				Message msg = new Message();
				msg.what = 100;
				msg.obj = result;		
				handler.sendMessage(msg);
			}else if(result==null){
				if (!LoginActivity.this.isFinishing() && dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.false100), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Created during construction on the main thread, so its messages are handled on that thread
	 * and can touch views.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 100: {
					Map<String, Object> map = JsonConvertor.getMap(msg.obj.toString());
					Object status;
					// An empty map, for example from a reply that does not parse, runs neither
					// branch, so no toast appears and the dialog is left as it is.
					if (map.size() > 0) {
						status = map.get("status");
						// Any status other than "1" is reported as a wrong password.
						if (Tool.instance().getString(status).equals("1")) {
							if (!LoginActivity.this.isFinishing() && dialog != null) {
								dialog.dismiss();
							}
							//保存登录用户信息
							String strUser = Tool.instance().getString(map.get("user"));
							// User data is kept only when "user" is non-empty: the session id goes
							// to ConsValue.SESSIONID_VALUE and preferences "sessionid", and the
							// user id to "userid".
							if (!"".equals(strUser)) {
								ConValue.userInfo=JsonConvertor.getObject(strUser, UserInfo.class);
								ConsValue.SESSIONID_VALUE = ConValue.userInfo.getSessionId();
								//保存sessionId到本地
								SharePreferenceUtil.saveString(LoginActivity.this, "sessionid", "sessionid", ConValue.userInfo.getSessionId());
								SharePreferenceUtil.saveString(LoginActivity.this, "userid", "userid", ConValue.userInfo.getUserId());
							}
							
							//隐藏键盘
							Tool.instance().hideKeyboard(phoneNumber);
							Tool.instance().hideKeyboard(password);
							
							// A non-null type other than "loginFirst" neither navigates nor
							// finishes, so the screen stays open after its dialog is dismissed.
							if(type!=null){
								if(type.equals("loginFirst")){
									Intent accountIntent = new Intent(LoginActivity.this,MainActivity.class);
									LoginActivity.this.startActivity(accountIntent);
									LoginActivity.this.finish();
								}
							}else{
								//发送登录成功广播
								Intent intent = new Intent();
								// Counterpart of the "hasLoginOff" broadcast sent when the user
								// backs out.
								intent.setAction("hasLogin");
								
								LoginActivity.this.sendBroadcast(intent);//发送动作
								LoginActivity.this.finish();
							}
						} else {
							if (!LoginActivity.this.isFinishing() && dialog != null) {
								dialog.dismiss();
							}
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.passwordError), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				default:
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume----------");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause----------");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop----------");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().exit(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With app id "1015" the back key calls ExitApplication's exit() first, and the
			// default key handling still runs afterwards.
			if (HttpUtil.APP_ID_ANDROID.equals("1015")) {
				ExitApplication.getInstance().exit();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 类说明：
	 *	异步拉起输入法，延迟200毫秒执行
	 */
	private class ShowInputManager extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// The 200 ms wait happens on the Timer's thread; doInBackground returns null at once,
			// without waiting for it.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The views are touched on the UI thread, not on the Timer's own.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							phoneNumber.setFocusable(true);//使文本编辑框处于聚焦的可编辑状态
							phoneNumber.setFocusableInTouchMode(true);//如果设置为false，则该文本编辑框将不获取焦点
							phoneNumber.requestFocus();//使该文本编辑框请求获取焦点
							InputMethodManager inputManager = (InputMethodManager) phoneNumber.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(phoneNumber, 0);//显示输入法
						}
					});
				}
			}, 200);
			return null;
		}
	}
	
	
	
}
