/*
 * Shows the user's own stock list in a pull-to-refresh list with paging, plus a search popup whose
 * results can change that list. Logged-in users get pages from the server through GetServerData
 * with order 1. Guests have their stock codes read from the local select_stock table and posted as
 * a JSON array through SumitStkcode. Each task reports back to handler: code 200 appends a page to
 * mySelectStockAll, 300 shows search results, and -100 marks a failed request. The type field
 * decides which adapter parseJson fills, and countPage drives paging. Login or logout broadcasts
 * and result code 116 from the edit screen trigger an auto refresh.
 */
package com.zalderia.guge.android.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.EditMyStockActivity;
import com.zalderia.guge.android.adapter.MySelectStockAdpter;
import com.zalderia.guge.android.adapter.SearchResultAdapter;
import com.zalderia.guge.android.dao.CattlePeopleEntity;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 
 * 自选股Fragment
 */
public class MySelectStockFragment extends BaseFragment{
	/** 我的自选股,游客*/
	private List<Map<String, Object>> myLocalStock;
	/** 本地数据库*/
	private DatabaseHelper db;
	/** fragment的view*/
	private View fragmentView;
	/** 我的自选股adapter*/
	private MySelectStockAdpter selectAdapter;
	/** 我的自选股ListView控件*/
	private RefreshListView mainList;
	/** 我的自选股*/
	private List<Map<String, Object>> mySelectStock;
	/** 搜索适配器*/
	private	SearchResultAdapter searchAdapter;
	/** 字体*/
	private Typeface font;
	/** 自选股编辑文本*/
	private TextView selectStockEd;
	/** 自选股编辑文本*/
	private EditText selectStockEdS;
	/** 侧滑出来的PopWindow*/
	private PopupWindow popupWindow;
	/** 取消TextView控件*/
	private TextView selectStockCancle;
	/** 自选股搜索结果ListView*/
	private ListView selectStockList;
	/** 进度圈*/
	private Dialog dialog;
	/** 搜索文本*/
	private String edText;
	/** 搜索结果*/
	private List<Map<String, Object>> searchResult;
	/** 返回至顶部的TextView*/
	private TextView titleToTop;
	/** 搜索结果TextView*/
	private TextView searchResultTitle;
	/** 列表类型：1是自选股列表，2是搜索结果*/
	private int type = 1;
	/** 刷新状态*/
	private int refreshStatus;
	/** footer*/
	private LinearLayout list_footer;
	/** 加载显示*/
	private LinearLayout loading;
	/** 点击两次，快速返回至顶部*/
	private boolean isFirst;
	/** 第一次点击的时间*/
	private long firstClickTime;
	/** 底部显示刷新*/
	private TextView tv_msg;
	/** 页面信息*/
	private String pageAll  = "";
	/**
	 * pageNow and allCountNum, like pageAll, are filled as strings from the page control of each
	 * code 200 response, and OnScrollToEnd parses them to decide whether another page exists.
	 */
	private String pageNow  = "";
	private String allCountNum = "";
	/** 编辑*/
	private TextView edit;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The fragment view is inflated before the setup calls because initDefine finds every list
		// and text view inside it.
		fragmentView = inflater.inflate(R.layout.my_select_stock_fragment_view, container, false);
		initDefine(fragmentView);
		initOperation();
		// The receiver is registered here and unregistered in onDestroy, so it lives as long as
		// this fragment's view setup.
		initReceiver();
		return fragmentView;
	}
	/** 继承初始化方法*/
	@Override
	protected void initDefine(View view) {
		super.initDefine(view);
		font = Tool.instance().getTypefaceThin(getActivity());
		// The progress dialog is shown at once and is dismissed by handler after the first message
		// of any code, success or failure.
		dialog = Tool.instance().showRoundProcessDialog(getActivity());
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		// mySelectStockAll must exist before any request finishes, because the code 200 branch of
		// handler clears and appends to it.
		db = new DatabaseHelper(getActivity());
		//数据
		mySelectStockAll = new ArrayList<Map<String, Object>>();
		
		//初始化
		mainList = (RefreshListView) view.findViewById(R.id.mainListStock);
		selectStockEd = (TextView) view.findViewById(R.id.select_stock_ed);
		titleToTop = (TextView) view.findViewById(R.id.title_toTop);
		edit = (TextView) view.findViewById(R.id.edit);
		selectStockEd.setTypeface(font);
		mainList.setDividerHeight(0);
		// The footer is added only after mainList is found, since setFooterView attaches it to
		// that list.
		setFooterView();
	}
	/**
	* 设置FooterView 
	*/
	private void setFooterView() {
		list_footer = (LinearLayout) LayoutInflater
				.from(getActivity()).inflate(R.layout.list_footer, null);
		list_footer.setTag("footer");
		tv_msg = (TextView)list_footer.findViewById(R.id.tv_msg);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		// The footer stays hidden until OnScrollToEnd starts loading another page, and both tasks
		// switch its spinner back off when they finish.
		list_footer.setVisibility(View.GONE);
		mainList.addFooterView(list_footer);
	}
	@Override
	protected void initOperation() {
		super.initOperation();
		selectStockEd.setOnClickListener(this);
		titleToTop.setOnClickListener(this);
		edit.setOnClickListener(this);
		// Logged-in users fetch their list directly, while guests post their locally stored codes
		// so the server returns the matching list.
		if (ConValue.userInfo != null) {
			getServerData("https://www.sharetracker.example/stock/stockown.json?currentPageNum="+countPage+"&pageSize=20", 1);
		}else {
			type = 1;
			submitNewLocalData();
		}
		//刷新
		mainList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(ConValue.userInfo != null){
					// Resets the field that parseJson reads to pick the adapter. The type argument
					// passed to getServerData picks the message code (200 or 300), and the handler
					// sets this field again from that code.
					type = 1;
					countPage = 1;
					getServerData("https://www.sharetracker.example/stock/stockown.json?currentPageNum="+countPage+"&pageSize=20", 1);
				}else {
					type = 1;
					countPage = 1;
					submitNewLocalData();
				}
			}
			
			@Override
			public void OnScrollToEnd() {
				// Loading stops once the number of loaded rows equals the server's record count,
				// and a second page is never requested while the footer spinner is visible.
				if (mySelectStockAll.size() != Integer.parseInt(allCountNum)) {
					if(loading.getVisibility() != View.VISIBLE) {
						if(ConValue.userInfo != null)
						{
							// On a last page of several, for example pageNow "3" and pageAll "3",
							// only a toast is shown; with a single page neither branch runs, so
							// nothing happens.
							if(pageNow.equals(pageAll) && Integer.parseInt(pageAll)>1)
							{
								Tool.instance().showTextToast(getActivity(),getString(R.string.alreadyLastPage));
							}
							else if(Integer.parseInt(pageAll)>1) 
							{
								list_footer.setVisibility(View.VISIBLE);
								tv_msg.setVisibility(View.GONE);
								loading.setVisibility(View.VISIBLE);
								// countPage is raised before the request so the URL asks for the
								// next page, and handler then appends rather than clears because
								// countPage is no longer 1.
								countPage ++;
								getServerData("https://www.sharetracker.example/stock/stockown.json?currentPageNum="+countPage+"&pageSize=20", 1);
							}
						}	
						else 
						{	
							//显示page页数
							if(pageNow.equals(pageAll) && Integer.parseInt(pageAll)>1)
							{
								Tool.instance().showTextToast(getActivity(),getString(R.string.alreadyLastPage));
							}
							else if(Integer.parseInt(pageAll)>1)
							{
								list_footer.setVisibility(View.VISIBLE);
								tv_msg.setVisibility(View.GONE);
								loading.setVisibility(View.VISIBLE);
								countPage ++;
								// Guests page the same way, except that the full set of local
								// codes is posted again with the new page number.
								submitNewLocalData();
							}
						}
					}
				}
			}
			
			@Override
			public void onAutoRefresh() {
				if(ConValue.userInfo != null){
					type = 1;
					countPage = 1;
					getServerData("https://www.sharetracker.example/stock/stockown.json?currentPageNum="+countPage+"&pageSize=20", 1);
				}else {
					type = 1;
					countPage = 1;
					submitNewLocalData();
				}
			}
		});
		
	}
	
	/**
	 * 提交自选股上传请求
	 */
	private void submitNewLocalData() {
		// The guest list is rebuilt from the server each time by sending every locally saved code
		// along with the current countPage.
		String stkcodeJson = getBufferString();
		//上传服务器
		submitServerData("https://www.sharetracker.example/stock/stockown.json?currentPageNum="+countPage+"&pageSize=20", stkcodeJson);
	}

	/**
	 * Builds a JSON array from the local codes: codes "A" and "B" give
	 * [{"stkcode":"A"},{"stkcode":"B"}], and no codes give an empty string. It also refreshes
	 * myLocalStock as a side effect.
	 */
	private String getBufferString() {
		myLocalStock = getLocalStkcode();
		StringBuffer buffer = new StringBuffer();
		if (myLocalStock.size()>0) {
			buffer.append("[");
		}
		for (int i = 0; i < myLocalStock.size(); i++) {
			String stkCode = Tool.instance().getString(myLocalStock.get(i).get("stkcode"));
			buffer.append("{\"stkcode\":\""+stkCode+"\"}");
			buffer.append(",");
		}
		if (buffer.length()>0) {
			// This removes the trailing comma added after the last object. The buffer is only
			// non-empty when "[" was written, so an empty list never reaches this step.
			buffer.deleteCharAt(buffer.length()-1);
			buffer.append("]");
		}
		return buffer.toString();
	}
	
	/**
	 * 获取本地存储好的自选股
	 * @return 本地自选股列表
	 */
	private List<Map<String, Object>> getLocalStkcode() {
		// Each table row becomes a map from column name to its string value, and the list is empty
		// when the table has no rows.
		List<Map<String, Object>> mList = new ArrayList<Map<String,Object>>();
		try {
			//读数据库 
			SQLiteDatabase sq = db.getReadableDatabase();
			//遍历数据
			Cursor cursor = sq.query("select_stock", null, null, null, null, null, null);
			int colums = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < colums; i++) {
					String col_name = cursor.getColumnName(i);
					String col_value = cursor.getString(cursor.getColumnIndex(col_name));
					map.put(col_name, col_value);
				}
				// A row map is only empty when the query returns no columns, and such rows are
				// skipped.
				if (map.size()>0) {
					mList.add(map);
				}
			}
			//关闭资源
			cursor.close();
			sq.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return mList;
	}


	/**服务器请求*/
	protected void getServerData(String url,int type) {
		//请求数据
		GetServerData data = new GetServerData(type);
		// The type argument becomes the task's order, which selects the message code; it does not
		// change the fragment's type field.
		data.execute(url);
	}
	
	/**
     * 上传服务器股票代码
     * @param url 链接
     * @param stkCodeArr 股票代码
     */
	private void submitServerData(String url, String stkCodeArr) {
		SumitStkcode stk = new SumitStkcode();
		// The URL goes as params[0] and the JSON code array as params[1], which SumitStkcode posts
		// under the key "param".
		stk.execute(url,stkCodeArr);
	}

	/**解析数据*/
	private void parseJson(List<Map<String, Object>> jsonResult) {
		//判断是哪个适配器
		if (type == 1) {
			//第一次
			if (selectAdapter == null) {
				// The adapter is created once and reused. Later pages and refreshes hand it the
				// whole accumulated list, not just the new page.
				selectAdapter = new MySelectStockAdpter(getActivity(), jsonResult);
				mainList.setAdapter(selectAdapter);
			}else {
				selectAdapter.setList(jsonResult);
				selectAdapter.notifyDataSetChanged();
			}
		}else if (type == 2) {
			//搜索
			searchAdapter = new SearchResultAdapter(getActivity(), jsonResult,1,mHandler);
			selectStockList.setAdapter(searchAdapter);
		}
	}

	/**
	 * countPage is the server page number requested next. A value of 1 makes handler drop all rows
	 * loaded before.
	 */
	private int countPage = 1;
	/**点击事件*/
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_toTop:
			// Two taps less than 1000 ms apart scroll to the top. A slower second tap only clears
			// isFirst, so the next tap starts a new pair.
			long now = System.currentTimeMillis();
			if (isFirst) {
				long time = now - firstClickTime;
				if (mainList!=null && time<1000)
				{
					mainList.setSelection(0);
				}
				isFirst = false;
			}else {
				firstClickTime = now;
				isFirst = true;
			}
			break;
		case R.id.edit:
			Intent intent = new Intent(getActivity(), EditMyStockActivity.class);
			// Guests with saved codes pass them to the edit screen as the same JSON array sent to
			// the server, under the extra "code".
			if (ConValue.userInfo == null && myLocalStock.size()>0) {
				intent.putExtra("code", getBufferString());
			}
			// onActivityResult refreshes when the edit screen returns result code 116, whatever
			// the request code.
			startActivityForResult(intent,115);
			break;
		case R.id.select_stock_ed:
			//传递type参数
			type = 2;
			searchPop();
			break;
		case R.id.select_stock_cancle:
			//刷新列表
			if (refreshStatus == 1) {
				mainList.autoRefresh();
				selectStockCancle.setText(getResources().getString(R.string.backDialog));
				refreshStatus = 0;
			}
			//取消窗口
			if (popupWindow!= null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索股票
	 */
	private void searchPop() {
		View parent = getActivity().getWindow().getDecorView();
		// The popup and its views are built only on the first search. Later searches reuse them
		// and only show the input method and the popup again.
		if (popupWindow == null)
		{
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.self_select_stock_item, null,false);
			popupWindow = Tool.instance().getPopupWindowNoAnimation(view,getActivity());
			selectStockEdS = (EditText) view.findViewById(R.id.select_stock_ed);
			selectStockEdS.setTypeface(font);
			selectStockCancle = (TextView) view.findViewById(R.id.select_stock_cancle);
			searchResultTitle = (TextView) view.findViewById(R.id.search_result_title);
			selectStockList = (ListView) view.findViewById(R.id.select_stock_list);
			selectStockCancle.setOnClickListener(this);
			selectStockEdS.addTextChangedListener(searchTextWatcher);
			Tool.instance().displaySoftKeyBoard(selectStockEdS);
			selectStockEdS.setEnabled(true);
	        selectStockEdS.setFocusable(true);
			//显示输入法
			InputMethodManager imm = (InputMethodManager) selectStockEdS.getContext().
			getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			selectStockEdS.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
										
					return false;
				}
			});
			popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
		}else {
			//显示输入法
			InputMethodManager imm = (InputMethodManager) selectStockEdS.getContext().
			getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
		}
		// Clearing the text goes through searchTextWatcher, so each opening sends a search request
		// with no stock parameter, because edText is empty.
		selectStockEdS.setText("");
	}
	/**
     * 搜索结果中自选股有变化时，将取消按钮改为确定
     * 
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
			case 1:
				// The flag is read when the cancel button is clicked, which decides whether the
				// main list is refreshed.
				refreshStatus = 1;
				selectStockCancle.setText(getResources().getString(R.string.Sure));
				break;

			default:
				break;
			}
        }
    };
    /**
     * 全部已加载的自选股
     */
    private List<Map<String, Object>> mySelectStockAll;
    /**
     * 展现数据
     */
    private Handler handler = new Handler(){

    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if (msg!=null){
    			switch (msg.what) {
				// Both tasks send this code: logged-in fetches and guest code submissions get the
				// same parsing and paging.
				case 200:
					//解析数据
					mySelectStock = JsonConvertor.getList(msg.obj.toString(), "stockOwn");
					//得到页面信息
					CattlePeopleEntity pageMap = CattlePeopleEntity.getCattlePeopleEntity(msg.obj.toString());
					if(pageMap!=null && pageMap.getPageControl()!=null)
					{
						pageAll = Tool.instance().getString(pageMap.getPageControl().getPageNum());  //返回为int类型需要进行转换
						pageNow = Tool.instance().getString(pageMap.getPageControl().getCurrentPageNum());
						allCountNum = Tool.instance().getString(pageMap.getPageControl().getRecordCount());
					}
					// The first page replaces all earlier rows, and later pages are appended, so a
					// refresh never duplicates rows.
					if (countPage == 1) {
						mySelectStockAll.clear();
					}
					mySelectStockAll.addAll(mySelectStock);
					// The list goes to the list's adapter even while the search window is open.
					type = 1;
					parseJson(mySelectStockAll);
					break;
				case 300:
					searchResult = JsonConvertor.jsonArray2List(msg.obj.toString());
					// For guests, search results whose STKCODE matches a local stkcode get
					// SELECTSTATUS "1" so they show as already selected; logged-in users get the
					// server's values unchanged.
					if (ConValue.userInfo == null) {
						myLocalStock = getLocalStkcode();
						for (int i = 0; i < myLocalStock.size();  i++) {
							for (int j = 0; j < searchResult.size(); j++) {
								String localStkcode = Tool.instance().getString(myLocalStock.get(i).get("stkcode"));
								String searchStkcode = Tool.instance().getString(searchResult.get(j).get("STKCODE"));
								if (localStkcode.equals(searchStkcode)) {
									searchResult.get(j).put("SELECTSTATUS", "1");
								}
							}
						}
					}
					type = 2;
					parseJson(searchResult);
					break;
				case -100:
					try {
						Tool.instance().showTextToast(getActivity(), R.string.false100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
    			//隐藏动画
    			if (dialog!=null && dialog.isShowing()) {
    				dialog.dismiss();
    			}
    		}
    		
    		
    	}
    	
    	
    };
	/** 搜索文本框*/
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
			// 监听变化进行搜索
			edText = selectStockEdS.getText().toString();
			//显示自选股列表
			getServerData("https://www.sharetracker.example/stock/searchStock.json", 2);
		}
	};
	
	/**
     * 请求自选股或搜索股票数据
     */
    protected class GetServerData extends AsyncTask<String, String, String> {
    	
    	/**1是自选股，2是搜索股票*/
    	private int order;
        /**
         * @param type 1是自选股，2是搜索股票
         */
        public GetServerData(int type) {
        	this.order = type;
        }

        @Override
        protected String doInBackground(String... params) {
        	//数据列表
        	Map<String, String> map = new HashMap<String, String>();
        	// Only searches (order 2) send the search text, as "stock".
        	if (order == 2 && edText != null && !edText.equals("")) {
        		map.put("stock", edText);	
			}
            String result = null;
            try {
                result = HttpUtil.getPostRequest(getActivity(), params[0],map,false);
                
            } catch (Exception e) {
                // A failed request leaves result null, which onPostExecute reports as -100.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means the request threw, so -100 is sent. A non-null reply is passed
            // on with 200 for order 1 or 300 for order 2.
            if(result != null){
            	Message msg = new Message();
            	if (order == 1) {
            		msg.what = 200;
				}else if(order == 2){
					msg.what = 300;
				}
            	msg.obj = result;
            	handler.sendMessage(msg);
            }else{
            	handler.sendEmptyMessage(-100);
            }
            // The footer spinner and the refresh state are reset for every request, searches
            // included, so a failed page load does not leave the list stuck in loading.
            loading.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
            mainList.onRefreshComplete();
        }
    }

    /**
     * 提交股票代码
     */
    private class SumitStkcode extends AsyncTask<String, String, String>{

    	@Override
    	protected String doInBackground(String... params) {
    		String result = null;
    		try {
    			Map<String,String> map = new HashMap<String, String>();
    			map.put("param", params[1]);
    			// The guest's code array is the only posted parameter. Paging comes from the
    			// currentPageNum in the URL.
    			result = HttpUtil.getPostRequest(getActivity(), params[0],map,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		return result;
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);
    		if (result!=null) {
    			Message msg = new Message();
            	// The reply is parsed as the user's own list, the same as a logged-in fetch, so
            	// pageAll, pageNow and allCountNum are set from it.
            	msg.what = 200;
            	msg.obj = result;
            	handler.sendMessage(msg);
    		}else {
    			handler.sendEmptyMessage(-100);
    		}
    		loading.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
            mainList.onRefreshComplete();
    	}
    }
    
    /** 接收器*/
    private void initReceiver(){
    	receiver = new InnerReceiver();
    	IntentFilter filter = new IntentFilter();
    	// Both actions lead to the same auto refresh, which picks the server or the local path
    	// from whether ConValue.userInfo is set at that moment.
    	filter.addAction("hasLogin");
    	filter.addAction("hasLoginOff");
    	getActivity().registerReceiver(receiver, filter);
    }
    
  	private InnerReceiver receiver;

  	@Override
  	public void onDestroy() {
  		super.onDestroy();
  		// This unregisters the receiver registered in initReceiver when the view was created.
  		getActivity().unregisterReceiver(receiver);
  	}

  	public class InnerReceiver extends BroadcastReceiver{

  		@Override
  		public void onReceive(Context context, Intent intent) {
  			if(intent.getAction().equals("hasLogin")){
  				
  				// After login, the refresh switches from the local code path to the user's server
  				// list.
  				mainList.autoRefresh();
  			}else if(intent.getAction().equals("hasLoginOff")){
  				//自动刷新
  				mainList.autoRefresh();
  			}
  		}
  	}
  	
  	@Override
  	public void onActivityResult(int requestCode, int resultCode, Intent data) {
  		super.onActivityResult(requestCode, resultCode, data);
  		// Result code 116 from the edit screen means the list may have changed, so it is reloaded
  		// from the first page through the refresh listener.
  		if (resultCode == 116) {
  			mainList.autoRefresh();
		}
  	}
}
