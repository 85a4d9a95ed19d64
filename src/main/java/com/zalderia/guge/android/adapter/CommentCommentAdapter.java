/*
 * Renders the replies under a comment and turns taps into handler messages for the hosting
 * CommentCommentActivity. getView inflates or reuses a row and caches its views in a holder.
 * operation then fills the row from its map: name, reply highlighting, relative time and praise
 * state. It also attaches listeners. Tapping your own reply offers deletion (message 4), tapping
 * someone else's opens a reply dialog whose publish button sends message 6, and tapping the praise
 * area sends message 3. Before each message the activity is given the extra data it needs, so
 * those setters must run before sendMessage. Logged-out users are sent to WelcomeActivity instead.
 */
package com.zalderia.guge.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.zalderia.guge.android.activity.WelcomeActivity;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.Tool;

import java.util.List;
import java.util.Map;

/**
 * 评论评论
 */
public class CommentCommentAdapter extends BaseAdapter {

	/**
	 * One map per row, keyed by server field names such as USER_ID, CONTENT, CREATETIME, PRAISENUM
	 * and COMMENTOBJID; values are always read through Tool.getString.
	 */
	private List<Map<String, Object>> listMap;

	private Context context;
	private Handler handler;

	/**
	 * CURRENTTIME minus CREATETIME for the row bound most recently; overwritten on every bind.
	 */
	private long lastTime;

	/**
	 * Set from PRAISENUM on every bind and again on every praise tap, so it holds the count of the
	 * row last bound or tapped; exposed through getPraiseNum.
	 */
	private int praiseNum;

	public List<Map<String, Object>> getListMap() {
		return listMap;
	}

	public void setListMap(List<Map<String, Object>> listMap) {
		this.listMap = listMap;
	}

	public CommentCommentAdapter(List<Map<String, Object>> listMap, Context context, Handler handler) {
		this.listMap = listMap;
		this.context = context;
		this.handler = handler;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	@Override
	public int getCount() {
		// A null list gives an empty view instead of throwing.
		return listMap != null ? listMap.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reply-dialog widgets are shared by all rows and replaced each time writeRemark builds a new
	 * dialog.
	 */
	private EditText et_remark_content;
	private Button bt_publish;

	private AlertDialog remarkDialog;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row needs inflating and lookups; recycled rows keep their holder in the
		// view tag.
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.comment_comment_adapter, null);
			holderView = new HolderView();

			init(convertView);

			convertView.setTag(holderView);
			// The praise icon is tagged with the current position; operation later compares this
			// tag with the position.
			holderView.iv_praise_icon.setTag(position);

		} else {
			holderView = (HolderView) convertView.getTag();
			// Recycled rows must be retagged because the view now shows a different position.
			holderView.iv_praise_icon.setTag(position);
		}
		// Runs for new and recycled rows alike, so every bind replaces text, drawables and
		// listeners.
		operation(position, convertView);
		return convertView;
	}

	private void init(View convertView) {
		holderView.iv_user_icon = (ImageView) convertView.findViewById(R.id.iv_user_icon);// 用户头像
		holderView.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);// 用户名
		holderView.tv_remark_time = (TextView) convertView.findViewById(R.id.tv_remark_time);// 评论时间
		holderView.tv_remark_content = (TextView) convertView.findViewById(R.id.tv_remark_content);// 评论内容

		holderView.iv_praise_icon = (ImageView) convertView.findViewById(R.id.iv_praise_icon);// 点赞图片
		holderView.layout_praise = (LinearLayout) convertView.findViewById(R.id.layout_praise);// 点赞布局
		holderView.tv_praise_num = (TextView) convertView.findViewById(R.id.tv_praise_num);// 点赞个数
	}

	/**
	 * 操作
	 * 
	 * @param position
	 * @param convertView
	 */
	private void operation(int position, View convertView) {
		final Map<String, Object> map = listMap.get(position);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null userInfo means nobody is logged in, so both branches below require it.
				if (null != ConValue.userInfo) {
					if (context == null || ((CommentCommentActivity) context).isFinishing()) {
						return;
					}
					// Authorship is decided by string equality between the logged-in userId and
					// the row's USER_ID.
					if ((null != ConValue.userInfo) && (ConValue.userInfo.getUserId().equals(Tool.instance().getString(map.get("USER_ID"))))) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(context.getString(R.string.isSureDeleteComment));

						builder.setPositiveButton(context.getString(R.string.Sure), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The activity is given the row position before message 4 is sent
								// with the comment id. Its handler then knows which row to remove.
								String mCommentObjid = Tool.instance().getString(map.get("COMMENTOBJID"));
								Message msg = Message.obtain();
								((CommentCommentActivity) context).setPosition(position);
								msg.what = 4;
								msg.obj = mCommentObjid;
								handler.sendMessage(msg);
							}
						});

						builder.setNegativeButton(context.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();

					} else {
						// Replies written by other users open the reply dialog for that row
						// instead.
						writeRemark(map);
					}
				} else {
					goToLogin();
				}

			}
		});

		holderView.tv_userName.setText(Tool.instance().getString(map.get("REAL_NAME")));

		// 设置评论内容 - 在评论的评论里，若评论了别人 ，则要显示
		if (!"".equals(Tool.instance().getString(map.get("REPLY_USER_ID")))) {

			// Builds prefix + name + ":" + content. Example: REPLY_REAL_NAME "Li", CONTENT "ok"
			// colours indices 2–4 blue, 0–2 black, and from the colon at index 4 to the end black.
			StringBuffer sb = new StringBuffer();
			sb.append("\u56de\u590d");
			sb.append(Tool.instance().getString(map.get("REPLY_REAL_NAME")));
			sb.append(":");
			sb.append(Tool.instance().getString(map.get("CONTENT")));

			SpannableString ss = new SpannableString(sb.toString());
			// The span offsets assume the escape-sequence prefix appended above is exactly two
			// characters long.
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), 2, (Tool.instance().getString(map.get("REPLY_REAL_NAME")).length()) + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.BLACK), sb.toString().indexOf(":"), sb.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holderView.tv_remark_content.setText(ss);

		} else {
			// Rows without a reply target show only their content.
			holderView.tv_remark_content.setText(Tool.instance().getString(map.get("CONTENT")));
		}

		// 设置评论时间
		try {
			String remarkTime = Tool.instance().getString(map.get("CREATETIME"));

			String currenttime = Tool.instance().getString(map.get("CURRENTTIME"));

			// Both strings must parse as longs; an empty or non-numeric value throws and is caught
			// below, leaving the time text unchanged. Example: CURRENTTIME 1000 and CREATETIME 400
			// give 600 for getBetweenTime.
			lastTime = Long.valueOf(currenttime) - Long.valueOf(remarkTime);

			holderView.tv_remark_time.setText(Tool.instance().getBetweenTime(lastTime));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 点赞个数
		if (!"".equals(Tool.instance().getString(map.get("PRAISENUM")))) {
			 // A non-empty PRAISENUM must be numeric, because Integer.valueOf here is not inside a
			 // try block.
			 praiseNum = Integer.valueOf(Tool.instance().getString(map.get("PRAISENUM")));
			holderView.tv_praise_num.setText(Tool.instance().getString(map.get("PRAISENUM")));
		} else {
			praiseNum = 0;
			holderView.tv_praise_num.setText("0");
		}

		// 点赞 或 取消点赞
		if ("1".equals(Tool.instance().getString(map.get("COMMENTTYPES")))) {
			// COMMENTTYPES equal to "1" selects the pressed drawable when the icon's tag matches
			// this position.
			if ((holderView.iv_praise_icon != null) && ((int) holderView.iv_praise_icon.getTag() == position)) {
				holderView.iv_praise_icon.setBackgroundResource(R.drawable.digupicon_comment_details_pressed);
			} else {
				holderView.iv_praise_icon.setBackgroundResource(R.drawable.digupicon_comment_details_normal);
			}
		} else {
			// Resetting the drawable matters for recycled rows, which keep the previous row's
			// background.
			holderView.iv_praise_icon.setBackgroundResource(R.drawable.digupicon_comment_details_normal);
		}

		// 点赞监听
		holderView.layout_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != ConValue.userInfo) {
					LinearLayout praiseLayout = (LinearLayout) v;

					ImageView prasise = ((ImageView) holderView.layout_praise.getChildAt(0)); // 当前 holder 点赞布局的第一个子组件imageView
					prasise.setTag(position);// 在该表情图片控件设置position

					Message msg = Message.obtain();
					msg.what = 3;
					// Refreshes praiseNum from the row's PRAISENUM at tap time; the praise layout
					// goes to the activity before the message carrying COMMENTOBJID.
					setPraiseNum(Tool.instance().getInt(Tool.instance().getString(map.get("PRAISENUM"))));
					((CommentCommentActivity) context).setRemark_remark_Praise(praiseLayout);
					msg.obj = Tool.instance().getString(map.get("COMMENTOBJID"));
					handler.sendMessage(msg);
				} else {
					goToLogin();
				}
			}
		});

	}

	/**
	 * Skipped when the context is gone or finishing; the slide animation is applied after
	 * startActivity.
	 */
	private void goToLogin() {
		// 跳到登陆界面
		if (context != null && !((Activity) context).isFinishing()) {
			Intent mIntent = new Intent(context, WelcomeActivity.class);
			((Activity) context).startActivity(mIntent);
			((Activity) context).overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
		}
	}

	/**
	 * 写评论
	 */
	private void writeRemark(final Map<String, Object> map) {
		// 对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.layout_remark, null);
		// The dialog is created first so initRemarkOperation can capture it in remarkDialog; the
		// view is attached afterwards with zero spacing.
		remarkDialog = builder.create();
		// initRemark must run first because initRemarkOperation attaches listeners to the fields
		// it sets.
		initRemark(view);
		initRemarkOperation(map);

		remarkDialog.setView(view, 0, 0, 0, 0);
		remarkDialog.show();

		// 取得屏幕大小
		WindowManager wm = ((Activity) context).getWindowManager();
		Display display = wm.getDefaultDisplay();

		// 全屏
		android.view.WindowManager.LayoutParams lp = remarkDialog.getWindow().getAttributes();
		// The width is stretched to the display width after show().
		lp.width = display.getWidth();
		remarkDialog.getWindow().setAttributes(lp);

	}

	private void initRemark(View view) {
		et_remark_content = (EditText) view.findViewById(R.id.et_remark_content); // 评论内容
		bt_publish = (Button) view.findViewById(R.id.bt_publish);// 发布(不可以点)
		// Publish starts disabled until text is typed.
		setPublishDisable();
	}

	/**
	 * Greys out the button and turns off both clicking and enabled state.
	 */
	private void setPublishDisable() {
		bt_publish.setTextColor(context.getResources().getColor(R.color.gray));
		bt_publish.setClickable(false);
		bt_publish.setEnabled(false);
	}

	private void initRemarkOperation(final Map<String, Object> map) {
		// 评论内容
		et_remark_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Any non-empty text enables publishing, even whitespace that trim() later
				// removes.
				if (s != null && !s.toString().equals("")) {
					bt_publish.setTextColor(context.getResources().getColor(R.color.black));
					bt_publish.setClickable(true);
					bt_publish.setEnabled(true);
				} else {
					setPublishDisable();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 发布
		bt_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消对话框
				if (remarkDialog != null && remarkDialog.isShowing()) {
					// The dialog closes before the request is sent.
					remarkDialog.dismiss();
				}

				// 请求(发表评论)
				Message msg = Message.obtain();
				// The trimmed reply text goes to the activity first; the message carries the
				// COMMENTOBJID of the row being replied to.
				msg.what = 6;
				((CommentCommentActivity) context).setContent(et_remark_content.getText().toString().trim());
				msg.obj = Tool.instance().getString(map.get("COMMENTOBJID"));
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is inflated.
	 */
	private class HolderView {
		private TextView tv_userName;
		private TextView tv_remark_time;
		private TextView tv_remark_content;
		private TextView tv_praise_num;
		private LinearLayout layout_praise;
		private ImageView iv_user_icon;
		private ImageView iv_praise_icon;
	}

	/**
	 * Holder of the row currently being bound; getView reassigns it before init and operation read
	 * it.
	 */
	private HolderView holderView;

}
