/*
 * Shows analyst stock recommendations, one row per item, with name, code, a target gain and a peak
 * gain as percentages, and the document time. getView reuses a ViewHolder whose fonts are set once
 * at inflate time. initOperation fills each field on every bind, so recycled rows show the current
 * item. A blank gain hides its label and clears its value.
 */
package com.zalderia.guge.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.dao.AnalystRecomStkRecentList;
import com.zalderia.guge.android.util.Tool;

import java.util.List;

public class CattleInfoRecommedAdapter extends BaseAdapter {
	private List<AnalystRecomStkRecentList> mList;
	private Context mContext;
	private Typeface font;
	/**
	 * The list must not be null, because getCount and getView read it directly.
	 */
	public CattleInfoRecommedAdapter(Context context,List<AnalystRecomStkRecentList> list ){
		this.mList=list;
		this.mContext=context;
		font=Tool.instance().getTypefaceThin(context);
	}
	@Override
	public int getCount() {
		
	     if(mList.size()>0){
		  return mList.size();
	     }else{
		 return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		 
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;		
		if(convertView==null){			
			convertView=LayoutInflater.from(mContext).inflate(R.layout.new_recommed_item, null);			
			viewHolder=new ViewHolder();	
			initDefine(convertView,viewHolder);
			convertView.setTag(viewHolder);		
		}else{
			viewHolder=(ViewHolder) convertView.getTag();			
		}
		initOperation(position,viewHolder);
		return convertView;
	}
	private void initOperation(int position,ViewHolder viewHolder) {
		
		viewHolder.stkname.setText(Tool.instance().getString(mList.get(position).getSTKNAME()));
		
		viewHolder.stkcode.setText(Tool.instance().getString(mList.get(position).getSTKCODE()));
		// INCREASETARGET is a fraction. For example, "0.15" is multiplied by 100, passed through
		// getRoundNumber and given a "%" suffix, and then its number part is enlarged.
		String increasetargetStr=Tool.instance().getString(mList.get(position).getINCREASETARGET());
		if(!increasetargetStr.equals("")){
			viewHolder.expectEarning.setVisibility(View.VISIBLE);
			// A non-numeric value is caught and logged; the label stays visible and the value text
			// is left as it was.
			try {
				String  lastPersint=""+ Double.parseDouble(increasetargetStr)*100;
				lastPersint=Tool.instance().getRoundNumber(lastPersint)+"%";
				SpannableString spannableString=new SpannableString(lastPersint);
				// Size 20 is in dip because the second argument is true. The span covers every
				// character except the trailing "%".
				spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, lastPersint.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.increasetarget.setText(spannableString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			viewHolder.expectEarning.setVisibility(View.GONE);
			viewHolder.increasetarget.setText("");
		}
		
		 String maxIncrease=Tool.instance().getString(mList.get(position).getMAXINCREASEPRICE());
		 // An empty value and "0" both hide the peak gain; "0.0" is not equal to "0" and so is
		 // shown.
		 if(!maxIncrease.equals("")&&!maxIncrease.equals("0")){
			 viewHolder.hasEarn.setVisibility(View.VISIBLE);
			 try {
					// Values longer than six characters are cut to their first six before parsing.
					// For example, "0.123456" becomes "0.1234", which is about 12.34 before
					// rounding.
					if(maxIncrease.length()>6){
						 maxIncrease=""+ Double.parseDouble(maxIncrease.substring(0,6) )*100;
					}else{
						 maxIncrease=""+ Double.parseDouble(maxIncrease)*100;
					}
					maxIncrease=Tool.instance().getRoundNumber(maxIncrease)+"%";
					SpannableString spannableString1=new SpannableString(maxIncrease);
					// Uses the same dip size and span range as the target gain; the peak gain goes
					// into the analystName view.
					spannableString1.setSpan(new AbsoluteSizeSpan(20, true), 0, maxIncrease.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.analystName.setText(spannableString1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			viewHolder.hasEarn.setVisibility(View.GONE);
			viewHolder.analystName.setText("");
		}
		// DOCTIME is formatted by toDate and shown after a fixed label.
		String updateTime=Tool.instance().toDate(Tool.instance().getString(mList.get(position).getDOCTIME()));
		viewHolder.updateTime.setText("更新时间: "+updateTime);
	}

	private void initDefine(View convertView, ViewHolder viewHolder) {
		
		viewHolder.analystName=(TextView) convertView.findViewById(R.id.analyst_name);
		
		viewHolder.stkname=(TextView) convertView.findViewById(R.id.stkname);
		
		viewHolder.stkcode=(TextView) convertView.findViewById(R.id.stkcode);
		
		viewHolder.mktcode=(TextView) convertView.findViewById(R.id.maktcode);
		
		viewHolder.increasetarget=(TextView) convertView.findViewById(R.id.increasetarget);
		
		viewHolder.updateTime=(TextView) convertView.findViewById(R.id.update_time);
		// Fonts are set once here at inflate time because they do not change from row to row.
		viewHolder.updateTime.setTypeface(font);
		
		viewHolder.hasEarn=(TextView) convertView.findViewById(R.id.hasEarn);
		viewHolder.hasEarn.setTypeface(font);
		
		viewHolder.expectEarning=(TextView) convertView.findViewById(R.id.expectEarning);
		viewHolder.expectEarning.setTypeface(font);
	}
	private class ViewHolder {
		private TextView stkname;//股票名
		private TextView stkcode;
		private TextView mktcode;
		private TextView increasetarget;//预期收益
		private TextView analystName;//历史收益
		private TextView updateTime;//更新时间
		private TextView expectEarning;
		private TextView hasEarn;
		
	}

}
