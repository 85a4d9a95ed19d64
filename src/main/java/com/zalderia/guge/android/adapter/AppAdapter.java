/*
 * Shows app entries in a grid and lets the user select one by tapping it. A tap toggles the cell's
 * highlight and enables or greys two buttons on the hosting activity. isclick and lastApp hold the
 * selection: when isclick is false, lastApp's single entry is the selected app. listMapView tracks
 * which view shows each position, so the click handler can clear highlights on other visible
 * cells; position 0's highlighted view is kept in zeroList instead. getView binds the cell,
 * redraws its highlight from that state and installs the click handler.
 */
package com.zalderia.guge.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.DetailReportActivity;
import com.zalderia.guge.android.activity.ReportDetailsActivity;
import com.zalderia.guge.android.domian.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppAdapter extends BaseAdapter {
	private Context context;
	private List<AppInfo> appList;
	/**
	 * Shared across calls: getView sets it before showAppInfo reads it.
	 */
	private HolderGroup holder;
	/**
	 * True when the next tap on an app selects it; false while the app in lastApp is selected.
	 */
	private boolean isclick = true;
	/**
	 * A value of 1 casts the context to ReportDetailsActivity and 2 casts it to
	 * DetailReportActivity to reach the two buttons. Any other value leaves the buttons alone.
	 */
	private int type;
	/**
	 * The last tapped position, set by the click handler.
	 */
	private int position;
	/**
	 * Holds at most one app, the last one selected. It is not cleared on deselect and is only
	 * compared by name.
	 */
	private List<AppInfo> lastApp;                     
	/**
	 * Maps each position to the view that shows it now. A recycled view leaves the position it
	 * showed before, so positions not on screen have no entry.
	 */
	private Map<Integer, View> listMapView = new HashMap<Integer, View>();
	public AppAdapter(Context context, List<AppInfo> appList,int type) {
		this.context = context;
		this.appList = appList;
		this.type = type;
	}  
	 
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int getCount() {
		return appList != null ? appList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_adapter, null);
			holder = new HolderGroup();
			init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HolderGroup) convertView.getTag();
		}
		showAppInfo(position, convertView);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AppInfo appInfo = appList.get(position);
				// Tapping an app whose name differs from the last selected one resets isclick, so
				// the tap selects rather than deselects.
				if(lastApp != null && !lastApp.get(0).getAppName().equals(appInfo.getAppName())){
					isclick = true;
				}
				AppAdapter.this.setPosition(position);
				// Entries are matched by app name, not by position. Example: with A selected,
				// tapping B clears A in the else branch; B matches with isclick reset to true, so
				// it is highlighted, enables the buttons and becomes lastApp. Tapping B again
				// finds the names equal and isclick still false, so B is cleared and the buttons
				// are greyed.
				for (int i = 0; i < appList.size(); i++) {
					final AppInfo info = appList.get(i);
					View clickView = listMapView.get(position);
					View view = null;
					if(i != position){
						view = listMapView.get(new Integer(i));
					}
					if(info.getAppName().equals(appInfo.getAppName())){
						if(isclick){
							// For position 0 the tapped view v is highlighted and remembered in
							// zeroList, so a later tap on another app can clear it.
							if(i == 0){
								v.setBackgroundColor(context.getResources().getColor(R.color.transblack1));		
								if(zeroList == null){
									zeroList = new ArrayList<View>();
								}else{
									zeroList.clear();
								}
								zeroList.add(v);
							}else{
								clickView.setBackgroundColor(context.getResources().getColor(R.color.transblack1));
							}
							if(type == 1){
								((ReportDetailsActivity)context).getBt_onlyOneTime().setEnabled(true);
								((ReportDetailsActivity)context).getBt_presist().setEnabled(true);
								((ReportDetailsActivity)context).getBt_onlyOneTime().setTextColor(context.getResources().getColor(R.color.black));
								((ReportDetailsActivity)context).getBt_presist().setTextColor(context.getResources().getColor(R.color.black));
							}else if(type ==2){
								((DetailReportActivity)context).getBt_onlyOneTime().setEnabled(true);
								((DetailReportActivity)context).getBt_presist().setEnabled(true);
								((DetailReportActivity)context).getBt_onlyOneTime().setTextColor(context.getResources().getColor(R.color.black));
								((DetailReportActivity)context).getBt_presist().setTextColor(context.getResources().getColor(R.color.black));
							}			
							
							// The selection recorded here is what showAppInfo uses to redraw the
							// highlight on recycled cells.
							isclick = false;
							if(lastApp != null){
								lastApp.clear();
							}else{
								lastApp = new ArrayList<AppInfo>();
							}
							lastApp.add(appInfo);
						}else{
							isclick = true;
							if(type == 1){
								((ReportDetailsActivity)context).getBt_onlyOneTime().setEnabled(false);
								((ReportDetailsActivity)context).getBt_presist().setEnabled(false);
								((ReportDetailsActivity)context).getBt_onlyOneTime().setTextColor(context.getResources().getColor(R.color.gray ));
								((ReportDetailsActivity)context).getBt_presist().setTextColor(context.getResources().getColor(R.color.gray ));
							}else if(type ==2){
								((DetailReportActivity)context).getBt_onlyOneTime().setEnabled(false);
								((DetailReportActivity)context).getBt_presist().setEnabled(false);
								((DetailReportActivity)context).getBt_onlyOneTime().setTextColor(context.getResources().getColor(R.color.gray ));
								((DetailReportActivity)context).getBt_presist().setTextColor(context.getResources().getColor(R.color.gray ));
							}
							if(i==0){
								v.setBackgroundColor(context.getResources().getColor(R.color.transparent));
								
							}else{
								clickView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
							}
						}
					}else{
						// Every non-matching entry has its highlight cleared: position 0 through
						// zeroList, all others through listMapView where a view shows them now.
						if(i == 0){
							if(zeroList != null && zeroList.size() > 0){
								zeroList.get(0).setBackgroundColor(context.getResources().getColor(R.color.transparent));
							}
						}else if(view != null){
							view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
						}					
					}
				}
			}         
		});
		return convertView;
	}    
	 
	private ArrayList<View> zeroList;
	 
	private void showAppInfo(int position, View convertView) {
		AppInfo appInfo = appList.get(position);
		holder.iv_appIcon.setImageDrawable(appInfo.getAppIcon());
		holder.tv_appName.setText(appInfo.getAppName());
		// A recycled view shows the selection of the app it now holds, not of the one it held.
		boolean selected = !isclick && lastApp.get(0).getAppName().equals(appInfo.getAppName());
		// isclick only turns false in the same step that fills lastApp, so the test above reads
		// lastApp only when it holds the selected app.
		convertView.setBackgroundColor(context.getResources().getColor(selected ? R.color.transblack1 : R.color.transparent));
		// Removing through values() drops the map entry for whatever position this recycled view
		// showed before, and the current position is then added.
		listMapView.values().removeAll(Collections.singleton(convertView));
		listMapView.put(position, convertView);
	}

	private void init(View convertView) {
		holder.iv_appIcon = (ImageView) convertView.findViewById(R.id.imageView);
		// Fixes the icon at 100 by 100 pixels, since LayoutParams sizes are given in pixels.
		holder.iv_appIcon.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
		holder.tv_appName = (TextView) convertView.findViewById(R.id.textView);
	}

	class HolderGroup {
		private ImageView iv_appIcon;
		private TextView tv_appName;
	}
}
