/*
 * Shows the user's list of followed stocks in a pull-to-refresh list, with a popup for searching
 * stocks. When ConValue.userInfo is set, pages are fetched from the server by GetServerData.
 * Otherwise the stock codes saved in the local select_stock table are sent as a JSON array by
 * SumitStkcode. Both tasks pass their response to handler as a Message: what 200 for a list page,
 * 300 for search results and -100 for failure. The handler renders through parseJson, which picks
 * the target list by the shared type field, while countPage and mySelectStockAll carry the paging
 * state between requests.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.SearchResultAdapter;
import com.zalderia.guge.android.adapter.SelectStockAdpter;
import com.zalderia.guge.android.dao.CattlePeopleEntity;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自选股界面
 * 
 */
public class SelectStockActivity extends BaseActivity {
	/**
	 * The search widgets are created only inside searchPop, so they stay null until the popup is
	 * opened for the first time.
	 */
	private EditText selectStockEd;
	private TextView selectStockCancle;
	private TextView searchResultTitle;   //搜索结果
	private ListView selectStockList;
	private Dialog dialog;
	private DatabaseHelper db;
	/**
	 * Rows read from the select_stock table, one map per row, keyed by column name.
	 */
	private List<Map<String, Object>> myLocalStock;
	
	
	private PopupWindow popupWindow;
	private TopTitleWidget top_manager;
	private RefreshListView refresh_listView; // 刷新listview
	private LinearLayout layout_noResult; // 无数据页面
	private LinearLayout list_footer; // 列表底部的加载提示
	
	private LinearLayout loading;
	private TextView tv_msg;
	private SelectStockAdpter selectAdapter; // 适配器
	private SearchResultAdapter searchAdapter; // 自选股搜索适配器
	/**
	 * Holds only the most recent page; OnScrollToEnd treats a size below 10 as the last page.
	 */
	private List<Map<String, Object>> mySelectStock; // 请求服务器返回的自选股列表集合
	/**
	 * Accumulates every page loaded so far, and onItemClick looks rows up in it.
	 */
	private List<Map<String, Object>> mySelectStockAll; // 存放自选股所有数据
	private List<Map<String, Object>> searchResult; // 搜索结果列表
	private List<Map<String, String>> list;
	private CattlePeopleEntity jsonResult;
	private String url;
	
	/**
	 * Last search text; GetServerData sends it as the "stock" parameter whenever it is non-empty,
	 * for both kinds of request.
	 */
	private String edText;
	
	/**
	 * Runs on the main thread and receives the messages posted from the tasks' onPostExecute.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				if (msg.what == 200) {
					// 我添加的自选股
					mySelectStock = JsonConvertor.getList(msg.obj.toString(),
							"stockOwn");
					// Page 1 replaces the list and later pages append to it: a first page of 10
					// rows followed by a second of 4 leaves 14 rows.
					if (countPage == 1) {
						mySelectStockAll.clear(); // 本地数据清空再加
					}
					mySelectStockAll.addAll(mySelectStock); // 添加分页数据
					parseJson(mySelectStockAll);
				} else if (msg.what == 300) {
					// 搜索的自选股
					searchResult = JsonConvertor.jsonArray2List(msg.obj
							.toString());
					
					// For a user who is not logged in, each search hit whose STKCODE equals a
					// locally saved stkcode gets SELECTSTATUS "1". Every local row is compared
					// with every result.
					if(ConValue.userInfo  == null){
						myLocalStock = getLocalStkcode(); // 得到保存在本地的stkcode
						for(int i = 0; i< myLocalStock.size();i++){
							for(int j = 0;j<searchResult.size();j++){
								String localStkcode = Tool.instance().getString(myLocalStock.get(i).get("stkcode"));
								String searchStkcode = Tool.instance().getString(searchResult.get(j).get("STKCODE"));
								if(localStkcode.equals(searchStkcode)){
									searchResult.get(j).put("SELECTSTATUS", "1");
								}
							}
						}
					}
					
					parseJson(searchResult);
				} else if (msg.what == -100) {
					Tool.instance().showTextToast(SelectStockActivity.this,
							R.string.false100); // 请求数据失败
				}
				if (dialog != null || dialog.isShowing()) { // 取消进度框
					dialog.dismiss();
				}
			}
		}

	};

	/**
	 * Starts at 1, is reset to 1 by each refresh and is incremented by each scroll to the end.
	 */
	private int countPage = 1; // 显示的页数
	/**
	 * Chooses what parseJson fills: 1 for the main list, 2 for the search popup list.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_stock_activity);
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
	}

	@Override
	public void initDefine() {
		// The progress dialog is shown at start and closed either by the handler or by
		// getLocalStkcode.
		dialog = Tool.instance().showRoundProcessDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		db = new DatabaseHelper(this);
		
		
		// Must exist before the first 200 message arrives, because the handler clears it and adds
		// to it.
		mySelectStockAll = new ArrayList<Map<String, Object>>();
		top_manager = (TopTitleWidget) findViewById(R.id.top_manager);
		refresh_listView = (RefreshListView) findViewById(R.id.refresh_listView);
		layout_noResult = (LinearLayout) findViewById(R.id.layout_noResult);
		refresh_listView.setDividerHeight(0);
		// Must run after refresh_listView is assigned, because the footer is added to it.
		setFooterView();
	}
	
	
	/**
	 * Builds a JSON array of the saved codes and posts it for page countPage. Example: codes A and
	 * B give [{"stkcode":"A"},{"stkcode":"B"}]. An empty table leaves the buffer empty, so an
	 * empty string is sent.
	 */
	private void submitNewLocalData(){
		myLocalStock = getLocalStkcode();
		list = new ArrayList<Map<String, String>>();
		StringBuffer buffer = new StringBuffer();
		int size = myLocalStock.size();
		if(size > 0)
		{
		  buffer.append("[");
		}
		for(int i = 0; i < size; i++){
			String stkCode = Tool.instance().getString(myLocalStock.get(i).get("stkcode"));
			String temp = "{\"stkcode\":\"" + stkCode  +"\"}";
			buffer.append(temp);
			buffer.append(",");
		}
		
		if(buffer.length() > 0)
		{
		  // When there are rows, the last character is the trailing comma after the final object,
		  // and it is replaced by the closing bracket.
		  buffer.deleteCharAt(buffer.length() - 1);
		  buffer.append("]");
		}
		
		submitServerData("https://www.stockservice.example/stock/stockown.json?currentPageNum=" + countPage 
				+ "&pageSize=10", buffer.toString());
	}

	private void setFooterView() {
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		// The "footer" tag is what lets onItemClick tell the footer row apart from data rows.
		list_footer.setTag("footer");
		tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		// Stays hidden until a following page is requested in OnScrollToEnd.
		list_footer.setVisibility(View.GONE);
		refresh_listView.addFooterView(list_footer);
	}

	@Override
	public void initOperation() {
		top_manager.getIb_back().setOnClickListener(this);
		top_manager.getTv_title().setText(getString(R.string.select_stock));
		top_manager
				.getTv_right_operation()
				.setBackgroundResource(R.drawable.add_select_stkcode);
		top_manager.getTv_right_operation().setVisibility(View.VISIBLE);
		top_manager.getTv_right_operation().setText("");
		top_manager.getTv_right_operation().setOnClickListener(this);

		refresh_listView
				.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Restarts paging at page 1 with type 1, so the handler replaces the list
						// rather than appending to it.
						countPage = 1;
						type = 1;
						if(ConValue.userInfo != null){
							getServerData("https://www.stockservice.example/stock/stockown.json?currentPageNum="
									+ countPage + "&pageSize=10", 1);
						}else{
							submitNewLocalData();
						}
					}

					@Override
					public void OnScrollToEnd() {
						if(ConValue.userInfo != null){
							// A page with fewer than 10 rows marks the end. mySelectStock is null
							// before any response arrives, so loading continues in that case.
							if (mySelectStock != null && mySelectStock.size() < 10) {
								Tool.instance().showTextToast(
										SelectStockActivity.this,
										getString(R.string.alreadyLastPage));
							} else {
								// Shows the spinner in the footer; the task's onPostExecute hides
								// it again once the response arrives.
								list_footer.setVisibility(View.VISIBLE);
								tv_msg.setVisibility(View.GONE);
								loading.setVisibility(View.VISIBLE);
								countPage++;
								getServerData("https://www.stockservice.example/stock/stockown.json?currentPageNum="
										+ countPage + "&pageSize=10", 1);
							}
						}else{
							if (mySelectStock != null && mySelectStock.size() < 10) {
								Tool.instance().showTextToast(
										SelectStockActivity.this,
										getString(R.string.alreadyLastPage));
							} else {
								countPage++;
								submitNewLocalData();
							}
							
						}
						
					}

					@Override
					public void onAutoRefresh() {
						if(ConValue.userInfo != null){
							type = 1; // 自选股
							countPage = 1;
							getServerData("https://www.stockservice.example/stock/stockown.json?currentPageNum="
									+ countPage + "&pageSize=10", 1);
						}else{
							type = 1; // 自选股
							countPage = 1;
							submitNewLocalData();
						}
						
					}
				});

		refresh_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens DetailReportActivity only when both BIGTYPE and OBJID of the row at
				// position - 1 are non-empty.
				if(!view.getTag().equals("footer")){
					String bigType = Tool.instance().getString(mySelectStockAll.get(position -1).get("BIGTYPE"));
					String objid = Tool.instance().getString(mySelectStockAll.get(position -1).get("OBJID"));
					if(!bigType.equals("") && !objid.equals(""))
					{
						Intent intent = new Intent(SelectStockActivity.this, DetailReportActivity.class);
						intent.putExtra("bigType", bigType);
						intent.putExtra("objid", objid);
						startActivity(intent);
					}
				}
			}
		});
		
		// Initial load, using the same two paths as a refresh.
		if(ConValue.userInfo != null){
			getServerData("https://www.stockservice.example/stock/stockown.json?currentPageNum="
					+ countPage + "&pageSize=10", 1);
		}else{
			type = 1;
			submitNewLocalData();
		}
		
	}

	/**
	 * The type argument becomes the task's order, which sets message code 200 or 300. It is
	 * separate from the type field.
	 */
	protected void getServerData(String url, int type) {
		GetServerData data = new GetServerData(type);
		data.execute(new String[] { url });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			onBackPressed();
			finish();
			break;
		case R.id.tv_right_operation:
			// type is set to 2 before the popup opens, so search responses render into the popup
			// list.
			type = 2;
			searchPop();
			break;
		case R.id.select_stock_cancle:
			// Cancelling restores type 1 and hides the keyboard and the popup, then autoRefresh
			// reloads the main list through onAutoRefresh.
			type = 1;
			if(popupWindow != null && popupWindow.isShowing()){
				if(selectStockEd != null)
				{
					Tool.instance().hideKeyboard(selectStockEd);
				}

				popupWindow.dismiss();
			}

			refresh_listView.autoRefresh();
			break;
		}

	}
	
	//注册文本框的事件监听
	TextWatcher searchTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Every change to the text starts a new search task; results are handled in whatever
			// order the tasks finish.
			edText = selectStockEd.getText().toString();
			getServerData("https://www.stockservice.example/stock/searchStock.json", 2);
		}
	};

	private void searchPop() {
		
		View parent = this.getWindow().getDecorView();
		// The popup is built once and reused; later calls only show it again.
		if (popupWindow == null) {
			 
         //创建一个PopuWidow对象 
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.self_select_stock_item, null,false);
			popupWindow = Tool.instance().getPopupWindow(view, this);
			selectStockEd = (EditText) view.findViewById(R.id.select_stock_ed);
			selectStockCancle = (TextView) view.findViewById(R.id.select_stock_cancle);
			searchResultTitle = (TextView) view.findViewById(R.id.search_result_title); // 搜索结果
			selectStockList = (ListView) view.findViewById(R.id.select_stock_list); // 搜索结果的列表
			
			selectStockCancle.setOnClickListener(this);
			selectStockEd.addTextChangedListener(searchTextWatcher);
			
			Tool.instance().displaySoftKeyBoard(selectStockEd);
			
			selectStockEd.setEnabled(true);
			selectStockEd.setFocusable(true);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			
			selectStockEd.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}
			});
			
			popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
			
		} else {
			popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
		}

		// Clears the previous query. Because the watcher is attached, this also fires
		// afterTextChanged, which starts a search with empty text and therefore no "stock"
		// parameter.
		selectStockEd.setText("");

	}

	/**
	 * 解析json(自选股)
	 * 
	 * @param jsonResult
	 *            要加载数据的List集合
	 */
	private void parseJson(List<Map<String, Object>> jsonResult) {
		// The main adapter is created once and then refreshed with setList. The search adapter is
		// rebuilt for every result set and is given the activity's handler.
		if (type == 1) {
			if (selectAdapter == null) {
				selectAdapter = new SelectStockAdpter(this, jsonResult);
				refresh_listView.setAdapter(selectAdapter);
			} else {
				selectAdapter.setList(jsonResult);
				selectAdapter.notifyDataSetChanged();
			}
		} else if (type == 2) {
			searchAdapter = new SearchResultAdapter(SelectStockActivity.this,
					jsonResult, 1, handler);
			selectStockList.setAdapter(searchAdapter);
		}
	}
	
	
	/**
	 * 得到本地数据里面的stkcode
	 * 
	 * @return 本地保存的自选股列表
	 */
	private List<Map<String, Object>> getLocalStkcode() {
		// Copies every row of select_stock into a map, reading each column as a string.
		SQLiteDatabase sq = db.getReadableDatabase();
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		Cursor cursor = sq.query("select_stock", null, null,
				null, null, null, null);
		int colums = cursor.getColumnCount();
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < colums; i++) {
				String stkcode = cursor.getColumnName(i);
				String stkcodeValue = cursor.getString(cursor
						.getColumnIndex(stkcode));
				map.put(stkcode, stkcodeValue);
			}

			if (map.size() > 0) {
				mList.add(map);
			}

		}
		
		// Closes the progress dialog here as well, so for users who are not logged in it closes
		// once the local read is done, before the post is sent.
		if (dialog != null || dialog.isShowing()) { // 取消进度框
			dialog.dismiss();
		}
		
		// Closes the cursor and the database before returning the copied maps.
		cursor.close();
		sq.close();
		return mList;
	}
	
	private void submitServerData(String url, String stkCodeArr) {

		SumitStkcode stk = new SumitStkcode();
		// The URL and the JSON array arrive in the task as params[0] and params[1].
		stk.execute(new String[] { url, stkCodeArr });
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
		// Dismisses the progress dialog so that it does not outlive the activity's window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		ExitApplication.getInstance().exit(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/***
	 * 网络请求内部类，提交本地保存的自选股代码
	 * 
	 */
	private class SumitStkcode extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the post throws, and onPostExecute turns that into a -100 message.
			String result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				// The JSON array of codes is sent as the form field "param".
				map.put("param", params[1]);
				result = HttpUtil
						.getPostRequest(SelectStockActivity.this, params[0],
								map, false);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			if (s != null) {
				Message msg = new Message();
				msg.what = 200;
				msg.obj = s;
				handler.sendMessage(msg);

			} else {
				handler.sendEmptyMessage(-100);
			}

			// Runs on success and on failure, ending the footer spinner and the list's refreshing
			// state.
			loading.setVisibility(View.GONE);
			tv_msg.setVisibility(View.VISIBLE);
			refresh_listView.onRefreshComplete();
		}

	}
	
	/**
	 * 网络请求内部类
	 * 
	 */
	protected class GetServerData extends AsyncTask<String, String, String> {
		/**
		 * Fixed at construction: 1 leads to message 200 and 2 leads to message 300.
		 */
		private int order;

		public GetServerData(int type) {
			order = type;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			if (edText != null && !edText.equals("")) {

				map.put("stock", edText);
			}

			String result = null;
			try {
				result = HttpUtil.getPostRequest(SelectStockActivity.this,
						params[0], map, false);
			} catch (Exception e) {
				e.printStackTrace();
				// On an exception the -100 message is sent from here, and result stays null.
				handler.sendEmptyMessage(-100);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				Message msg = new Message();
				// An order other than 1 or 2 leaves what at 0, which matches no branch of the
				// handler.
				if (order == 1) {
					msg.what = 200;
				} else if (order == 2) {
					msg.what = 300;
				}
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(-100);
			}

			loading.setVisibility(View.GONE);
			tv_msg.setVisibility(View.VISIBLE);
			refresh_listView.onRefreshComplete();
		}

	}

}
