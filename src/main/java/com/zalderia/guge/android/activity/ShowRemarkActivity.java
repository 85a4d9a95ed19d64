/*
 * Shows all comments for one object, identified by the "bigType" and "objid" intent extras, in a
 * pull-to-refresh list loaded 20 at a time. Every server call goes through GainRemarkData with an
 * operation code: 1 loads a page, 2 deletes and 3 praises the comment in commentObjid. The task's
 * UI-thread step turns each response into a Handler message, and handleMessage updates the list,
 * footer and empty-state views. Messages 2 and 4, carrying a comment id, start a delete or a
 * praise; the handler is also passed to the adapter. The url and commentObjid fields are set just
 * before a task starts and are read by that task's background step.
 */
package com.zalderia.guge.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.RemarkAdapter;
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
 * 所有评论查看界面
 */
public class ShowRemarkActivity extends BaseActivity{
	
	private TopTitleWidget top_manager;
	private RefreshListView refresh_listView;
	private RemarkAdapter adapter;
	private LinearLayout foot_list;
	/**
	 * commentObjid holds the comment targeted by the latest delete or praise request.
	 */
	private String objid, commentObjid;
	private String bigType, content, url;
	/**
	 * listMap backs the adapter; tempListMap holds the last page parsed while appending.
	 */
	private List<Map<String, Object>> listMap, tempListMap;
	private TextView tv_msg;
	private LinearLayout loading, layout_noresult, layoutPraise;
	/**
	 * currentPage is the 1-based page requested. totalPageCount is the number of items in the last
	 * page received, and it is compared with 20 to decide whether more pages exist.
	 */
	private int currentPage, totalPageCount;
	/**
	 * isLoading blocks a second scroll-to-end request while one is running; isFirst makes
	 * convertOperation replace the list instead of appending to it.
	 */
	private boolean isLoading = false, isFirst = true;
	
	public LinearLayout getLayoutPraise() {
		return layoutPraise;
	}

	public void setLayoutPraise(LinearLayout layoutPraise) {
		this.layoutPraise = layoutPraise;
	}
	
	/**
	 * handleMessage runs on the main thread. Positive codes are requests or successes, and
	 * negative codes are failures of the matching operation.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {//解析获取到的数据并显示
				String result = (String) msg.obj;
				convertOperation(result);
			}
				break;
				
			case 2: {//删除评论
				commentObjid = (String) msg.obj;
				url = "https://www.zalderia.com/comment/delReportComment.json";
				// Operation 2 posts commentObjid to the delete endpoint, and its reply comes back
				// as message 3 or -3.
				getRemark(null, 2);
			}
				break;
				
			case 3: {//删除评论成功

				String _msg = (String) msg.obj;

				// Removes the row whose index the adapter kept for the pending delete, then shows
				// the empty view if nothing is left.
				listMap.remove(adapter.getPosition());
				adapter.notifyDataSetChanged();
				
				if(listMap.size()==0){
					layout_noresult.setVisibility(View.VISIBLE);
				}else {
					layout_noresult.setVisibility(View.GONE);
				}
				Tool.instance().showTextToast(ShowRemarkActivity.this,_msg);
			}
				break;
				
			case 4: {//赞评论
				commentObjid = (String) msg.obj;
				url = "https://www.zalderia.com/comment/praiseComment.json";
				getRemark(null, 3);
			}
				break;
				
			case 5: {//赞评论成功

				String _msg = (String) msg.obj;

				// Adds one to the adapter's praise count in the view only: a count of 4 becomes
				// "5". layoutPraise must be set beforehand, with an ImageView as child 0 and a
				// TextView as child 1.
				int num = adapter.getPraiseNum();
				((ImageView) getLayoutPraise().getChildAt(0)).setImageResource(R.drawable.digupicon_comment_details_pressed);
				((TextView) getLayoutPraise().getChildAt(1)).setText("" + (num + 1));
			
				Tool.instance().showTextToast(ShowRemarkActivity.this,_msg);
			}
				break;
				
				
			// A failed page load shows the empty view in place of the list and clears the loading
			// state.
			case -1:{
				layout_noresult.setVisibility(View.VISIBLE);
				refresh_listView.setVisibility(View.GONE);
				refresh_listView.onRefreshComplete();
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				isLoading = false;
			}
				break;
				
			case -3:
				Tool.instance().showTextToast(ShowRemarkActivity.this,getString(R.string.deleteFailure));
				break;
				
			case -5:
				Tool.instance().showTextToast(ShowRemarkActivity.this,"您已经赞过");
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * In first-load mode, the parsed list replaces listMap, and an empty or missing list shows the
	 * empty view. In paging mode, the new page is appended, except that page 1 clears the list
	 * first. Example: after pages 1 and 2 (40 rows), a pull-to-refresh requests page 1 with
	 * isFirst false, so the list is cleared and refilled with 20 rows.
	 */
	private void convertOperation(String result) {
		if(isFirst){
			listMap = JsonConvertor.getList(result, "comments");
			if(listMap != null && listMap.size() > 0){
				refresh_listView.onRefreshComplete();
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				isLoading = false;
				refresh_listView.setVisibility(View.VISIBLE);
				totalPageCount = listMap.size();
				adapter.setListMap(listMap);
				adapter.notifyDataSetChanged();
				
			}else{
				refresh_listView.onRefreshComplete();
				layout_noresult.setVisibility(View.VISIBLE);
				refresh_listView.setVisibility(View.GONE);
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				isLoading = false;
			}
		}else{
			tempListMap = JsonConvertor.getList(result,"comments");
			totalPageCount = tempListMap.size();
			if(listMap == null){
				listMap = new ArrayList<Map<String,Object>>();					
			}else{
				if(currentPage == 1){
					listMap.clear();
				}
			}
			listMap.addAll(tempListMap);
			refresh_listView.onRefreshComplete();
			loading.setVisibility(View.GONE);
			isLoading = false;
			ShowRemarkActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter.setListMap(listMap);
					adapter.notifyDataSetChanged();	
				}
			});
			
			// A page shorter than 20 means it was the last one, so the loading footer is hidden.
			if(totalPageCount < 20){
				foot_list.setVisibility(View.GONE);
			}else {
				foot_list.setVisibility(View.VISIBLE); 
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_show_remark);
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
		listener();
	}

	@Override
	public void initDefine() {
		top_manager = (TopTitleWidget) findViewById(R.id.top_manager);
		refresh_listView = (RefreshListView) findViewById(R.id.refresh_listView);
		layout_noresult = (LinearLayout) findViewById(R.id.layout_noresult);
	}

	@Override
	public void initOperation() {
		Intent intent = getIntent();
		bigType = intent.getStringExtra("bigType");
		objid = intent.getStringExtra("objid");
		top_manager.getIb_back().setOnClickListener(this);
		top_manager.getTv_right_operation().setVisibility(View.GONE);
		top_manager.getTv_title().setText(getString(R.string.lastComment));
		// listMap is still null here; the adapter gets the list after the first load.
		adapter = new RemarkAdapter(listMap, this, handler, 3);
		refresh_listView.setAdapter(adapter);
		setfoodView();
		// The footer stays hidden until a full page makes more loading possible.
		foot_list.setVisibility(View.GONE);
		currentPage = 1;
		url = "https://www.zalderia.com/comment/comments.json";
	}
	
	
	/**
	 * Must run after initDefine because it attaches the footer to the list view. It also provides
	 * the loading and tv_msg views used by the paging code.
	 */
	public void setfoodView() {
		foot_list = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		loading = (LinearLayout) foot_list.findViewById(R.id.loading);
		tv_msg = (TextView) foot_list.findViewById(R.id.tv_msg);
		foot_list.setTag("footer");
		refresh_listView.addFooterView(foot_list);
	}
	
	private void listener() {
		refresh_listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				currentPage = 1;
				url = "https://www.zalderia.com/comment/comments.json";
				getRemark(currentPage+"", 1);
			}
			
			@Override
			public void OnScrollToEnd() {
				// Another page is requested only when the last one was full and no load is
				// running. For example, a 20-row page moves on to the next page, while a 7-row
				// page shows the last-page toast once paging has begun. Leaving first-load mode
				// here switches convertOperation to appending.
				if (totalPageCount == 20 && !isLoading) {
					if(isFirst){
						isFirst = false;
					}
					foot_list.setVisibility(View.VISIBLE);
					tv_msg.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					isLoading = true;
					currentPage++;
					url = "https://www.zalderia.com/comment/comments.json";
					getRemark(currentPage +"", 1);
				} else if (totalPageCount >= 0 && totalPageCount < 20 && !isLoading && !isFirst) {
					Tool.instance().showTextToast(ShowRemarkActivity.this, R.string.alreadyLastPage);
					if (foot_list != null) {
						tv_msg.setVisibility(View.GONE);
						foot_list.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onAutoRefresh() {
				// Sets first-load mode so the reply replaces the list, then reloads currentPage.
				if (!isFirst) {
					isFirst = true;
				}
				getRemark(currentPage + "", 1);
			}
		});
		refresh_listView.autoRefresh();
	}

	private void getRemark(String currentPage, int operation){
		new GainRemarkData(operation).execute(currentPage);
	}
	
	private class GainRemarkData extends AsyncTask<String, String, String>{
		private int operation;
		
		private GainRemarkData(int operation) {
			super();
			this.operation = operation;
		}



		@Override
		protected String doInBackground(String... params) {
			String str = null;
			Map<String, String> map = new HashMap<String, String>();
			// Page loads send the page number, a page size of 20 and the object identifiers;
			// deletes and praises send only commentObjid.
			if(operation == 1){//获取最新评论
				map.put("currentPageNum", params[0]);
				map.put("pageSize", "20");
				map.put("bigType", bigType);
				map.put("objid", objid);
			} else if(operation == 2 || operation == 3){//删除评论，赞评论
				map.put("commentObjid", commentObjid);
			}
			try{
				str = HttpUtil.getPostRequest(ShowRemarkActivity.this, url, map, false);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// Converts the reply into a handler message. A page load only checks for a null reply,
			// while delete and praise check the server status through setServerData.
			Message msg = Message.obtain();
			if (operation == 1) {
				if (result != null) {
					msg.what = 1;
					msg.obj = result;
				} else {
					msg.what = -1;
				}
			} else if (operation == 2) {
				setServerData(result, msg, 3, -3);
			} else if (operation == 3) {
				setServerData(result, msg, 5, -5);
			}
	
			handler.sendMessage(msg);
		}
	}
	
	/**
	 *  设置数据返回
	 * @param result 返回结果
	 * @param msg Message 
	 * @param success 返回正确的状态码
	 * @param failed 返回错误的状态码
	 */
	private void setServerData(String result, Message msg, int success, int failed) {
		// A null reply sets only the failure code and leaves obj null. Otherwise obj carries the
		// server's message for either outcome.
		if (result != null) {
			Map<String, Object> map = JsonConvertor.getMap(result);
			String result_msg = Tool.instance().getString(map.get("message"));
			if (Tool.instance().checkedIsSucceed(map)) {	
				msg.what = success;
			} else {
				msg.what = failed;
			}
			msg.obj = result_msg;
		} else {
			msg.what = failed;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			// Back does not just finish: it reopens the detail screen with the same bigType and
			// objid, then closes this one.
			Intent intent = new Intent(this, DetailReportActivity.class);
			intent.putExtra("bigType", bigType);
			intent.putExtra("objid", objid);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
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
		ExitApplication.getInstance().exit(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode,event);
	}



}
