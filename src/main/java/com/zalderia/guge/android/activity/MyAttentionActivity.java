/*
 * Two-tab screen in which a TabTitleView header drives a ViewPager. Page 0 holds the analyst
 * fragment and page 1 the organization fragment. A tab click sets both the highlight and the page,
 * and a swipe updates the highlight through the page change listener, so the two stay in step.
 * onCreate binds the views, sets the titles and back button, and then builds the pager, in that
 * order. Activity results are forwarded to the analyst fragment.
 */
package com.zalderia.guge.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.ViewPagerAdapter;
import com.zalderia.guge.android.fragment.MyAttentionAnalystFragment;
import com.zalderia.guge.android.fragment.OrgaizationFragment;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.TabTitleView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.ArrayList;

/**
 * 我的关注
 */
public class MyAttentionActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabTitleView tabTitleView;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Kept as a field because onActivityResult forwards results to it.
     */
    private MyAttentionAnalystFragment attentionFragment;
    private OrgaizationFragment orgaizationFragment;
    private TopTitleWidget top_manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_attention_view);
        Tool.instance().setCrashHandler(this);
        ExitApplication.getInstance().addActivity(this);
        // initDefine must come first, because both initOperation and addListener use the views it
        // binds.
        initDefine();
        initOperation();
        addListener();
    }

    @Override
    public void initDefine() {
        top_manager = (TopTitleWidget) findViewById(R.id.top_manager);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabTitleView = (TabTitleView) findViewById(R.id.tab_title_view);
    }

    @Override
    public void initOperation() {
        top_manager.getIb_back().setOnClickListener(this);
        top_manager.getTv_title().setText(getString(R.string.myAttentionPeople));
        top_manager.getTv_title().setTextSize(18);
        tabTitleView.getTitleBarLeft().setText(R.string.geniusPeople);
        tabTitleView.getTitleBarRight().setText(R.string.organization);
    }

    private void addListener() {
        // The list order fixes the page index: analyst at 0 and organization at 1, matching the
        // left and right tabs.
        ArrayList<Fragment> fragments = new ArrayList<>();
        attentionFragment = new MyAttentionAnalystFragment();
        orgaizationFragment = new OrgaizationFragment();
        fragments.add(attentionFragment);
        fragments.add(orgaizationFragment);
        setViewPagers(fragments);
        tabTitleView.getTitleBarLeft().setOnClickListener(this);
        tabTitleView.getTitleBarRight().setOnClickListener(this);
    }


    /**
     * Maps page 0 to the left tab and page 1 to the right tab; any other position changes nothing.
     */
    protected ViewPager.OnPageChangeListener onViewPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                tabTitleView.selectLeft();
            } else if (position == 1) {
                tabTitleView.selectRight();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * The pager starts on page 0, the same page as the left tab.
     */
    private void setViewPagers(ArrayList<Fragment> fragmentList) {
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(onViewPagerChangeListener);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either condition is enough, so a 109 result forwards even for another request code, and
        // request 111 forwards whatever the result. Only the analyst fragment receives it.
        if (requestCode == 111 || resultCode == 109) {
            attentionFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                finish();
                break;
            // Selects the tab and moves the pager, so the header and page stay in step after a
            // click.
            case R.id.titleLeft:
                tabTitleView.selectLeft();
                viewPager.setCurrentItem(0);
                break;
            case R.id.titleRight:
                tabTitleView.selectRight();
                viewPager.setCurrentItem(1);
                break;
            default:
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
        // Counterpart of the addActivity registration in onCreate.
        ExitApplication.getInstance().exit(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


}
