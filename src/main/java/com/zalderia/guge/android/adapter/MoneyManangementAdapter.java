/*
 * Shows a list of report rows, each with a pin control, and keeps pinned rows at the top. The
 * constructor and setList reorder the incoming rows and rebuild checkStatusList, a list of flags
 * that runs in step with mList. getView binds each row and stores the row's position on its pin
 * label. A click reads that position into checkPosition, shows a progress dialog and sends a pin
 * or unpin request on an AsyncTask, whose result goes to handler. When the request succeeds,
 * handler moves the row and its flag together and refreshes the list; a not-logged-in reply opens
 * the login screens.
 */
package com.zalderia.guge.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.LoginActivity;
import com.zalderia.guge.android.activity.WelcomeActivity;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoneyManangementAdapter extends BaseAdapter {
	private List<Map<String, Object>> mList;
	private Context mContext;
	/**
	 * Row index of the most recent pin click. onClick sets it and handler reads it when the reply
	 * arrives, so a second click before that reply replaces it.
	 */
	private int checkPosition;
	private Dialog dialog;
	private ArrayList<Boolean> checkList;
	/**
	 * Holds one flag per row of mList at the same index, true when the row shows as pinned. Every
	 * move of a row in mList is copied here so that flag i always belongs to row i.
	 */
	private ArrayList<Boolean> checkStatusList;
	private ArrayList<Boolean> checkStatus;

	public MoneyManangementAdapter(Context mContext,
			List<Map<String, Object>> mList, Boolean refreshFlag) {
		
		// Pinned rows are inserted at index 0, so they come before the rest in reverse input
		// order: [A pinned, B, C pinned] becomes [C, A, B].
		List<Map<String, Object>> newList = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < mList.size(); i++) {
			Map<String, Object> map = mList.get(i);
			String top = Tool.instance().getString(mList.get(i).get("TOPSTATUS"));
			if (top.equals("1")) {
				newList.add(0, map);
			}else {
				newList.add(map);
			}
		}
		this.mList = newList;
		this.mContext = mContext;

		checkStatusList = new ArrayList<Boolean>();
		checkStatus= new ArrayList<Boolean>();

		if (mList != null) {
			// Starts with one false flag per input row; initOperation later sets the flag to true
			// for rows whose TOPSTATUS is "1".
			for (int i = 0; i < mList.size(); i++) {
				checkStatus.add(new Boolean(false));
			}
			if(refreshFlag){
				checkStatusList.clear();
			}
			checkStatusList.addAll(checkStatus);
		}
	}
	/**
	 * This uses the same pinned-first ordering as the constructor. mList is replaced by the whole
	 * list sorted again, so the flags start again with it whatever refreshFlag says; each row's
	 * TOPSTATUS keeps its pin state.
	 */
	public void setList(List<Map<String, Object>> mList, Boolean refreshFlag) {
		List<Map<String, Object>> newList = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < mList.size(); i++) {
			Map<String, Object> map = mList.get(i);
			String top = Tool.instance().getString(mList.get(i).get("TOPSTATUS"));
			if (top.equals("1")) {
				newList.add(0, map);
			}else {
				newList.add(map);
			}
			
		}
		this.mList = newList;		
		if (mList != null) {
			checkList = new ArrayList<Boolean>();
			
			for (int i = 0; i < mList.size(); i++) {
				checkList.add(new Boolean(false));
			}
			checkStatusList.clear();
			checkStatusList.addAll(checkList);
		}
				
	}
	
	
	
	@Override
	public int getCount() {
		return mList.size() > 0 ? mList.size() : 0;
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
		if (convertView == null) {
			convertView = LayoutInflater
					.from(mContext).inflate(
							R.layout.morning_noon_evening_item,
							null);
			viewHolder = new ViewHolder();
			initDefine(convertView, viewHolder);
			// The position tag is rewritten on every bind, recycled views included, so the one
			// listener made at inflation always reads the row now shown.
			viewHolder.toTop.setTag(position);
			viewHolder.toTop.setOnClickListener(new setToTopOnClickListener(
					viewHolder.toTop));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.toTop.setTag(position);
		}
		initOperation(position, viewHolder);
		return convertView;
	}

	private class setToTopOnClickListener implements View.OnClickListener {
		private TextView tvToTop;

		private setToTopOnClickListener(TextView tvToTop) {
			this.tvToTop = tvToTop;
		}

		@Override
		public void onClick(View v) {
			dialog = Tool.instance().showRoundProcessDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			checkPosition = (Integer) tvToTop.getTag();
			String docId = Tool.instance().getString(
					mList.get(checkPosition).get("DOCID"));
			// A row flagged unpinned asks the server to pin it and a flagged row asks to unpin it;
			// both requests send the row's DOCID with topPage=3.
			if (!checkStatusList.get(checkPosition)) {
				String url = "https://www.market-news.example/news/reportTop.json";
				url += "?docId=" + docId+"&topPage=3";
				getSeverToTop(url);
			} else {
				String url = "https://www.market-news.example/news/notReportTop.json";
				url += "?docId=" + docId+"&topPage=3";
				getSeverToTop(url);
			}
		}
	}

	private class ViewHolder {
		private TextView reportTitle;
		private TextView reportType;
		private TextView reportTime;
		private TextView toTop;
	}

	/**
	 * A TOPSTATUS of "1" sets the flag true; a pin or unpin writes the row's TOPSTATUS too. The
	 * label is then taken from checkStatusList, which overrides the first setText.
	 */
	private void initOperation(int position, ViewHolder viewHolder) {
		viewHolder.reportTitle.setText(Tool.instance().getString(
				mList.get(position).get("TITLE")));
		String createTime = Tool.instance().getString(
				mList.get(position).get("CREATEDATE"));
		// compareDate is given the creation date and the current epoch milliseconds, both as
		// strings, and its result is shown as the row's time.
		String nowTime = System.currentTimeMillis() + "";
		String time = Tool.instance().compareDate(createTime, nowTime);
		viewHolder.reportTime.setText(time);
		String top = Tool.instance().getString(
				mList.get(position).get("TOPSTATUS"));
		if (top.equals("1")) {
			viewHolder.toTop.setText(mContext.getResources().getString(R.string.hasToTop));
			checkStatusList.set(position, true);
		} else {
			viewHolder.toTop.setText(mContext.getResources().getString(R.string.toTop));
		}
		if (checkStatusList.get(position)) {
			viewHolder.toTop.setText(mContext.getResources().getString(R.string.hasToTop));
		} else {
			viewHolder.toTop.setText(mContext.getResources().getString(R.string.toTop));
		}
	}

	private void initDefine(View convertView, ViewHolder viewHolder) {
		viewHolder.reportTitle = (TextView) convertView
				.findViewById(R.id.report_title);
		viewHolder.reportType = (TextView) convertView
				.findViewById(R.id.report_type);
		viewHolder.reportTime = (TextView) convertView
				.findViewById(R.id.report_time);
		viewHolder.toTop = (TextView) convertView.findViewById(R.id.toTop);
	}

	private void getSeverToTop(String url) {
		SetAttention setTop = new SetAttention();
		setTop.execute(url);
	}

	private class SetAttention extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// If the request throws, this empty string is passed to handler as message 1, not 2;
			// message 2 is sent only when getPostRequest itself returns null.
			String result = "";
			try {
				result = HttpUtil.getPostRequest(mContext, params[0], null,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s != null) {
				Message message = new Message();
				message.what = 1;
				message.obj = s;
				handler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = 2;
				message.obj = s;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Gets both reply kinds from onPostExecute. It reads the reply's status and message fields,
	 * changes the adapter's lists and closes the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Map<String, Object> map = JsonConvertor.getMap(msg.obj
						.toString());
				String status = Tool.instance().getString(map.get("status"));
				String statusMsg = Tool.instance().getString(map.get("message"));
				// A status of -31 only shows a failure toast; the row and its flag stay as they
				// were.
				if (status.equals("-31")) {
					Tool.instance().showTextToast(mContext, R.string.falseTop);
				} else if (status.equals("1")) {
					// The row moves only when status is "1" and the message text exactly matches
					// one of the two success strings; any other text leaves the list unchanged.
					if (statusMsg.equals("取消置顶成功")) {
						Tool.instance().showTextToast(mContext, R.string.CancelToTop);
						// Unpinning moves the row to the end and moves its flag with it. With four
						// rows, unpinning row 1 puts it at index 3, and the flag at 1 is removed
						// and false is appended.
						Map<String, Object> removeMap = mList.get(checkPosition);
						mList.remove(checkPosition);
						removeMap.put("TOPSTATUS", "0");
						mList.add(removeMap);
						
						checkStatusList.remove(checkPosition);
						checkStatusList.add(false);
						notifyDataSetChanged();
					} else if (statusMsg.equals("置顶成功")) {
						Tool.instance().showTextToast(mContext, R.string.ToTopSuccess);
						// Pinning moves the row to index 0 and puts a true flag there after
						// removing the old flag, so rows 0 to checkPosition-1 shift down one place
						// in both lists.
						Map<String, Object> removeMap = mList.get(checkPosition);
						mList.remove(checkPosition);
						removeMap.put("TOPSTATUS", "1");
						mList.add(0, removeMap);
						checkStatusList.remove(checkPosition);
						checkStatusList.add(0,true);
						notifyDataSetChanged();
					}
				}else if (statusMsg.equals("用户未登录")) {
					Intent intent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
					Tool.instance().showTextToast(mContext, R.string.UserNotLogin);
					goToLogin();
				}
				// The dialog is closed after every message 1 reply, including replies that change
				// nothing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				Tool.instance().showTextToast(mContext, R.string.gainDataFailure);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 跳转登录页
	 */
	private void goToLogin() {
		// mContext must be an Activity here or the cast fails; nothing is started once that
		// Activity is finishing.
		if(mContext!=null && !((Activity)mContext).isFinishing()){
			Intent intent = new Intent(mContext,WelcomeActivity.class);
			((Activity)mContext).startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
		}
	}
}
