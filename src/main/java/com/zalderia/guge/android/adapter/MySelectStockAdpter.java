/*
 * Displays a user's saved stocks in a list. Each row is a map keyed by upper-case field names such
 * as STKCODE, STKNAME, NOTICENUM, REPORTNUM, ITRED, ITREPORTRED, INCREASEPRICE and ANALYSTNAME.
 * getView reuses rows through a Holder and stores the row position in view tags, so the click
 * listeners read the current position when they fire. A touch listener slides a row's front layout
 * left to reveal a delete button. Delete removes the stock on the server when a user is logged in,
 * or from the local select_stock table otherwise. The server result comes back through an
 * AsyncTask and then a Handler, and both read the shared checkPosition field.
 */
package com.zalderia.guge.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.AnnouncementActivity;
import com.zalderia.guge.android.activity.OneStockChartActivity;
import com.zalderia.guge.android.activity.ResearchReportActivity;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;

import java.util.List;
import java.util.Map;

public class MySelectStockAdpter extends BaseAdapter{
	private Context context;
	/**
	 * The Holder of the row most recently bound by getView; setOnClick and initOperation read this
	 * field, so they must run right after getView assigns it.
	 */
	private Holder holder;
	private List <Map<String,Object>> mList;
	private Typeface font;
	/**
	 * The position of the row whose delete was tapped, written by the delete click and read later
	 * by the handler when the server replies.
	 */
	private int checkPosition;
	private Dialog dialog;
	private float downX;
	private float currentX;
	/**
	 * The last row touched; touching a different row redraws the list, and setOnClick then puts
	 * every bound row's front layout back at X 0.
	 */
	private int lastPosition;
	private int offsetX;
	/**
	 * The delete button of the most recently inflated row; its width decides how far every row
	 * slides.
	 */
	private TextView delete;
	private View.OnTouchListener convertTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The tag holds the row position written in setOnClick.
			int position = (int) v.getTag();
			if (position != lastPosition) {
				notifyDataSetChanged();
				lastPosition = position;
			}
			offsetX = delete.getWidth();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				currentX = event.getRawX();
				// A left swipe counts once the finger is more than 80 px left of the down point;
				// e.g. down at 500, move to 410 gives 90, so the row shifts by -offsetX, while any
				// rightward move gives a negative difference.
				if (downX - currentX > 80) {
					v.setX(-offsetX);
				}
				break;
			case MotionEvent.ACTION_UP:
				currentX = event.getRawX();
				// On release, a swipe of 80 px or less snaps the row back to 0.
				if (downX - currentX > 80) {
					v.setX(-offsetX);
				} else {
					if (v.getX() != 0) {
						v.setX(0);
					}
				}
				break;
			}
			// Returning true consumes the whole gesture for the front layout.
			return true;
		}
	};
	public MySelectStockAdpter(Context context, List <Map<String,Object>> list) {
		this.context=context;
		this.mList=list;
		font = Tool.instance().getTypefaceThin(context);
	}

	public void setList(List <Map<String,Object>> lists) {
		this.mList = lists;
	}

	@Override
	public int getCount() {
		// Yields the list size, which is 0 for an empty list.
		return mList.size()>0 ? mList.size() : 0;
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
		// A new row is inflated, its views are looked up once, and its delete listener is attached
		// once; a reused row only gets a fresh position tag.
		if (convertView == null) {
			convertView=View.inflate(context, R.layout.select_stock_itme, null);
			holder = new Holder();
			initDefine(holder, convertView);	
			holder.deleteBtn.setTag(position);
			holder.deleteBtn.setOnClickListener(new OnDeleteClickListener(holder.deleteBtn));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// The tag is refreshed because the reused delete listener reads the position from it
			// at click time.
			holder.deleteBtn.setTag(position);
		}
		// setOnClick must run before initOperation; both work on the holder field set just above.
		setOnClick(position);
		initOperation(holder, position);
		return convertView;
	}

	/**
	 * 定义和绑定点击事件
	 * 
	 * @param position
	 */
	private void setOnClick(int position) {
		holder.notice_num.setTag(position);
		holder.report_num.setTag(position);
		// The listeners read the position from the linear views' tags, so those tags must match
		// the row.
		holder.notice_num_linear.setTag(position);
		holder.report_num_linear.setTag(position);
		holder.notice_num.setOnClickListener(new OnNocticNumClick(holder.notice_num_linear,holder.notice_num));
		holder.report_num.setOnClickListener(new OnReportNumClick(holder.report_num_linear,holder.report_num));
		holder.notice_num_linear.setOnClickListener(new OnNocticNumClick(holder.notice_num_linear,holder.notice_num));
		holder.report_num_linear.setOnClickListener(new OnReportNumClick(holder.report_num_linear,holder.report_num));
		holder.tv_stockName.setOnClickListener(new OnOneStockDetailsClick(Tool.instance().getString(mList.get(position).get("STKCODE"))));
		holder.frontLayout.setTag(position);
		holder.frontLayout.setOnTouchListener(convertTouch);
		// A recycled row may have been left slid open, so its offset is reset.
		holder.frontLayout.setX(0);
	}

	/**
	 * 事件监听者
	 */
	private class OnReportNumClick implements View.OnClickListener {
		private TextView reportNums,reportTv;
		/**
		 * The first argument is the view whose tag holds the position; the second is the badge
		 * that turns gray.
		 */
		private OnReportNumClick(TextView reportTvs,TextView report_num) {
			this.reportTv=reportTvs;
			this.reportNums=report_num;
		}
		@Override
		public void onClick(View v) {
			int position =(int) reportTv.getTag();
			// Only a row with a report count opens reports; setting ITREPORTRED to "0" keeps the
			// badge gray when the row is rebound.
			if (!Tool.instance().getString(mList.get(position).get("REPORTNUM")).equals("")) {
				reportNums.setBackgroundResource(R.drawable.bubble_gary);
				mList.get(position).put("ITREPORTRED", "0");
				Intent intent = new Intent(context, ResearchReportActivity.class);
				intent.putExtra("STKCODE",Tool.instance().getString(mList.get(position).get("STKCODE")));
				context.startActivity(intent);
			}
		}
	}	
	private class OnNocticNumClick implements View.OnClickListener {
		private TextView noticTv,noticeNums;
		private OnNocticNumClick(TextView noticeTv,TextView noticeNum) {
			this.noticTv=noticeTv;
			this.noticeNums=noticeNum;
		}
		@Override
		public void onClick(View v) {
			int position = (int) noticTv.getTag();
			// Same as reports: it needs a notice count, and ITRED set to "0" keeps the notice
			// badge gray on rebind.
			if (!Tool.instance().getString(mList.get(position).get("NOTICENUM")).equals("")) {
				noticeNums.setBackgroundResource(R.drawable.bubble_gary);
				mList.get(position).put("ITRED", "0");
				Intent intent=new Intent(context, AnnouncementActivity.class);
				intent.putExtra("STKCODE",Tool.instance().getString(mList.get(position).get("STKCODE")));
				context.startActivity(intent);
			}
		}
	}

	private class OnOneStockDetailsClick implements View.OnClickListener {
		private String code;
		public OnOneStockDetailsClick(String stkcode) {
			this.code=stkcode;
		}
		@Override
		public void onClick(View v) {
			// This extra key is lower-case "stkcode", unlike the "STKCODE" key the report and
			// notice screens get.
			context.startActivity(new Intent(context, OneStockChartActivity.class).putExtra("stkcode", code));
		}
	}
	private class OnDeleteClickListener implements View.OnClickListener {
		private TextView tvText;
		private OnDeleteClickListener(TextView textView) {
			this.tvText=textView;
		}
		@Override
		public void onClick( View v) {
			// The dialog is dismissed at the end of the local branch, or by the handler once the
			// server answers.
			dialog = Tool.instance().showRoundProcessDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			checkPosition =(int) tvText.getTag();
			String stkcode=Tool.instance().getString(mList.get(checkPosition).get("STKCODE"));
			// A logged-in user deletes on the server; otherwise the local database is used.
			if (ConValue.userInfo != null) {
				getSeverDelete("https://www.stockapp.example/stock/delSelectStock.json?stkCode=" + stkcode);
			}else {
				DatabaseHelper db = new DatabaseHelper(context);
				SQLiteDatabase sql = db.getWritableDatabase();
		        String s = "stkcode='"+stkcode+"'";
		        // The code is passed as a bound argument; delete returns the number of rows
		        // removed.
		        int success = sql.delete("select_stock", "stkcode=?", new String[]{stkcode});
		        if (success >= 0) {
		        	// The row is removed from the list at checkPosition and the list is redrawn.
		        	mList.remove(checkPosition);
		       		notifyDataSetChanged();
		     		Tool.instance().showTextToast(context, R.string.DeleteSuccess);
		        } else {
		        	Tool.instance().showTextToast(context, R.string.DeleteFail);
		        }
		        sql.close();
		        if (dialog!=null && dialog.isShowing()) {
		        	dialog.dismiss();
		        }
			}
		}
	}
	/**
	 * 初始化控件
	 * 
	 * @param holder
	 * @param convertView
	 */
		private void initDefine(Holder holder, View convertView) {
		holder.tv_stockName = (TextView) convertView.findViewById(R.id.tv_stockName);
		holder.tv_stockCode = (TextView) convertView.findViewById(R.id.tv_stockCode);
		holder.tv_analyst = (TextView) convertView.findViewById(R.id.tv_analyst);
		holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
		holder.notice_num = (TextView) convertView.findViewById(R.id.notice_num);
		holder.report_num = (TextView) convertView.findViewById(R.id.report_num);
		holder.deleteBtn = (TextView) convertView.findViewById(R.id.delLine);
		holder.frontLayout = (LinearLayout) convertView.findViewById(R.id.front);
		holder.notice_num_linear = (TextView) convertView.findViewById(R.id.notice_num_linear);
		holder.report_num_linear = (TextView) convertView.findViewById(R.id.report_num_linear);
		// Overwritten on each inflation, so the swipe distance follows the newest row's button
		// width.
		delete = holder.deleteBtn;
	}
	
	/**
	 * 数据操作
	 * 
	 * @param holder
	 * @param position
	 */
	private void initOperation(Holder holder, int position) {
		// A trailing space is appended to the name.
		String stockName = Tool.instance().getString(mList.get(position).get("STKNAME")) + " ";
		holder.tv_stockName.setText(stockName);
		String stkcodeS = Tool.instance().getString(mList.get(position).get("STKCODE"));
		holder.tv_stockCode.setText(stkcodeS);
		holder.tv_stockCode.setTypeface(font);
		String noticeRead = Tool.instance().getString(mList.get(position).get("ITRED"));
		// Values other than "0" or "1" leave whatever background the reused view already has.
		if (noticeRead.equals("0")) {
			holder.notice_num.setBackgroundResource(R.drawable.bubble_gary);
		} else if (noticeRead.equals("1")) {
			holder.notice_num.setBackgroundResource(R.drawable.bubble_rrrrr);
		}
		String reportRead = Tool.instance().getString(mList.get(position).get("ITREPORTRED"));
		if (reportRead.equals("0")) {
			holder.report_num.setBackgroundResource(R.drawable.bubble_gary);
		} else if (reportRead.equals("1")) {
			holder.report_num.setBackgroundResource(R.drawable.bubble_rrrrr);
		}
		String noticeNum = Tool.instance().getString(mList.get(position).get("NOTICENUM"));
		// An empty count hides the badge; a later non-empty count shows it again.
		if (noticeNum.equals("")) {
			
			holder.notice_num.setVisibility(View.GONE);
		} else {
			holder.notice_num.setText(noticeNum);
			holder.notice_num.setTypeface(font);
			holder.notice_num.setVisibility(View.VISIBLE);
		}
		String reportNum = Tool.instance().getString(mList.get(position).get("REPORTNUM"));
		if (reportNum.equals("")) {
			holder.report_num.setVisibility(View.GONE);
		}else {
			holder.report_num.setText(reportNum);
			holder.report_num.setTypeface(font);
			holder.report_num.setVisibility(View.VISIBLE);
		}
		String price = Tool.instance().getString(mList.get(position).get("INCREASEPRICE"));
		if (!price.equals("")) {
			 // The fraction is scaled to percent, cut to five characters, then passed to
			 // getRoundNumber; e.g. "0.12345" becomes about 12.345, cut to "12.34".
			 price =Double.parseDouble(price)*100+"";
			if (price.length() > 5) {
				price = price.substring(0, 5);
			}
			price=Tool.instance().getRoundNumber(price)+"%";
				holder.tv_analyst.setTextColor(context.getResources().getColor(R.color.riseSpances));
				holder.tv_analyst.setText(Tool.instance().getString(mList.get(position).get("ANALYSTNAME"))+"推荐后上涨"+price);
		} else {
			holder.tv_analyst.setTextColor(context.getResources().getColor(R.color.updatetimecolor));
			holder.tv_analyst.setText("暂无分析师推荐");
		}
	}

	/**
	 * Caches each row's view lookups so a reused row skips findViewById.
	 */
	private class Holder {
		private TextView tv_stockName;
		private TextView tv_stockCode;
		private TextView tv_analyst;
		private TextView tv_delete;
		private TextView notice_num;
		private TextView report_num;
		private TextView deleteBtn;// 删除按钮
		private LinearLayout frontLayout;
		private TextView notice_num_linear,report_num_linear;

	}
	/**
	 * 后台删除任务
	 */
	private class DeleteStock extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// Posts to the URL with no parameters; on an exception the result stays "".
				result = HttpUtil.getPostRequest(context, params[0], null, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			// A non-null reply is sent as message 1 and a null one as message 2.
			if (null!=json) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = json;
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * 获取服务器的删除连接
	 * @param url
	 */
	private void getSeverDelete(String url) {
         // The request runs on the task; its result reaches the handler below.
         DeleteStock task = new DeleteStock();
		task.execute(url);
	}
	
	/**
	 * Built with no Looper argument, so the handler delivers messages on the thread that created
	 * the adapter.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Map<String, Object> statusMap = JsonConvertor.getMap(msg.obj.toString());
				String status = Tool.instance().getString(statusMap.get("status"));
				// Status "-31" has its own message, "1" removes the row at checkPosition, and
				// anything else reports failure; the dialog is dismissed in every case.
				if (status.equals("-31")) {
					Tool.instance().showTextToast(context, R.string.false_31);
				} else if (status.equals("1")) {
					mList.remove(checkPosition);
					MySelectStockAdpter.this.notifyDataSetChanged();
					Tool.instance().showTextToast(context, R.string.DeleteSuccess);
				} else {
					Tool.instance().showTextToast(context, R.string.DeleteFail);
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				// A null reply shows a data failure message and closes the dialog.
				Tool.instance().showTextToast(context, R.string.gainDataFailure);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		};
	};
}
