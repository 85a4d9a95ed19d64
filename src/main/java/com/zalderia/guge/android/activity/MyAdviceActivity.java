/*
 * Lists the user's feedback entries from a paginated service, twenty per page, and opens the
 * details of a tapped entry. The initial load, pull-to-refresh and auto refresh all request page
 * 1, and scrolling to the end requests the page after pageNow until it equals pageAll. Every reply
 * goes through the handler, which stops the progress indicators, reads the new rows and page
 * counters, clears allAdvice when page 1 arrives, appends the rows and rebinds the adapter. An
 * "objid" extra, or a result of 120 from AdviceActivity, opens that entry's details directly.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.MyAdviceAdapter;
import com.zalderia.guge.android.dao.CattlePeopleEntity;
import com.zalderia.guge.android.util.BaseAsyncTask;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：我的建议，活动类
 */
public class MyAdviceActivity extends BaseActivity{
	
	private TopTitleWidget myAdviceTitle;			//标题头

	/**
	 * Rows from the latest reply only; it is replaced on every successful reply.
	 */
	private List<Map<String,Object>> myAdviceLists;	//新加载的数据
	/**
	 * Accumulated rows across pages; the adapter shows this list and item clicks index into it.
	 */
	private List<Map<String,Object>> allAdvice;		//全的数据
	private RefreshListView myAdviceList;			//刷新List控件
	private MyAdviceAdapter adpter;
	
	private Dialog dialog;				//进度框
	/**
	 * Page numbers start at 1. Every refresh resets to 1, and each scroll to the end asks for the
	 * page after the last one shown.
	 */
	private int countPage = 1;			//开始时加载页数从第一页开始加载
	/**
	 * Page counters are kept as strings from the reply and start empty, so before the first reply
	 * pageAll equals pageNow ("" and "") and a scroll to the end only shows the last-page toast.
	 */
	private String pageAll = "";		//总页数  
	private String pageNow = "";		//当前页数   
	private String allCountNum = "";	//总条数
	
	/**底部加载更多,布局文件**/
	private TextView tv_msg;
	private LinearLayout loading, list_footer;//加载中...  底部加载更多
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_advice_view);
		ExitApplication.getInstance().addActivity(this); 			//很多Activity，当需要退出时一步到位
		initDefine();
		initOperation();
		addListener();
	}
	
	/**
	 * 方法说明：控件初始化
	 */
	public void initDefine(){
		super.initDefine();
		myAdviceTitle = (TopTitleWidget)findViewById(R.id.my_advice_title);
		myAdviceList = (RefreshListView)findViewById(R.id.my_advice_list);
		myAdviceList.setDividerHeight(0);
		// Must run after myAdviceList is found, since the footer is added to it.
		setFooterView();//底部加载更多显示的布局
	}
	
	/** 
	 * 方法说明：底部加载更多显示的布局
	 */
	private void setFooterView() {
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		// The "footer" tag lets the item click listener ignore taps on the footer.
		list_footer.setTag("footer");
		tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		// Stays hidden until the first load-more request.
		list_footer.setVisibility(View.GONE);
		myAdviceList.addFooterView(list_footer);
	}
	
	/**
	 * 方法说明：业务层、网络请求等
	 */
	public void initOperation(){
		super.initOperation();
		allAdvice = new ArrayList<Map<String, Object>>();
		myAdviceTitle.getIb_back().setOnClickListener(this);
		myAdviceTitle.getTv_title().setText(getResources().getString(R.string.myAdvice));
		myAdviceTitle.getTv_right_operation().setText(getResources().getString(R.string.mySubAdvice));
		myAdviceTitle.getTv_right_operation().setVisibility(View.VISIBLE);
		myAdviceTitle.getTv_right_operation().setOnClickListener(this);
		
		//传入objid时直接打开该建议的详情
		String objid = getIntent().getStringExtra("objid");
		// With an objid extra the details open at once, and no list request or dialog is started
		// here.
		if (objid != null) {
			Intent intent = new Intent(this, MyAdviceDetailsActivity.class);
			intent.putExtra("objid",objid);
			startActivity(intent);
		} else {
			// Kept in a field so the handler and onDestroy can dismiss it.
			dialog = Tool.instance().showRoundProcessDialog(MyAdviceActivity.this);
			getServerDatas();
		}
	}
	
	/**
	 * 返回本页面时刷新列表
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen comes to the front, including on return from the details or
		// submit screens.
		myAdviceList.autoRefresh();
	}

	private void addListener(){
		myAdviceList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			public void onRefresh() {
				// A refresh always restarts at page 1, which makes the handler replace the list
				// rather than append to it.
				countPage = 1;
				getServerDatas();
			}
			
			public void OnScrollToEnd() {
				// While a page is loading (its spinner shows), it is not asked for again.
				if (loading.getVisibility() == View.VISIBLE) {
					return;
				}
				// Example: with pageNow "2" and pageAll "5", countPage becomes 3; once pageNow
				// equals pageAll, only a toast is shown.
				if (!pageAll.equals(pageNow)) {//当加载到最后一页时不在进行加载
					//底部加载更多显示的布局
					list_footer.setVisibility(View.VISIBLE);
					tv_msg.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					// The page after the last one shown, so a failed page is asked for again.
					countPage = Tool.instance().getInt(pageNow) + 1;
					getServerDatas();				//加载下一页
				} else {
					Tool.instance().showTextToast(MyAdviceActivity.this, R.string.alreadyLastPage);	//您已加载完全部页
				}
			}
			
			public void onAutoRefresh() {	//自动刷新时
				countPage = 1;				// 默认加载第一页
				getServerDatas();
			}
		});
		
		myAdviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the footer row are skipped by checking its tag.
				if (!view.getTag().equals("footer")) {//点击的不是底部加载布局时
					// The list position runs one ahead of allAdvice, so the first entry, at
					// position 1, reads index 0.
					String objid = Tool.instance().getString(allAdvice.get(position - 1).get("objid"));
					Intent intent = new Intent(MyAdviceActivity.this, MyAdviceDetailsActivity.class);
					intent.putExtra("objid",objid);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 方法说明：从服务器拿数据
	 */
	private void getServerDatas(){
		Map<String, String> map = new HashMap<String, String>();
		// Sent as a string and counted from 1, matching countPage's starting value.
		map.put("currentPageNum", countPage + "");	//当前第几页（从1开始）
		map.put("pageSize", "20");					//分页数	 
		// The reply is delivered to handler, which treats only what 200 as data.
		new BaseAsyncTask(this,"https://service.example/helpfeedback/loadHelpFeedback.json",map,false,handler).execute();
	}
	
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleanup runs for every message before what is checked, so a failed request still
			// stops the dialog, the footer spinner and the pull-to-refresh state.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			//底部加载更多布局
			loading.setVisibility(View.GONE);
			tv_msg.setVisibility(View.VISIBLE);
			myAdviceList.onRefreshComplete(); //下拉刷新方法
			if (null == msg) {
				return;
			}
			
			if (msg.what == 200) {
				//加载后的数据
				myAdviceLists = JsonConvertor.getList(msg.obj.toString(), "helpFeedback");
				//当前页和总页数
				CattlePeopleEntity entity = CattlePeopleEntity.getCattlePeopleEntity(msg.obj.toString());
				// A reply without parsable page data leaves the previous counter values in place.
				if (entity != null) {
					if(entity.getPageControl()!=null){
						pageAll = Tool.instance().getString(entity.getPageControl().getPageNum()) ;
						pageNow = Tool.instance().getString(entity.getPageControl().getCurrentPageNum());
						allCountNum = Tool.instance().getString(entity.getPageControl().getRecordCount());
						
					}
				}
				//1. 加载第一页时,清空旧数据
				if ((null != myAdviceLists) && (countPage == 1) && pageNow.equals("1")) {
					// The list is cleared only when page 1 was both requested and reported back;
					// load-more replies append to what is already shown.
					allAdvice.clear();
				}
				//2. 将每次加载的数据添加在集合中   allAdvice:全部数据	myAdviceLists:加载的新数据
				allAdvice.addAll(myAdviceLists);
				//3. 重新加载适配器	填写信息至VIEW中
				paseJson();
			}
		}
	};
	
	/**
	 * 方法说明：将list信息显示到列表中
	 */
	private void paseJson() {
		// The adapter is built once; later replies hand it the same list again and notify it of
		// the change.
		if (adpter == null) {
			adpter = new MyAdviceAdapter(this, allAdvice);
			myAdviceList.setAdapter(adpter);
		} else {
			adpter.setList(allAdvice);		//重新设置数据
			adpter.notifyDataSetChanged();	//更新视图
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ib_back://返回键
			onBackPressed();
			finish();
			break;
		case R.id.tv_right_operation://我的投诉建议提交
			intent = new Intent(this, AdviceActivity.class);
			intent.putExtra("type", "0");
			// Request code 119 is matched in onActivityResult with result code 120.
			startActivityForResult(intent, 119);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 建议提交后返回时，跳转到该建议详情
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request and result codes, such as a cancelled submission, are ignored.
		if (requestCode == 119 && resultCode == 120) {
			String objidNew = data.getStringExtra("objid");
			//直接到对应投诉建议详情页面
			Intent intent = new Intent(this, MyAdviceDetailsActivity.class);
			intent.putExtra("objid", objidNew);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog's window is not left attached to a destroyed activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		ExitApplication.getInstance().exit(this);
	}
	
}
