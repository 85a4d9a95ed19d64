/*
 * Shows a paged list of research reports for the stock code passed in the STKCODE extra, and opens
 * DetailReportActivity for a tapped row. Each request posts the code to a report URL that carries
 * countPage and a page size of 10. The handler appends the results to jsonResultAll, or replaces
 * them when countPage is 1, and parseJson then binds that list to the adapter. Pull-to-refresh
 * resets countPage to 1 and scrolling to the end advances it, so countPage must be set before
 * getServerData reads it.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.HotStockAdapter;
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
 * 个股研究报告列表
 */
public class ResearchReportActivity extends BaseActivity {

	private TopTitleWidget topTile;
	private RefreshListView mainListView;
	private String stkcode;// 股票代码
	private HotStockAdapter adapter;
	private Dialog dialog;
	/**
	 * Holds every loaded page; the adapter is given this list and item clicks index into it.
	 */
	private List<Map<String, Object>> jsonResultAll;
	private int countPage = 1;// 初始化页数
	/**
	 * Last RECOMDATE seen; it persists across pages, so a date that continues from the previous
	 * page is not marked again.
	 */
	private String oldDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_research_report_view);
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
		addListener();
	}

	@Override
	public void initDefine() {
		super.initDefine();
		topTile = (TopTitleWidget) findViewById(R.id.report_title);
		mainListView = (RefreshListView) findViewById(R.id.report_list);
	}

	@Override
	public void initOperation() {
		super.initOperation();
		topTile.getTv_title().setText(getResources().getString(R.string.whatTobuy));
		topTile.getTv_title().setTextSize(18);
		topTile.getIb_back().setOnClickListener(this);
		// Progress dialog stays up until the first response; parseJson or the -100 branch
		// dismisses it.
		dialog = Tool.instance().showRoundProcessDialog(ResearchReportActivity.this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		jsonResultAll = new ArrayList<Map<String, Object>>();
		stkcode = getIntent().getStringExtra("STKCODE");
		getServerData(stkcode);

	}

	private void addListener() {
		mainListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onAutoRefresh() {

			}

			@Override
			public void onRefresh() {
				countPage = 1;
				getServerData(stkcode);
			}

			@Override
			public void OnScrollToEnd() {
				// Advanced before the request so the URL asks for the next page, e.g. page 2 after
				// the first scroll to the end.
				countPage++;
				getServerData(stkcode);
			}
		});
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ResearchReportActivity.this,DetailReportActivity.class);
			    // position runs one ahead of the data index, so row 1 reads jsonResultAll entry 0.
			    Map<String, Object> map = jsonResultAll.get(position -1);
				intent.putExtra("bigType",Tool.instance().getString(map.get("BIGTYPE")));
			    intent.putExtra("objid",Tool.instance().getString(map.get("OBJID")));
				startActivityForResult(intent, 101);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void getServerData(String stock) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("stkCode", stock);
		String urlOwnStock = "https://www.stockservice.example/stock/ownStockReport.json?currentPageNum=" + countPage + "&pageSize=10";
		new BaseAsyncTask(ResearchReportActivity.this, urlOwnStock, map, false, handler).execute();
	}

	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The refresh indicator is stopped for every message, whether or not the request
			// succeeded.
			mainListView.onRefreshComplete();
			if (msg != null) {
				if (msg.what == 200) {
					List<Map<String, Object>> jsonResult = JsonConvertor.jsonArray2List(msg.obj.toString());
					// Page 1 replaces the list, so a refresh does not duplicate entries.
					if (countPage == 1){
						jsonResultAll.clear();
					}
					if (jsonResult != null && jsonResult.size()>0) {
						for (int i = 0; i < jsonResult.size(); i++) {
							Map<String, Object> map = jsonResult.get(i);
							String nDate = Tool.instance().getString(map.get("RECOMDATE"));
							// Marks the first entry of each run of equal dates with showDate "1";
							// for dates A, A, B, entries 0 and 2 are marked.
							if (!nDate.equals(oldDate)) {
								map.put("showDate", "1");
								oldDate = nDate;
							}
						}
						jsonResultAll.addAll(jsonResult);
					}
					parseJson(jsonResultAll);
				} else if (msg.what == -100) {
					// Code -100 dismisses the dialog and shows the false100 toast; other codes
					// change nothing here.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(ResearchReportActivity.this,R.string.false100,Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	private void parseJson(List<Map<String, Object>> jsonResultAll) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The adapter is created once; later loads hand it the same list and refresh it in place.
		if (adapter == null) {
			adapter = new HotStockAdapter(ResearchReportActivity.this, jsonResultAll);
			mainListView.setAdapter(adapter);
		} else {
			adapter.setList(jsonResultAll);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ib_back:
				// 点击关闭本页面
				onBackPressed();
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().exit(this);
	}
}
