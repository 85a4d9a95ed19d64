/*
 * Splash screen that fades the start layout in over two seconds and then picks the next screen. If
 * the stored introduction flag is not 1, it opens the introduction screen. Otherwise, for app id
 * "1015", it restores the saved session id and either sends the user to login or posts a login
 * request, passing the handler below. Any other app id goes straight to the main screen. The
 * routing runs from onResume, so every resume replays the fade.
 */
package com.zalderia.guge.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.domian.user.UserInfo;
import com.zalderia.guge.android.util.BaseAsyncTask;
import com.zalderia.guge.android.util.ConsValue;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Release;
import com.zalderia.guge.android.util.SharePreferenceUtil;
import com.zalderia.guge.android.util.Tool;

import java.util.Map;

public class AppStartActivity extends BaseActivity {
	private View view = null;
	private RelativeLayout appStartLayout;
	/**
	 * Acts only on message code 200. The reply is parsed as a JSON map, and the user is taken only
	 * when status is "1" and the user field is non-empty; for example, status "0" or an empty user
	 * does nothing.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.what==200){
				Map<String, Object> loginDate=JsonConvertor.getMap(msg.obj.toString());
				if(loginDate!=null&&loginDate.size()>0&&Tool.instance().getString(loginDate.get("status")).equals("1")){
					String userinfo=Tool.instance().getString(loginDate.get("user"));
					if(!"".equals(userinfo)){
						// The decoded user is stored in the shared static field before
						// MainActivity starts.
						ConValue.userInfo=JsonConvertor.getObject(userinfo,UserInfo.class);
						
						Intent intent=new Intent(AppStartActivity.this,MainActivity.class);
						startActivity(intent);
					}
				}
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);// 继承父方法
		view = View.inflate(this, R.layout.start_activity, null);
		setContentView(view);
		ExitApplication.getInstance().addActivity(this);
		appStartLayout = (RelativeLayout) this.findViewById(R.id.appStartLayout);
	}
	/**
	 * Fade and routing run on every resume, not only after creation.
	 */
	protected void onResume() {
		super.onResume();
		initOperation();
	}

	@Override
	public void initOperation() {
		final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final float screenWidth = dm.widthPixels; 
		// 透明动画效果
		AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);// 参数表示透明度（透明到不透明）
		fadeIn.setDuration(2000);// 动画持续时间
		view.startAnimation(fadeIn);
		// Routing waits until the 2000 ms fade ends.
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Any stored value other than 1 sends the user to the introduction screen first.
				if(SharePreferenceUtil.getInt(AppStartActivity.this, "SHOW_INTRODUCTION_IMAGE", "SHOW_INTRODUCTION_IMAGE_KEY") !=1){
					Intent intent=new Intent(AppStartActivity.this,IntroductionActivity.class);
					startActivity(intent);
					finish();
				}else if(HttpUtil.APP_ID_ANDROID.equals("1015")){
					String userInfos =SharePreferenceUtil.getString(AppStartActivity.this, "sessionid", "sessionid");
					// The saved id is copied into the global session value before branching; an
					// empty string means there is no saved login.
					ConsValue.SESSIONID_VALUE =	userInfos;
					if(userInfos.equals("")){
						//未登录
						startToLogin();
					}else{
						// The reply is handled by the handler above; unlike the other branches,
						// this one does not finish the splash.
						new BaseAsyncTask(AppStartActivity.this, "https://www.app.example/user/loginPost.json",
								null, false, handler).execute();
					}
				}else{
					redirectTo();
				}
			}
		});
		
	}

	
	
	/**
	 * Tags the login screen with type "loginFirst", then finishes so back does not return to the
	 * splash.
	 */
	private void startToLogin() {
		Intent intent = new Intent(this,LoginActivity.class);
		intent.putExtra("type", "loginFirst");
		startActivity(intent);
		finish();
	}
	

	private void redirectTo() {
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
	}

	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Views are released on stop, and onDestroy releases the layout again with the
		// layout-specific call.
		Release.getInstance().clearView(appStartLayout);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Release.getInstance().clearRelativeLayout(appStartLayout);
		finish();
		ExitApplication.getInstance().exit(this);
	}
}
