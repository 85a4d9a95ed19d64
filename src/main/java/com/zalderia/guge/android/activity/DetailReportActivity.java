/*
 * Shows one research report chosen by the bigType and objid intent extras, then loads its related
 * data through a chain of POST requests run by GainReportDetail. Each request reads the shared url
 * field and an operation number, and its reply becomes a message code for handler, whose cases
 * start the next step: report detail, then recommended stocks, then favourite state, then the
 * first page of comments. The bottom bar adds the stock to a watch list (on the server when logged
 * in, in the local select_stock table otherwise), toggles the favourite, posts comments and shares
 * through installed apps. A swipe from the left edge closes the screen.
 */
package com.zalderia.guge.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.AppAdapter;
import com.zalderia.guge.android.adapter.RemarkAdapter;
import com.zalderia.guge.android.db.DatabaseHelper;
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
import com.zalderia.guge.android.widget.RecommendView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the scroll view's touch listener for the swipe-back gesture; taps on the
 * title and bottom bars are routed to onClick, which overrides the click method inherited from
 * BaseActivity.
 */
public class DetailReportActivity extends BaseActivity implements OnTouchListener{
	private static final String TAG = "DetailReportActivity";
	private TopTitleWidget top_manager;
	private Button bt_search;
	private RelativeLayout layout_recom_stock;
	private BottomWidget bottom_manager;
	private Button bt_onlyOneTime;
	private Button bt_presist;
	private TranslateAnimation ta;
	private WebSettings settings;
	private Typeface font;
	private TextView tv_brokerName;
	private TextView tv_date;
	private TextView tv_report_title;
	private TextView tv_stockName;
	private TextView tv_price;
	private TextView tv_content;
	private TextView showTimeDetails;
	private TextView brokerDetail;
	private TextView stkcodeDetail;
	private TextView targetPriceDetail;
	private TextView targetPriceDetailTitle;
	private TextView toUpSpace;
	private TextView toUpSpaceTitle;
	private DatabaseHelper db;
	/**
	 * True once the current stock is known to be on the watch list; while it is true the add_stock
	 * button does nothing.
	 */
	private boolean isadd;
	private int totalPageCount;
	/**
	 * Comment text for operations 4 and 9. doInBackground reads it from this field rather than
	 * from params, so it must be set before the request starts.
	 */
	private String content;
	/**
	 * Report detail from operation 1, kept so the email and SMS share texts can use its title.
	 */
	private Map<String, Object> detailMap;
	private AppAdapter appAdapter;
	private String bigType;
	private String objid;
	private View layout_report_desc;
	private String _status;
	/**
	 * Target comment for operations 7, 8 and 9, set from RemarkAdapter messages 6, 8 and 10 just
	 * before the matching request starts.
	 */
	private String commentObjid;
	/**
	 * Comments currently shown; taps on a comment row index into this list through the tag of the
	 * tapped view.
	 */
	private List<Map<String, Object>> listMap;
	private Dialog dialog;
	private RemarkAdapter adapter;
	private ScrollView scroll;
	private LinearLayout remark_all_layout;
	private LinearLayout report_content;
	private MyLinearLayoutForList layout_remark_content;
	private EditText et_remark_content;
	private Button bt_publish;
	private int currentPage;
	private SharedPreferences sp;
	private String stkcode;
	private LinearLayout tv_detail;
	private int pageNum;
	private int totalRemarkNum;
	private List<Map<String, Object>> tempListMap;
	/**
	 * Message codes for handler, where each failure code is the negative of its success code. The
	 * switch there uses literal values, so these fields and those literals must stay equal.
	 */
	private int SUCCEED = 1;
	private int FAILURE = -1;
	private int GAINREMARKSUCCEED = 2;
	private int GAINREMARKFAILURE = -2;
	private int REMARKSUCCEED = 3;
	private int REMARKFAILURE = -3;
	/**
	 * Favourite state taken from the checkCollection reply. It chooses between the collect and
	 * uncollect requests and is handed back to the caller as isCollition on back.
	 */
	private boolean isCollect = false;
	private boolean isRemarkTop = false;// 判断当前点击工具栏的评论按钮滚动的状态
	/**
	 * When true, the next comment page replaces listMap; when false, the page is appended, or
	 * replaces listMap if currentPage is 1.
	 */
	private boolean isFirst = true;
	private AlertDialog remarkDialog;
	/**
	 * Installed apps offered in the share window, refilled by getInstallAppInfo each time the
	 * window opens.
	 */
	ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
	/**
	 * Press and release coordinates used by onTouch to detect the swipe-back gesture.
	 */
	private int downX;
	private int downY;
	private int upX;
	private int upY;
	private LinearLayout layoutPraise;
	int fontSize = 1;// 新闻字体大小
	/**
	 * Endpoint for the next GainReportDetail request. doInBackground reads it on a background
	 * thread, so it is assigned immediately before each getServer call.
	 */
	private String url;

	public String getBigType() {
		return bigType;
	}

	public void setBigType(String bigType) {
		this.bigType = bigType;
	}

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	/**
	 * Handler case 9 and showPraisePop read whatever layout was last stored here, so it has to
	 * hold the tapped comment's praise row before a praise reply arrives.
	 */
	public LinearLayout getLayoutPraise() {
		return layoutPraise;
	}

	public void setLayoutPraise(LinearLayout layoutPraise) {
		this.layoutPraise = layoutPraise;
	}

	/**
	 * showAppInfo creates both share buttons disabled and nothing in this class enables them;
	 * these accessors give other code access to the buttons.
	 */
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

	// 初始化分享窗口
	private void showAppInfo() {

		// Builds the share dialog: fills appList from the installed packages, shows it in a grid
		// through AppAdapter, and wires both buttons to share with the app at
		// appAdapter.getPosition(). The content view is added after show(), into the dialog window
		// that already exists.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.alterdialog_layout, null);
		GridView gv_showApp = (GridView) view.findViewById(R.id.gridview);
		bt_onlyOneTime = (Button) view.findViewById(R.id.bt_onlyOneTime);
		// 禁用按钮
		bt_onlyOneTime.setEnabled(false);
		bt_presist = (Button) view.findViewById(R.id.bt_presist);
		// 禁用按钮
		bt_presist.setEnabled(false);
		getInstallAppInfo();
		appAdapter = new AppAdapter(this, appList, 2);
		gv_showApp.setAdapter(appAdapter);

		// 仅此一次按钮
		bt_onlyOneTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index comes from the adapter's current selection and must be a valid appList
				// index, or get() throws.
				int position = appAdapter.getPosition();
				AppInfo appInfo = appList.get(position);

				if (appInfo != null && appInfo.getAppName() != null) {
					goToShare(appInfo.getAppName());
				}

			}
		});
		// 持续分享按钮
		bt_presist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = appAdapter.getPosition();
				AppInfo appInfo = appList.get(position);
				// Storing persist and appName in the config preferences makes later forwarding
				// taps skip this dialog and share straight to the same app.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("persist", true);
				editor.putString("appName", appInfo.getAppName());
				editor.commit();

				if (appInfo != null && appInfo.getAppName() != null) {
					goToShare(appInfo.getAppName());
				}
			}
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog = builder.create();
		dialog.show();
		dialog.addContentView(view, params);
	}

	// 显示分享图标的单击事件
	private void goToShare(String appName) {
		// Dispatches on the app label, taken either from the share window or from preferences. The
		// email, QQ and Weibo branches need an exact label match, while the SMS branch only needs
		// the label to contain the keyword.
		if ("电子邮件".equals(appName)) {
			// email
			sendMail("https://www.stock-host.example/reporttop/reportDetail.json");
		} else if ("QQ".equals(appName)) {
			shareQQ("https://www.stock-host.example/reporttop/reportDetail.json");
		} else if ("新浪微博".equals(appName)) {
			// sina weibo
			shareWeiBo("https://www.stock-host.example/reporttop/reportDetail.json");
		} else if (appName.contains("短信")) {
			// 短信
			sendSMS("https://www.stock-host.example/reporttop/reportDetail.json");
		} else if ("微信".equals(appName)) {

		}
	}

	private void shareWeiBo(String reportDetailUrl) {
	}

	// 发送邮件
	private void sendMail(String emailUrl) {
		// Subject and body both wrap the report title from detailMap in 【】, so detailMap must
		// already be loaded. The body also carries the link with bigType and objid as query
		// parameters: for bigType A and objid 7 it ends in ?bigType=A&objid=7.
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("plain/text");// 设置类型
		StringBuffer subjectStr = new StringBuffer();

		// 邮件主题
		subjectStr.append("研究头条【");
		subjectStr.append(Tool.instance().getString(detailMap.get("title")));
		subjectStr.append("】");

		// 发送内容
		StringBuffer emailBody = new StringBuffer();

		emailBody.append("【");
		emailBody.append(Tool.instance().getString(detailMap.get("title")));
		emailBody.append("】");
		emailBody.append(emailUrl + "?bigType=" + bigType + "&objid=" + objid);
		email.putExtra(Intent.EXTRA_SUBJECT, subjectStr.toString());// 设置主题
		email.putExtra(Intent.EXTRA_TEXT, emailBody.toString());// 发送内容
		// Request code 1001; onActivityResult only passes the result on to super.
		startActivityForResult(Intent.createChooser(email, "请选择邮件发送内容"),
				1001);
	}

	/**
	 * Builds the same title-plus-link text as sendMail under a share prefix and hands it to the
	 * SMS app through a view intent on an smsto: URI with the sms_body extra.
	 */
	private void sendSMS(String webUrl) {
		StringBuffer sb = new StringBuffer();
		sb.append("分享自研究头条app:【");
		sb.append(Tool.instance().getString(detailMap.get("title")));
		sb.append("】");
		sb.append(webUrl + "?bigType=" + bigType + "&objid=" + objid);
		// 通过短信应用向外发送短信 内容sb
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", sb.toString());
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 1002);
	}

	public void shareQQ(String url) {
	}

	// 获取已安装的app信息，存放于appList中
	private void getInstallAppInfo() {

		// Scans every installed package and keeps those whose label contains one of the five
		// keywords. The label and icon are loaded for each package on the calling thread, so the
		// cost grows with the number of installed apps.
		PackageManager pm = getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);

		// Clearing first stops repeated openings of the share window from piling up entries.
		if (appList != null) {
			appList.clear();
		}

		for (PackageInfo packageInfo : packages) {

			int versionCode = packageInfo.versionCode;
			String versionName = packageInfo.versionName;
			String packageName = packageInfo.packageName;
			String appName = packageInfo.applicationInfo.loadLabel(pm)
					.toString();
			String appInstallTime = Tool.instance().getDateToMonth(
					packageInfo.lastUpdateTime);
			Drawable appIcon = packageInfo.applicationInfo.loadIcon(pm);

			if (appName.contains("QQ") || appName.contains("微信")
					|| appName.contains("微博") || appName.contains("短信")
					|| appName.contains("邮件")) {
				AppInfo appInfo = new AppInfo(versionCode, appName,
						versionName, packageName, appInstallTime, appIcon);

				// ArrayList.contains compares with AppInfo.equals, so duplicates are dropped only
				// as far as that method treats two entries as equal.
				if (!appList.contains(appInfo)) {
					appList.add(appInfo);
				}
			}

		}

	}

	// 去登陆
	private void goToLogin() {
		// Opens the login screen. onResume reloads the report when the user comes back, so the new
		// login state is picked up.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);

	}

	// 推荐股票的详情
	private void fillRecomData(List<Map<String, Object>> list) {
		// Rebuilds the recommended-stock list. Each entry becomes a RecommendView with the analyst
		// name and the text from getStringBuffer, and tapping it opens that analyst's page. A null
		// or empty list hides the whole block.
		if (list != null && list.size() > 0) {
			tv_detail.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				final Map<String, Object> map = list.get(i);
				RecommendView linearLayout = new RecommendView(this);
				
				linearLayout.getAnalystName().setText(Tool.instance().getString(map.get("ANALYSTNAME")));
				linearLayout.getAnalystName().setTypeface(font);
				
				linearLayout.getRecommend().setText(getStringBuffer(map));
				linearLayout.getRecommend().setTypeface(font);
				
				linearLayout.setOnClickListener(new LookAnalystClick(list.get(i)));
				tv_detail.addView(linearLayout);
			}
		} else {

			layout_recom_stock.setVisibility(View.GONE);

		}

	}

	// 文字显示处理
	private SpannableStringBuilder getStringBuffer(Map<String, Object> map) {
		// Assembles the recommendation line: optional recommendation date, the recommend label,
		// (STKCODE)STKNAME and a comma, the elapsed time, and the highest-rise label.
		// INCREASEPRICE is then appended after the coloured part.
		StringBuffer sb = new StringBuffer();

		String DOCTIME = Tool.instance().getString(map.get("DOCTIME"));
		if (DOCTIME != null && !"".equals(DOCTIME)) {
			sb.append(getString(R.string.currentYear));
			// DOCTIME is parsed as a long timestamp; a non-numeric value throws
			// NumberFormatException.
			sb.append(Tool.instance().getDateToDay(Long.parseLong(DOCTIME)));
			
		}
		sb.append(getString(R.string.recommend));
		// 股票代码和股票名称
		sb.append("(" + Tool.instance().getString(map.get("STKCODE")) + ")");
		sb.append(Tool.instance().getString(map.get("STKNAME")));
		sb.append(",");

		// 推荐时间距离现在（根据时间戳计算）
		String MAXTRADEDATE = Tool.instance().getString(
				map.get("MAXTRADEDATE"));
		// Only an eight-character MAXTRADEDATE is used. It is turned into a timestamp and compared
		// with DOCTIME, and only the text before 前 is kept, so 10小时前 becomes 10小时.
		if (MAXTRADEDATE != null && MAXTRADEDATE.length() == 8) {
			String olddate = Tool.instance().dateToLong(MAXTRADEDATE) + "";
			String date = Tool.instance().compareDate(
					Tool.instance().getString(map.get("DOCTIME")), olddate);
			// 例如：10小时
			date = date.substring(0, date.indexOf("前"));
			sb.append(date);
		}

		// 最高涨XX%
		String INCREASEPRICE = Tool.instance().getQuoteProfit(Tool.instance().getString(map.get("INCREASEPRICE")));
		if (INCREASEPRICE != null && !"".equals(INCREASEPRICE)) {
			sb.append("最高涨");
		}

		// 需要改变颜色的字符串
		SpannableStringBuilder spanStrContent = new SpannableStringBuilder(sb.toString()+INCREASEPRICE);
		// Only the first sb.length() characters get the mainBroker colour, so the rise figure
		// appended after them keeps the default colour. With a 24-character sb and INCREASEPRICE
		// 5.1%, characters 0 to 23 are coloured and 5.1% is not.
		ForegroundColorSpan span = new ForegroundColorSpan(getResources()
				.getColor(R.color.mainBroker));
		// 设置颜色
		spanStrContent.setSpan(span, 0, sb.toString().length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 需要改变颜色的起始和结束位置

		return spanStrContent;
	}

	// 获取数据设置数据
	private void fillData(Map<String, Object> map) {
		// 设置时间
		String doctime = Tool.instance().getString(map.get("docTime"));

		// docTime is read as yyyy-MM-dd followed by more characters: year, month and day are cut
		// from fixed positions. Only strings longer than ten characters are shown; anything else
		// hides the time line.
		if (!doctime.equals("")&& doctime.length()>10) {

			String year = doctime.substring(0, 4);
			String month = doctime.substring(5, 7);
			String day = doctime.substring(8, 10);
			doctime = Tool.instance().getTimeStamp(year, month, day) + "";

			showTimeDetails.setText(Tool.instance().toDateMothS(doctime)+" "+ Tool.instance().getWeek(Long.parseLong(doctime)));
			showTimeDetails.setTypeface(font);
		} else {

			showTimeDetails.setVisibility(View.GONE);

		}

		tv_report_title.setText(Tool.instance().getString(map.get("title")));
		brokerDetail.setText(Tool.instance()
				.getString(map.get("stkName")));
		StringBuffer stkNameSb = new StringBuffer();
		stkcode = Tool.instance().getString(map.get("stkCode"));
		// The add-to-watch-list button starts hidden in initOperation and is shown only when the
		// report names a stock code.
		if (!stkcode.equals("")) {
			bottom_manager.getAddStock().setVisibility(View.VISIBLE);
		}
		stkNameSb.append(stkcode);

		stkcodeDetail.setText(stkNameSb.toString());

		String targetPrice = Tool.instance().getString(map.get("targetPrice"));
		targetPrice = Tool.instance().getRoundNumber(targetPrice);

		targetPrice = targetPrice + "元";

		// 设置字体大小
		SpannableStringBuilder spanStrContentPrice = new SpannableStringBuilder(
				targetPrice.toString());
		// The 20dip size covers every character except the trailing 元, so 12.50元 shows 12.50 large
		// and the unit at the view's own size.
		spanStrContentPrice.setSpan(new AbsoluteSizeSpan(20, true), 0,
				targetPrice.toString().length() - 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		targetPriceDetail.setText(spanStrContentPrice);

		// 设置距上目标百分比
		StringBuffer targetPriceSb = new StringBuffer();

		// toUpSpace is hidden when increaseRate is empty. Otherwise the formatted rate is enlarged
		// except for its last character.
		String increaseRate = Tool.instance().getString(map.get("increaseRate"));
			if(increaseRate!=null&&!"".equals(increaseRate)){
				
				targetPriceSb.append(Tool.instance().getQuoteProfit(increaseRate));
			}
		
		if (targetPriceSb.toString() != null && !"".equals(targetPriceSb.toString())
				&& targetPriceSb.toString().length() != 0) {

			// 设置百分比距上目标的大小
			SpannableStringBuilder spanStrContent = new SpannableStringBuilder(
					targetPriceSb.toString());
			spanStrContent.setSpan(new AbsoluteSizeSpan(20, true), 0,
					targetPriceSb.toString().length() - 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			toUpSpace.setText(spanStrContent);
		} else {

			toUpSpace.setVisibility(View.GONE);

		}

		// 内容
		String content = Tool.instance().getString(map.get("content"));

		tv_content.setText(content);
		tv_content.setTypeface(font);

		// Ends the progress dialog opened in initOperation now that the detail has arrived.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// 请求是否添加至自选股
		showAddStockStatus(map);
		// 请求推荐股票
		url = "https://www.stock-host.example/reporttop/analystStock.json";
		getServer(null, objid, 2, null);
	}

	// 查看是否添加至自选股
	private void showAddStockStatus(Map<String, Object> map) {
		// For logged-in users the report's selectStatus decides: 0 means not added and 1 means
		// added, and any other value leaves the label and isadd unchanged. Without a login, the
		// local select_stock table decides through hasAdd.
		if (ConValue.userInfo != null) {
			String status = Tool.instance().getString(map.get("selectStatus"));
			if (status.equals("0")) {
				bottom_manager.getAddStock().setText(
						getResources().getString(R.string.addMyStock));
				isadd = false;
			} else if (status.equals("1")) {
				bottom_manager.getAddStock().setText(
						getResources().getString(R.string.hasAddMyStock));
				isadd = true;
			}
		} else {
			if (hasAdd(stkcode)) {
				bottom_manager.getAddStock().setText(
						getResources().getString(R.string.hasAddMyStock));
				isadd = true;

			} else {
				bottom_manager.getAddStock().setText(
						getResources().getString(R.string.addMyStock));
				isadd = false;
			}
		}
	}

	// 设置webview的字体大小
	public void setWebViewSize(int fontSize) {
		// Maps levels 1 to 5 onto the WebSettings sizes from smallest to largest. Negative values
		// fall back to 1; 0 and values above 5 match no case and leave the size unchanged.
		if (fontSize < 0) {
			fontSize = 1;// 默认值为1（对应 smallest）
		}
		switch (fontSize) {
		case 1:

			settings.setTextSize(TextSize.SMALLEST);
			break;
		case 2:
			settings.setTextSize(TextSize.SMALLER);

			break;
		case 3:
			settings.setTextSize(TextSize.NORMAL);

			break;
		case 4:
			settings.setTextSize(TextSize.LARGER);

			break;
		case 5:
			settings.setTextSize(TextSize.LARGEST);

			break;
		default:
			break;
		}

	}

	/**
	 * initDefine must run before initOperation, because initOperation uses the views that
	 * initDefine looks up. No data is requested here; the first load starts in onResume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_report);
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
	}

	/**
	 * Most header views are looked up inside layout_report_desc, so their ids resolve within that
	 * subtree. sp is the config preference file that the share dialog also writes.
	 */
	public void initDefine() {
		font = Tool.instance().getTypefaceThin(this);
		top_manager = (TopTitleWidget) findViewById(R.id.top_manager);
		showTimeDetails = (TextView) findViewById(R.id.showTime_details);
		tv_report_title = (TextView) findViewById(R.id.layout_report_desc)
				.findViewById(R.id.tv_report_title);
		tv_report_title.setTypeface(font);
		targetPriceDetail = (TextView) findViewById(R.id.layout_report_desc)
				.findViewById(R.id.targetPriceDetail);
		targetPriceDetailTitle =  (TextView) findViewById(R.id.layout_report_desc)
		.findViewById(R.id.targetPriceDetailTitle);
		targetPriceDetailTitle.setTypeface(font);
		
		toUpSpace = (TextView) findViewById(R.id.layout_report_desc)
				.findViewById(R.id.toUpSpace);
		toUpSpaceTitle = (TextView) findViewById(R.id.layout_report_desc).findViewById(R.id.toUpSpaceTitle);
		toUpSpaceTitle.setTypeface(font);
		tv_stockName = (TextView) findViewById(R.id.layout_report_desc)
				.findViewById(R.id.tv_stockName);
		tv_price = (TextView) findViewById(R.id.layout_report_desc)
				.findViewById(R.id.tv_price);
		tv_brokerName = (TextView) findViewById(R.id.layout_report_desc)
				.findViewById(R.id.tv_brokerName);
		tv_date = (TextView) findViewById(R.id.layout_report_desc)
				.findViewById(R.id.tv_date);
		layout_recom_stock = (RelativeLayout) findViewById(R.id.layout_report_desc)
				.findViewById(R.id.layout_recom_stock);
		tv_detail = (LinearLayout) findViewById(R.id.layout_report_desc)
				.findViewById(R.id.tv_detail);
		bt_search = (Button) findViewById(R.id.layout_report_desc)
				.findViewById(R.id.bt_search);

		brokerDetail = (TextView) findViewById(R.id.layout_report_desc)
				.findViewById(R.id.broker_detail);
		stkcodeDetail = (TextView) findViewById(R.id.layout_report_desc)
				.findViewById(R.id.stkcode_detail);

		tv_content = (TextView) findViewById(R.id.tv_content);
		bottom_manager = (BottomWidget) findViewById(R.id.bottom_manager);

		scroll = (ScrollView) findViewById(R.id.scroll);

		remark_all_layout = (LinearLayout) findViewById(R.id.remark_all_layout);
		layout_remark_content = (MyLinearLayoutForList) findViewById(R.id.layout_remark_content);

		report_content = (LinearLayout) findViewById(R.id.report_content);
		layout_report_desc = findViewById(R.id.layout_report_desc);
		sp = getSharedPreferences("config", MODE_PRIVATE);
	}

	/**
	 * Shows a progress dialog that fillData or a handler case later dismisses, wires the bar
	 * buttons to onClick, reads bigType and objid from the intent, and applies the saved text size
	 * to the report body.
	 */
	public void initOperation() {
		scroll.setOnTouchListener(this);
		db = new DatabaseHelper(this);
		dialog = Tool.instance().showRoundProcessDialog(this);
		// Touching outside cancels the spinner, so it can be closed even while a request is still
		// pending.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		top_manager.getTv_title().setText(
				getResources().getString(R.string.whatTobuy));
		top_manager.getTv_title().setTextSize(18);
		top_manager.getTv_right_operation().setVisibility(View.GONE);
		top_manager.getIb_back().setOnClickListener(this);

		top_manager.getView().setVisibility(View.GONE);
		top_manager.getLayout_change_text().setVisibility(View.GONE);
		top_manager.getBt_change_big().setOnClickListener(this);
		top_manager.getBt_change_small().setOnClickListener(this);
		top_manager.getBt_change_small().setText("A");
		top_manager.getBt_change_big().setText("A");
		// The small-font button starts selected whatever size was saved; the body size itself
		// comes from Tool.getTextSize below.
		setRightNotSelected();
		setLeftSelected(); // 增加布局的显示的默认字号为small
		bottom_manager.getIv_show_remark().setOnClickListener(this);
		bottom_manager.getFavorite().setOnClickListener(this);
		bottom_manager.getForwarding().setOnClickListener(this);
		bottom_manager.getRemark().setOnClickListener(this);
		bottom_manager.getAddStock().setOnClickListener(this);
		bottom_manager.getAddStock().setVisibility(View.GONE);

		Intent intent = getIntent();
		bigType = intent.getStringExtra("bigType");
		objid = intent.getStringExtra("objid");
		setBigType(bigType);
		setObjid(objid);
		
		layout_remark_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each comment row's tag holds its index as text. Indices at or past listMap's
				// size are ignored.
				int position = Integer.valueOf(v.getTag().toString());
				if (position < listMap.size()) {
					Map<String, Object> map = listMap.get(position);
					if (map != null) {
						// 跳转到评论的评论界面
						Intent i = new Intent(DetailReportActivity.this,
								CommentCommentActivity.class);
						i.putExtra("COMMENTOBJID",Tool.instance().getString(map.get("COMMENTOBJID")));
						i.putExtra("bigType", bigType);
						i.putExtra("objid", objid);
						startActivity(i);

						overridePendingTransition(R.anim.left_in,
								R.anim.left_out);
					}
				}
			}
		});

		int size = Tool.instance().getTextSize(this);
		tv_content.setTextSize(size);
	}

	/**
	 * These four helpers mark the font-size buttons: a selected button uses mainColor and an
	 * unselected one uses white.
	 */
	private void setLeftNotSelected() {
		top_manager.getBt_change_small().setSelected(false);
		top_manager.getBt_change_small().setTextColor(
				getResources().getColor(R.color.white));
	}

	private void setRightNotSelected() {
		top_manager.getBt_change_big().setSelected(false);
		top_manager.getBt_change_big().setTextColor(
				getResources().getColor(R.color.white));
	}

	private void setRightSelected() {
		top_manager.getBt_change_big().setSelected(true);
		top_manager.getBt_change_big().setTextColor(
				getResources().getColor(R.color.mainColor));
	}

	private void setLeftSelected() {
		top_manager.getBt_change_small().setSelected(true);
		top_manager.getBt_change_small().setTextColor(
				getResources().getColor(R.color.mainColor));
	}
	// 与服务器交互数据
	private void getServer(String bigType, String objid, int operation,
			String currentPage) {
		// Each call creates a new task, because an AsyncTask instance can execute only once. The
		// arguments go in as bigType, objid and page number, matching the params indexes that
		// doInBackground reads.
		GainReportDetail gainReportDetail = new GainReportDetail(operation);
		gainReportDetail.execute(bigType, objid, currentPage);
	}

	// 设置与服务器交互的数据，包括data
	private void setServerData(String s, Message msg, int succeed, int failure) {
		// Used for operations 7 to 9. The reply is parsed and Tool.checkedIsSucceed picks the
		// success or failure code; either way the server's message text travels in msg.obj for the
		// toast.
		if (s != null) {
			Map<String, Object> map = JsonConvertor.getMap(s);
			String message = Tool.instance().getString(map.get("message"));
			if (Tool.instance().checkedIsSucceed(map)) {
				msg.what = succeed;

			} else {
				msg.what = failure;
			}
			msg.obj = message;
		} else {
			msg.what = failure;
		}
	}

	// 只发送消息
	private void sendDataToHandler(String s, Message msg, int succeed,
			int failure) {
		// Any non-null reply counts as success and is forwarded raw; the handler case parses it.
		if (s == null) {
			msg.what = failure;
		} else {
			msg.what = succeed;
			msg.obj = s;
		}
	}

	// 与服务器交互数据------一个异步请求
	class GainReportDetail extends AsyncTask<String, String, String> {
		/**
		 * Performs one POST to the current url; operation decides which form fields are sent and
		 * which handler code the reply becomes. Operations: 1 detail, 2 recommended stocks, 3
		 * comment page, 4 publish comment, 5 favourite check, 6 collect toggle, 7 delete comment,
		 * 8 praise, 9 reply.
		 */
		private int operation;

		GainReportDetail(int operation) {
			this.operation = operation;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> map = new HashMap<String, String>();
			// bigType is sent for every operation except 2, 7 and 8.
			if (operation == 1 || operation == 3 || operation == 4
					|| operation == 5 || operation == 6 || operation == 9) {
				map.put("bigType", params[0]);
			}
			if (operation == 4||operation ==9) {

				map.put("content", content);
			}
			// Comment pages are fetched 20 at a time, and params[2] carries the page number as
			// text.
			if (operation == 3) {

				// 当前加载的页数
				map.put("currentPageNum", params[2]);
				// 页的条数
				map.put("pageSize", "20");
			}
			// Operations 7 and 8 send only commentObjid. The reply (9) sends commentObjid and
			// objid, and every other operation sends objid.
			if (operation == 7 || operation == 8||operation == 9) {
				// 评论的id
				map.put("commentObjid", commentObjid);
				if (operation == 9) {
					map.put("objid", params[1]);

				}
			} else {
				map.put("objid", params[1]);
			}

			// An exception leaves result null, which onPostExecute turns into FAILURE.
			try {
				result = HttpUtil.getPostRequest(DetailReportActivity.this,
						url, map, false);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String s) {

			// For operation 1 the message keeps what 0, which no handler case matches; that
			// operation's work is done directly through fillData.
			Message msg = Message.obtain();
			if (s != null) {

				if (operation == 1) {

					detailMap = JsonConvertor.getMap(s);
					fillData(detailMap);

				} else if (operation == 2) {
					// Always reported as SUCCEED; an empty list then makes fillRecomData hide the
					// block.
					List<Map<String, Object>> data = JsonConvertor
							.jsonArray2List(s);
					msg.what = SUCCEED;
					msg.obj = data;
				} else if (operation == 3) {
					// 获取评论信息
					sendDataToHandler(s, msg, GAINREMARKSUCCEED,
							GAINREMARKFAILURE);
				} else if (operation == 4) {
					// 发布评论
					Map<String, Object> map = JsonConvertor.getMap(s);
					// A publish reply is always reported as success with the parsed map, and the
					// handler shows its message text whatever the status.
					msg.what = REMARKSUCCEED;
					msg.obj = map;

				} else if (operation == 5) {
					// 查看是否已收藏
					sendDataToHandler(s, msg,4,-4);

				} else if (operation == 6) {
					// 收藏/取消收藏
					sendDataToHandler(s, msg, 5,-5);

				}  else if (operation == 7) {
					setServerData(s, msg, 7, -7);
				} 
				else if (operation == 8) {
					// 评论赞
					setServerData(s, msg, 9, -9);
				}else if (operation == 9) {
					// 评论评论
					setServerData(s, msg, 11, -11);
				}
			} else {
				// A null reply from any operation becomes FAILURE, which handler case -1 shows as
				// a load failure.
				msg.what = FAILURE;
			}
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the favourite state back to the caller under the isCollition extra with result
		// code 107, then closes with the slide-right transition.
		case R.id.ib_back:
			Intent intentB = new Intent();
			intentB.putExtra("isCollition", isCollect);
			setResult(107, intentB);
			onBackPressed();
			finish();

			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.bt_change_small:

			// Small font sets the body to 17sp and saves 0 under choiceSize/choiceSizeNumber; the
			// big-font case below sets 21sp and saves 1.
			setLeftSelected();
			setRightNotSelected();
			tv_content.setTextSize(17);
			SharePreferenceUtil.saveInt(this,"choiceSize", "choiceSizeNumber", 0);
			break;
		case R.id.bt_change_big:

			setRightSelected();
			setLeftNotSelected();
			tv_content.setTextSize(21);
			SharePreferenceUtil.saveInt(this,"choiceSize", "choiceSizeNumber", 1);
			break;
		// 转发按钮
		case R.id.forwarding:
			// Forwarding shares at once with the app saved by the 持续分享 button; otherwise it
			// opens the share window.
			boolean isPersist = sp.getBoolean("persist", false);
			if (isPersist) {
				String appName = sp.getString("appName", null);
				if (appName != null) {
					goToShare(appName);
				}
			} else {
				showAppInfo();
			}
			break;
		// 添加自选按钮
		case R.id.add_stock:
			// 判断是否需要登录
			
			if (!isadd) {
				// Logged-in users have the stock posted to the server, and mHandler handles the
				// reply. Otherwise the stock code is stored in the local select_stock table if it
				// is not already there.
				if (ConValue.userInfo != null) {
					// 需要去网络判断时候已经关注过自选股
					Map<String, String> map = new HashMap<String, String>();
					map.put("stkCode", stkcode);
					new BaseAsyncTask(this, "https://www.stock-host.example/stock/selectStock.json", map, false, mHandler).execute();
				} else {
					// 数据暂时存储于本地数据库
					if (!hasAdd(stkcode)) {
						// SQLiteDatabase.insert returns the new row id, or -1 on error, so a
						// positive value means the row was stored.
						if (insert(stkcode) > 0) {

							bottom_manager.getAddStock().setText(
									getResources().getString(
											R.string.hasAddMyStock));
							isadd = true;
							Toast.makeText(
									this,
									getResources().getString(
											R.string.addSuccess),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									this,
									getResources().getString(
											R.string.AddFail),
									Toast.LENGTH_SHORT).show();
						}

					}

				}
			}
			break;

		// 收藏按钮
		case R.id.favorite:
			// 判断是否需要登录
			if (ConValue.userInfo != null) {
				// isCollect picks the uncollect or collect endpoint. The reply arrives as message
				// 5 or -5, where setReportCollect flips the state.
				if (isCollect) {
					url = "https://www.stock-host.example/collect/notCollectReport.json";
				} else {

					url = "https://www.stock-host.example/collect/collectReport.json";
				}
				getServer(bigType, objid, 6, null);
			} else {
				Tool.instance().toLoginAttention(this);
			}

			break;
		// 评论
		case R.id.remark:
			if (ConValue.userInfo != null) {
				writeRemark();
			} else {
				// 需要登录
				goToLogin();
			}

			break;

		case R.id.iv_show_remark:
			// Toggles between the comment section and the top of the page. The scroll is posted so
			// the heights are measured first. The second scrollTo argument is the vertical offset,
			// so the first tap moves just below the header and report body and the second returns
			// to 0.
			if (!isRemarkTop) {
				isRemarkTop = true;
				scroll.post(new Runnable() {
					@Override
					public void run() {

						scroll.scrollTo(
								scroll.getScrollY(),
								layout_report_desc.getHeight()
										+ tv_content.getHeight());
						Log.i(TAG, "scroll.getScrollY()------->"
								+ scroll.getScrollY());
						Log.i(TAG,
								"top_manager.getHeight()+(layout_report_desc.getHeight()+tv_content.getHeight())+scroll.getScrollY()------->"
										+ top_manager.getHeight()
										+ (layout_report_desc.getHeight() + tv_content
												.getHeight())
										+ scroll.getScrollY());
					}
				});
			} else {
				isRemarkTop = false;
				scroll.post(new Runnable() {
					@Override
					public void run() {
						scroll.scrollTo(
								-(layout_report_desc.getHeight()
										+ tv_content.getHeight() + top_manager
											.getHeight()), 0);
					}
				});

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens its own DatabaseHelper rather than using the db field, and returns the insert result.
	 */
	private long insert(String stkcode) {
		DatabaseHelper db = new DatabaseHelper(this);
		SQLiteDatabase sql = db.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("stkcode", stkcode);
		long success = sql.insert("select_stock", null, contentValues);
		return success;
	}

	/**
	 * Reads every select_stock row into a map keyed by column name, skips rows with no columns,
	 * and closes the cursor and database before returning.
	 */
	private List<Map<String, Object>> getLocalStkcode() {

		SQLiteDatabase sq = db.getReadableDatabase();
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

		Cursor cursor = sq.query("select_stock", null, null, null,
				null, null, null);
		int colums = cursor.getColumnCount();
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < colums; i++) {
				String stkcode = cursor.getColumnName(i);
				String stkcodeValue = cursor.getString(cursor
						.getColumnIndex(stkcode));
				map.put(stkcode, stkcodeValue);
			}
			if (map.size() > 0) {

				mList.add(map);
			}
		}

		if (dialog != null || dialog.isShowing()) {
			dialog.dismiss();
		}
		cursor.close();
		sq.close();
		return mList;
	}

	/**
	 * Linear scan over the local rows, comparing their stkcode column. An empty table or no match
	 * gives false; stkcode must not be null.
	 */
	private Boolean hasAdd(String stkcode) {
		List<Map<String, Object>> mList = getLocalStkcode();
		Boolean found= false;
		for (int i = 0; i < mList.size(); i++) {
			 String localStkcode = Tool.instance().getString(
					mList.get(i).get("stkcode"));
			if (stkcode.equals(localStkcode)) {
				found = true;
				break;
				
			}else{
				found = false;
			}
		}
		return found;
	}

	// 分享上个界面返回的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the comment dialog and wires its controls, then after show() widens the dialog window
	 * to the full display width.
	 */
	private void writeRemark() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_remark,
				null);
		remarkDialog = builder.create();
		initRemark(view);
		initRemarkOperation();

		remarkDialog.setView(view, 0, 0, 0, 0);
		remarkDialog.show();

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = remarkDialog.getWindow()
				.getAttributes();
		lp.width = display.getWidth();
		remarkDialog.getWindow().setAttributes(lp);

	}

	private void initRemarkOperation() {

		// The publish button is enabled only while the field holds text and is disabled again when
		// the field is emptied.
		et_remark_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s == null || s.toString().equals("")) {
					setPublishDisable();

				} else {

					bt_publish.setTextColor(getResources().getColor(R.color.black));// 設置字體顏色
					bt_publish.setClickable(true);
					bt_publish.setEnabled(true);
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

		bt_publish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (remarkDialog != null && remarkDialog.isShowing()) {
					remarkDialog.dismiss();
				}
				// A new progress dialog replaces the dialog field; message 3 or -1 dismisses it.
				dialog = Tool.instance().showRoundProcessDialog(DetailReportActivity.this);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				url = "https://www.stock-host.example/comment/commentReport.json";
				// The trimmed text goes into the content field that operation 4 reads, so text
				// made only of spaces enables the button but is sent empty.
				content = et_remark_content.getText().toString().trim();
				getServer(bigType, objid, 4, null);

			}

		});
	}

	private void setPublishDisable() {
		bt_publish.setTextColor(getResources().getColor(R.color.gray));// 設置字體顏色
		bt_publish.setClickable(false);
		bt_publish.setEnabled(false);

	}

	private void initRemark(View view) {
		et_remark_content = (EditText) view.findViewById(R.id.et_remark_content);
		bt_publish = (Button) view.findViewById(R.id.bt_publish);

		setPublishDisable();
	}

	@Override
	protected void onResume() {
		// Starts the loading chain on every resume, so coming back from login, the comment thread
		// or a share app reloads the report, the stock state, the favourite state and the
		// comments.
		url = "https://www.stock-host.example/reporttop/reportDetail.json";
		getServer(bigType, objid, 1, null);
		super.onResume();
	}

	@Override
	protected void onPause() {

		// Stops the animation held in the ta field before the screen goes to the background.
		if (ta != null) {
			ta.cancel();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog so it does not outlive the activity window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		ExitApplication.getInstance().exit(this);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Runs on the main thread and drives the loading chain. Case 1 starts the favourite check
	 * (operation 5) and case 4 starts the first comment page (operation 3), so a failure at either
	 * step ends the chain there.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// The cases are literal numbers, so they must stay equal to the SUCCEED/FAILURE fields
			// and the codes passed in onPostExecute. Codes 6, 8 and 10 are RemarkAdapter's delete,
			// praise and reply requests, which start operations 7, 8 and 9.
			switch (msg.what) {
			// Reached by any request whose reply was null, including steps of the loading chain.
			case -1:
				if (dialog != null && dialog.isShowing()) {

					dialog.dismiss();
				}
				Tool.instance().showTextToast(DetailReportActivity.this,
						getString(R.string.gainDataFailure));
				break;
			// The comment page could not be read, so the comment-count badge is hidden.
			case -2:
				if (dialog != null && dialog.isShowing()) {

					dialog.dismiss();
				}
				bottom_manager.getTv_show_remark_num().setVisibility(View.GONE);

				break;
			case -4:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				bottom_manager.getFavorite().setText(
						getResources().getString(R.string.menu_item6));
				break;
			// The collect toggle failed; the label is redrawn from the unchanged isCollect.
			case -5:
				if (isCollect) {
					bottom_manager.getFavorite().setText(
							getResources().getString(R.string.has_menu_item6));
				} else {
					bottom_manager.getFavorite().setText(
							getResources().getString(R.string.menu_item6));

				}

				break;
			case -7:

				Tool.instance().showTextToast(DetailReportActivity.this,
						getString(R.string.deleteFailure));
				break;

			case -9:

				Tool.instance().showTextToast(DetailReportActivity.this, "您已经赞过");

				break;

			case -11:
				if (dialog != null && dialog.isShowing()) {

					dialog.dismiss();
				}
				Tool.instance().showTextToast(DetailReportActivity.this,
						"评论失败");
				break;

			case 1:
				if (dialog != null && dialog.isShowing()) {

					dialog.dismiss();
				}

				List<Map<String, Object>> data = (List<Map<String, Object>>) msg.obj;
				fillRecomData(data);
				url = "https://www.stock-host.example/collect/checkCollection.json";
				getServer(bigType, objid, 5, null);
				break;

			// 预加载评论的信息
			case 2:
				// The comment count is set first, then the rows are filled from the same parsed
				// reply.
				String s = (String) msg.obj;
				Map<String, Object> remarkMap = JsonConvertor.getMap(s);
				getRemarkTotalNum(remarkMap);
				fillRemarkItem(remarkMap);

				break;

			// 查看是否已收藏的结果
			case 4:
				if (dialog != null && dialog.isShowing()) {

					dialog.dismiss();
				}
				// RESULT is compared as the text true or false. When logged out, the default label
				// is shown and isCollect stays as it was. Comments are loaded next in every case.
				final Map<String, Object> result = JsonConvertor.getMap(msg.obj.toString());
				String collectResult = Tool.instance().getString(result.get("RESULT"));
				if (ConValue.userInfo != null) {
					if ("false".equals(collectResult)) {
						bottom_manager.getFavorite().setText(
								getResources().getString(R.string.menu_item6));
						isCollect = false;
						

					} else if ("true".equals(collectResult)) {
						bottom_manager.getFavorite().setText(
								getResources().getString(
										R.string.has_menu_item6));
						isCollect = true;
					}
				} else {
					bottom_manager.getFavorite().setText(
							getResources().getString(R.string.menu_item6));

				}
				// 加载评论
				url = "https://www.stock-host.example/comment/comments.json";
				getServer(bigType, objid, 3, "1");
				break;
			case 5:
				// BaseDisposeStatus receives the message first; the reply is then parsed and
				// setReportCollect updates the state.
				new BaseDisposeStatus(DetailReportActivity.this, msg, -1);
				String collectData = (String) msg.obj;
				Map<String, Object> collectMap = JsonConvertor
						.getMap(collectData);
				setReportCollect(collectMap);
				break;
			case 6:
				// The delete request carries the comment id, which is stored before operation 7
				// starts.
				commentObjid = (String) msg.obj;
				url = "https://www.stock-host.example/comment/delReportComment.json";
				getServer(bigType, objid, 7, null);
				break;
			// 发布评论的结果
			case 3:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				if (remarkDialog != null && remarkDialog.isShowing()) {
					remarkDialog.dismiss();
				}

				Map<String, Object> map = (Map<String, Object>) msg.obj;

				if (map != null) {
					Tool.instance().showTextToast(
							DetailReportActivity.this,
							Tool.instance().getString(map.get("message")));
				}
				// Resets to the first page and reloads the comments so the newly posted one
				// appears.
				currentPage = 1;
				isFirst = true;
				url = "https://www.stock-host.example/comment/comments.json";
				getServer(bigType, objid, 3, "1");
				break;

			case 7:
				String message = (String) msg.obj;

				currentPage = 1;
				isFirst = true;
				Tool.instance().showTextToast(DetailReportActivity.this,
						message);
				url = "https://www.stock-host.example/comment/comments.json";
				getServer(bigType, objid, 3, "1");

				break;

			case 8:
				commentObjid = (String) msg.obj;
				url = "https://www.stock-host.example/comment/praiseComment.json";
				getServer(bigType, objid, 8, null);
				break;

			// 评论赞成功
			case 9:
				String praisemsg = (String) msg.obj;

				// The new count is the adapter's praise number plus one, so 4 becomes 5. The icon
				// switches to the pressed image before the floating animation runs.
				int praiseNum = adapter.getPraiseNum();
				((ImageView) getLayoutPraise().getChildAt(0))
						.setImageResource(R.drawable.digupicon_comment_details_pressed);
				((TextView) getLayoutPraise().getChildAt(1)).setText(""+ (praiseNum + 1));

				showPraisePop();
				Tool.instance().showTextToast(DetailReportActivity.this,
						praisemsg);

				break;

			case 10:
				commentObjid = (String) msg.obj;
				// The reply text comes from the adapter and is stored in content for operation 9.
				content = adapter.getContent();
				url = "https://www.stock-host.example/comment/commentComments.json";
				getServer(bigType, objid, 9, null);
				break;

			case 11:
				// Only shows the server message; the comment list is not reloaded after a reply.
				String remarkStr = (String) msg.obj;
				Tool.instance().showTextToast(DetailReportActivity.this,
						remarkStr);
				break;

			}
		};
	};

	// 添加自选股的结果
	private Handler mHandler = new Handler() {

		// Handles the BaseAsyncTask reply for adding to the watch list. After BaseDisposeStatus
		// has seen the message, only what 200 with status 1 marks the stock as added, and only if
		// it was not already marked.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new BaseDisposeStatus(DetailReportActivity.this, msg, -1);
			if (msg.what == 200) {
				Map<String, Object> statusMap = JsonConvertor.getMap(msg.obj.toString());
				String status = Tool.instance().getString(statusMap.get("status"));
				String message = Tool.instance().getString(statusMap.get("message"));
				if (!isadd && status.equals("1")) {
					Tool.instance().showTextToast(DetailReportActivity.this, message);
					bottom_manager.getAddStock().setText(
							getResources().getString(R.string.hasAddMyStock));
					isadd = true;
				}
			}
		}
	};

	/**
	 * Shows the pop_praise_show view in a popup anchored below the praise count and animates it 50
	 * pixels upward while fading out over 500 ms. Fill-after keeps the faded end state; the popup
	 * is not dismissed here.
	 */
	private void showPraisePop() {
		View view = View.inflate(this, R.layout.pop_praise_show, null);

		final PopupWindow pop = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// A background drawable is set, which PopupWindow needs on older Android versions before
		// outside touches and the back key can dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// 设置获得焦点，才能监听事件
		pop.setFocusable(true);
		// 平移动画
		TranslateAnimation ta = new TranslateAnimation(
				((TextView) getLayoutPraise().getChildAt(1)).getX(),
				((TextView) getLayoutPraise().getChildAt(1)).getX(),
				getLayoutPraise().getY(), getLayoutPraise().getY() - 50);

		// 渐变
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		// 动画集合
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(aa);
		as.addAnimation(ta);

		// 设置时间
		as.setDuration(500);
		as.setFillAfter(true);

		view.startAnimation(as);

		pop.showAsDropDown(((TextView) getLayoutPraise().getChildAt(1)));
	}

	// 设置是否收了红色按钮
	private void setReportCollect(Map<String, Object> collectMap) {
		// Reads the collect or uncollect reply against the state before the request. Status 1
		// flips isCollect and the label; every other status, -41 included, only shows the server
		// message. A null map shows a generic failure toast.
		if (isCollect) {// 已经收藏过的
			if (collectMap != null) {
				_status = Tool.instance().getString(collectMap.get("status"));
				if ("1".equals(_status)) {

					bottom_manager.getFavorite().setText(
							getResources().getString(R.string.menu_item6));

					isCollect = false;
					Tool.instance().showTextToast(DetailReportActivity.this,
							Tool.instance().getString(collectMap.get("message")));
				} else {
					Tool.instance().showTextToast(DetailReportActivity.this,
							Tool.instance().getString(collectMap.get("message")));

				}

			} else {
				Tool.instance().showTextToast(DetailReportActivity.this, "操作失败");
			}

		} else {
			if (collectMap != null) {
				_status = Tool.instance().getString(collectMap.get("status"));
				if ("1".equals(_status)) {

					bottom_manager.getFavorite().setText(
							getResources().getString(R.string.has_menu_item6));

					Tool.instance().showTextToast(DetailReportActivity.this,
							Tool.instance().getString(collectMap.get("message")));
					isCollect = true;

				} else if ("-41".equals(_status)) {
					Tool.instance().showTextToast(DetailReportActivity.this,
							Tool.instance().getString(collectMap.get("message")));

				} else {
					Tool.instance().showTextToast(DetailReportActivity.this,
							Tool.instance().getString(collectMap.get("message")));

				}

			} else {
				Tool.instance().showTextToast(DetailReportActivity.this, "操作失败");
			}

		}

	}

	// 获取总共的评论信息

	private void getRemarkTotalNum(Map<String, Object> remarkMap) {
		// pageControl is itself a JSON string and is parsed a second time. A positive recordCount
		// shows the red badge with that number, so 12 shows 12 and sets totalRemarkNum to 12, and
		// zero hides the badge. Non-numeric values throw NumberFormatException, which is caught
		// below and leaves the badge as it was.
		String pageControl = Tool.instance().getString(
				remarkMap.get("pageControl"));

		if (pageControl != null && !"".equals(pageControl)) {
			Map<String, Object> remarkData = JsonConvertor.getMap(pageControl);
			try {
				// 页数
				pageNum = Integer.valueOf(Tool.instance().getString(
						remarkData.get("pageNum")));

				// 记录数
				if (Integer.valueOf(Tool.instance().getString(
						remarkData.get("recordCount"))) > 0) {

					bottom_manager.getTv_show_remark_num().setVisibility(
							View.VISIBLE);
					bottom_manager.getTv_show_remark_num().setBackgroundColor(
							Color.RED);
					bottom_manager.getTv_show_remark_num().setText(
							Tool.instance().getString(
									remarkData.get("recordCount")));
					totalRemarkNum = Integer.valueOf(Tool.instance()
							.getString(remarkData.get("recordCount")));

				} else {
					// 设置总共的评论数
					totalRemarkNum = 0;
					bottom_manager.getTv_show_remark_num().setVisibility(
							View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			bottom_manager.getTv_show_remark_num().setVisibility(View.GONE);
		}

	}

	/**
	 * With isFirst set, the parsed page replaces listMap and an empty page hides the list.
	 * Otherwise the page is appended, after clearing when currentPage is 1. Either way a new
	 * RemarkAdapter is built over listMap with this activity's handler.
	 */
	private void fillRemarkItem(Map<String, Object> remarkMap) {
		// 插入评论信息
		String comments = Tool.instance().getString(remarkMap.get("comments"));

		if (comments != null && !"".equals(comments)) {
			if (isFirst == true) {
				listMap = JsonConvertor.jsonArray2List(comments);
				if (listMap != null && listMap.size() > 0) {
					totalPageCount = listMap.size();
					layout_remark_content.removeAllViews();
					adapter = new RemarkAdapter(listMap,
							DetailReportActivity.this, handler, 1);

					layout_remark_content.setAdapter(adapter);
					layout_remark_content.setVisibility(View.VISIBLE);
				} else {
					layout_remark_content.setVisibility(View.GONE);
				}

			} else {
				tempListMap = JsonConvertor.jsonArray2List(comments);
				totalPageCount = tempListMap.size();

				// 创建
				if (listMap == null) {
					listMap = new ArrayList<Map<String, Object>>();
				}
				// 加入之前清理
				else if (currentPage == 1) {
					listMap.clear();

				}
				// 追加数据
				listMap.addAll(tempListMap);

				layout_remark_content.removeAllViews();// 清空里面的内容
				adapter = new RemarkAdapter(listMap, DetailReportActivity.this,
						handler, 1);

				layout_remark_content.setAdapter(adapter);

			}

		}

	}

	// 跳转到分析师信息页面
	private class LookAnalystClick implements OnClickListener {
		/**
		 * Holds one recommendation map, so each row opens the analyst page with that row's
		 * ANALYSTID and ANALYSTNAME.
		 */
		private Map<String, Object> maps;

		private LookAnalystClick(Map<String, Object> map) {
			this.maps = map;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DetailReportActivity.this,
					CattlePeopleInfoActivity.class);
			intent.putExtra("analystId",
					Tool.instance().getString(maps.get("ANALYSTID")));
			intent.putExtra("analystName",
					Tool.instance().getString(maps.get("ANALYSTNAME")));
			startActivity(intent);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Records the press position and, on release, checks for a swipe back: the press must
		// start in the left quarter of the screen, travel more than a third of the screen width,
		// and move more horizontally than vertically. On a 1080-pixel-wide screen that means
		// starting below x 270 and moving more than 360 pixels.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			Log.d("--------", downX + "Xdown");
			downY = (int) event.getY();
			Log.d("--------", downY + "Ydown");
			break;
		case MotionEvent.ACTION_UP:
			upX = (int) event.getX();
			Log.d("--------", upX + "XUP");
			upY = (int) event.getY();
			Log.d("--------", upY + "YUP");
			// 横向
			int horizontal = Math.abs(upX - downX);
			Log.d("--------", horizontal + "Xland");
			int vertical = Math.abs(upY - downY);
			Log.d("--------", vertical + "Yver");

			// 从屏幕左侧横向滑动超过三分之一屏宽时返回
			if (horizontal > (ConsValue.screenWidth / 3) && horizontal > vertical
					&& downX < ConsValue.screenWidth / 4) {
				onBackPressed();
				finish();
			}
			break;
		}
		// Returning false leaves the event to the scroll view, so normal scrolling keeps working.
		return false;
	}

}
