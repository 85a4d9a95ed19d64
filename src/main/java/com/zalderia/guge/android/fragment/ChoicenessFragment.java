/*
 * Shows a list of stock recommendations from a remote service and caches each day's rows in the
 * local SQLite table recommended_stock_record, keyed by date and user id. Startup shows today's
 * cached rows, then asks for today's list (type 1). Every later step runs on the main thread
 * through one Handler, driven by the message codes that GetServerData produces. Older days are
 * requested one at a time (type 2) when the list has fewer than six rows or the user scrolls to
 * the end. For a logged-in user, ids not yet marked as recommended are posted back (type 3), and a
 * success sets itrecom to 1 in the cache.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zalderia.guge.android.widget.PullToRefreshLayout;
import com.zalderia.guge.android.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoicenessFragment  extends BaseFragment implements
		PullToRefreshLayout.OnRefreshListener {
	private static final String TAG = "ChoicenessFragment";
	private WhatToBuyAdapter adapter;
	private TextView search, today, toTop;
	private View fragmentView;
	private RefreshListView mainList;
	private Dialog dialog;
	private RelativeLayout contentLayout;
	private LinearLayout list_footer, loading;

	private TextView lastUpdatedTextView;
	private TextView tv_msg;
	private DatabaseHelper db;
	/**
	 * Cached rows for the date being loaded. WhetherTheLanding uses their RECOMID values to skip
	 * re-inserting history rows that are already stored.
	 */
	private ArrayList<Map<String, Object>> jsonResultLastDate;
	private List<Map<String, Object>> jsonResultAll;
	/**
	 * Tracks the empty-today fallback: 1 means today's list is pending, 2 means it came back empty
	 * and a history request for today's date was sent, and 3 means that first history result has
	 * replaced the cached rows.
	 */
	private int first =1;
	/**
	 * Date string of the most recent history request. Later steps reuse it as the insert date, the
	 * recomDate of the type 3 post and the date matched when itrecom is set to 1, so it must not
	 * change between the request and its reply.
	 */
	private String lastD;
	/**
	 * Created on the thread that builds the fragment, so every branch runs on the main thread and
	 * can touch the views and the adapter. Each message first closes the loading dialog, whichever
	 * request it answers.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
			if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (msg != null) {
				if (msg.what == 200) {
					List<Map<String, Object>> jsonResult = JsonConvertor.jsonArray2List(msg.obj.toString());
					// A non-empty list replaces whatever is shown. An empty one falls through to
					// the history request for today's date, but only while first is still 1, so a
					// refresh that returns nothing sends one fallback request, not a loop.
					if(jsonResult!=null&&jsonResult.size()>0){
						showNewStocks(jsonResult);
					}else{
						try {
							if(first==1&&jsonResult.size()==0){
								lastD = Tool.instance().toDate(System.currentTimeMillis()+"");
								getServerData("https://api.example/stock/stockHistoryRecom.json?recomDate="+lastD,2);
								first=2;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (msg.what == 112) {
					// 之前经常往下拉查看数据的记录
					List<Map<String, Object>> historyStkcode = JsonConvertor.jsonArray2List(msg.obj.toString());
					// The first history result after the fallback clears the rows loaded from the
					// cache, so today's stale cache is not shown above older days.
					if(first==2){
						jsonResultAll.clear();
						first=3;
					}
					// The first row of each batch gets display=true, and its RECOMDATE becomes the
					// new loadTime. The next "one day earlier" step therefore counts from this
					// batch's date.
					if (historyStkcode!=null&&historyStkcode.size()>0) {
						Map<String, Object> map=historyStkcode.get(0);
						loadTime = Tool.instance().getString(map.get("RECOMDATE"));
						map.put("display", "true");
					}
					if (historyStkcode!=null&&historyStkcode.size()>0) {
						jsonResultAll.addAll(historyStkcode);
						parseJson(jsonResultAll);
						landData();
						// Order matters: landData may ask for yet another day if the list is still
						// short, and WhetherTheLanding then stores this batch under lastD before
						// any later reply changes it.
						WhetherTheLanding(historyStkcode);
					} else {
						try {
							Toast.makeText(getActivity(), R.string.IsAllStkcode, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (msg.what == -100) {
					try {
						Toast.makeText(getActivity(), R.string.false100, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.what == 113) {
					// 上传成功后，更改数据库中的itrecom字段,改为1
					Map<String, Object> statusMap = JsonConvertor.getMap(msg.obj.toString());
					// Only a status of "1" marks the rows, so the cache keeps itrecom unset and
					// the same ids are posted again on a later load.
					if (Tool.instance().getString(statusMap.get("status")).equals("1")) {
						try {
							SQLiteDatabase sql = db.getWritableDatabase();
							ContentValues values = new ContentValues();
							values.put("itrecom", 1);
							sql.update("recommended_stock_record", values, "date=? and userid=?", new String[] { lastD,ConValue.userInfo.getUserId() });
							sql.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
	/**
	 * RECOMDATE of the newest loaded batch, as a millisecond string that is parsed with
	 * Long.parseLong. An empty value means nothing has been loaded, and the callers then fall back
	 * to another timestamp.
	 */
	private String loadTime ="";
	/**
	 * Day offset added to loadTime. It is reset to -1 on each refresh, so each history request
	 * goes exactly one day back from the latest batch.
	 */
	private int count =-1;
	private long lastTitleTap =0;
	private String HOT_STOCK ="/stock/stockRecom.json";
	/**
	 * Comma-joined RECOMID list built by WhetherTheLanding. doInBackground reads it only when the
	 * type 3 task runs, not when the task is created.
	 */
	private StringBuffer sb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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

		// The dialog stays up until the first Handler message or parseJson closes it. Tapping
		// outside closes it early.
		dialog =  Tool.instance().showRoundProcessDialog(getActivity());
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		db =new DatabaseHelper(getActivity());
		jsonResultAll = new ArrayList<Map<String, Object>>();
		jsonResultLastDate = new ArrayList<Map<String, Object>>();
		mainList = (RefreshListView) view.findViewById(R.id.refresh_listView);
		search = (TextView) view.findViewById(R.id.search);
		today = (TextView) view.findViewById(R.id.today_time);
		toTop= (TextView) view.findViewById(R.id.title_to);
		lastUpdatedTextView = (TextView) view.findViewById(R.id.head_lastUpdatedTextView);
		lastUpdatedTextView.setText("最近更新:"+Tool.instance().toDateM(System.currentTimeMillis()+""));
		contentLayout = (RelativeLayout) view.findViewById(R.id.head_contentLayout);
		today.setText(MainActivity.getTodayTime());
		String date =Tool.instance().toDate(System.currentTimeMillis()+"");
		// This path takes the user id from shared preferences, while the scroll and insert paths
		// take it from ConValue.userInfo. Cached rows are found only when both give the same id.
		String userid =SharePreferenceUtil.getString(getActivity(), "userid", "userid");
		if(userid!=null&&!userid.equals("")){
			jsonResultLastDate =query(date,userid);
		}else{
			jsonResultLastDate =query(date,"");
		}
		// Cached rows for today are shown at once, before any network reply arrives, so the list
		// is not blank while the type 1 request runs.
		jsonResultAll.addAll(jsonResultLastDate);
		if (jsonResultAll!=null&&jsonResultAll.size()>0) {
			Map<String, Object> map=jsonResultAll.get(0);
			loadTime = Tool.instance().getString(map.get("RECOMDATE"));
			map.put("display", "true");
			parseJson(jsonResultAll);
		}
		// Must run before getServerData, because onPostExecute uses loading, tv_msg and the footer
		// views that this call creates.
		setFooterView();
		getServerData("https://api.example/stock/stockRecom.json",1);

	}

	@Override
	protected void initOperation() {

		search.setOnClickListener(this);
		toTop.setOnClickListener(this);

		mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row carries the tag "footer" and opens nothing. Other rows are
				// indexed with position-1 because data rows start at list position 1.
				if (!view.getTag().equals("footer")) {
					Map<String, Object> map = jsonResultAll.get(position-1);
					if( getActivity()!=null&&!getActivity().isFinishing()){
						Intent intent=new Intent(getActivity(),DetailReportActivity.class);
						intent.putExtra("bigType", Tool.instance().getString(map.get("BIGTYPE")));
						intent.putExtra("objid",Tool.instance().getString(map.get("OBJID")));
						startActivityForResult(intent,101);
					}
				}
			}
		});

		mainList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull refresh drops the cached hot-stock news entry, hides its view in
				// MainActivity and resets first and count, so the empty-today fallback can run
				// again.
				deleteSql(HOT_STOCK);
				first=1;
				count = -1;
				getServerData("https://api.example/stock/stockRecom.json",1);
			}

			@Override
			public void OnScrollToEnd() {
				// A visible spinner means a history request is already in flight, so further
				// scroll-to-end events are ignored until onPostExecute hides it.
				if (loading.getVisibility() != View.VISIBLE) {
					list_footer.setVisibility(View.VISIBLE);
					tv_msg.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					long lastDay ;
					// With loadTime set, this goes count days from the last batch's date. For
					// example, count -1 gives the day before. Without loadTime it uses the current
					// time.
					if (!loadTime.equals("")) {
						lastDay = getLastDate(Long.parseLong(loadTime), count);
					}else{
						lastDay = System.currentTimeMillis();
					}
					lastD = Tool.instance().toDate(lastDay+"");
				
					if(ConValue.userInfo!=null){
						// The cache for that day is read first so that WhetherTheLanding can tell
						// which returned rows are already stored.
						jsonResultLastDate =query(lastD,ConValue.userInfo.getUserId());
					}else{
						jsonResultLastDate =query(lastD,"");
					}					
					
					getServerData("https://api.example/stock/stockHistoryRecom.json?recomDate=" + lastD,2);
				}

			}

			@Override
			public void onAutoRefresh() {
				// Unlike onRefresh, this keeps the news cache and the first state and only resets
				// the day offset.
				count = -1;
				getServerData("https://api.example/stock/stockRecom.json",1);
			}
		});
	}
	
	/**
	 * Removes news_info rows whose url equals the given path. The UI update is posted to the
	 * activity's main thread, and the activity must be a MainActivity.
	 */
	private void deleteSql(String type) {
		SQLiteDatabase sql =db.getReadableDatabase();
		sql.execSQL("delete from news_info where url='"+type+"'");
		sql.close();
		final MainActivity mainActivity = (MainActivity)getActivity();
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainActivity.getHotStockNews().setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Builds the footer with a spinner and a message. It stays hidden until a scroll-to-end
	 * request shows it, and the click handler uses its tag to ignore it.
	 */
	private void setFooterView() {
		try {
			list_footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
			list_footer.setTag("footer");
			tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
			loading = (LinearLayout) list_footer.findViewById(R.id.loading);
			list_footer.setVisibility(View.GONE);
			mainList.addFooterView(list_footer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 获取服务端数据
	 */
	protected void getServerData(String url,int type) {
		// Each call starts a new task. type picks the request body and the Handler message code
		// that carries the reply.
		GetServerData data = new GetServerData(type);
		data.execute(url);
	}
	
	/**
	 * Both PullToRefreshLayout callbacks are empty. Refresh and paging come from the
	 * RefreshListView listener set in initOperation.
	 */
	@Override
	public void onRefresh(
			PullToRefreshLayout view) {

	}

	@Override
	public void onLoadMore(
			PullToRefreshLayout view) {
		
	}
	/**
	 * 解析服务器数据,刷新列表
	 */
	private void parseJson(List<Map<String, Object>> result) {
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The first call binds the adapter to the list it is given. Later calls pass the same
		// jsonResultAll list again and only tell the adapter to redraw.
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
		case R.id.title_to:
			long now = System.currentTimeMillis();
			long time = now - lastTitleTap;
			// A second tap within 1000 ms scrolls to the top. It does not update lastTitleTap, so further
			// taps within a second of the first tap also scroll.
			if (mainList != null && time < 1000) {
				mainList.setSelection(0);
				break;
			}
			lastTitleTap = System.currentTimeMillis();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Runs one POST off the main thread and sends the reply to the Handler as 200, 112 or 113 for
	 * order 1, 2 or 3.
	 */
	protected class GetServerData extends AsyncTask<String, String, String> {
		private int order;
		public GetServerData(int type) {	
			order=type;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> map = new HashMap<String, String>();
			// Only the type 3 post carries recomDate and recomIds. Every request sends
			// itMine=true.
			if(order==3){
				map.put("recomDate", lastD);
				if(!sb.toString().equals("")){
					map.put( "recomIds",sb.toString());
				}
			}
			map.put("itMine", "true");
			try {
				result = HttpUtil.getPostRequest(getActivity(), params[0], map,false);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request sends -100 here, and onPostExecute may still send a second
				// message for the same result.
				handler.sendEmptyMessage(-100);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result becomes -100. Any other result, even an empty string, goes to the
			// Handler as the message for its order.
			if (result != null) {
				Message msg = new Message();
				if(order==1){
					msg.what = 200;
				}else if(order==2){
					msg.what = 112;
				}else if(order==3){
					msg.what = 113;
				}
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(-100);
			}
			// Runs after every request type, so it also closes the footer spinner and the
			// pull-refresh header after the type 1 and type 3 calls.
			loading.setVisibility(View.GONE);
			tv_msg.setVisibility(View.VISIBLE);
			mainList.onRefreshComplete();
		}
	}
	
	/**
     * 增加或减少天数
     */
	private long getLastDate(long times,int days) {
		// Calendar.add carries into month and year. Going back one day from the first day of a
		// year gives the last day of the previous year, at the same local time of day.
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(times);
		ca.add(Calendar.DAY_OF_YEAR, days);
		return ca.getTime().getTime();
	}
	
	private void showNewStocks(List<Map<String, Object>> jsonResult) {
		if (jsonResult!=null&&jsonResult.size()>0) {
			// The clear runs only when the list has rows. The caller sends only non-empty lists,
			// so the new list always replaces the old one in full.
			jsonResultAll.clear();
			Map<String, Object> map=jsonResult.get(0);
			loadTime = Tool.instance().getString(map.get("RECOMDATE"));
			map.put("display", "true");
		}
		jsonResultAll.addAll(jsonResult);
		parseJson(jsonResultAll);
		// Today's cached rows for this user, or for the empty user id, are deleted before the new
		// list is inserted, so each refresh leaves one copy of today's rows.
		SQLiteDatabase sql = db.getWritableDatabase();
		String date =Tool.instance().toDate(System.currentTimeMillis()+"");
		try {
			if(ConValue.userInfo!=null){
				sql.delete("recommended_stock_record", "date=? and userid=?", new String[] { date, ConValue.userInfo.getUserId() });
			}else{
				sql.delete("recommended_stock_record", "date=? and userid=?", new String[] { date, "" });
			}
			sql.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		insert(jsonResult,date);
		landData();
	}
	
	
	private void landData() {
		// Loads older days while fewer than six rows are shown. Each history reply calls this
		// again, so it keeps going one day back until six rows are present or a day returns
		// nothing.
		if (jsonResultAll.size() < 6) {
			// With no loadTime, the date is taken from a timestamp of 100000 ms.
			long lastDay = 100000;
			if (!loadTime.equals("")) {
				lastDay = getLastDate(Long.parseLong(loadTime), count);
			}
			lastD = Tool.instance().toDate(lastDay+"");
			getServerData("https://api.example/stock/stockHistoryRecom.json?recomDate=" + lastD,2);
		}
	}
	/**
	 * Does nothing without a logged-in user. Otherwise it posts back the ids not yet marked and
	 * caches the rows that are new for the day lastD.
	 */
	private void WhetherTheLanding(List<Map<String, Object>> historyStkcode) {
		if(ConValue.userInfo!=null){
			sb =new StringBuffer();
			for (int i = 0; i < historyStkcode.size(); i++) {
				// Rows whose ITRECOM is already "1" are left out. The comma is skipped only after
				// the last row of the batch.
				if (!Tool.instance().getString(historyStkcode.get(i).get("ITRECOM")).equals("1")) {
					sb.append(Tool.instance().getString(historyStkcode.get(i).get("RECOMID")));
					if (i!= historyStkcode.size()-1) {
						sb.append(",");
					}
				}
			}
			// The type 3 post is sent only when at least one id was collected, and its reply is
			// handled as message 113.
			if(!sb.toString().equals("")){
				getServerData("https://api.example/stock/addRecomStock.json", 3);
			}
			// A HashMap of cached RECOMID values makes each check a lookup. Rows whose id is
			// already cached for the day are skipped, so repeated scrolls do not add duplicates.
			List<Map<String, Object>> insertList = new ArrayList<Map<String, Object>>();
			Map<String, Object> cachedRecomIds = new HashMap<String, Object>();
			for (int i = 0; i < jsonResultLastDate.size(); i++) {
				cachedRecomIds.put(jsonResultLastDate.get(i).get("RECOMID").toString(), 0);
			}
			for (int i = 0; i < historyStkcode.size(); i++) {
				String recomId = historyStkcode.get(i).get("RECOMID").toString();
				if (cachedRecomIds.get(recomId) == null) {
					insertList.add(historyStkcode.get(i));
				}
			}
			insert(insertList,lastD);
		}
	}
	/**
	 * 查询推荐记录
	 */
	private ArrayList<Map<String, Object>> query(String date,String userid) {
		// An empty list is returned when nothing matches or the query throws, so callers can
		// always iterate the result.
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase sqlQuery = db.getReadableDatabase();
		String s = "date='" + date + "'";
		try {
			Cursor cursor = sqlQuery.query("recommended_stock_record", null,"date=? and userid=?", new String[] {date,userid},  null, null, null);
			int colums = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < colums; i++) {
					String col_name = cursor.getColumnName(i);
					String col_value = cursor.getString(cursor.getColumnIndex(col_name));
					// Column names are upper-cased so cached rows use the same keys as the server
					// JSON, such as RECOMID and RECOMDATE, and can share the adapter and the
					// insert code.
					map.put(col_name.toUpperCase(), col_value);
				}
				list.add(map);
			}
			cursor.close();
			sqlQuery.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 数据向SQlITE插入
	 */
	private void insert(List<Map<String, Object>> list,String date) {
		// Writes one row per map, tagged with the given date and the current user id, or an empty
		// string when no user is logged in.
		SQLiteDatabase sqlInsert = db.getWritableDatabase();
		for (int i = 0; i < list.size(); i++) {
			ContentValues contentValues = new ContentValues();
			    contentValues.put("date",date);
	            contentValues.put("userid",ConValue.userInfo!=null?ConValue.userInfo.getUserId():""); 
	            contentValues.put("recomid",Tool.instance().getString(list.get(i).get("RECOMID")));
	            contentValues.put("itrecom",Tool.instance().getString(list.get(i).get("ITRECOM")));
	            contentValues.put("stkcode",Tool.instance().getString(list.get(i).get("STKCODE")));
	            contentValues.put("stkname",Tool.instance().getString(list.get(i).get("STKNAME")));
	            contentValues.put("analystid",Tool.instance().getString(list.get(i).get("ANALYSTID")));
	            contentValues.put("analystname",Tool.instance().getString(list.get(i).get("ANALYSTNAME")));
	            contentValues.put("doctime",Tool.instance().getString(list.get(i).get("DOCTIME")));
	            contentValues.put("title",Tool.instance().getString(list.get(i).get("TITLE")));
	            contentValues.put("mktcode",Tool.instance().getString(list.get(i).get("MKTCODE")));
	            contentValues.put("brokerid",Tool.instance().getString(list.get(i).get("BROKERID")));
	            contentValues.put("brokername",Tool.instance().getString(list.get(i).get("BROKERNAME")));
	            contentValues.put("bigtype",Tool.instance().getString(list.get(i).get("BIGTYPE")));
	            contentValues.put("docid",Tool.instance().getString(list.get(i).get("DOCID")));
	            contentValues.put("objid",Tool.instance().getString(list.get(i).get("OBJID")));
	            contentValues.put("targetprice",Tool.instance().getString(list.get(i).get("TARGETPRICE")));
	            contentValues.put("accesstime",Tool.instance().getString(list.get(i).get("ACCESSTIME")));
	            contentValues.put("closeprice",Tool.instance().getString(list.get(i).get("CLOSEPRICE")));
	            contentValues.put("increasetarget",Tool.instance().getString(list.get(i).get("INCREASETARGET")));
	            contentValues.put("oldstkcode",Tool.instance().getString(list.get(i).get("OLDSTKCODE")));
	            contentValues.put("oldstkname",Tool.instance().getString(list.get(i).get("OLDSTKNAME")));
	            contentValues.put("maxtradedate",Tool.instance().getString(list.get(i).get("MAXTRADEDATE")));
	            contentValues.put("increaseprice",Tool.instance().getString(list.get(i).get("INCREASEPRICE")));
	            contentValues.put("olddoctime",Tool.instance().getString(list.get(i).get("OLDDOCTIME")));
	            contentValues.put("currenttime",Tool.instance().getString(list.get(i).get("CURRENTTIME")));
	            contentValues.put("attentionstatus",Tool.instance().getString(list.get(i).get("ATTENTIONSTATUS")));
	            contentValues.put("historyrecm",Tool.instance().getString(list.get(i).get("HISTORYRECM")));
	            contentValues.put("historyincrease",Tool.instance().getString(list.get(i).get("HISTORYINCREASE")));
	            contentValues.put("recomdate",Tool.instance().getString(list.get(i).get("RECOMDATE")));
	            // Each insert is caught on its own, so one failed row does not stop the rest of
	            // the list from being written.
	            try {
					sqlInsert.insert("recommended_stock_record", null, contentValues);
				} catch (Exception e) {
					e.printStackTrace();
				}
	            
		}
		sqlInsert.close();
	}
	
}
