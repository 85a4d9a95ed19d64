/*
 * Fills a list of analyst reports, each given as a map of upper-case keys. For each row the
 * adapter shows the title, the stock name with its code and a market suffix, and the predicted and
 * realized gains as whole percentages. A gain view is hidden when its value is empty. Tapping the
 * title opens DetailReportActivity for that report's BIGTYPE and OBJID and finishes the current
 * screen. getView stores the row's views in the shared holder field, which define and operation
 * then read.
 */
package com.zalderia.guge.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.DetailReportActivity;
import com.zalderia.guge.android.util.Tool;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 分析师详情适配器
 */

public class AnalystDetailAdapter extends BaseAdapter{

	private Context context;
	private List<Map<String, Object>> data;
	/**
	 * Points at the holder of the row currently being bound; it is valid only during a getView
	 * call.
	 */
	private Holder holder;
	
	public AnalystDetailAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's map.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.analysts_adapter, null);
			holder = new Holder();
			// The tag and the holder field are the same object, so define can fill it after the
			// tag is set.
			convertView.setTag(holder);
			define(convertView);
		}else {
			holder = (Holder) convertView.getTag();
		}
		operation(position);
		return convertView;
	}

	private void operation(int position) {
		Map<String, Object> map= data.get(position);
		
		holder.tv_title.setText(Tool.instance().getString(map.get("TITLE")));
		StringBuffer sb=new StringBuffer();
		sb.append(Tool.instance().getString(map.get("STKNAME")));
		sb.append("&nbsp;");
		sb.append(Tool.instance().getString(map.get("STKCODE")));
		// MKTCODE 1, 2 and 3 add SH, SZ and HK; for example "600000" with code "1" becomes
		// "600000.SH". Any other non-empty code leaves a trailing dot.
		if (Tool.instance().getString(map.get("MKTCODE"))!=null&&!"".equals(Tool.instance().getString(map.get("MKTCODE")))) {
			sb.append(".");
			if ("1".equals(Tool.instance().getString(map.get("MKTCODE")))) {
				sb.append("SH");
			}else if ("2".equals(Tool.instance().getString(map.get("MKTCODE")))) {
				sb.append("SZ");
			}else if ("3".equals(Tool.instance().getString(map.get("MKTCODE")))) {
				sb.append("HK");
			}
		}
		holder.tv_title.setOnClickListener(new ClickListener(Tool.instance().getString(map.get("BIGTYPE")), Tool.instance().getString(map.get("OBJID"))));
		// Html.fromHtml turns the &nbsp; between name and code into a non-breaking space.
		holder.tv_stockName.setText(Html.fromHtml(sb.toString()));
		holder.tv_stockName.setTextSize(14);
		
		String increaseTarget = Tool.instance().getString(map.get("INCREASETARGET"));
		if (!getQuoteProfit(increaseTarget).equals("")) {
			holder.tv_earnings.setVisibility(View.VISIBLE);
			holder.tv_earnings.setText(context.getString(R.string.predictEarning)+getQuoteProfit(increaseTarget));
			holder.tv_earnings.setTextSize(14);
			holder.tv_earnings.setTextColor(context.getResources().getColor(R.color.red));
		}else {
			holder.tv_earnings.setVisibility(View.GONE);
		}
		
		String increasePrice = Tool.instance().getString(map.get("INCREASEPRICE"));
		if (!getQuoteProfit(increasePrice).equals("")) {
			holder.tv_RealizedGains.setVisibility(View.VISIBLE);
			holder.tv_RealizedGains.setTextSize(14);
			holder.tv_RealizedGains.setBackgroundResource(R.drawable.text_blue_background);
			holder.tv_RealizedGains.setText(context.getString(R.string.alreadyGainEarning)+getQuoteProfit(increasePrice));
		}else {
			holder.tv_RealizedGains.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Moves the decimal point two places right and rounds half up to a whole number, so "0.1234"
	 * gives "12%" and "0.125" gives "13%". Null or empty input returns "", and non-numeric text
	 * makes Double.valueOf throw.
	 */
	private String getQuoteProfit(String price) {
		String price_change = "";
		if (price != null && !"".equals(price)) {
			Double p = Double.valueOf(price);
			BigDecimal b = BigDecimal.valueOf(p).movePointRight(2);
			price_change = b.setScale(0, BigDecimal.ROUND_HALF_UP)+"%";
		} 
		return price_change;
	}
	
	/**
	 * 初始化控件
	 * @param convertView
	 */
	private void define(View convertView) {
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tv_stockName = (TextView) convertView.findViewById(R.id.tv_stockName);
		holder.tv_earnings = (TextView) convertView.findViewById(R.id.tv_earnings);
		holder.tv_RealizedGains = (TextView) convertView.findViewById(R.id.tv_RealizedGains);
	}
	
	class Holder{
		private TextView tv_title,tv_stockName,tv_earnings,tv_RealizedGains;
	}
	
	/**
	 * 标题文本点击事件监听者
	 *
	 */
	class ClickListener implements View.OnClickListener{

		private String bigType,objid;
		
		ClickListener(String bigType, String objid){
			this.bigType = bigType;
			this.objid = objid;
		}
		
		@Override
		public void onClick(View v) {
			// The context is cast to Activity, so this adapter must be built with an Activity.
			// Nothing starts if that activity is already finishing, and the transition is set
			// after finish.
			if (!((Activity) context).isFinishing()) {
				Intent intent = new Intent(context,DetailReportActivity.class);
				intent.putExtra("bigType", bigType);
				intent.putExtra("objid", objid);
				((Activity) context).startActivity(intent);
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		}
		
	}
	
}
