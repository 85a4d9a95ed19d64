/*
 * Shows a list of recommended stocks and caches each day's records in a local SQLite table keyed
 * by date. On creation it reads today's rows from the table, and asks the server only when none
 * are cached. Pulling to refresh fetches today's list again. Scrolling to the end walks back one
 * day at a time, reading cached rows or fetching that day's history when fewer than five are
 * stored. Network calls run in an AsyncTask that posts its result to a Handler, which merges,
 * stores and redisplays the data in one shared list.
 */
package com.zalderia.guge.android.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.DetailReportActivity;
import com.zalderia.guge.android.activity.MainActivity;
import com.zalderia.guge.android.adapter.WhatToBuyAdapter;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.SharePreferenceUtil;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 人气股票推荐
 */
public class PopularStockFragment extends BaseFragment {
	private RefreshListView mainList;
	private WhatToBuyAdapter adapter;
	/**
	 * Every displayed record in display order. The adapter is handed this same list, and item
	 * clicks index into it.
	 */
	private List<Map<String, Object>> jsonResultAll; 
	/**
	 * Records for the day most recently reached by scrolling. The history branch of the handler
	 * appends fetched rows here before adding them to jsonResultAll.
	 */
	private ArrayList<Map<String, Object>> jsonResultLastDate; 
	private Dialog dialog;
	private TextView search;
	/**
	 * True means today's server results are appended to the list. onRefresh sets it false, and
	 * after that fetched rows are deduplicated against the list and put in front.
	 */
	private boolean notFirst = true;	
	
	private View fragmentView;
	private static final String TAG = "ChoicenessFragment";
	private TextView today;
	private DatabaseHelper db;
	private LinearLayout list_footer;
	private TextView tv_msg;
	private LinearLayout loading;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container ,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.i(TAG, "onCreateView-----");
	
		fragmentView = inflater.inflate(R.layout.choiceness_fragment, container, false);
		initDefine(fragmentView);	
		initOperation();
		return fragmentView;
	}

	@Override
	protected void initDefine(View view) {
		super.initDefine(view);	
		// The helper must exist before query below reads today's cached rows.
		db = new DatabaseHelper(this.getActivity());
		jsonResultAll = new ArrayList<Map<String, Object>>();		
		jsonResultLastDate = new ArrayList<Map<String, Object>>();
		
		// The progress dialog stays up until parseJson or the handler dismisses it.
		dialog = Tool.instance().showRoundProcessDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		mainList = (RefreshListView) view.findViewById(R.id.refresh_listView);
		search = (TextView) view.findViewById(R.id.search);
		today = (TextView) view.findViewById(R.id.today_time);
		today.setText(MainActivity.getTodayTime());
	
		String date=Tool.instance().toDate(System.currentTimeMillis()+"");
		
        // query runs before setFooterView, so its footer updates are skipped here because the
        // footer views are still null.
        jsonResultAll = query(date);
        
	    // If today's rows are cached, no request is made. Otherwise the fetch with type 1 reaches
	    // the handler as message 200.
	    if(jsonResultAll.size()>0){
	    	parseJson(jsonResultAll);
	    }else{
	    	getServerData("https://www.stockapp.example/stock/stockRecom.json", 1);
	    }
		
	    //首次使用时将5天前的日期保存到预存中
	    setFooterView();
	    // On first use, the date five days back is stored. Scroll paging stops once the loaded day
	    // reaches this stored date.
	    if(!SharePreferenceUtil.isChoiceBuy(this.getActivity())){
	    	long lastDay = getLastDate(System.currentTimeMillis(),-5);
	    	String lastD = Tool.instance().toDate(lastDay+"");
	    	SharePreferenceUtil.savePreferenceChicoe(this.getActivity(), "choiceBuy",lastD);
	    }
	    
	}

	@Override
	protected void initOperation() {
	    search.setOnClickListener(this);//搜索
		
		mainList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {//下拉刷新-上拉加载
			@Override
			public void onRefresh() {
				// Fetches again only while the list holds fewer than five records; otherwise it
				// reports that everything is shown and closes the refresh header.
				if (jsonResultAll.size()<5) {
					notFirst = false;
					// notFirst is cleared before the request so the handler takes the
					// merge-at-front path.
					getServerData("https://www.stockapp.example/stock/stockRecom.json", 1);
				} else {
					Tool.instance().showTextToast(
							getActivity(),
							getString(R.string.hasIsAllStkcode));
					mainList.onRefreshComplete();
				}

			}

			@Override
			public void onAutoRefresh() {
				
			}
			
			@Override
			public void OnScrollToEnd() {
					// A visible footer means a history fetch is still running, so scroll-end
					// events are ignored until onPostExecute hides the footer again.
					if(list_footer.getVisibility()==View.GONE){
						//按日期往前加载一天的数据
				        long lastDay = getLastDate(System.currentTimeMillis(),count);
				        count--;
						lastD = Tool.instance().toDate(lastDay+"");
						String oldDate = SharePreferenceUtil.getPreferenceChoice(PopularStockFragment.this.getActivity(), "choiceBuy");
    				   if(isAll){//没有全部标志
    					   // Reaching the stored boundary date ends paging: isAll becomes false,
    					   // and later scrolls only show the toast.
    					   if(!lastD.equals(oldDate)){
    						   jsonResultLastDate = query(lastD);
       					    	// A day with fewer than five cached rows triggers a history fetch,
       					    	// and lastD tells the handler which date to store the rows under.
       					    	// Days with five or more rows are shown from the cache.
       					    	if(jsonResultLastDate.size()<5){
       					    		list_footer.setVisibility(View.VISIBLE);
    						    	tv_msg.setVisibility(View.GONE);
    						    	loading.setVisibility(View.VISIBLE);
       					    		getServerData("https://www.stockapp.example/stock/stockHistoryRecom.json?recomDate="+lastD, 2);
       					    	}
    						    else{
    						    	// The cached day is appended below what is already shown, and
    						    	// the whole list is redisplayed.
    						    	jsonResultAll.addAll(jsonResultLastDate);
    	    					    parseJson(jsonResultAll);
    						    }
    					    }else{
    					    	list_footer.setVisibility(View.GONE);
    					    	isAll = false;
    					    	tv_msg.setVisibility(View.VISIBLE);
    					    	Tool.instance().showTextToast(PopularStockFragment.this.getActivity(),PopularStockFragment.this.getString(R.string.IsAllStkcode));
    					    }
    				   }
    				   else{
    				    	loading.setVisibility(View.GONE);
    				    	isAll = false;
    				    	tv_msg.setVisibility(View.GONE);
    				    	Tool.instance().showTextToast(PopularStockFragment.this.getActivity(),PopularStockFragment.this.getString(R.string.IsAllStkcode));
    				    	
    				    }
					}
			}
		});

		mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 1 to size map to index position-1. Position 0 is handled in the branch
				// below and also opens the first record.
				if (position > 0 && position <= jsonResultAll.size()) {
					Map<String, Object> map = jsonResultAll.get(position - 1);

					// Starts the report screen only when the fragment is attached and its activity
					// is not closing. The result comes back under request code 101.
					if (getActivity() != null && !getActivity().isFinishing()) {
						Intent intent = new Intent(getActivity(),DetailReportActivity.class);
						intent.putExtra("bigType", Tool.instance().getString(map.get("BIGTYPE")));
						intent.putExtra("objid", Tool.instance().getString(map.get("OBJID")));
						startActivityForResult(intent, 101);
					}
				} else if (position == 0) {
					Map<String, Object> map = jsonResultAll.get(position);
					if (getActivity() != null && !getActivity().isFinishing()) {
						Intent intent = new Intent(getActivity(), DetailReportActivity.class);
						intent.putExtra("bigType", Tool.instance().getString(map.get("BIGTYPE")));
						intent.putExtra("objid", Tool.instance().getString(map.get("OBJID")));
						startActivityForResult(intent, 101);
					}
				}
			}
		});

	}	
	
	/**
	 * Builds the footer, which shows a loading indicator during history fetches and a message
	 * otherwise. It starts hidden, and OnScrollToEnd reads hidden as idle.
	 */
	private void setFooterView() {
		list_footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
		list_footer.setTag("footer");
		tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		list_footer.setVisibility(View.GONE);
		mainList.addFooterView(list_footer);
	}
	
	/**
	 * Type 1 marks a fetch of today's recommendations and type 2 a fetch of one day's history.
	 * GetServerData carries the type through to the handler's message code.
	 */
	protected void getServerData(String url,int type) {
		GetServerData data = new GetServerData(type);
		data.execute(url);
	}

	/**
	 * Downloads one URL off the main thread and forwards the body to handler, with a message code
	 * chosen by order.
	 */
	protected class GetServerData extends AsyncTask<String, String, String> {
		private int order;
		public GetServerData(int type) {
			this.order = type;
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;		
			try {
				result = HttpUtil.getPostRequest(getActivity(),params[0], null, false);
			} catch (Exception e) {
				// A failed request leaves result null, which onPostExecute reports as -100.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// 200 selects the today branch in handleMessage and 112 the history branch. An order
			// other than 1 or 2 leaves what at 0, which no branch handles.
			if (result != null) {
				Message msg = new Message();
				if(order==1)
					msg.what = 200;
				else if(order==2)
					msg.what = 112;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				
				handler.sendEmptyMessage(-100);
			}
			
			// Runs whether or not the request succeeded, so the footer returns to idle and the
			// pull-to-refresh header closes.
			list_footer.setVisibility(View.GONE);
			tv_msg.setVisibility(View.VISIBLE);
			mainList.onRefreshComplete();
		}
	}

	/**
	 * Runs on the main thread. It is where server results are parsed, written to the table and
	 * merged into jsonResultAll.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				if (msg.what == 200) {
						String preTime = System.currentTimeMillis()+"";
						// Initial-load path: the rows are stored under today's date and appended
						// to the list.
						if(notFirst){
							List<Map<String, Object>> jsonResult = JsonConvertor.jsonArray2List(msg.obj.toString());
							insert(jsonResult,Tool.instance().toDate(preTime));
							jsonResultAll.addAll(jsonResult);
							parseJson(jsonResultAll);
						}
						else{
					       List<Map<String, Object>> jsonResultOther = JsonConvertor.jsonArray2List(msg.obj.toString());

					       // For each existing record, removes the first incoming record with the
					       // same STKCODE. Example: the list holds A and B, and the server returns
					       // B, C, A; after the loop only C remains, which is put at the top and
					       // stored.
					       for(int i=0;i<jsonResultAll.size();i++)
					    	   for(int j=0;j<jsonResultOther.size();j++){
							       String stkcode = Tool.instance().getString(jsonResultAll.get(i).get("STKCODE"));
								   String stkcodeNew = Tool.instance().getString(jsonResultOther.get(j).get("STKCODE"));
								   if(stkcode.equals(stkcodeNew)){
									   jsonResultOther.remove(j);
									   break;
								   }
						       }
					       jsonResultAll.addAll(0, jsonResultOther);
					       insert(jsonResultOther, Tool.instance().toDate(preTime));
					       parseJson(jsonResultAll);
				        }
				}
				else if(msg.what == 112){
					List<Map<String, Object>> historyStkcode = JsonConvertor.jsonArray2List(msg.obj.toString());
					if(historyStkcode!=null&&historyStkcode.size()>0){
						// With user info present, rows whose ITRECOM is "1" are dropped, all
						// others are kept, and no five-row cap applies.
						if(ConValue.userInfo!=null){
							List<Map<String, Object>> newStockHasLogin=new ArrayList<Map<String, Object>>();
							for(int i=0;i<historyStkcode.size();i++){
								String itrecom = Tool.instance().getString(historyStkcode.get(i).get("ITRECOM"));
					  			if(itrecom.equals("1"))
					  				continue;
					  			else{
					  				newStockHasLogin.add(historyStkcode.get(i));
					  			}
					        }
							insert(newStockHasLogin, lastD);
					        jsonResultLastDate.addAll(newStockHasLogin);
					        jsonResultAll.addAll(jsonResultLastDate);
					        parseJson(jsonResultAll);
						}
						else{
							//先判断此历史推荐的数据是否包含了已有的(即是否和数据库中的数据有重复);如果重复，仅添加没有被包含的数据
						    for(int i=0;i<jsonResultLastDate.size();i++)
						    	for(int j=0;j<historyStkcode.size();j++){
								       String stkcode = Tool.instance().getString(jsonResultLastDate.get(i).get("STKCODE"));
									   String stkcodeNew = Tool.instance().getString(historyStkcode.get(j).get("STKCODE"));
									   if(stkcode.equals(stkcodeNew)){
										   historyStkcode.remove(j);
										   break;
									   }
							       }
						    // Takes only enough new rows to bring the day up to five. Example: two
						    // cached rows and seven new ones after dedup give size 3; two cached
						    // rows and one new one give size 1.
						    int size = 0;
						    if((5-jsonResultLastDate.size()) <= historyStkcode.size())
						    	size = (5-jsonResultLastDate.size());
						    else
						    	size = historyStkcode.size();
						    List<Map<String, Object>> newStockHasNotLogin=new ArrayList<Map<String, Object>>();
						    for(int j=0;j<size;j++){//取前size条历史数据，补足5条
							   newStockHasNotLogin.add(historyStkcode.get(j));
						    }
						    insert(newStockHasNotLogin, lastD);
						    jsonResultLastDate.addAll(newStockHasNotLogin);
					        jsonResultAll.addAll(jsonResultLastDate);
					        parseJson(jsonResultAll);
						}
					}
			    }
				
				else if(msg.what==-100)
				{
					Tool.instance().showTextToast(getActivity(), R.string.false100);
				}

				// Dismisses the progress dialog for every message, including failures where
				// parseJson is not called.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	};
	
	 /**
	  * The first call creates the adapter, and later calls hand over the list and refresh the
	  * views. Callers pass jsonResultAll, so the adapter shows the full merged list.
	  */
	 private void parseJson(List<Map<String, Object>> result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		if (adapter == null) {
			adapter = new WhatToBuyAdapter(getActivity(), result);
			mainList.setAdapter(adapter);
		} else {
			adapter.setList(result);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.search:
			Tool.instance().showTextToast(getActivity(), "搜索");
			break;
	
		default:
			break;
		}
	}
	
	/**
	 * Calendar carries the shift across month and year boundaries. Example: an offset of -1 gives
	 * the same time of day one day earlier.
	 */
	private long getLastDate(long times,int days) {  //获取偏移days天后的时间戳
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(times);
		ca.add(Calendar.DAY_OF_YEAR,days);
        return ca.getTime().getTime();
	}

    /**
     * Day offset used for the next scroll-loaded day, relative to the current time.
     */
    private int count = -1;
    /**
     * Date string of the day last reached by scrolling. Message 112 stores the fetched history
     * rows under it.
     */
    private String lastD;
    /**
     * True while older days may still be loaded. Once it is false, scroll-end only shows a toast.
     */
    private boolean isAll = true;
	
	/**
	 * Reads every row stored for date from recommended_stock_record and returns it as one map per
	 * row.
	 */
	private ArrayList<Map<String,Object>> query(String date) {
		ArrayList<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		SQLiteDatabase sqlQuery = db.getReadableDatabase();
		String selection = "date='"+date+"'";
		Cursor cursor = sqlQuery.query("recommended_stock_record", null,
                selection, null, null, null, null);
		int columns = cursor.getColumnCount();//得到列数
		
	    while(cursor.moveToNext()){
		    Map<String, Object> map = new HashMap<String, Object>();
		    
		    for (int i = 0; i < columns; i++) {
		    	String col_name = cursor.getColumnName(i);
		    	String col_value = cursor.getString(cursor.getColumnIndex(col_name));
		    	// Column names are upper-cased to match the server's JSON keys, such as STKCODE
		    	// and OBJID, so cached and fetched records are read by the same code. Every value
		    	// is read as a string.
		    	map.put(col_name.toUpperCase(), col_value);
			}
		    list.add(map);
	    }
	    cursor.close();
	    
	    // Once the footer exists, switches it from the loading view to the message view.
	    if(loading!=null&&tv_msg!=null){
	    	loading.setVisibility(View.GONE);
	    	tv_msg.setVisibility(View.VISIBLE);
	    }
	    
	    return list;
	}
	
	/**
	 * Writes one row per record, tagged with date so that query can find the day again. Each
	 * column is read from its upper-case key and passed through Tool.getString.
	 */
	private void insert(List<Map<String, Object>> list,String date){
	    SQLiteDatabase sqlInsert = db.getWritableDatabase();
		for(int i=0;i<list.size();i++){
		    ContentValues contentValues=new ContentValues();
		    
		    contentValues.put("date", date);
			
			contentValues.put("userid",Tool.instance().getString(list.get(i).get("USER_ID")));
			contentValues.put("recomid", Tool.instance().getString(list.get(i).get("RECOMID")));
			contentValues.put("stkcode", Tool.instance().getString(list.get(i).get("STKCODE")));
			contentValues.put("stkname",Tool.instance().getString( list.get(i).get("STKNAME")));
			
			contentValues.put("analystid", Tool.instance().getString(list.get(i).get("ANALYSTID")));
			contentValues.put("analystname",Tool.instance().getString( list.get(i).get("ANALYSTNAME")));
			contentValues.put("doctime",Tool.instance().getString( list.get(i).get("DOCTIME")));
			contentValues.put("title",Tool.instance().getString( list.get(i).get("TITLE")));
			
			contentValues.put("mktcode",Tool.instance().getString( list.get(i).get("MKTCODE")));
			contentValues.put("brokerid",Tool.instance().getString( list.get(i).get("BROKERID")));
			contentValues.put("brokername",Tool.instance().getString( list.get(i).get("BROKERNAME")));
			contentValues.put("bigtype",Tool.instance().getString( list.get(i).get("BIGTYPE")));
			
			contentValues.put("docid", Tool.instance().getString( list.get(i).get("DOCID")));
			contentValues.put("objid",Tool.instance().getString( list.get(i).get("OBJID")));
			contentValues.put("targetprice",Tool.instance().getString( list.get(i).get("TARGETPRICE")));
			contentValues.put("accesstime",Tool.instance().getString( list.get(i).get("ACCESSTIME")));
			
			contentValues.put("closeprice", Tool.instance().getString(list.get(i).get("CLOSEPRICE")));
			contentValues.put("increasetarget",Tool.instance().getString( list.get(i).get("INCREASETARGET")));
			contentValues.put("oldstkcode", Tool.instance().getString(list.get(i).get("OLDSTKCODE")));
			contentValues.put("oldstkname",Tool.instance().getString( list.get(i).get("OLDSTKNAME")));
			
			contentValues.put("maxtradedate",Tool.instance().getString( list.get(i).get("MAXTRADEDATE")));
			contentValues.put("increaseprice", Tool.instance().getString(list.get(i).get("INCREASEPRICE")));
			contentValues.put("olddoctime",Tool.instance().getString( list.get(i).get("OLDDOCTIME")));
			
			contentValues.put("currenttime", Tool.instance().getString(list.get(i).get("CURRENTTIME")));
			contentValues.put("attentionstatus",Tool.instance().getString( list.get(i).get("ATTENTIONSTATUS")));
			contentValues.put("historyrecm", Tool.instance().getString(list.get(i).get("HISTORYRECM")));
			contentValues.put("historyincrease",Tool.instance().getString( list.get(i).get("HISTORYINCREASE")));
				
		    sqlInsert.insert("recommended_stock_record", null, contentValues);
	  	}
		
    }
	
}
