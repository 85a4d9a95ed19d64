/*
 * Shows the user's followed brokerage organizations in a pull-to-refresh list loaded ten records
 * per page, and offers a popup search over organizations. Every request goes through
 * getServerData, which starts a GetServerData task whose result is posted to handler as code 200
 * for list pages, 114 for search results or -100 on failure; handler then calls parseJson to bind
 * the matching adapter. countPage must be set before each list request, because handler reads it
 * to decide whether to clear or append. mHandler is handed to the search adapter; once it receives
 * code 1, closing the popup reloads the list.
 */
package com.zalderia.guge.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.OneBrokerReportActivity;
import com.zalderia.guge.android.adapter.MyAttentionOrganizationAdapter;
import com.zalderia.guge.android.adapter.SearchResultAdapter;
import com.zalderia.guge.android.dao.CattlePeopleEntity;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注机构
 *
 */
public class OrgaizationFragment extends Fragment implements View.OnClickListener{
	private RefreshListView refresh_listView;
	private LinearLayout layout_noResult,loading;
	//封装listview数据
	private List<Map<String, Object>> jsonResult;
	/**
	 * Holds every list page loaded so far. Item clicks index into it, and its size is compared
	 * with allCountNum to detect the last page.
	 */
	private ArrayList<Map<String, Object>> jsonResultAll;
	private String url;
	private TextView text_content;
	/**
	 * Set to 1 by mHandler after a search row reports a change, and back to 0 when closing the
	 * popup triggers the list reload.
	 */
	private int refreshStatus;
	//关注机构adapter
	private MyAttentionOrganizationAdapter adapter;
	private SearchResultAdapter searchAdapter;
	//查询总条数
	private String allCountNum="";
	//总页数
	private String pageAll="";
	//当前页
	private String pageNow="";
	//加载页
	private int countPage=1;
	//加载更多页脚
	private LinearLayout list_footer;
	/**
	 * Footer text shown when no page is loading; loading and tv_msg swap visibility around each
	 * page request.
	 */
	private TextView tv_msg;
	private TextView selectAnalystEd, searchResultTitle;
	private EditText selectStockEd;
	private TextView selectStockCancle;
	private ListView selectStockList;
	private PopupWindow popupWindow;
	private Dialog dialog;
	private Typeface font;
	/**
	 * Latest text typed in the search box, read by the background task when it builds the search
	 * parameters.
	 */
	private String edText;
	private List<Map<String, Object>> searchResult;
	/**
	 * Order passed to GetServerData: 1 requests a list page, 2 a search.
	 */
	private int types;
	/**
	 * Index into jsonResultAll of the last clicked row, which is its list position minus one.
	 */
	private int checkPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.layout_attention_organization_view, container, false);
		// initDefine must run first, because the request started in initOperation finishes by
		// touching loading, tv_msg and refresh_listView, which setFooterView and initDefine
		// assign.
		initDefine(view);
		initOperation();
		addListener();
		return view;
	}
	private void addListener() {
		refresh_listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Back to page 1 so the response handler clears jsonResultAll instead of appending
				// to it.
				countPage=1;
				getServerData("https://api.stockapp.example/broker/loadAttentionBroker.json?currentPageNum="+countPage+"&pageSize=10",1);
			}
			@Override
			public void OnScrollToEnd() {
				// Example: with 23 records over 3 pages, after pages 1 to 3 the list holds 23
				// entries and only the toast appears. With a single page neither branch sends a
				// request.
				if(jsonResultAll.size() == Integer.parseInt(allCountNum) && Integer.parseInt(pageAll) > 1){
					Tool.instance().showTextToast(getActivity(), R.string.TheLastPage);
				}else{
					if (Integer.parseInt(pageAll) > 1) {
						list_footer.setVisibility(View.VISIBLE);
						tv_msg.setVisibility(View.GONE);
						loading.setVisibility(View.VISIBLE);
						// Incremented before the request so the response is appended to the pages
						// already loaded.
						countPage++;
						getServerData("https://api.stockapp.example/broker/loadAttentionBroker.json?currentPageNum="+countPage+"&pageSize=10",1);
					}
				}
			}
			@Override
			public void onAutoRefresh() {
					countPage=1;
					types=1;
					getServerData("https://api.stockapp.example/broker/loadAttentionBroker.json?currentPageNum="+countPage+"&pageSize=10",types);
			}

		});
		refresh_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer is tagged "footer" in setFooterView and must not open a report.
				// Positions are offset by one from jsonResultAll, so the row at position 1 maps to
				// index 0.
				if(view.getTag().equals("footer") != true){
					checkPosition = position-1;
					String brokerName=Tool.instance().getString(jsonResultAll.get(position-1).get("BROKERNAME"));
					Intent intent = new Intent(getActivity(), OneBrokerReportActivity.class);
					intent.putExtra("BrokerName",brokerName);
					startActivityForResult(intent,111);
				}
			}
		});
	}


	private void initOperation() {
		selectAnalystEd.setOnClickListener(this);
		// Must exist before the first response arrives, since handler clears and fills it.
		jsonResultAll = new ArrayList<>();
		countPage=1;
		types = 1;
		getServerData("https://api.stockapp.example/broker/loadAttentionBroker.json?currentPageNum="+countPage+"&pageSize=10",types);
	}


	public void initDefine(View view) {
		font = Tool.instance().getTypefaceThin(getActivity());
		refresh_listView = (RefreshListView) view.findViewById(R.id.refresh_listView);
		layout_noResult = (LinearLayout) view.findViewById(R.id.layout_noResult);
		selectAnalystEd = (TextView) view.findViewById(R.id.select_analyst_ed);
		selectAnalystEd.setTypeface(font);
		refresh_listView.setDividerHeight(0);
		setFooterView();
	}
	/**
	 * 加载更多页脚，
	 */
	private void setFooterView() {
		// Starts hidden; OnScrollToEnd makes it visible when another page is requested.
		list_footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
		list_footer.setTag("footer");
		tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		list_footer.setVisibility(View.GONE);
		refresh_listView.addFooterView(list_footer);
	}

	/**
	 * 获取服务端数据
	 * @param url
	 * @param type
	 */
	protected void getServerData(String url,int type) {
		// A new task is built for each request because an AsyncTask instance can be executed only
		// once; type selects the message code used for the result.
		GetServerData data = new GetServerData(type);
		data.execute(url);
	}

	/**
	 * 服务端返回Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				if (msg.what == 200) {
					jsonResult = JsonConvertor.getList(msg.obj.toString(), "brokerAttention");
					CattlePeopleEntity pageMap=CattlePeopleEntity.getCattlePeopleEntity(msg.obj.toString());
					// Paging strings are updated only when the response carries page control,
					// otherwise the previous values stay.
					if(pageMap!=null){
						if(pageMap.getPageControl()!=null){
							pageAll=Tool.instance().getString(pageMap.getPageControl().getPageNum());
							pageNow=Tool.instance().getString(pageMap.getPageControl().getCurrentPageNum());
							allCountNum=Tool.instance().getString(pageMap.getPageControl().getRecordCount());
						}
					}
					// Page 1 replaces the list; later pages are appended after it.
					if(countPage==1){
						jsonResultAll.clear();
					}
					jsonResultAll.addAll(jsonResult);
					parseJson(jsonResultAll,1);
				} else if(msg.what == -100) {
					Tool.instance().showTextToast(getActivity(), R.string.false100);
				}else if (msg.what == 114) {
					// Each search result gets SELECTSTATUS copied from its ATTENTIONSTATUS, so the
					// row starts out showing the server's follow state.
					searchResult = JsonConvertor.jsonArray2List(msg.obj.toString());
					if (searchResult != null && searchResult.size() > 0) {
						for (int i = 0; i < searchResult.size(); i++) {
							String attentionStatus = Tool.instance().getString(searchResult.get(i).get("ATTENTIONSTATUS"));
							searchResult.get(i).put("SELECTSTATUS", attentionStatus);//用于标记搜索结果的关注状态
						}
					}
					parseJson(searchResult, 2);
				}
				// Runs after every handled code, success or failure alike.
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}
		}
	};

	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 comes from the search adapter; the cancel button then reads as confirm until
			// the popup is closed.
			if (msg.what == 1) {
				refreshStatus=1;
				selectStockCancle.setText(getResources().getString(R.string.Sure));
			}
		}
	};

	/**
	 * 封装list数据、适配器
	 * @param jsonResultAll
	 * @param num
     */
	private void parseJson(List<Map<String, Object>> jsonResultAll, int num) {
		// num 1 reuses the list adapter once created and only swaps its data; num 2 builds a new
		// search adapter for each result set, passing mode 3 and mHandler.
		if(num==1){
			if(adapter==null){
				adapter = new MyAttentionOrganizationAdapter(getActivity(), jsonResultAll);
				refresh_listView.setAdapter(adapter);
			}else{
				adapter.setList(jsonResultAll);
				adapter.notifyDataSetChanged();
			}
		}else if (num == 2) {
			searchAdapter = new SearchResultAdapter(getActivity(), jsonResultAll, 3, mHandler);
			selectStockList.setAdapter(searchAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_analyst_ed:
				searchPop();
			break;
			case R.id.select_stock_cancle:
				types = 1;
				// Reloads the followed list only if a search row reported a change during this
				// popup session, then restores the button's label.
				if(refreshStatus==1){
					refresh_listView.autoRefresh();
					selectStockCancle.setText(getResources().getString(R.string.backDialog));
					refreshStatus=0;
				}
				if (popupWindow != null && popupWindow.isShowing()) {
					if (selectStockEd != null) {
						Tool.instance().hideKeyboard(selectStockEd);
					}
					popupWindow.dismiss();
				}
			break;
			default:
			break;
		}
	}

	//搜索机构
	private void searchPop(){
		final View parent = getActivity().getWindow().getDecorView();
		// The popup and its views are built on the first open and reused afterwards; later opens
		// only show the keyboard and the window again.
		if (popupWindow == null) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.self_select_stock_item, null,false);
			popupWindow = Tool.instance().getPopupWindowNoAnimation(view, getActivity());
			selectStockEd = (EditText)view.findViewById(R.id.select_stock_ed);
			selectStockEd.setHint(getResources().getString(R.string.searchOrganization));
			selectStockEd.setTypeface(font);
			selectStockCancle = (TextView)view.findViewById(R.id.select_stock_cancle);
			searchResultTitle = (TextView)view.findViewById(R.id.search_result_title);
			selectStockList = (ListView)view.findViewById(R.id.select_stock_list);
			selectStockCancle.setOnClickListener(this);
			selectStockEd.addTextChangedListener(searchTextWatcher);
			Tool.instance().displaySoftKeyBoard(selectStockEd);
			selectStockEd.setEnabled(true);
			selectStockEd.setFocusable(true);
			InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			// Returns false, so key events still reach the EditText's normal handling.
			selectStockEd.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}
			});
			popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
		}else {
			Tool.instance().displaySoftKeyBoard(selectStockEd);
			InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
		}
		// Clearing the box also fires afterTextChanged, which sends a search with empty text and
		// so posts no broker parameter.
		selectStockEd.setText("");
	}

	TextWatcher searchTextWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}
		// Each edit sends a new search request, reading the current text into edText before the
		// task starts.
		public void afterTextChanged(Editable s) {
			edText=selectStockEd.getText().toString();
			getServerData("https://api.stockapp.example/broker/searchBroker.json",2);
		}
	};


	protected class GetServerData extends AsyncTask<String, String, String> {

		private int order;
		public GetServerData(int type) {
			order=type;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// Only searches (order 2) post the search text, so list pages are never filtered by it.
			if (order == 2 && edText != null && !edText.equals("")) {
				map.put("broker", edText);
			}

			String result = null;
			try {
				result = HttpUtil.getPostRequest(getActivity(), params[0], map, false);

			} catch (Exception e) {
				// A failed request leaves result null, which onPostExecute reports as -100.
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Message msg = new Message();
				// Order 1 maps to 200 and order 2 to 114, matching the branches in handler.
				if(order==1){
					msg.what = 200;
				}else if(order==2){
					msg.what = 114;
				}
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(-100);
			}
			// Runs whether or not the request succeeded, so the footer spinner is always hidden
			// and the pull-to-refresh state always ends.
			loading.setVisibility(View.GONE);
			tv_msg.setVisibility(View.VISIBLE);
			refresh_listView.onRefreshComplete();
		}
	}
}
