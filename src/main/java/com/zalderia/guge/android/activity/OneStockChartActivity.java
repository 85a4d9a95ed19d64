/*
 * Loads price data for the stock code passed in the intent. initOperation shows a progress dialog
 * and requests prices with fqType NOFQ, and ChartHandler receives the reply. The handler holds the
 * activity only through a WeakReference, so a reply that arrives after the activity is collected
 * is ignored. Otherwise it closes the dialog and converts the reply text with JsonConvertor.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.BaseAsyncTask;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class OneStockChartActivity extends BaseActivity {
	private String stock;
	private Handler handler;
	private Dialog dialog;
	
	/**
	 * These are the fqType values getServerData can send; initOperation sends NOFQ.
	 */
	private static final String PREFQ = "PREFQ";
	private static final String BACKFQ = "BACKFQ";
	private static final String NOFQ="NOFQ";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_stock_chart_view);
		initDefine();
		initOperation();
	}
	
	@Override
	public void initDefine() {
		super.initDefine();
		stock = getIntent().getStringExtra("stkcode");
		// The handler is created before initOperation, which hands it to the first request.
		handler = new ChartHandler(this);
	}
	
	@Override
	public void initOperation() {
		super.initOperation();
		dialog = Tool.instance().showRoundProcessDialog(this);
		dialog.show();
		getServerData(NOFQ);
	}
	
	private void getServerData(String fq) {
		String url = "https://www.newsdesk.example/stock/loadStockPrice.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("fqType", fq);
		map.put("stkCode", stock);
		new BaseAsyncTask(this, url, map, false, handler).execute();
	}
	
	/**
	 * Being static, the class keeps no implicit reference to the activity that would outlive it.
	 */
	private static class ChartHandler extends Handler {
		WeakReference<OneStockChartActivity> mWeakActivity;
		
		public ChartHandler(OneStockChartActivity activity) {
			mWeakActivity = new WeakReference<OneStockChartActivity>(activity);
		}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OneStockChartActivity activity = mWeakActivity.get();
			if(activity != null) {
				if (activity.dialog != null && activity.dialog.isShowing()) {
					activity.dialog.dismiss();
				}
			
				if (msg != null) {
					JsonConvertor.jsonArray2List(msg.obj.toString());
				}
			}
		}
	}
}
