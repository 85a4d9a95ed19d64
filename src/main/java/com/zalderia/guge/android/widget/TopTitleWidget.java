/*
 * A top action bar that inflates home_action_bar. It keeps back, title, right-action and follow
 * text views, a font-size group with small and big buttons, a plain view, and the operation bar.
 * init wires the operation bar for scroll-to-top. Once setListView provides a ListView, a second
 * tap on the bar within one second of the recorded tap scrolls that list to position 0.
 */
package com.zalderia.guge.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;

/**
 * 
 *	顶部标题
 */
public class TopTitleWidget extends RelativeLayout{
	
	
	private TextView ib_back;// 返回
	private TextView tv_right_operation;// 右边按钮
	private TextView tv_title;// 标题
	private TextView attentionCattle;// 关注牧牛人
	private LinearLayout layout_change_text;// 切换字体
	private TextView bt_change_small;// 字体小
	private TextView bt_change_big;// 字体大
	private RelativeLayout  layoutToTop;//操作栏
	private ListView listView;//对应listView
	private android.view.View view;
	
	
	public TopTitleWidget(Context context) {
		super(context);
		init(context);
	}
	
	public TopTitleWidget(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TopTitleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.home_action_bar, this,true);
		ib_back = (TextView) findViewById(R.id.ib_back);
		tv_right_operation = (TextView) findViewById(R.id.tv_right_operation);
		tv_title = (TextView) findViewById(R.id.tv_title);
		attentionCattle = (TextView) findViewById(R.id.attention_cattle);
		layout_change_text = (LinearLayout) findViewById(R.id.layout_change_text);
		bt_change_small = (TextView) findViewById(R.id.bt_change_small);
		bt_change_big = (TextView) findViewById(R.id.bt_change_big);
		view = findViewById(R.id.view);
		layoutToTop = (RelativeLayout) findViewById(R.id.layout_operation);
		// The listener is wired last, after layoutToTop has been found; setting it earlier would
		// dereference a null field.
		setListener();
	}
	
	

	public android.view.View getView() {
		return view;
	}

	public TextView getIb_back() {
		return ib_back;
	}
	public TextView getTv_title() {
		return tv_title;
	}

	public TextView getTv_right_operation() {
		return tv_right_operation;
	}

	public TextView getAttentionCattle() {
		return attentionCattle;
	}

	public LinearLayout getLayout_change_text() {
		return layout_change_text;
	}

	public TextView getBt_change_small() {
		return bt_change_small;
	}

	public TextView getBt_change_big() {
		return bt_change_big;
	}

	/** 用于设定对应的Listview  */
	public void setListView(ListView listView)
	{
		// Until this is called, listView is null and taps on the bar only record their time.
		this.listView = listView;
	}
	
	/**
	 * This holds the time of the last tap that did not scroll. It starts at 0, so the first tap
	 * always counts as a new first tap.
	 */
	private long lastTapTime = 0;
	/** 设置监听 ，点击返回顶部*/
	public void setListener() {
		layoutToTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				long now = System.currentTimeMillis();
				long time = now - lastTapTime;
				// Example: taps at 5000 and 5600 ms give a gap of 600, under 1000, so the list
				// scrolls. lastTapTime is not updated on a scroll, so a tap at 5900 (gap 900) also
				// scrolls. A tap at 6200 (gap 1200) records 6200 instead.
				if((listView!=null) && time<1000){
					listView.setSelection(0);
				}else{
					lastTapTime = System.currentTimeMillis();
				}
			}
		});
	}
}
