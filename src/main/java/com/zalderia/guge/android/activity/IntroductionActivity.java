/*
 * Shows the three welcome pages in a swipeable pager and records, as soon as the screen is
 * created, that the introduction has been shown.
 */
package com.zalderia.guge.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.ViewPagerAdapter;
import com.zalderia.guge.android.fragment.WelcomeFragmentOne;
import com.zalderia.guge.android.fragment.WelcomeFragmentThree;
import com.zalderia.guge.android.fragment.WelcomeFragmentTwo;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.SharePreferenceUtil;

import java.util.ArrayList;

public class IntroductionActivity extends FragmentActivity {
	private ViewPager inroduction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_introduction_view);
		initDefine();
		initOperation();
	}

	public void initDefine() {
		inroduction = (ViewPager) findViewById(R.id.inroduction);
		// 存储启动欢迎界面的标志
		SharePreferenceUtil.saveInt(this, "SHOW_INTRODUCTION_IMAGE", "SHOW_INTRODUCTION_IMAGE_KEY", 1);
		
	}

	public void initOperation() {
		// Pages appear in the order they are added: one, two, three.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		WelcomeFragmentOne welcomeFragment = new WelcomeFragmentOne();
		WelcomeFragmentTwo welcomeFragment2 = new WelcomeFragmentTwo();
		WelcomeFragmentThree welcomeFragment3 = new WelcomeFragmentThree();
		fragments.add(welcomeFragment);
		fragments.add(welcomeFragment2);
		fragments.add(welcomeFragment3);
		setViewPager(fragments);
		
	}

	private void setViewPager(ArrayList<Fragment> fragment) {
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragment);
		inroduction.setAdapter(viewPagerAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().exit(this);
	}
}
