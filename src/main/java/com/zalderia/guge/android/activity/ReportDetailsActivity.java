/*
 * Shows one research report: its title, source, time and summary, its comment list, and its
 * favorite and subscribe states, with comment posting and sharing. onResume starts the chain by
 * fetching the detail as operation 1. GetServerData's onPostExecute turns each reply into a
 * Message code, and handler reacts to that code and often starts the next request: detail, then
 * comments, then the collection check, then the button labels. bigType and objid come from the
 * detail and are posted with every comment and collect request, so those requests rely on the
 * detail having loaded first. Subscribe toggles go through BaseAsyncTask and are answered on
 * handlers instead.
 */
package com.zalderia.guge.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.AppAdapter;
import com.zalderia.guge.android.adapter.RemarkAdapter;
import com.zalderia.guge.android.domian.AppInfo;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.BaseAsyncTask;
import com.zalderia.guge.android.util.BaseDisposeStatus;
import com.zalderia.guge.android.util.ConsValue;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.SharePreferenceUtil;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.BottomWidget;
import com.zalderia.guge.android.widget.MyLinearLayoutForList;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnTouchListener so the scroll view passes raw touches to onTouch for the left-edge
 * swipe-back gesture. onClick overrides a BaseActivity method and receives every click registered
 * with this activity as the listener.
 */
public class ReportDetailsActivity extends BaseActivity
		implements View.OnTouchListener {

    /**
     * Private "config" preferences holding the saved share choice under "persist" and "appName".
     */
    private SharedPreferences sp;
	/**
	 * Taken from the launching intent's "docid" extra and used only to build the detail URL in
	 * onResume.
	 */
	private String docid;
	private TopTitleWidget topTitle;
	private BottomWidget bottom_manager;
	private ScrollView scroll;
	private MyLinearLayoutForList layout_remark_content;

    private LinearLayout layout_report_content;
	private LinearLayout layout_report_time;
	private LinearLayout layout_remark_content_all;

	private LinearLayout layout_content;
	/**
	 * First record of the detail reply, set by parseJson; sendMail and sendSMS read TITLE from it,
	 * so sharing depends on the detail having loaded.
	 */
	private Map<String, Object> detailMap;

	private TextView reportTitle;
	private TextView reportTime;
	private TextView reportOrganization;
	
    private TextView reportContent;
	/**
	 * Shared by the handler and click paths; each path overwrites it just before calling
	 * getServerData, which receives it as params[0].
	 */
	private String url;
	/**
	 * Holds the round progress dialog, but showAppInfo also stores its share dialog here, so the
	 * dismiss calls act on whichever dialog was stored last.
	 */
	private Dialog dialog;
	/**
	 * Read from BIGTYPE in parseJson; GetServerData posts it with comment and collect requests,
	 * and the share links carry it.
	 */
	private String bigType;

	/**
	 * Read from BROKERID and posted as "brokerId" when the subscribe button is pressed.
	 */
	private String brokerid;
	private String objid;
	private Button bt_onlyOneTime;

	private Button bt_presist;
    private Typeface font;

	/**
	 * Starts from ATTENTIONSTATUS ("1" is true, "0" is false) and is flipped by handlers on a
	 * successful toggle; it decides which broker URL add_stock posts to.
	 */
	private boolean hasSubscription;

	/**
	 * Message codes that onPostExecute assigns for operations 3 and 4 and that handleMessage
	 * compares against.
	 */
	private int GAINREMARKSUCCEED = 2;
	private int GAINREMARKFAILURE = -2;
	private int REMARKSUCCEED = 3;
	private int REMARKFAILURE = -3;

	/**
	 * Rows behind the comment adapter; the comment click listener indexes into it. tempListMap
	 * holds one fetched page before it is appended.
	 */
	private List<Map<String, Object>> listMap;
	private List<Map<String, Object>> tempListMap;

	private RemarkAdapter adapter;

	private AlertDialog remarkDialog;
	private EditText et_remark_content;
	private Button bt_publish;
	private String content;

	/**
	 * Chooses in fillRemarkItem between replacing the comment list with the fetched page and
	 * appending the page to it.
	 */
	private boolean isFirst = true;
	/**
	 * Current favorite state. It picks the collect or uncollect URL and tells setReportCollect how
	 * to read the reply, and the back button returns it to the caller.
	 */
	private boolean isCollect = false;
	private String _status;
	/**
	 * pageNum is parsed from the reply's pageControl and totalPageCount is set to the row count of
	 * the latest page; a currentPage of 1 makes the append branch clear the list first.
	 */
	private int currentPage;
	private int pageNum;
	private int totalPageCount;

	private int totalRemarkNum;
	/**
	 * Flips on each press of the show-remark icon to alternate between the two scroll moves.
	 */
	private boolean isRemarkTop = false;
	/**
	 * Shareable apps, rebuilt by getInstallAppInfo each time the share dialog opens; AppAdapter's
	 * selected position indexes into this list.
	 */
	ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
	private LinearLayout layoutPraise;
	private AppAdapter appAdapter;
	
	/**
	 * Touch coordinates recorded on ACTION_DOWN and compared with those on ACTION_UP to detect the
	 * swipe.
	 */
	private int downX, upX;
	private int downY, upY;
	private View view;
	private TranslateAnimation ta;
	
	public LinearLayout getLayoutPraise() {
		return layoutPraise;
	}

	public Button getBt_onlyOneTime() {
		return bt_onlyOneTime;
	}

	public void setBt_onlyOneTime(Button bt_onlyOneTime) {
		this.bt_onlyOneTime = bt_onlyOneTime;
	}

	public Button getBt_presist() {
		return bt_presist;
	}

	public void setBt_presist(Button bt_presist) {
		this.bt_presist = bt_presist;
	}

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getBigType() {
		return bigType;
	}

	public void setBigType(String bigType) {
		this.bigType = bigType;
	}

	public void setLayoutPraise(LinearLayout layoutPraise) {
		this.layoutPraise = layoutPraise;
	}

	/**
	 * Dispatches the results of GetServerData on the main thread. Codes: 200 is report detail,
	 * 2/-2 is comment data, 3 is a posted comment, 4/-4 is the collection check, 5/-5 is the
	 * collect or uncollect reply, 6/8/10 are RemarkAdapter's delete, praise and reply requests
	 * with 7/9/11 their replies, and -100 is a request error. Each code must match what
	 * onPostExecute assigns for its operation.
	 */
	protected Handler handler = new Handler() {
		// Runs on the main thread, so every branch may update views; branches for operations that
		// opened the progress dialog dismiss it first.
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				// The detail reply is read from its "news" array. parseJson runs only when the
				// first entry is non-null, and it starts the comment fetch; the collection check
				// below is started either way.
				if (msg.what == 200) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					List<Map<String, Object>> jsonResult = JsonConvertor.getList(msg.obj.toString(), "news");
					if (jsonResult.size() > 0 && jsonResult.get(0) != null) {
						parseJson(jsonResult);
					}
					// Operation 5 posts the current bigType and objid, so after an empty detail it
					// uses whatever values those fields already hold.
					url = "https://api.research-app.example/collect/checkCollection.json";
					getServerData(url, 5, null, null, null);
				} else if (msg.what == -100) {
					// -100 comes from doInBackground's catch block and from onPostExecute when the
					// result is null.
					Tool.instance().showTextToast(ReportDetailsActivity.this,
							R.string.false100);
				} else if (msg.what == GAINREMARKSUCCEED) {
					// The count badge is updated before the rows are filled, and then the
					// collection check is sent again. One detail load therefore sends operation 5
					// twice: once after the detail and once after the comment page.
					String s = (String) msg.obj;
					Map<String, Object> remarkMap = JsonConvertor.getMap(s);

					getRemarkTotalNum(remarkMap);
					fillRemarkItem(remarkMap);
					url = "https://api.research-app.example/collect/checkCollection.json";
					getServerData(url, 5, null, null, null);
				} else if (msg.what == GAINREMARKFAILURE) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// 设置评论数量不显示
					bottom_manager.getTv_show_remark_num().setVisibility(View.GONE);
				} else if (msg.what == 3) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (remarkDialog != null && remarkDialog.isShowing()) {
						remarkDialog.dismiss();
					}

					// Unlike most codes, msg.obj here is the Map that onPostExecute already
					// parsed, not the raw string.
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					if (map != null) {
						Tool.instance().showTextToast(ReportDetailsActivity.this,
								Tool.instance().getString(map.get("message")));
                    }
					url = "https://api.research-app.example/comment/comments.json";
					getServerData(url, 3, "1", null, null);
				} else if (msg.what == 6) {
					// RemarkAdapter 删除、赞、回复评论
					url = "https://api.research-app.example/comment/delReportComment.json";
					// RemarkAdapter sends 6, 8 or 10 with the comment's id in msg.obj. They are
					// forwarded as operations 7, 8 and 9, whose replies come back as 7/-7, 9/-9
					// and 11/-11.
					getServerData(url, 7, null, null, (String) msg.obj);
				} else if (msg.what == 8) {
					url = "https://api.research-app.example/comment/praiseComment.json";
					getServerData(url, 8, null, null, (String) msg.obj);
				} else if (msg.what == 10) {
					url = "https://api.research-app.example/comment/commentComments.json";
					// The reply text comes from adapter.getContent(); operation 9 also posts
					// objid, bigType and that content.
					getServerData(url, 9, null, adapter.getContent(), (String) msg.obj);
				} else if (msg.what == 7 || msg.what == -7 || msg.what == 9 || msg.what == -9 || msg.what == 11 || msg.what == -11) {
					// For these codes msg.obj is the server message set by setServerData; page 1
					// of the comments is reloaded whether the action succeeded or failed.
					Tool.instance().showTextToast(ReportDetailsActivity.this, (String) msg.obj);
					url = "https://api.research-app.example/comment/comments.json";
					getServerData(url, 3, "1", null, null);
				} else if (msg.what == 4) {
					// 检查报告是否已收藏
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// RESULT must be exactly "true" or "false"; any other value leaves the label
					// and isCollect unchanged. When nobody is logged in, the uncollected label is
					// shown whatever the server said.
					Map<String, Object> result = JsonConvertor.getMap(msg.obj.toString());
					String collectResult = Tool.instance().getString(result.get("RESULT"));
					if(ConValue.userInfo!=null)
					{						
					if ("false".equals(collectResult)) {
						// 报告没有收藏
						bottom_manager.getFavorite().setText(
								getResources().getString(R.string.menu_item6));
						isCollect = false;
					} else if ("true".equals(collectResult)) {
						// 报告已经收藏
						bottom_manager.getFavorite().setText(
								getResources().getString(R.string.has_menu_item6));
						isCollect = true;
					}
					}
					else{
						bottom_manager.getFavorite().setText(
								getResources().getString(R.string.menu_item6));
					}	
				} else if (msg.what == -4) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					bottom_manager.getFavorite().setText(
							getResources().getString(R.string.menu_item6));
				} else if (msg.what == 5) {
					// 收藏或取消收藏的结果
					new BaseDisposeStatus(ReportDetailsActivity.this, msg,
							-1);
					String collectData = (String) msg.obj;

					Map<String, Object> collectMap = JsonConvertor.getMap(collectData);
					// setReportCollect reads isCollect before changing it, since that value tells
					// whether this reply answers a collect or an uncollect.
					setReportCollect(collectMap);
				} else if (msg.what == -5) {
					// On failure the label is set back to match isCollect, which was not changed.
					if (isCollect) {
						bottom_manager.getFavorite().setText(
								getResources().getString(R.string.has_menu_item6));
					} else {
						bottom_manager.getFavorite().setText(
								getResources().getString(R.string.menu_item6));
					}
				}
			}
		}
	};

	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reply to the subscribe toggle. A parsed status above zero counts as success and
			// flips both hasSubscription and the button text; any other status only shows a
			// failure toast.
			if (msg.what == 200) {
				Map<String, Object> map = JsonConvertor.getMap(msg.obj
						.toString());
				int ret = Tool.instance().getInt(Tool.instance().getString(map.get("status")));
				String message = Tool.instance().getString(map.get("message"));
				if (ret > 0) {
					if (hasSubscription) {
						bottom_manager.getAddStock().setText(
								getResources().getString(R.string.subscription));
						hasSubscription = false;
					} else {
						bottom_manager.getAddStock().setText(
								getResources().getString(R.string.subscriptioned));
						hasSubscription = true;
					}
					Tool.instance().showTextToast(ReportDetailsActivity.this,
							message);
				} else {
					Tool.instance().showTextToast(ReportDetailsActivity.this,
							"操作失败");
				}
			}
		}
	};

	/**
	 * isCollect holds the state before the request, so it decides which action the reply answers.
	 * Status "1" flips the state; any other status restores the label of the unchanged state; a
	 * null map shows a fixed failure toast. Example: isCollect true and status "1" sets the
	 * menu_item6 label and isCollect false.
	 */
	private void setReportCollect(Map<String, Object> collectMap) {
		if (isCollect) {
			if (collectMap != null) {
				_status = Tool.instance().getString(collectMap.get("status"));
				if ("1".equals(_status)) {
					// 取消收藏成功
					bottom_manager.getFavorite().setText(
							getResources().getString(R.string.menu_item6));
					isCollect = false;
					Tool.instance().showTextToast(ReportDetailsActivity.this,
							Tool.instance().getString(collectMap.get("message")));
				} else {
					bottom_manager.getFavorite().setText(
							getResources().getString(R.string.has_menu_item6));
					Tool.instance().showTextToast(ReportDetailsActivity.this,
							Tool.instance().getString(collectMap.get("message")));
				}

			} else {
				// 取消收藏失败
				Tool.instance().showTextToast(ReportDetailsActivity.this,
						"操作失败");
				bottom_manager.getFavorite().setText(
						getResources().getString(R.string.has_menu_item6));
			}

		} else {
			// 收藏报告
			if (collectMap != null) {
				_status = Tool.instance().getString(collectMap.get("status"));
				if ("1".equals(_status)) {
					// 收藏报告成功
					bottom_manager.getFavorite().setText(
							getResources().getString(R.string.has_menu_item6));
					Tool.instance().showTextToast(ReportDetailsActivity.this,
							Tool.instance().getString(collectMap.get("message")));
					isCollect = true;
				} else {
					bottom_manager.getFavorite().setText(
							getResources().getString(R.string.menu_item6));
					Tool.instance().showTextToast(ReportDetailsActivity.this,
							Tool.instance().getString(collectMap.get("message")));
				}
			} else {
				// 收藏研报失败
				Tool.instance().showTextToast(ReportDetailsActivity.this,
						"操作失败");
				
				bottom_manager.getFavorite().setText(
						getResources().getString(R.string.menu_item6));
			}
		}
	}

	/**
	 * An empty or missing comments string leaves the list and adapter untouched. Otherwise the
	 * adapter is rebuilt over the whole listMap and handed the activity's handler, so its delete,
	 * praise and reply requests arrive as codes 6, 8 and 10.
	 */
	private void fillRemarkItem(Map<String, Object> remarkMap) {
		String comments = Tool.instance().getString(
				remarkMap.get("comments"));
		if (comments != null && !"".equals(comments)) {

			// The replace branch hides the comment area when the parsed page is empty and clears
			// old row views before attaching the new adapter.
			if (isFirst) {
				listMap = JsonConvertor.jsonArray2List(comments);
				if (listMap != null && listMap.size() > 0) {
					totalPageCount = listMap.size();
					layout_remark_content.removeAllViews();
					adapter = new RemarkAdapter(listMap, this,
							handler, 2);
					layout_remark_content.setAdapter(adapter);
					layout_remark_content.setVisibility(View.VISIBLE);
				} else {
					layout_remark_content.setVisibility(View.GONE);
				}
			} else {
				tempListMap = JsonConvertor.jsonArray2List(comments);

				totalPageCount = tempListMap.size();
                if (listMap == null) {
                    listMap = new ArrayList<Map<String, Object>>();
                } else if (currentPage == 1) {
                    listMap.clear();
                }
				listMap.addAll(tempListMap);
				layout_remark_content.removeAllViews();
				adapter = new RemarkAdapter(listMap, this,
						handler, 2);
				layout_remark_content.setAdapter(adapter);

			}
		}
	}

	/**
	 * pageControl is itself a JSON string and is parsed again here. A recordCount above zero shows
	 * a red badge with that text, so "12" shows "12" and sets totalRemarkNum to 12; zero hides the
	 * badge.
	 */
	private void getRemarkTotalNum(Map<String, Object> remarkMap) {
		String pageControl = Tool.instance().getString(remarkMap
				.get("pageControl"));
		if (pageControl == null || "".equals(pageControl)) {
			bottom_manager.getTv_show_remark_num().setVisibility(View.GONE);
		} else {
			Map<String, Object> remarkData = JsonConvertor
					.getMap(pageControl);
			// A non-numeric pageNum or recordCount throws NumberFormatException, which is caught
			// and printed, leaving the badge as it was. pageNum is assigned first, so it can
			// change even when recordCount fails.
			try {
				pageNum = Integer.valueOf(Tool.instance().getString(remarkData.get("pageNum")));
				int recordCount = Integer.valueOf(Tool.instance()
						.getString(remarkData.get("recordCount")));
				if (recordCount > 0) {
					bottom_manager.getTv_show_remark_num().setVisibility(
							View.VISIBLE);
					bottom_manager.getTv_show_remark_num()
							.setBackgroundColor(Color.RED);
					bottom_manager.getTv_show_remark_num().setText(
							Tool.instance().getString(
									remarkData.get("recordCount")));
					totalRemarkNum = Integer.valueOf(Tool.instance().getString(
							remarkData.get("recordCount")));
				} else {
					totalRemarkNum = 0;
					bottom_manager.getTv_show_remark_num().setVisibility(
							View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the header views from the first record. An ATTENTIONSTATUS other than "0" or "1"
	 * leaves hasSubscription unchanged. bigType and objid are stored before the comment fetch
	 * because operation 3 posts them.
	 */
	private void parseJson(List<Map<String, Object>> jsonResult) {
		detailMap = jsonResult.get(0);
		reportTitle.setText(
				Tool.instance().getString(jsonResult.get(0).get("TITLE")));
		
		reportOrganization
				.setText(Tool.instance().getString(jsonResult.get(0).get("BROKERNAME")));		
		reportTime.setText(Tool.instance().toDate(Tool.instance().getString(jsonResult.get(0).get("DOCTIME"))));

		reportContent.setText(
				Tool.instance().getString(jsonResult.get(0).get("SUMMARY")));
		bigType = Tool.instance().getString(jsonResult.get(0).get("BIGTYPE"));
		brokerid = Tool.instance().getString(jsonResult.get(0).get("BROKERID"));
		String attentionStatus = Tool.instance().getString(
				jsonResult.get(0).get("ATTENTIONSTATUS"));
		// The subscribe button, hidden in initOperation, becomes visible only once a detail has
		// loaded.
		bottom_manager.getAddStock().setVisibility(View.VISIBLE);
		if (ConValue.userInfo != null) {
			if (attentionStatus.equals("0")) {
				hasSubscription = false;
				bottom_manager.getAddStock().setText(
						getResources().getString(R.string.subscription));
			} else if (attentionStatus.equals("1")) {
				hasSubscription = true;
				bottom_manager.getAddStock().setText(
						getResources().getString(R.string.subscriptioned));
			}
		} else {
			bottom_manager.getAddStock().setText(
					getResources().getString(R.string.subscription));
		}
		

		setBigType(bigType);
		objid = Tool.instance().getString(jsonResult.get(0).get("OBJID"));
		setObjid(objid);
		url = "https://api.research-app.example/comment/comments.json";
		getServerData(url, 3, "1", null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initDefine must run before initOperation, because the latter uses the views that
		// initDefine finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_report_details);
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
	}

	@Override
	public void initDefine() {
		super.initDefine();
		font = Tool.instance().getTypefaceThin(this);
		sp =getSharedPreferences("config", MODE_PRIVATE);
		layout_remark_content_all = (LinearLayout) findViewById(R.id.layout_remark_content_all);
		layout_report_content = (LinearLayout) findViewById(R.id.layout_report_content);
		layout_content = (LinearLayout) findViewById(R.id.layout_content);
		layout_report_time = (LinearLayout) findViewById(R.id.layout_report_time);
		scroll = (ScrollView) findViewById(R.id.scroll);
		topTitle = (TopTitleWidget) findViewById(R.id.top_title);

		reportTitle = (TextView) findViewById(R.id.report_Title);
		reportTime = (TextView) findViewById(R.id.report_time);
		reportTime.setTypeface(font);
		reportOrganization = (TextView) findViewById(R.id.report_organization);
		reportOrganization.setTypeface(font);
		reportContent = (TextView) findViewById(R.id.report_content);
		reportContent.setTypeface(font);
		bottom_manager = (BottomWidget) findViewById(R.id.bottom_manager);

		layout_remark_content = (MyLinearLayoutForList) findViewById(R.id.layout_remark_content);
		docid = getIntent().getStringExtra("docid");
		
	}

	@Override
	public void initOperation() {
		super.initOperation();
		// Stays visible until a reply branch of handler dismisses it; the user can also close it
		// by touching outside.
		dialog = Tool.instance().showRoundProcessDialog(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		scroll.setOnTouchListener(this);
		topTitle.getIb_back().setOnClickListener(this);
		topTitle.getTv_title().setText(getResources().getString(R.string.monr_noon_even));
		topTitle.getTv_title().setTextSize(18);
		topTitle.getTv_right_operation().setVisibility(View.GONE);
		topTitle.getLayout_change_text().setVisibility(View.GONE);
		topTitle.getBt_change_big().setOnClickListener(this);
		topTitle.getBt_change_small().setOnClickListener(this);
		topTitle.getBt_change_small().setText("A");
		topTitle.getBt_change_big().setText("A");
		// The small-text button starts out selected, whatever size getTextSize later applies.
		setRightNotSelected();
		setLeftSelected();
		bottom_manager.getIv_show_remark().setOnClickListener(this);
		bottom_manager.getFavorite().setOnClickListener(this);
		bottom_manager.getForwarding().setOnClickListener(this);
		bottom_manager.getRemark().setOnClickListener(this);
		bottom_manager.getAddStock().setOnClickListener(this);

		bottom_manager.getAddStock().setVisibility(View.GONE);

		// The list position is parsed from the clicked view's tag and checked against listMap's
		// size before CommentCommentActivity opens with the comment id, bigType and objid.
		layout_remark_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = Integer
						.valueOf(v.getTag().toString()).intValue();
				if (position < listMap.size()) {
					Map<String, Object> map = listMap.get(position);
					if (map != null) {
						Intent intent = new Intent(ReportDetailsActivity.this,
								CommentCommentActivity.class);
						intent.putExtra("COMMENTOBJID", Tool.instance().getString(map
								.get("COMMENTOBJID")));
						intent.putExtra("bigType", bigType);
						intent.putExtra("objid", objid);
						startActivity(intent);
						overridePendingTransition(R.anim.left_in,
								R.anim.left_out);
					}
				}
			}
});

 // Applied last so the stored size overrides the size set in the layout.
 int size = Tool.instance().getTextSize(this);
 reportContent.setTextSize(size);
	}

	/**
	 * Starts a new task for each call. The arguments map to params[0] through params[3] in this
	 * order, and any of them may be null when the operation does not use it.
	 */
	protected void getServerData(String url, int operation,
			String currentPage, String content, String commentObjid) {
		new GetServerData(operation).execute(url, currentPage, content,
				commentObjid);
	}

	/**
	 * The operation number picks the form fields and the reply code. doInBackground reads bigType
	 * and objid when the task runs, not when it is created.
	 */
	protected class GetServerData extends AsyncTask<String, String, String> {
		private int operation;

		public GetServerData(int operation) {
			this.operation = operation;
		}

		@Override
		protected String doInBackground(String... params) {
			// Starts as an empty string, so a caught exception sends -100 and then returns ""
			// rather than null.
			String result = "";
			try {
				Map<String, String> map = new HashMap<String, String>();
					// Operation 1 posts no form fields; the document id is already in the URL's
					// query string.
					if (operation == 1) {
						result = HttpUtil.getPostRequest(ReportDetailsActivity.this, params[0],
								null, false);
					} else if (operation == 3 || operation == 4 || operation == 5
							|| operation == 6 || operation == 7 || operation == 8
							|| operation == 9) {

						// Operations 7 to 9 act on one comment and send its commentObjid, and 9
						// also sends objid and bigType. Operations 3 to 6 send bigType and objid.
						// For example, operation 3 with "1" posts bigType, objid, currentPageNum
						// "1" and pageSize "20".
						if (operation == 7 || operation == 8 || operation == 9) {
							map.put("commentObjid",params[3]);
							if (operation == 9) {
								map.put("objid",objid);
								map.put("bigType",bigType);
							}
						} else {
							map.put("bigType", bigType);
							map.put("objid", objid);
						}
						if (operation == 3) {
							map.put("currentPageNum",params[1]);
							map.put("pageSize","20");
						}

						if (operation == 4 || operation == 9) {
							map.put("content",params[2]);
						}
						result = HttpUtil.getPostRequest(ReportDetailsActivity.this, params[0], map,false);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(-100);
                }
                return result;
			}



		@Override
		protected void onPostExecute(String result) {
				// Runs on the main thread and sends one Message per task. Operation 4 parses the
				// JSON here so handler receives a Map. An unmatched operation leaves what at 0,
				// which no branch of handleMessage handles.
				if(result!=null){
					Message msg = new Message();
					if (operation == 1) { //报告详情
						 msg.what = 200;
						 msg.obj = result;
					}else if(operation == 3){
                        sendDataToHandler(result, msg, GAINREMARKSUCCEED, GAINREMARKFAILURE);
                    }else if(operation == 4){
						Map<String,Object> map = JsonConvertor.getMap(result);
						msg.what = REMARKSUCCEED;
						msg.obj = map;
					}else if(operation == 5){ //检查是否已经收藏研报
						sendDataToHandler(result, msg, 4, -4);
					}else if(operation == 6){ //收藏研报或者取消收藏
						sendDataToHandler(result,msg,5,-5);
                    }else if(operation == 7){
                        setServerData(result, msg, 7, -7);
                    }else if(operation == 8){
                        setServerData(result, msg, 9, -9);
					}else if(operation == 9){
						setServerData(result, msg, 11, -11);
					}


					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(-100);
				}
		}
	}

	/**
	 * Tool.checkedIsSucceed picks the code and msg.obj carries the server message for the toast; a
	 * null reply gives the failure code with no message.
	 */
	private void setServerData(String s, Message msg, int succeed, int failure) {
		if (s != null) {
			Map<String, Object> resultMap = JsonConvertor.getMap(s);
			String message = Tool.instance().getString(resultMap.get("message"));
			if (Tool.instance().checkedIsSucceed(resultMap)) {
				msg.what = succeed;
			} else {
				msg.what = failure;
			}
			msg.obj = message;
		} else {
			msg.what = failure;
		}
	}

	/**
	 * Does not parse the reply or check its status; any non-null text goes out under the success
	 * code and the handler branch interprets it.
	 */
	private void sendDataToHandler(String s, Message msg, int succeed,
			int failure) {
        if (s == null) {
			msg.what = failure;
		} else {
			msg.what = succeed;
			msg.obj = s;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){

		// There is no break after the downX log, so downY is recorded in the same DOWN event.
		case MotionEvent.ACTION_DOWN:
			 downX= (int) event.getX();
			 Log.d("--------",downX+"Xdown");
				
				
		 downY = (int) event.getY();
		 Log.d("--------",downY+"Ydown");
		 
			break;
		
		case MotionEvent.ACTION_UP:
			
			upX = (int) event.getX();
			Log.d("--------",upX+"XUP");
			upY = (int) event.getY();
			Log.d("--------",upY+"YUP");
			int horizontal;
			int vertical;
			
			    horizontal =Math.abs(upX-downX);
				Log.d("--------",horizontal+"Xland");
				vertical = Math.abs(upY-downY);
				Log.d("--------",vertical+"Yver");
				// The swipe needs a horizontal move longer than a third of the screen, more
				// horizontal than vertical, starting in the left quarter. With a width of 1080, a
				// move from x 100 to 500 with 50 vertical gives 400 > 360, 400 > 50 and 100 < 270,
				// so the screen closes.
				int distance = ConsValue.screenWidth/3;
			// 从屏幕左侧横向滑动时返回
			if (horizontal > distance && horizontal > vertical && downX < ConsValue.screenWidth / 4 ) {
				onBackPressed();
				finish();
			}
				break;

			}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.forwarding:
			
			// A saved choice with an app name skips the chooser and shares straight away;
			// otherwise the share dialog opens.
			boolean isPersist = sp.getBoolean("persist", false);
			if(isPersist){
				String appName = sp.getString("appName", null);
				if(appName!=null){
					goToShare(appName);
				}else{
					showAppInfo();
				}
			}else{
				showAppInfo();
			}
			break;
		case R.id.add_stock:
			// A logged-in user posts brokerId to the follow or unfollow URL that hasSubscription
			// selects, and handlers receives the reply.
			if (ConValue.userInfo != null) {
				String url;
				Map<String, String> map = new HashMap<String, String>();
				map.put("brokerId", brokerid);
				if (hasSubscription) {
					url = "https://api.research-app.example/broker/notAttentionBroker.json";
				} else {
					url = "https://api.research-app.example/broker/attentionBroker.json";
				}
				new BaseAsyncTask(this, url, map, false, handlers).execute();
			} else {
				Tool.instance().toLoginAttention(ReportDetailsActivity.this);
			}
			break;
		case R.id.favorite:
			// Sends operation 6 with bigType and objid; the reply comes back as code 5 and is read
			// by setReportCollect.
			if (ConValue.userInfo != null) {
				if (!isCollect) {
					url = "https://api.research-app.example/collect/collectReport.json";
				} else {
					url = "https://api.research-app.example/collect/notCollectReport.json";
				}
				getServerData(url, 6, null, null, null);
			} else {
				Tool.instance().toLoginAttention(ReportDetailsActivity.this);
			}
			break;
		case R.id.iv_show_remark:
			if (!isRemarkTop) {
				isRemarkTop = true;
				scroll.post(new Runnable() {
					@Override
					public void run() {
						scroll.scrollTo(scroll.getScrollY(),
								reportTitle.getHeight()
										+ layout_report_time.getHeight()
										+ layout_content.getHeight());
					}
				});
			} else {
				isRemarkTop = false;
				scroll.scrollTo(-(reportTitle.getHeight()
						+ layout_report_time.getHeight() + layout_content
							.getHeight()), 0);
			}
			break;
		case R.id.remark:
		
			if (ConValue.userInfo != null) {
				writeRemark();
			} else {
				goToLogin();
			}
			break;
		case R.id.ib_back:
			// Result code 107 with "isCollition" gives the caller the final favorite state.
			Intent intentB = new Intent();
			intentB.putExtra("isCollition", isCollect);
			setResult(107, intentB);
			onBackPressed();
			finish();
			break;
		case R.id.bt_change_small:
			setLeftSelected();
			setRightNotSelected();
			// 调整到默认字体
			reportContent.setTextSize(17);
			SharePreferenceUtil.saveInt(ReportDetailsActivity.this, "choiceSize", "choiceSizeNumber", 0);
			break;
		case R.id.bt_change_big:
			setRightSelected();
			setLeftNotSelected();
			reportContent.setTextSize(21);
			SharePreferenceUtil.saveInt(ReportDetailsActivity.this, "choiceSize", "choiceSizeNumber", 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Both buttons start disabled. "Once" shares with the app selected in AppAdapter; "persist"
	 * first saves that app's name and the persist flag so later shares skip this dialog.
	 */
	private void showAppInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.alterdialog_layout, null);
		GridView gv_showApp = (GridView) view.findViewById(R.id.gridview);
		bt_onlyOneTime = (Button) view.findViewById(R.id.bt_onlyOneTime);
		 bt_onlyOneTime.setEnabled(false);
        bt_presist = (Button) view.findViewById(R.id.bt_presist);
        bt_presist.setEnabled(false);
        getInstallAppInfo();
        appAdapter = new AppAdapter(ReportDetailsActivity.this,appList,1);
        gv_showApp.setAdapter(appAdapter);
        bt_onlyOneTime.setOnClickListener(new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			int position = appAdapter.getPosition();
			AppInfo appInfo = appList.get(position);
			if(appInfo!=null&&appInfo.getAppName()!=null)
			{
				goToShare(appInfo.getAppName());
			}
		}
	});
        
        bt_presist.setOnClickListener(new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			int position = appAdapter.getPosition();
			AppInfo appInfo = appList.get(position);
			//保存用户永久选择的分享应用程序
			SharedPreferences.Editor editor= sp.edit();
			editor.putBoolean("persist", true);
			editor.putString("appName", appInfo.getAppName());
			editor.commit();
			if(appInfo!=null&&appInfo.getAppName()!=null){
				goToShare(appInfo.getAppName());
				}
		}
	});
	
	
	LinearLayout.LayoutParams params;
	// -2 is LayoutParams.WRAP_CONTENT for both width and height; the content view is added after
	// show().
	params = new LinearLayout.LayoutParams(-2, -2);
	dialog = builder.create();
	dialog.show();
	dialog.addContentView(view, params);	
	
}
	/**
	 * 获取手机上已安装的可用于分享的程序
	 */
	private void getInstallAppInfo() {

		// Reads every installed package and keeps only those whose label contains one of six fixed
		// substrings. appList.contains uses AppInfo's equals to drop duplicates.
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		if(appList!=null){
			appList.clear();
		}
		
		for (PackageInfo packageInfo : packages) { 
		
			int versionCode = packageInfo.versionCode;
			String versionName = packageInfo.versionName;
			String packageName = packageInfo.packageName;
			String appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
			String appInstallTime = Tool.instance().getDateToMonth(packageInfo.lastUpdateTime);
			Drawable appIcon = packageInfo.applicationInfo.loadIcon(getPackageManager());
			
              if(appName.contains("QQ")||appName.contains("微信")||appName.contains("人人网")||appName.contains("微博")||appName.contains("短信")||appName.contains("邮件")){
            	  AppInfo appInfo = new AppInfo(versionCode, appName, versionName, packageName, appInstallTime, appIcon);
            	  if(!appList.contains(appInfo))
            	  {
            		  appList.add(appInfo); 
            	  }
              }
		}
	}
	
	private void goToShare(String appName) {
		// Only two labels act: an exact match for the email label opens sendMail, and any label
		// containing the SMS substring opens sendSMS. The link in both carries bigType and objid
		// as query parameters.
		if ("电子邮件".equals(appName)) {
			sendMail("https://api.research-app.example/reporttop/reportDetail.json");
		} else if("QQ".equals(appName)){
		}else if("微博".equals(appName)){
		}else if(appName.contains("短信")){
			sendSMS("https://api.research-app.example/reporttop/reportDetail.json");
			
		}
		
	}
	
	private void sendMail(String emailUrl){
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("plain/text");
		StringBuffer subjectStr = new StringBuffer();
		subjectStr.append("研究头条【");
		// The report title is wrapped in brackets in both the subject and the body, and the body
		// ends with the link.
		subjectStr.append(Tool.instance().getString(detailMap.get("TITLE")));
		subjectStr.append("】");
		StringBuffer emailBody = new StringBuffer();
		emailBody.append("【");
		emailBody.append(Tool.instance().getString(detailMap.get("TITLE")));
		emailBody.append("】");
		emailBody.append(emailUrl+"?bigType="+bigType+"&objid="+objid);
		email.putExtra(Intent.EXTRA_SUBJECT, subjectStr.toString());
		email.putExtra(Intent.EXTRA_TEXT,emailBody.toString());
		startActivityForResult(Intent.createChooser(email, "请选择邮件发送内容"), 1001);
	}
	
	private void sendSMS(String webUrl){
		StringBuffer sb = new StringBuffer();
		sb.append("分享自研究头条app:【");
		sb.append(Tool.instance().getString(detailMap.get("TITLE")));
		sb.append("】");
		sb.append(webUrl+"?bigType="+bigType+"&objid="+objid);
		// Opens the messaging app with the title and link prefilled through the "sms_body" extra.
		Uri smsToUri = Uri.parse("smsto:");   
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);   
		sendIntent.putExtra("sms_body", sb.toString());
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent,1002);
				
	}
	
	private void goToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
	}

	private void writeRemark() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this)
				.inflate(R.layout.layout_remark, null);
		// Views are bound and listeners set before show(). The width is set after show() so the
		// dialog spans the whole display width.
		remarkDialog = builder.create();
		initRemark(view);
		initRemarkOperation();
		remarkDialog.setView(view, 0, 0, 0, 0);
		remarkDialog.show();

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = remarkDialog.getWindow().getAttributes();

		lp.width = (int) display.getWidth(); // 设置宽度
		remarkDialog.getWindow().setAttributes(lp);
	}

	private void initRemark(View view) {
		et_remark_content = (EditText) view
				.findViewById(R.id.et_remark_content);
		bt_publish = (Button) view.findViewById(R.id.bt_publish);
		setPublishDisable();
	}

	private void setPublishDisable() {
		bt_publish
				.setTextColor(getResources().getColor(R.color.gray));
		// Publishing stays off until the text watcher sees non-empty text.
		bt_publish.setClickable(false);
		bt_publish.setEnabled(false);
	}

	private void initRemarkOperation() {
		et_remark_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text enables publishing, even spaces only; the text is trimmed on
				// publish, so only spaces is posted as "".
				if (s != null && !s.toString().equals("")) {

					bt_publish.setTextColor(getResources().getColor(
							R.color.black));
					bt_publish.setClickable(true);
					bt_publish.setEnabled(true);
				} else {
					setPublishDisable();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		bt_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (remarkDialog != null && remarkDialog.isShowing()) {
					remarkDialog.dismiss();
				}
				// The new progress dialog replaces the one stored in dialog; the code-3 branch of
				// handler dismisses it after the comment is posted.
				dialog = Tool.instance().showRoundProcessDialog(
						ReportDetailsActivity.this);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();

				url = "https://api.research-app.example/comment/commentReport.json";
				content = et_remark_content.getText().toString().trim();
				getServerData(url, 4, null, content, null);
			}
		});
	}

	// 分享操作
	public void onClickShare() {
		// 分享图片
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*"); // 分享的是图片
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享"); // 添加分享内容标题
		intent.putExtra(Intent.EXTRA_TEXT, "试试"); // 添加分享内容
		// 创建分享的Dialog
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser is titled with the activity's title, and the intent carries
		// FLAG_ACTIVITY_NEW_TASK.
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	private void setLeftNotSelected() {
		// Left is the small-text button and right the big one; the selected one is drawn in
		// mainColor and the other in white.
		topTitle.getBt_change_small().setSelected(false);
		topTitle.getBt_change_small().setTextColor(
				getResources().getColor(R.color.white));
	}

	private void setRightNotSelected() {
		topTitle.getBt_change_big().setSelected(false);
		topTitle.getBt_change_big().setTextColor(
				getResources().getColor(R.color.white));
	}

	private void setRightSelected() {
		topTitle.getBt_change_big().setSelected(true);
		topTitle.getBt_change_big().setTextColor(
				getResources().getColor(R.color.mainColor));
	}

	private void setLeftSelected() {
		topTitle.getBt_change_small().setSelected(true);
		topTitle.getBt_change_small().setTextColor(
				getResources().getColor(R.color.mainColor));
	}
	@Override
	protected void onResume(){
		// Runs on every resume, so returning from another screen reloads the detail and with it
		// the comment and collection requests.
		String reportDetailUrl = "https://api.research-app.example/news/news.json?docId="+docid;
		getServerData(reportDetailUrl,1,null, null, null);
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses whatever dialog the field last held, so no dialog window outlives the
		// activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		ExitApplication.getInstance().exit(this);
	}

}
