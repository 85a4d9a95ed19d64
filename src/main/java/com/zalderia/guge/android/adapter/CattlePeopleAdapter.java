/*
 * Backs a list of analysts: each row shows the analyst's name and broker, the first entry of the
 * recommended-stock list with its gain over a week or month span, the first entry of the recent
 * list with its target upside and date, and a follow button. Follow state per row lives in the
 * static checkStatusList, indexed by row position; it is filled with false by the constructor and
 * setList, then overwritten from each row's attention status when the row is bound. A tap stores
 * the row in checkPosition, shows a progress dialog and runs SetAttention to post the request. Its
 * reply reaches the handler as a Message, which parses the JSON status, updates the row's status,
 * flag and list, refreshes the view and dismisses the dialog.
 */
package com.zalderia.guge.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.zalderia.guge.android.dao.PerfectAnalystList;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.BaseDisposeStatus;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 关注适配器
 * 
 */
public class CattlePeopleAdapter extends BaseAdapter
{

	/**
	 * Rows shown; replaced by setList and shrunk by the handler when an unfollow succeeds.
	 */
	private List<PerfectAnalystList> mList;

	private Context mContext;

	/**
	 * Row index of the last tapped follow button; the handler applies a reply to whatever row this
	 * holds when the reply arrives.
	 */
	private int checkPosition;

	/**
	 * Static, so every instance shares it; one flag per row position, and both binding and the
	 * handler call set() by position, so it needs at least as many entries as mList has rows or
	 * set() throws IndexOutOfBoundsException.
	 */
	public static ArrayList<Boolean> checkStatusList;

	/**
	 * False entries built by setList, one per element of its second list.
	 */
	private ArrayList<Boolean> checkList;

	/**
	 * False entries built by the constructor, one per initial row.
	 */
	private ArrayList<Boolean> checkStatus;

	/**
	 * Progress dialog shown on tap; the handler dismisses it on both reply outcomes.
	 */
	private Dialog dialog;

	/**
	 * Thin typeface from Tool, applied to most text in a row.
	 */
	private Typeface font;

	public CattlePeopleAdapter(Context context, List<PerfectAnalystList> entity,
			Boolean first)
	{
		mList = entity;
		mContext = context;
		// Replaces the shared list for all instances, so flags from earlier adapters are dropped
		// whatever first is.
		checkStatusList = new ArrayList<Boolean>();
		checkStatus = new ArrayList<Boolean>();
		font = Tool.instance().getTypefaceThin(context);
		if (entity != null)
		{
			for (int i = 0; i < entity.size(); i++)
			{
				checkStatus.add(new Boolean(false));
			}
			if (first)
			{
				CattlePeopleAdapter.checkStatusList.clear();
			}
			CattlePeopleAdapter.checkStatusList.addAll(checkStatus);
		}
	}

	/**
	 * mList becomes list, but the number of false flags comes from lists; with first false they
	 * are appended, e.g. 10 existing flags plus a lists of 5 give 15, matching a list of 15 rows.
	 * If either argument is null the flags are left untouched while mList is still replaced.
	 */
	public void setList(List<PerfectAnalystList> list,
			List<PerfectAnalystList> lists, Boolean first)
	{
		mList = list;
		if (null != list && null != lists)
		{
			this.checkList = new ArrayList<Boolean>();
			for (int i = 0; i < lists.size(); i++)
			{
				checkList.add(new Boolean(false));
			}
			if (first)
			{
				CattlePeopleAdapter.checkStatusList.clear();
			}
			CattlePeopleAdapter.checkStatusList.addAll(checkList);
		}
	}

	@Override
	public int getCount()
	{
		return mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id.
		return position;
	}

	/**
	 * Views are inflated and looked up once per new row; the click listener is attached once, and
	 * the tag is refreshed on every bind so a recycled button reports the row it now shows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;

		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cattle_people_item, null);
			vh = new ViewHolder();
			initDefine(convertView, vh);

			vh.attention.setTag(position);
			vh.attention.setOnClickListener(new OnAttentionClickListener(
					vh.attention));
			convertView.setTag(vh);

		} else
		{
			vh = (ViewHolder) convertView.getTag();
			vh.attention.setTag(position);
		}
		// Every view is rebound each time because a recycled row still carries the previous row's
		// text, colours and visibility.
		initOperation(position, vh);
		return convertView;
	}

	/**
	 * Binds three sections from the row's data (analyst info, first recommended stock, first
	 * recent stock) and then styles the follow button.
	 */
	private void initOperation(int position, ViewHolder vh)
	{
		if (null != mList.get(position).getAnalystInfo())
		{
			String analystname = mList.get(position).getAnalystInfo()
					.getANALYSTNAME();
			String analystBroker = mList.get(position).getAnalystInfo()
					.getBROKERNAME();
			vh.analystName.setText(analystname);
			vh.analystBroker.setText(analystBroker);
		}
		if (null != mList.get(position).getAnalystRecomStkList())
		{
			// Only the first entry of the recommended-stock list is read.
			String oldTime = Tool
					.instance()
					.getString(
							mList.get(position).getAnalystRecomStkList().get(0)
									.getDOCTIME());

			String oldStkName = Tool
					.instance()
					.getString(
							mList.get(position).getAnalystRecomStkList().get(0)
									.getSTKNAME());
			String maxtradedate = Tool
					.instance()
					.getString(
							mList.get(position).getAnalystRecomStkList().get(0)
									.getMAXTRADEDATE());
			// Stays 0 when the trade date is shorter than 8 characters or parsing fails; e.g.
			// "20150312" splits into "2015", "03" and "12".
			long maxDate = 0;
			try
			{
				if (maxtradedate.length() >= 8)
				{
					String maxtradedateYear = maxtradedate.substring(0, 4);
					String maxtradedateMonth = maxtradedate.substring(4, 6);
					String maxtradedateDay = maxtradedate.substring(6, 8);
					maxDate = Tool.instance().getTimeStamp(maxtradedateYear,
							maxtradedateMonth, maxtradedateDay);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Both timestamps are turned into dates, their day gap is computed, and getWeekMonth
			// turns it into the span label used in the text below.
			String maxOldDate = Tool.instance().toDate(maxDate + "");
			String oldDate = Tool.instance().toDate(oldTime);
			String hasDay = Tool.instance().apartDay(oldDate, maxOldDate);
			String useDay = Tool.instance().getWeekMonth(hasDay);

			if (null != oldTime)
			{
				// Reformatted for display only after its raw value has been used for the span
				// above.
				oldTime = Tool.instance().toDateMoth(oldTime);
			}
			vh.classicalDetail.setTextColor(mContext.getResources().getColor(
					R.color.mainStock));
			// Reads as time, 推荐, stock name, a comma, the span label and 涨幅.
			vh.classicalDetail.setText(oldTime + "推荐" + oldStkName + ","
					+ useDay + "涨幅");
			vh.classicalDetail.setTypeface(font);

			String hasRange = Tool
					.instance()
					.getString(
							mList.get(position).getAnalystRecomStkList().get(0)
									.getINCREASEPRICE());
			// The fraction is scaled to a percent and cut to six characters before rounding, e.g.
			// 12.3456789 becomes "12.345". An empty value leaves the range blank, as an empty
			// target does below.
			String hasRanges = hasRange.equals("") ? "" : (Double.parseDouble(hasRange) * 100) + "";
			String range = "";
			try
			{
				if (hasRanges.length() > 6)
				{
					range = hasRanges.substring(0, 6);
				} else
				{
					range = hasRanges;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Rounding acts on the already truncated string; "+" and "%" are added only when a
			// value exists.
			range = Tool.instance().getRoundNumber(range);
			vh.range.setTextColor(mContext.getResources().getColor(
					R.color.mainUpTo));
			vh.range.setText(range.equals("") ? "" : "+" + range + "%");
			vh.range.setTypeface(font);
			// Made visible again because the no-recommendation branch hides it on rows that may be
			// recycled.
			vh.range.setVisibility(View.VISIBLE);
		} else
		{
			// Grey placeholder text replaces the classic-recommendation line and the gain is
			// hidden.
			vh.classicalDetail.setTextColor(mContext.getResources().getColor(
					R.color.updatetimecolor));
			vh.classicalDetail.setText("暂无推荐");
			vh.classicalDetail.setTypeface(font);
			vh.range.setVisibility(View.GONE);
		}
		if (null != mList.get(position).getAnalystRecomStkRecentList())
		{
			vh.stkname.setText(Tool.instance().getString(
					mList.get(position).getAnalystRecomStkRecentList().get(0)
							.getSTKNAME()));
			vh.stkcode.setText(Tool.instance().getString(
					mList.get(position).getAnalystRecomStkRecentList().get(0)
							.getSTKCODE()));
			vh.stkname.setTypeface(font);
			vh.stkcode.setTypeface(font);

			String increasetargetStr = Tool.instance().getString(
					mList.get(position).getAnalystRecomStkRecentList().get(0)
							.getINCREASETARGET());
			// Left empty when the target is empty or does not parse, so the view shows nothing.
			String lastPersint = "";
			if (!increasetargetStr.equals(""))
			{
				try
				{
					// Scaled to a percent and cut to four characters, e.g. 1.5 gives "150.0",
					// which becomes "150." before getRoundNumber.
					String persint = Float.parseFloat(increasetargetStr)
							* 100 + "";
					String aPersint;
					if (persint.length() > 4)
					{
						aPersint = persint.substring(0, 4);
					} else
					{
						aPersint = persint;
					}
					aPersint = Tool.instance().getRoundNumber(aPersint);
					lastPersint = "+" + aPersint + "%";
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			vh.expectedEarningsTitle.setTextColor(mContext.getResources()
					.getColor(R.color.mainStock));

			vh.expectedEarningsTitle.setText("预期上涨");
			vh.expectedEarningsTitle.setTypeface(font);
			vh.increasetarget.setTextColor(mContext.getResources().getColor(
					R.color.mainUpTo));

			vh.increasetarget.setText(lastPersint);

			vh.increasetarget.setTypeface(font);
			// The recommendation date comes from the first recent entry's document time.
			String upTime = Tool
					.instance()
					.toDateMoth(
							Tool.instance()
									.getString(
											mList.get(position)
													.getAnalystRecomStkRecentList()
													.get(0).getDOCTIME()));
			vh.updateTime.setText(upTime);
			vh.updateTime.setTypeface(font);
			
			// Restores the views that the else branch hides on recycled rows.
			vh.increasetarget.setVisibility(View.VISIBLE);
			vh.updateTime.setVisibility(View.VISIBLE);
			vh.stkcode.setVisibility(View.VISIBLE);
			vh.stkname.setVisibility(View.VISIBLE);
		} else
		{
			// Without recent recommendations, the stock, target and time are hidden and the title
			// shows a grey placeholder.
			vh.increasetarget.setVisibility(View.GONE);
			vh.updateTime.setVisibility(View.GONE);
			vh.stkcode.setVisibility(View.GONE);
			vh.stkname.setVisibility(View.GONE);
			vh.expectedEarningsTitle.setTextColor(mContext.getResources()
					.getColor(R.color.updatetimecolor));
			vh.expectedEarningsTitle.setText("暂无推荐");
			vh.expectedEarningsTitle.setTypeface(font);
		}

		// A row without analyst info counts as not followed.
		String attentionStutes = null == mList.get(position).getAnalystInfo() ? "" : Tool.instance().getString(
				mList.get(position).getAnalystInfo().getATTENTIONSTATUS());

		// A status of "1" marks the analyst as followed; the shared flag at this position is
		// overwritten from it on every bind.
		if (attentionStutes.equals("1"))
		{
			vh.attention.setText(mContext.getResources().getString(
					R.string.hasAttation));
			vh.attention.setTextColor(mContext.getResources().getColor(
					R.color.white));
			vh.attention.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.btn_attention_select));
			CattlePeopleAdapter.checkStatusList.set(position, true);
		} else
		{
			vh.attention.setTextColor(mContext.getResources().getColor(
					R.color.mainUp));
			vh.attention.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.btn_attention));
			vh.attention.setText(mContext.getResources().getString(
					R.string.Attention));
			CattlePeopleAdapter.checkStatusList.set(position, false);
		}
		// Styles the button from the shared flag, which at this point equals what the status check
		// above stored.
		if (CattlePeopleAdapter.checkStatusList != null
				&& CattlePeopleAdapter.checkStatusList.get(position))
		{
			vh.attention.setText(mContext.getResources().getString(
					R.string.hasAttation));
			vh.attention.setTextColor(mContext.getResources().getColor(
					R.color.white));
			vh.attention.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.btn_attention_select));
		} else
		{
			vh.attention.setTextColor(mContext.getResources().getColor(
					R.color.mainUp));
			vh.attention.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.btn_attention));
			vh.attention.setText(mContext.getResources().getString(
					R.string.Attention));
		}
	}

	/**
	 * Caches the looked-up TextViews of one row so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		private TextView analystName;

		private TextView analystBroker;

		private TextView stkname;

		private TextView stkcode;

		private TextView mktcode;

		private TextView classicalDetail;

		private TextView increasetarget;

		private TextView recommendAndProlate;

		private TextView range;

		private TextView updateTime;

		private TextView attention;

		private TextView expectedEarningsTitle;

		private TextView classicalRecommend;

		private TextView lastRecommend;

	}

	/**
	 * Runs once per inflated row; the two heading labels get the font here because they are not
	 * rebound later.
	 */
	private void initDefine(View convertView, ViewHolder vh)
	{
		vh.analystName = (TextView) convertView.findViewById(R.id.analyst_name);
		vh.analystBroker = (TextView) convertView.findViewById(R.id.analyst_broker);
		vh.stkname = (TextView) convertView.findViewById(R.id.tv_stockName);
		vh.stkcode = (TextView) convertView.findViewById(R.id.tv_stockcode);
		vh.mktcode = (TextView) convertView.findViewById(R.id.tv_mktcode);
		vh.classicalDetail = (TextView) convertView
				.findViewById(R.id.classical_detail);
		vh.increasetarget = (TextView) convertView
				.findViewById(R.id.tv_predict_profit);
		vh.recommendAndProlate = (TextView) convertView
				.findViewById(R.id.recommend_and_prolate);
		vh.range = (TextView) convertView.findViewById(R.id.range_cattle);
		vh.updateTime = (TextView) convertView
				.findViewById(R.id.tv_recommend_time);
		vh.attention = (TextView) convertView.findViewById(R.id.bt_focus);
		vh.expectedEarningsTitle = (TextView) convertView
				.findViewById(R.id.expectedEarningsTitle);
		vh.classicalRecommend = (TextView) convertView
				.findViewById(R.id.classical_recommend);
		vh.classicalRecommend.setTypeface(font);
		vh.lastRecommend = (TextView) convertView
				.findViewById(R.id.last_recommend);
		vh.lastRecommend.setTypeface(font);

	}

	/**
	 * Created with the default constructor, so it is bound to the looper of the thread that
	 * constructs the adapter; what 1 carries a reply body, what 2 a null result.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			new BaseDisposeStatus(CattlePeopleAdapter.this.mContext, msg, -1);
			switch (msg.what)
			{
				case 1:

					// The reply body is parsed as a JSON object whose status and message fields
					// decide the outcome.
					Map<String, Object> statusMap = JsonConvertor
							.getMap(msg.obj.toString());

					String status = Tool.instance()
							.getString(statusMap.get("status"));
					String statusMsg = Tool.instance().getString(
							statusMap.get("message"));
					// Status "-31" shows a dedicated message and changes no row.
					if (status.equals("-31"))
					{
						Tool.instance().showTextToast(
								CattlePeopleAdapter.this.mContext,
								R.string.false_31);
					} else if (status.equals("1"))
					{
						if (statusMsg.equals("取消关注成功"))
						{
							Tool.instance().showTextToast(
									CattlePeopleAdapter.this.mContext,
									R.string.NotAttentionSuccess);
							// On unfollow success the status and flag are cleared and the row is
							// removed; later rows shift up one position, and their flags are
							// rewritten from their statuses when rebound.
							mList.get(checkPosition).getAnalystInfo()
									.setATTENTIONSTATUS("0");
							CattlePeopleAdapter.checkStatusList.set(
									checkPosition, false);
							mList.remove(checkPosition);
							CattlePeopleAdapter.this.notifyDataSetChanged();
						}
						else if (statusMsg.equals("关注成功"))
						{
							Tool.instance().showTextToast(
									CattlePeopleAdapter.this.mContext,
									R.string.AttentionSuccess);
							// On follow success the row stays and only its status and flag switch
							// to followed.
							mList.get(checkPosition).getAnalystInfo()
									.setATTENTIONSTATUS("1");
							CattlePeopleAdapter.checkStatusList.set(
									checkPosition, true);
							CattlePeopleAdapter.this.notifyDataSetChanged();
						}
					}
					else if (statusMsg.equals("用户未登录"))
					{
						// Reached only when the status is neither "-31" nor "1" and the message
						// says the user is not logged in; it shows a notice and goes to login.
						Tool.instance().showTextToast(
								CattlePeopleAdapter.this.mContext,
								R.string.UserNotLogin);
						Tool.instance()
								.toLoginAttention(
										CattlePeopleAdapter.this.mContext);
					}
					// The dialog is dismissed whatever the status was.
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					break;

				case 2:
					// A null result only shows a failure notice.
					Tool.instance().showTextToast(
							CattlePeopleAdapter.this.mContext,
							R.string.gainDataFailure);
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Starts one SetAttention task per tap; the URL already carries the analyst id.
	 */
	private void getSeverAttention(String url)
	{
		// 请求关注或取消关注
		SetAttention setAttention = new SetAttention();
		setAttention.execute(url);
	}

	private class SetAttention extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// An exception leaves the result empty, and an empty string is still handed on as what
			// 1.
			String result = "";
			try
			{
				result = HttpUtil.getPostRequest(CattlePeopleAdapter.this.mContext, params[0], null, false);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			// Only a null result is routed to what 2.
			if (s != null)
			{
				Message msg = new Message();
				msg.what = 1;
				msg.obj = s;
				handler.sendMessage(msg);
			} else
			{
				Message msg = new Message();
				msg.what = 2;
				msg.obj = s;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Casts the context to Activity, so it needs an Activity context; the login screen slides in
	 * from the top.
	 */
	private void goToLogin() {
		if (mContext != null && !((Activity) mContext).isFinishing()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			((Activity) mContext).startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.slide_in_top, R.anim.slide_out_top);
		}
	}

	/**
	 * Keeps the button it was built for and reads that button's tag at tap time, so the row comes
	 * from the latest bind.
	 */
	private class OnAttentionClickListener implements View.OnClickListener
	{
		private TextView mTextView;

		private OnAttentionClickListener(TextView textView)
		{
			mTextView = textView;

		}

		@Override
		public void onClick(View v)
		{
			checkPosition = (int) mTextView.getTag();
			// A row without analyst info has no analyst to follow.
			if (null == mList.get(checkPosition).getAnalystInfo()) {
				return;
			}
			String analystId = mList.get(checkPosition).getAnalystInfo().getANALYSTID();
			// 首先判断玩该用户是否登录
			if (ConValue.userInfo == null) {
				// Without a logged-in user, no dialog is shown and no request is sent.
				Tool.instance().toLoginAttention(mContext);
			} else {
				// 请求服务器关注接口
				dialog = Tool.instance().showRoundProcessDialog(mContext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				String url = "";
				// A false flag means not yet followed, so the follow endpoint is called; otherwise
				// the unfollow endpoint is.
				if (checkStatusList.get(checkPosition) == false) {
					url = "https://www.service.example/analyst/attentionAnalyst.json?analystId="
							+ analystId;
					getSeverAttention(url);
				} else {
					url = "https://www.service.example/analyst/notAttentionAnalyst.json?analystId="
							+ analystId;
					getSeverAttention(url);
				}
			}
		}
	}
}
