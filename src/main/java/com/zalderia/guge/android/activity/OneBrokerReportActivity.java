/*
 * Shows one broker's reports in a pull-to-refresh list, fetched from a news service by page number
 * and date. onCreate builds the views, reads the broker name from the intent and sends the first
 * request. Each reply arrives in handler, which reads the page counters, flags items that start a
 * new DOCTIME, appends them to jsonResultAll and gives that whole list to the adapter. Scrolling
 * to the end asks for the next page, or for an earlier date once the last page is reached, and a
 * list of fewer than 15 items steps back a date on its own. countPage, lastD, pageAll, pageNow,
 * loadTime and oldTime are shared by the listeners and the handler and must be set before
 * getServerData runs.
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
import com.zalderia.guge.android.adapter.MorningNoonEveningAdapter;
import com.zalderia.guge.android.dao.CattlePeopleEntity;
import com.zalderia.guge.android.util.BaseAsyncTask;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneBrokerReportActivity extends BaseActivity {
	private String title;										//券商名
	private RefreshListView oneBrokerList;					//券商报告列表
	private TopTitleWidget oneBrokerTitle;
	private Dialog dialog;
	/**
	 * Holds the items of the latest reply only; OnScrollToEnd reads its first DOCTIME to date the
	 * next page request.
	 */
	private List<Map<String, Object>> jsonResult;				//json返回值集合
	/**
	 * Everything gathered so far; parseJson is only ever given this list, so the adapter always
	 * shows the accumulated items.
	 */
	private ArrayList<Map<String, Object>> jsonResultAll;	//所有记录
	// 加载进度隐藏
	private LinearLayout list_footer;
	private LinearLayout loading;
	private TextView noReportToast;							// 无数据提示文字
	private MorningNoonEveningAdapter adapter;
	private int countPage = 1;									// 当前第几页
	/**
	 * Days that getLastDate adds when stepping back; -1 moves one day earlier.
	 */
	private int count = -1;										//请求某段时间的报告
	/**
	 * pageAll and pageNow are compared as strings; when they match, the current date has no more
	 * pages.
	 */
	private String pageAll = "";									//总页数，下拉加载时判断用
	private String pageNow = "";									//当前页数，下拉加载时判断用
	private String lastD = "";									//若数据量少于15条继续请求用
	private TextView tv_msg;
	/**
	 * After a reply this holds the DOCTIME of that reply's last item, which getLastData parses as
	 * milliseconds.
	 */
	private String loadTime = "";									// 记录每次获取最后一页所有数据的最后一条的时间
	/**
	 * DOCTIME of the last item flagged with display, kept across replies so a date running onto
	 * the next page is not flagged twice.
	 */
	private String oldTime = "";									// 说明是上一个数据所在天标志。必须用加载所有，否则，有些数据不会被显示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_one_broker_report);
		Tool.instance().setCrashHandler(this);
		ExitApplication.getInstance().addActivity(this);
		// initDefine must run first, because initOperation and addListener use the views it looks
		// up.
		initDefine();
		initOperation();
		addListener();
	}

	@Override
	public void initDefine() {
		super.initDefine();
		jsonResultAll = new ArrayList<Map<String, Object>>();
		oneBrokerTitle = (TopTitleWidget) findViewById(R.id.one_broker_report_title);
		oneBrokerList = (RefreshListView) findViewById(R.id.one_broker_report_list);
		noReportToast = (TextView) findViewById(R.id.no_report_toast);
		setFooterView();
	}
	
	//添加footer_view
		private void setFooterView() {
			list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
			// 添加标记
			list_footer.setTag("footer");
			tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
			loading = (LinearLayout) list_footer.findViewById(R.id.loading);
			// Stays hidden until OnScrollToEnd starts a load.
			list_footer.setVisibility(View.GONE);
			oneBrokerList.addFooterView(list_footer);	
		}

	@Override
	public void initOperation() {
		super.initOperation();
		// The name is sent as the title parameter of every request and is also shown in the
		// header.
		title = getIntent().getStringExtra("BrokerName");
		oneBrokerTitle.getIb_back().setOnClickListener(this);
		oneBrokerTitle.getTv_title().setText(title + "的所有快报");
		// The dialog stays open until the first reply, when the handler dismisses it.
		dialog = Tool.instance().showRoundProcessDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 设置刷新时间
		lastD = Tool.instance().toDate(System.currentTimeMillis() + "");
		getServerData();
	}
	
	private void addListener() {
		oneBrokerList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {//点击刷新
				countPage = 1;
				// 设置刷新时间
				lastD = Tool.instance().toDate(System.currentTimeMillis() + "");
				getServerData();
			}
			@Override
			public void OnScrollToEnd() {//滚动到底部
				// Skips the request while one is pending, since loading stays visible until the
				// handler hides it on the next reply.
				if (loading.getVisibility() != View.VISIBLE) {
					// 加载中...
					list_footer.setVisibility(View.VISIBLE);
					tv_msg.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					/*
					 * 如果当前页数和总页数相同说明是本日最后一页了，需要获取前
					 * 一天的数据。 否则在原来基础上加1.
					 */
					if (pageAll.equals(pageNow)) {
						getLastData();
					} else {
						countPage = countPage + 1;
						// The next page is requested with the first item's DOCTIME, turned into a
						// date, as docTime.
						if( jsonResult.size() > 0 ) {
							lastD = Tool.instance()
									.toDate(Tool.instance().getString(
											jsonResult.get(0).get("DOCTIME")));
							getServerData();
						}
					}
				}
			}
			
			//自动刷新
			@Override
			public void onAutoRefresh() {
				countPage = 1;
				// 设置刷新时间
				lastD = Tool.instance().toDate(System.currentTimeMillis() + "");
				getServerData();
			}
		});
		
		oneBrokerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!view.getTag().equals("footer")) {
					// The adapter shows pinned rows first, so the row is read from the list itself.
					Map<String, Object> mornNoon = (Map<String, Object>) parent.getItemAtPosition(position);
					String docid = Tool.instance().getString(mornNoon.get("DOCID"));
					Intent intent = new Intent(OneBrokerReportActivity.this, ReportDetailsActivity.class);
					intent.putExtra("docid", docid);
					startActivity(intent);
				}
			}
		});
	}
	
	// 获得之前日期的数据
	private void getLastData() {
		long lastDay;
		// Before any reply, loadTime is empty, so the step back starts from now with no day
		// shifted.
		if (!loadTime.equals("")) {
			// Long.parseLong throws NumberFormatException unless DOCTIME is a plain number.
			lastDay = getLastDate(Long.parseLong(loadTime), count);
		} else {
			lastDay = System.currentTimeMillis();
		}
		lastD = Tool.instance().toDate(lastDay + "");
		// Each new date is read from its first page.
		countPage = 1;
		getServerData();
	}

	/**
	 * 前/后一天或多天 Calendar可以对每个时间域单独修改, 修改的方法为set() 也可以调用add()方法进行计算.
	 * 创建一个Calendar用的是getInstance()方法
	 * 
	 * @param times
	 * @param count
	 * @return date
	 */
	private long getLastDate(long times, int count) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(times);
		// Example: count -1 on day 60 of a year at 09:30 gives day 59 at 09:30; day 1 moves to the
		// last day of the previous year.
		ca.add(Calendar.DAY_OF_YEAR, count);
		return ca.getTime().getTime();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message, whatever its code, hides the loading row and ends the refresh state,
			// which lets OnScrollToEnd run again.
			loading.setVisibility(View.GONE);
			tv_msg.setVisibility(View.VISIBLE);
			oneBrokerList.onRefreshComplete();
			// 如果返回值为200
			if (msg != null) {
				if (msg.what == 200) {
					CattlePeopleEntity pageMap = CattlePeopleEntity
							.getCattlePeopleEntity(msg.obj.toString());
					// If the reply has no page control, the previous pageAll and pageNow are kept.
					if (pageMap != null && pageMap.getPageControl() != null) {
						pageAll = Tool.instance().getString(
								pageMap.getPageControl().getPageNum());
						pageNow = Tool.instance().getString(
								pageMap.getPageControl().getCurrentPageNum());
					}
					// If the news array is null or empty, control falls through to the empty-reply
					// branch below.
					jsonResult = JsonConvertor
							.getList(msg.obj.toString(), "news");
					if (jsonResult != null
							&& jsonResult.size() > 0) {
						noReportToast.setVisibility(View.GONE);
						// The list is cleared only for a fresh load (page 1 of today, with the
						// reply on page 1) or when the reply reports zero pages; every other reply
						// is appended.
						if ((lastD.equals(Tool.instance().toDate(
								System.currentTimeMillis() + "")) && countPage == 1
								&& pageNow.equals("1")) || pageAll.equals("0")) {//未请求某段时间内的数据/空数组
							jsonResultAll.clear();
						}
						// 判断上一次获取的最后一条数据和此次便利的第一条数据的时间是否相同，不相同才加载显示。目的:重复数据只加载一天一次。
						Map<String, Object> map = jsonResult.get(0);
						loadTime =  Tool.instance().getString(map.get("DOCTIME"));
						
						// The first item is flagged when its DOCTIME differs from the last flagged
						// one, or on page 1, so a reloaded list starts with a flag.
						if (!oldTime.equals(loadTime) || countPage == 1) {
							map.put("display", "true");
						} 
						if (jsonResult != null && jsonResult.size() > 0) {
							// Flags each item whose DOCTIME differs from the last flagged one.
							// Example: on page 2 with oldTime A, the DOCTIMEs A, A, B flag only
							// the B item.
							for (int i = 0; i < jsonResult.size(); i++) {
							Map<String, Object> item = jsonResult.get(i);
							loadTime = Tool.instance().getString(item.get("DOCTIME"));
							if (!loadTime.equals(oldTime)) {
									item.put("display", "true");
								// 记录显示时的时间，目的:方便下次判断数据是否加载过
								oldTime = loadTime;
								}
							}
						}
						jsonResultAll.addAll(jsonResult);
						parseJson(jsonResultAll);
						
						// Fewer than 15 gathered items triggers a request for an earlier date;
						// this repeats until 15 are gathered or a reply brings no items.
						if (jsonResultAll.size() < 15) {
							getLastData();
						}
					} else if (countPage == 1 && lastD.equals(Tool.instance().toDate(System.currentTimeMillis() + ""))) {
						jsonResultAll.clear();
						parseJson(jsonResultAll);
						noReportToast.setVisibility(View.VISIBLE);
						
						// An empty reply to a fresh load (page 1 of today) empties the list and removes
						// the footer from the view.
						oneBrokerList.removeFooterView(list_footer);
					}
				} else if (msg.what == 114) {
				
				} else if (msg.what == -100) {
					try {
						Tool.instance().showTextToast(OneBrokerReportActivity.this,
								R.string.false100);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				// The first message with a non-null value closes the progress dialog.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};

	};
	
	private void getServerData() {
		// Each request asks for 20 items of page countPage; the broker name, the date and an
		// itMine flag travel as parameters.
		String url = "https://www.newsdesk.example/news/news.json?currentPageNum="
				+ countPage + "&pageSize=20";
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("itMine", "true");
		map.put("docTime", lastD);
		// The reply reaches handler, whose what codes select the branches there.
		new BaseAsyncTask(OneBrokerReportActivity.this, url, map,
				false, handler).execute();
	}
	
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.ib_back:
			onBackPressed();
			finish();
			break;
			
		default:
			break;
		}
	}


	/**
	 * The first call creates the adapter over the given list; later calls pass true to setList
	 * only on page 1, then redraw.
	 */
	private void parseJson(List<Map<String, Object>> jsonResult ) {
		if (adapter == null) {
			adapter = new MorningNoonEveningAdapter(this,jsonResult,true);
			oneBrokerList.setAdapter(adapter);
		} else {
			if (countPage == 1) {
				adapter.setList(jsonResult,true);
			} else {
				adapter.setList(jsonResult,false);
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().exit(this);
	}
}
