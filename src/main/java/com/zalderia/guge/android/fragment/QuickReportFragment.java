/*
 * Shows a paged, date-anchored list of reports fetched over HTTP, with a "mine"/"all" tab toggle,
 * pull-to-refresh, load-more on scroll and a popup search form. Every load runs getServerData,
 * then the GetServerData task, which posts itMine, lastD (as docTime, unless searching), the date
 * range and the title. onPostExecute turns the result into a 200 or -100 message for handler,
 * which merges rows into jsonResultAll, marks each row whose DOCTIME starts a new group with
 * "display", and passes the list to parseJson. Callers must set countPage, lastD and isSearch
 * before calling getServerData, because the background task and the handler both read them. A
 * non-search load that leaves fewer than 15 rows calls getLastData, which moves lastD one day back
 * and loads again.
 */
package com.zalderia.guge.android.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.MainActivity;
import com.zalderia.guge.android.activity.ReportDetailsActivity;
import com.zalderia.guge.android.adapter.MorningNoonEveningAdapter;
import com.zalderia.guge.android.dao.CattlePeopleEntity;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.DateTimeSelectorDialogBuilder;
import com.zalderia.guge.android.widget.RefreshListView;
import com.zalderia.guge.android.widget.TabTitleView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing OnSaveListener lets the shared date picker hand its result back through
 * onSaveSelectedDate.
 */
public class QuickReportFragment extends BaseFragment implements DateTimeSelectorDialogBuilder.OnSaveListener {
	private View fragmentView;
	private TabTitleView titleView;
	private RefreshListView mainListView;
	/**
	 * DOCTIME of the last row marked with "display"; it carries over between loads, so a group
	 * that continues from the previous page is not given a second heading.
	 */
	private String oldTime = "";
	private Dialog dialog;
	private TextView today;
	private ImageView report; // 搜索
	private PopupWindow popwindow;
	private TopTitleWidget searchTitle;
	private TextView startTime;
	private TextView endTime;
	private TextView clearStartTime;
	private TextView clearEndTime;
	private EditText reportTitle;
	private TextView toSearch;
	private DateTimeSelectorDialogBuilder dialogBuilder;
	private int dateField = 1;
	private TextView textToast;
	private LinearLayout list_footer;
	private LinearLayout loading;
	private TextView tv_msg;
	private TextView titleToTop;
	private MorningNoonEveningAdapter adapter;
	/**
	 * pageAll and pageNow come from the last response's page control as strings; OnScrollToEnd
	 * treats them as equal when the last page is reached. Both start as "", so they also count as
	 * equal before the first response.
	 */
	private String pageAll = "";
	private String pageNow = "";
	/**
	 * Page requested by the next load; 1 marks a fresh load, which parseJson forwards to the
	 * adapter as true.
	 */
	private int countPage = 1;
	// 我的关口与全部关口
	private boolean itMine=true;
	private String stTime = "";
	private String edTime = "";
	// 上次加载数据中最后的时间点
	private String loadTime;
	// 以上次加载的时间点为基准，根据count的偏移量计算出下次加载的时间点
	private int count = -1;
	private boolean isSearch = false;
	/**
	 * Rows from the latest response only; OnScrollToEnd reads its first DOCTIME to anchor the next
	 * page.
	 */
	private List<Map<String, Object>> jsonResult;
	// 全部数据
	private List<Map<String, Object>> jsonResultAll;
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (null != msg) {
				switch (msg.what) {
				case 200:
					CattlePeopleEntity pageMap = CattlePeopleEntity.getCattlePeopleEntity(msg.obj.toString());
					if (pageMap != null && pageMap.getPageControl() != null) {
						pageAll = Tool.instance().getString(pageMap.getPageControl().getPageNum());
						pageNow = Tool.instance().getString(pageMap.getPageControl().getCurrentPageNum());
					}
					jsonResult = JsonConvertor.getList(msg.obj.toString(), "news");
					if (jsonResult != null && jsonResult.size() > 0) {
						textToast.setVisibility(View.GONE);
						if (mainListView.getFooterViewsCount() == 0) {
							setFooterView();
						}
						// && binds tighter than ||, so the rows are replaced when (lastD is today,
						// countPage is 1 and the server reports page "1") or when pageAll is "0".
						// For example, a refresh on today's date replaces the list, while a
						// getLastData load anchored on an earlier day appends to it.
						if (lastD.equals(Tool.instance().toDate(System.currentTimeMillis() + "")) && countPage == 1
								&& pageNow.equals("1") || pageAll.equals("0")) {
							jsonResultAll.clear();
						}

						// Marking the first row on page 1 makes sure a fresh list always opens
						// with a heading, even when its DOCTIME equals oldTime. The loop below
						// then marks each row where DOCTIME changes: with oldTime A on page 2 and
						// rows A, A, B, only the third row gets "display".
						Map<String, Object> map = jsonResult.get(0);
						loadTime = Tool.instance().getString(map.get("DOCTIME"));
						if (!oldTime.equals(loadTime) || countPage == 1) {
							map.put("display", "true");
						}
						for (int i = 0; jsonResult != null && jsonResult.size() > 0 && i < jsonResult.size(); i++) {
							map = jsonResult.get(i);
							loadTime = Tool.instance().getString(map.get("DOCTIME"));
							if (!loadTime.equals(oldTime)) {
								map.put("display", "true");
								oldTime = loadTime;
							}
						}
						jsonResultAll.addAll(jsonResult);
						parseJson(jsonResultAll);
						if (jsonResultAll.size() < 15 && !isSearch) {// 没满一个屏幕，自动加载
							getLastData();
						}
					} else if (lastD.equals(Tool.instance().toDate(System.currentTimeMillis() + ""))) {
						// An empty response to a load anchored on today clears the list and drops the
						// footer so only the empty-state text shows.
						jsonResultAll.clear();
						parseJson(jsonResultAll);
						mainListView.removeFooterView(list_footer);
						textToast.setVisibility(View.VISIBLE);
					}
					break;
				case 114:
					break;
				case -100:// 服务器无反应
					try {
						Tool.instance().showTextToast(getActivity(), R.string.false100);
					} catch (Exception e) {
						e.printStackTrace();

					}
					break;
				}
				// Runs after every handled message, so the progress dialog shown in initDefine
				// closes on both success and failure.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

	};
	private int statusBarHeight;
	private WebView webView;
	private String lastD;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		fragmentView = inflater.inflate(R.layout.layout_quick_report_view, container, false);
		initDefine(fragmentView);
		initOperation();
		initReceiver(); // 初始化广播接收者
		return fragmentView;

	}

	@Override
	protected void initDefine(View view) {
		super.initDefine(view);
		jsonResultAll = new ArrayList<>();
		mainListView = (RefreshListView) view.findViewById(R.id.main_report_listview);
		mainListView.setDividerHeight(0);
		// The footer is added once here; the 200 branch adds a new one if an empty today load has
		// removed it.
		setFooterView();
		titleView = (TabTitleView) view.findViewById(R.id.quick_report);
		today = (TextView) view.findViewById(R.id.today_time);
		titleToTop = (TextView) view.findViewById(R.id.title_toTop);
		report = (ImageView) view.findViewById(R.id.search_quick_report);
		textToast = (TextView) view.findViewById(R.id.textToast);
		today.setText(MainActivity.getTodayTime());

		// The first load starts at creation, anchored on today, with the progress dialog blocking
		// touches until the handler dismisses it.
		dialog = Tool.instance().showRoundProcessDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		lastD = Tool.instance().toDate(System.currentTimeMillis() + "");
		getServerData(countPage);
	}

	private void setFooterView() {
		// Each call inflates a new footer and replaces list_footer, tv_msg and loading. The footer
		// stays hidden until the list is scrolled to its end.
		list_footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
		list_footer.setTag("footer");
		tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		list_footer.setVisibility(View.GONE);
		mainListView.addFooterView(list_footer);
	}

	@Override
	protected void initOperation() {
		titleView.getTitleBarLeft().setText(getResources().getString(R.string.MyQuickReport));
		titleView.getTitleBarRight().setText(getResources().getString(R.string.MyAllReport));
		titleView.getTitleBarLeft().setOnClickListener(this);
		titleView.getTitleBarRight().setOnClickListener(this);

		report.setOnClickListener(this);
		titleToTop.setOnClickListener(this);

		mainListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// A refresh drops the stored notice for this feed and resets the search form, then
				// reloads page 1 anchored on today.
				deleteSql(QUICK_REPORT);// 刷新时清空提醒消息
				isSearch = false;
				stTime = "";
				edTime = "";
				if (reportTitle != null && startTime != null && endTime != null) {
					startTime.setText(stTime);
					clearStartTime.setVisibility(View.GONE);
					endTime.setText(edTime);
					clearEndTime.setVisibility(View.GONE);
					reportTitle.setText("");
				}
				countPage = 1;
				lastD = Tool.instance().toDate(System.currentTimeMillis() + "");
				getServerData(countPage);

			}

			@Override
			public void OnScrollToEnd() {
				// A visible loading view means a request is pending, so repeated scroll-to-end
				// events start no second load; onPostExecute hides it again.
				if (loading.getVisibility() != View.VISIBLE) {
					list_footer.setVisibility(View.VISIBLE);
					tv_msg.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					if (pageAll.equals(pageNow)) {
						if (isSearch) {// 搜索结果最后一页
							Tool.instance().showTextToast(getActivity(), R.string.TheLastPage);
							loading.setVisibility(View.GONE);
							tv_msg.setVisibility(View.VISIBLE);
						} else {
							getLastData();
						}
					} else {
						// The next page keeps the docTime of the first row of the latest response,
						// so every page of one run shares the same anchor date.
						countPage = countPage + 1;
						if (jsonResult.size()>0) {
							lastD = Tool.instance().toDate( Tool.instance().getString(jsonResult.get(0).get("DOCTIME"))); 
							getServerData(countPage);
						}
						
					}
				}
			}

			@Override
			public void onAutoRefresh() {
				countPage = 1;
				lastD = Tool.instance().toDate(System.currentTimeMillis() + "");
				getServerData(countPage);
			}
		});

		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!view.getTag().equals("footer")) {
					// The adapter shows pinned rows first, so the row is read from the list itself.
					Map<String, Object> mornNoon = (Map<String, Object>) parent.getItemAtPosition(position);
					String docid = Tool.instance().getString(mornNoon.get("DOCID"));

					Intent intent = new Intent(getActivity(), ReportDetailsActivity.class);
					intent.putExtra("docid", docid);
					startActivity(intent);
				}

			}
		});

	}

	/** 删除该url地址对应的消息内容 */
	private void deleteSql(String type) {
		// Deletes the news_info rows whose url equals type and then hides the activity's
		// quick-report indicator; the hide is posted through runOnUiThread.
		DatabaseHelper db = new DatabaseHelper(getActivity());
		SQLiteDatabase sql = db.getReadableDatabase();
		sql.execSQL("delete from news_info where url=?", new Object[] { type });
		final MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainActivity.getQuickReportNews().setVisibility(View.GONE);
			}
		});
	}

	/** 获取历史数据 */
	private void getLastData() {
		// Moves loadTime, read as epoch milliseconds, by count days (count is -1, so one day
		// earlier), or uses now if loadTime is empty. It then restarts at page 1; because lastD is
		// no longer today, the handler appends these rows unless pageAll is "0".
		long lastDay;
		if (!loadTime.equals("")) {
			lastDay = getLastDate(Long.parseLong(loadTime), count);
		} else {
			lastDay = System.currentTimeMillis();
		}
		lastD = Tool.instance().toDate(lastDay + "");
		countPage = 1;
		getServerData(countPage);
	}

	/**
	 * Calendar uses the default time zone, and adding to DAY_OF_YEAR rolls over months and years:
	 * 1 January minus 1 day gives 31 December of the year before.
	 */
	private long getLastDate(long times, int days) {
		Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
		ca.setTimeInMillis(times); // 设置 为指定时间
		ca.add(Calendar.DAY_OF_YEAR, days);
		return ca.getTime().getTime();
	}

	/**
	 * Used as the url value of news_info rows, which deleteSql removes for this feed.
	 */
	private String QUICK_REPORT = "/news/news.json";
	private InnerReceiver receiver;

	/** 动态注册广播接收者 接收广播更新数据 */
	private void initReceiver() {
		receiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("wifi");
		// Registered on the host activity, so onDestroy must unregister it on the same activity.
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Registered in initReceiver for the "wifi" action and unregistered in onDestroy; refreshes the
	 * list when it fires.
	 */
	public class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("wifi")) {
				mainListView.autoRefresh();
			}
		}
	}

	/*
	 * 向后台请求信息
	 */
	protected void getServerData(int countPage) {
		// The page number and a page size of 20 go in the query string; every other filter goes in
		// the POST body built by GetServerData.
		String url = "https://www.service.example/news/news.json?currentPageNum=" + countPage + "&pageSize=20";
		GetServerData data = new GetServerData();
		data.execute(url);
	}

	protected class GetServerData extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// These fields are read on the background thread when the task runs, so they carry
			// whatever values the caller set just before execute.
			Map<String, String> map = new HashMap<>();
			map.put("itMine", itMine + "");// 默认为true
			// A search sends no docTime, so its results are limited only by the date range and the
			// title.
			if (!isSearch) {
				map.put("docTime", lastD);
			}
			if (!stTime.equals("")) {
				map.put("startDate", stTime);
			}
			if (!edTime.equals("")) {
				map.put("endDate", edTime);
			}
			// reportTitle exists only after the search popup has been built once; before that, no
			// title filter is sent.
			if (reportTitle != null && !reportTitle.getText().toString().trim().equals("")) {
				map.put("title", reportTitle.getText().toString().trim());
			}
			try {
				result = HttpUtil.getPostRequest(getActivity(), params[0], map, false);
			} catch (Exception e) {
				e.printStackTrace();
				// result stays null here, and onPostExecute then sends -100 as well.
				handler.sendEmptyMessage(-100);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Message msg = new Message();
				msg.what = 200;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(-100);
			}
			// Runs on the UI thread whatever the outcome, hiding the load spinner and closing the
			// pull-to-refresh header.
			loading.setVisibility(View.GONE);
			tv_msg.setVisibility(View.VISIBLE);
			mainListView.onRefreshComplete();
		}
	}

	private void parseJson(List<Map<String, Object>> jsonResult) {
		// The adapter is created once over jsonResultAll; later calls hand it the same list and
		// forward countPage == 1 as the setList flag.
		if (adapter == null) {
			adapter = new MorningNoonEveningAdapter(getActivity(), jsonResult, true);
			mainListView.setAdapter(adapter);
		} else {
			if (countPage == 1) {
				adapter.setList(jsonResult, true);
			} else {
				adapter.setList(jsonResult, false);
			}
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back:
			initSearchValue();
			isSearch = false;
			if (popwindow != null && popwindow.isShowing()) {
				
				if (reportTitle != null) {
					Tool.instance().hideKeyboard(reportTitle);
				}
				popwindow.dismiss();
			}
			break;
		case R.id.tv_right_operation:
			initSearchValue();
			break;
		case R.id.title_toTop:
			long now = System.currentTimeMillis();
			// A second tap within 1000 ms scrolls to the top; otherwise the tap only records its
			// time in lastTitleTap.
			long time = now - lastTitleTap;
			if (mainListView != null && time < 1000) {
				mainListView.setSelection(0);
				break;
			}
			lastTitleTap = System.currentTimeMillis();
			break;
		case R.id.search_quick_report: // 查询快报
			search();
			break;
		case R.id.titleLeft:
			// Switching tabs clears the search fields, sets itMine and reloads page 1 anchored on
			// today, so the handler replaces the rows shown.
			initSearchValue();
			itMine = true;
			countPage = 1;
			lastD = Tool.instance().toDate(System.currentTimeMillis() + "");
			getServerData(countPage);
			titleView.selectLeft();
			break;
		case R.id.titleRight:
			initSearchValue();
			itMine = false;
			countPage = 1;
			lastD = Tool.instance().toDate(System.currentTimeMillis() + "");
			getServerData(countPage);
			titleView.selectRight();
			break;
		case R.id.clear_startTime:
			// Clearing a date empties both the value sent to the server and its label, and hides
			// the clear button.
			stTime = "";
			startTime.setText("");
			clearStartTime.setVisibility(View.GONE);
			break;
		case R.id.clear_endtime:
			edTime = "";
			endTime.setText("");
			clearEndTime.setVisibility(View.GONE);
			break;
		case R.id.to_search:
			isSearch = true;
			//截止时间为当前时间
			lastD = Tool.instance().toDate(System.currentTimeMillis() + "");
			// A search starts again from page 1, so the 200 branch replaces the rows shown.
			countPage = 1;
			getServerData(1);
			if (popwindow != null && popwindow.isShowing()) {
				if (reportTitle != null) {
					Tool.instance().hideKeyboard(reportTitle);
				}
				popwindow.dismiss();
			}
			break;
		case R.id.tv_startTime:
			// dateField tells onSaveSelectedDate which field the shared date picker fills: 1 for
			// start, 2 for end.
			dateField = 1;
			if (dialogBuilder == null) {
				dialogBuilder = DateTimeSelectorDialogBuilder.getInstance(getActivity());
				dialogBuilder.setOnSaveListener(this);
			}
			dialogBuilder.show();
			break;
		case R.id.tv_endTime:
			dateField = 2;
			if (dialogBuilder == null) {
				dialogBuilder = DateTimeSelectorDialogBuilder.getInstance(getActivity());
				dialogBuilder.setOnSaveListener(this);
			}
			dialogBuilder.show();
			break;
		default:
			break;
		}
	}

	/** 清空搜索数据 */
	private void initSearchValue() {
		// The views are touched only when the popup has been built; otherwise only the stored
		// values are reset.
		stTime = "";
		if (startTime != null) {
			startTime.setText(stTime);
			clearStartTime.setVisibility(View.GONE);
		}
		edTime = "";
		if (endTime != null) {
			endTime.setText(edTime);
			clearEndTime.setVisibility(View.GONE);
		}
		if (reportTitle != null) {
			reportTitle.setText("");
		}

	}

	@Override
	public void onSaveSelectedDate(String selectedDate) {
		// dateField only ever holds 1 or 2, set just before the picker opens.
		if (dateField == 1) {
			stTime = selectedDate;
			// The two leading spaces only pad the label; stTime keeps the raw picker value that is
			// sent to the server.
			startTime.setText("  " + stTime);
			clearStartTime.setVisibility(View.VISIBLE);
		} else if (dateField == 2) {
			edTime = selectedDate;
			endTime.setText("  " + edTime);
			clearEndTime.setVisibility(View.VISIBLE);
		}
	}

	/** 查询快报 */
	private void search() {
		// The popup is inflated and wired only once, then reused. Its height is the decor view's
		// measured height minus the status bar top, and it is shown just below the status bar:
		// with a decor height of 1920 and a top of 72, it is 1848 tall at y 72.
		View parent = getActivity().getWindow().getDecorView();
		if (popwindow == null) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_report_window_view, null, false);
			popwindow = Tool.instance().getPopupWindow(view, getActivity());
			popwindow.setAnimationStyle(R.style.dialogAnimationLR);
			// 获取状态栏高度
			Rect rectangle = new Rect();
			Window window = getActivity().getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			statusBarHeight = rectangle.top;
			popwindow.setHeight(parent.getMeasuredHeight() - statusBarHeight);

			initDialog(view);
			popwindow.showAtLocation(parent, Gravity.TOP, 0, statusBarHeight);
		} else {
			popwindow.setHeight(parent.getMeasuredHeight() - statusBarHeight);
			popwindow.showAtLocation(parent, Gravity.TOP, 0, statusBarHeight);
		}
	}

	private void initDialog(View view) {
		searchTitle = (TopTitleWidget) view.findViewById(R.id.search_title);
		searchTitle.getTv_title().setText(getResources().getString(R.string.searchReportTile));
		searchTitle.getTv_right_operation().setText("");
		searchTitle.getTv_right_operation().setBackgroundResource(R.drawable.del);
		searchTitle.getTv_right_operation().setVisibility(View.VISIBLE);

		startTime = (TextView) view.findViewById(R.id.tv_startTime);
		clearStartTime = (TextView) view.findViewById(R.id.clear_startTime);
		clearEndTime = (TextView) view.findViewById(R.id.clear_endtime);
		endTime = (TextView) view.findViewById(R.id.tv_endTime);
		toSearch = (TextView) view.findViewById(R.id.to_search);
		reportTitle = (EditText) view.findViewById(R.id.tv_report_title);
		Tool.instance().displaySoftKeyBoard(reportTitle);

		// 软键盘 回车搜索事件
		reportTitle.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				// Enter runs the same search as the search button, from page 1 anchored on now.
				case KeyEvent.KEYCODE_ENTER:
					isSearch = true;
					lastD = Tool.instance().toDate(System.currentTimeMillis() + "");
					countPage = 1;
					getServerData(1);
					if (popwindow != null && popwindow.isShowing()) {
						if (reportTitle != null) {
							Tool.instance().hideKeyboard(reportTitle);
						}
						popwindow.dismiss();
					}
					break;

				default:
					break;
				}
				// Returning false lets the key event continue to the EditText's own handling.
				return false;
			}
		});

		reportTitle.setEnabled(true);// 点击可编辑
		reportTitle.setFocusable(true);// 获取焦点

		searchTitle.getTv_right_operation().setOnClickListener(this);
		searchTitle.getIb_back().setOnClickListener(this);
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		toSearch.setOnClickListener(this);
		clearStartTime.setOnClickListener(this);
		clearEndTime.setOnClickListener(this);
	}

	/**
	 * Time of the last title tap that did not scroll. It starts at 0, so the first tap never
	 * scrolls.
	 */
	private long lastTitleTap = 0;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver added in initReceiver and closes any progress dialog still
		// open.
		getActivity().unregisterReceiver(receiver);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
