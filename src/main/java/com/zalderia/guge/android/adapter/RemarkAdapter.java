/*
 * Binds a list of comment records, each a string-keyed map, to list rows, and turns taps on a row
 * into Handler messages or activity launches. getView inflates or reuses a row and caches its
 * child views in a HolderView, and operation fills the row and attaches its listeners. Delete,
 * praise and publish taps post Message codes 6, 8 and 10 carrying the comment's COMMENTOBJID. The
 * position, praiseNum and content fields are left for the handler's owner to read back through the
 * getters. The type value chooses which of two host activities the context is cast to, 1 or 2.
 */
package com.zalderia.guge.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.CommentCommentActivity;
import com.zalderia.guge.android.activity.DetailReportActivity;
import com.zalderia.guge.android.activity.ReportDetailsActivity;
import com.zalderia.guge.android.activity.WelcomeActivity;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.Tool;

import java.util.List;
import java.util.Map;

public class RemarkAdapter extends BaseAdapter {
	/** log标签 */
	private static final String TAG = "RemarkAdapter";
	/**
	 * Each map is one comment, keyed by upper-case field names such as CONTENT and COMMENTOBJID;
	 * when the list is null, getCount reports 0 rows.
	 */
	private List<Map<String, Object>> listMap;
	private Context context;
	/**
	 * Holder of the row being bound; getView reassigns it before every operation call.
	 */
	private HolderView holderView;
	/** 消息管理器 */
	private Handler handler;
	/**
	 * Input box and publish button of the comment dialog, reassigned by initRemark each time a
	 * dialog is built.
	 */
	private EditText et_remark_content;
	private Button bt_publish;
	/**
	 * Trimmed text from the dialog, read back through getContent after message 10.
	 */
	private String content;
	/**
	 * Row index of the last delete request, set just before message 6 is sent.
	 */
	private int position;
	private WindowManager windowManager;
	/**
	 * Praise count parsed while binding, or re-read from the tapped row's map before message 8.
	 */
	private int praiseNum;
	//评论的页面
	private int type;
	/** 评论对话框 */
	private AlertDialog remarkDialog;
	/**
	 * CURRENTTIME minus CREATETIME for the last bound row, passed to getBetweenTime.
	 */
	private long lastTime;
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * type must be 1 for a DetailReportActivity context or 2 for a ReportDetailsActivity one,
	 * since the tap handlers cast only for those values.
	 */
	public RemarkAdapter(List<Map<String, Object>> listMap, Context context,
			Handler handler,int type) {
		super();
		this.listMap = listMap;
		this.context = context;
		this.handler = handler;
		this.type = type;
	}

	/**
	 * Replaces the data without notifying, so the caller must call notifyDataSetChanged for the
	 * list to redraw.
	 */
	public void setListMap(List<Map<String, Object>> listMap) {
		this.listMap = listMap;
	}

	@Override
	public int getCount() {
		return listMap != null ? listMap.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated from remark_item and its children are cached in a fresh HolderView
		// stored as the view's tag; a recycled row gets its holder back from that tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.remark_item, null);
			holderView = new HolderView();
			init(convertView);
			convertView.setTag(holderView);
			// The praise icon's tag records the position now shown, which operation compares when
			// it picks the icon.
			holderView.iv_praise_icon.setTag(position);
		} else {
			holderView = (HolderView) convertView.getTag();
			holderView.iv_praise_icon.setTag(position);
		}
		operation(position, convertView);
		return convertView;
	}

	private void operation(final int position, View convertView) {
		final Map<String, Object> map = listMap.get(position);
		holderView.tv_userName.setText(Tool.instance().getString(
				map.get("REAL_NAME")));
		holderView.tv_remark_content.setText(Tool.instance().getString(
				map.get("CONTENT")));
		Log.i(TAG, "content----->"
				+ Tool.instance().getString(map.get("CONTENT")));
		try {
		 String remarkTime = Tool.instance().getString(
				map.get("CREATETIME"));
			Log.i(TAG, "createTime----->"
					+ remarkTime);
		String currenttime = Tool.instance().getString(
				map.get("CURRENTTIME"));
			Log.i(TAG, "currentTime----->"
					+ currenttime);
		// Both timestamps are parsed as longs, so CURRENTTIME 1000 and CREATETIME 400 give 600. A
		// missing or non-numeric value throws, is caught below, and leaves the time text as the
		// recycled row had it.
		lastTime =  Long.valueOf(currenttime)-Long.valueOf(remarkTime);
		holderView.tv_remark_time
				.setText(Tool.instance().getBetweenTime(
						lastTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		//设置评论数
		if("".equals(Tool.instance().getString(
				map.get("COMMENTNUM")))){
			// An empty COMMENTNUM is shown as 0, and the click listener below treats that text as
			// having no replies.
			holderView.tv_comment_num.setText("0");
		}else{
			holderView.tv_comment_num.setText(Tool.instance().getString(
					map.get("COMMENTNUM")));
		}
		// Reads the count from the tapped view itself. At 0 it opens a reply dialog, or the login
		// screen if no user is stored. Otherwise it opens CommentCommentActivity for this comment
		// with the host's bigType and objid.
		holderView.tv_comment_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if("0".equals(((TextView)view).getText().toString().trim())){
					if (ConValue.userInfo == null) {
						goToLogin();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						View v = LayoutInflater.from(context).inflate(
								R.layout.layout_remark, null);

						// The dialog is stored in remarkDialog before initRemarkOperation, so the
						// publish button can dismiss this instance.
						remarkDialog = builder.create();
						initRemark(v);
						initRemarkOperation(map);
						remarkDialog.setView(v, 0, 0, 0, 0);
						remarkDialog.show();
						if(type==1){
							windowManager = ((DetailReportActivity)context)
									.getWindowManager();
						}else if(type==2){
							windowManager = ((ReportDetailsActivity)context).getWindowManager();
						}
						// After show, the dialog window is widened to the full display width.
						Display display = windowManager.getDefaultDisplay();
						WindowManager.LayoutParams lp = remarkDialog.getWindow()
								.getAttributes();
						lp.width = display.getWidth();
						remarkDialog.getWindow().setAttributes(lp);
					}
				}else{
					if(type==1){
						// Launches only while the host activity is not finishing.
						if(context!=null&&!((DetailReportActivity)context).isFinishing()){
							Intent intent = new Intent(context,CommentCommentActivity.class);
							intent.putExtra("COMMENTOBJID", Tool.instance().getString(map.get("COMMENTOBJID")));
							intent.putExtra("bigType", ((DetailReportActivity)context).getBigType());
							intent.putExtra("objid", ((DetailReportActivity)context).getObjid());
							((Activity)context).startActivity(intent);
							((Activity)context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
						}
					}else if(type==2){
						if(context!=null&&!((ReportDetailsActivity)context).isFinishing()){
							Intent intent = new Intent(context,CommentCommentActivity.class);
							intent.putExtra("COMMENTOBJID", Tool.instance().getString(map.get("COMMENTOBJID")));
							intent.putExtra("bigType", ((ReportDetailsActivity)context).getBigType());
							intent.putExtra("objid", ((ReportDetailsActivity)context).getObjid());
							((Activity)context).startActivity(intent);
							((Activity)context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
						}
					}
				}
			}
		});
		// The delete link shows only when the logged-in user's id equals the comment's USER_ID.
		// The explicit GONE branch stops a recycled row from keeping a visible link.
		if (ConValue.userInfo != null&&ConValue.userInfo.getUserId()!=null
				&& ConValue.userInfo.getUserId().equals(
						Tool.instance().getString(map.get("USER_ID")))) {
			holderView.delete_remark.setVisibility(View.VISIBLE);
		} else {
			holderView.delete_remark.setVisibility(View.GONE);
		}
		holderView.delete_remark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConValue.userInfo == null) {
					goToLogin();
				} else {
					// Position is stored before message 6 is sent, so the handler's owner can find
					// the row through getPosition.
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = Tool.instance().getString(
							map.get("COMMENTOBJID"));
					// 设置评论位置
					setPosition(position);
					handler.sendMessage(msg);

				}
			}
		});

		// An empty PRAISENUM counts as 0. Any other value goes through Integer.valueOf outside the
		// try above, so non-numeric text throws here.
		if (!"".equals(Tool.instance().getString(map.get("PRAISENUM")))) {
			praiseNum=Integer.valueOf(Tool.instance().getString(map.get("PRAISENUM")));
			holderView.tv_praise_num.setText(Tool.instance().getString(map.get("PRAISENUM")));
		} else {
			praiseNum = 0;
			holderView.tv_praise_num.setText("0");
		}
		//设置点赞的图标
		
		if ("1".equals(Tool.instance().getString(
				map.get("COMMENTTYPES")))) {
			// COMMENTTYPES "1" selects the pressed icon while the icon's tag equals this position.
			// Every other case sets the normal icon, so recycled rows are reset.
			if (holderView.iv_praise_icon!=null&&(Integer) holderView.iv_praise_icon.getTag() == position) {
				holderView.iv_praise_icon
						.setBackgroundResource(R.drawable.digupicon_comment_details_pressed);
			} else {
				holderView.iv_praise_icon
						.setBackgroundResource(R.drawable.digupicon_comment_details_normal);
			}
		} else {
			holderView.iv_praise_icon
					.setBackgroundResource(R.drawable.digupicon_comment_details_normal);
		}
		// 点击点赞
		holderView.layout_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ConValue.userInfo == null) {
					goToLogin();
				} else {
					// The tapped layout's first child is taken as the praise icon and tagged with
					// this row's position.
					ImageView iv = (ImageView) holderView.layout_praise
							.getChildAt(0);
					iv.setTag(position);
					Message msg = Message.obtain();
					msg.what = 8;
					// The count is re-read from the map at tap time. The host activity is handed
					// the tapped layout through setLayoutPraise before message 8 goes out.
					setPraiseNum(Tool.instance().getInt(Tool.instance().getString(map.get("PRAISENUM"))));
					if(type==1){
						((DetailReportActivity)context).setLayoutPraise(((LinearLayout) view));
					}else if(type==2){
						((ReportDetailsActivity)context).setLayoutPraise(((LinearLayout)view));
					}
					msg.obj = Tool.instance().getString(
							map.get("COMMENTOBJID"));
					handler.sendMessage(msg);
				}

			}
		});
	}

	private void goToLogin() {
		// Opens WelcomeActivity with a slide-from-top transition, but only if the context activity
		// is not finishing.
		if(context!=null&&!((Activity)context).isFinishing()){
			Intent intent = new Intent(context, WelcomeActivity.class);
			((Activity) context).startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.slide_in_top, R.anim.slide_out_top);
		}
	}

	/**
	 * 初始化评论控件
	 */

	private void initRemark(View v) {
		// Views looked up in the layout_remark view inflated for the dialog.
		et_remark_content = (EditText) v.findViewById(R.id.et_remark_content);
		bt_publish = (Button) v.findViewById(R.id.bt_publish);
	}

	/**
	 * 设置评论可发布状态
	 */
	private void setPublishEnable() {
		// Enable and disable both set clickable and enabled together, with black or gray text.
		bt_publish.setTextColor(context.getResources()
				.getColor(R.color.black));
		bt_publish.setClickable(true);
		bt_publish.setEnabled(true);
	}

	/**
	 * 设置评论不可发布状态
	 */
	private void setPublishDisable() {
		bt_publish.setTextColor(context.getResources()
				.getColor(R.color.gray));

		bt_publish.setClickable(false);
		bt_publish.setEnabled(false);
	}

	/**
	 * 初始化点评
	 */
	private void initRemarkOperation(final Map<String, Object> map) {
		// Prefills the box with "//@" + REAL_NAME + ":" + CONTENT, so name A and content B give
		// "//@A:B".
		StringBuffer sb = new StringBuffer();
		sb.append("//@").append(
				Tool.instance()
						.getString(map.get("REAL_NAME"))).append(":")
				.append(Tool.instance().getString(map.get("CONTENT")));
		et_remark_content.setText(sb.toString());
		// Each edit re-checks for empty text and toggles publish. beforeTextChanged sees the text
		// as it was before the edit, and onTextChanged sees it as it is after.
		et_remark_content.addTextChangedListener(new TextWatcher() {
			// 编辑框的内容发生改变之前的回调方法
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s == null || "".equals(s.toString())) {
					setPublishDisable();
				} else {
					setPublishEnable();
				}
			}

			// 编辑框的内容正在发生改变时的回调方法>>用户正在输入时，激发该方法。
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s == null || s.toString().equals("")) {
					setPublishDisable();
				} else {
					setPublishEnable();
				}
			}

			// 编辑框的内容改变以后的回调方法
			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		// 点击发布评论
		bt_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, then message 10 is sent with only COMMENTOBJID.
				// The trimmed text waits in content for getContent.
				if (remarkDialog != null && remarkDialog.isShowing()) {
					remarkDialog.dismiss();
				}
				Message msg = Message.obtain();
				msg.what = 10;
				content = et_remark_content.getText().toString().trim();
				// 设置评论的内容
				setContent(content);
				msg.obj = Tool.instance().getString(map.get("COMMENTOBJID"));
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Fills the holder that getView has just created, before that holder is stored as the row's
	 * tag.
	 */
	private void init(View convertView) {
		holderView.iv_user_icon = (ImageView) convertView
				.findViewById(R.id.iv_user_icon);
		holderView.tv_userName = (TextView) convertView
				.findViewById(R.id.tv_userName);
		holderView.tv_remark_content = (TextView) convertView
				.findViewById(R.id.tv_remark_content);
		holderView.tv_remark_time = (TextView) convertView
				.findViewById(R.id.tv_remark_time);
		holderView.tv_comment_num = (TextView) convertView
				.findViewById(R.id.tv_comment_num);
		holderView.tv_praise_num = (TextView) convertView
				.findViewById(R.id.tv_praise_num);
		holderView.delete_remark = (TextView) convertView
				.findViewById(R.id.delete_remark);
		holderView.iv_comment_icon = (ImageView) convertView
				.findViewById(R.id.iv_comment_icon);
		holderView.iv_praise_icon = (ImageView) convertView
				.findViewById(R.id.iv_praise_icon);
		holderView.layout_praise = (LinearLayout) convertView
				.findViewById(R.id.layout_praise);
	}

	/**
	 * Per-row cache of child views, so recycled rows skip findViewById.
	 */
	private class HolderView {
		// 评论的用户头像
		private ImageView iv_user_icon;
		// 评论用户的姓名
		private TextView tv_userName;
		// 评论的内容
		private TextView tv_remark_content;
		// 评论的时间
		private TextView tv_remark_time;
		// 评论的数量
		private TextView tv_comment_num;
		// 点赞的数量
		private TextView tv_praise_num;
		// 删除评论
		private TextView delete_remark;
		// 评论的小图标
		private ImageView iv_comment_icon;
		// 点赞的小图标
		private ImageView iv_praise_icon;

		/**
		 * Praise tap area; its first child is treated as the praise icon when tapped.
		 */
		private LinearLayout layout_praise;
	}
}
