/*
 * Hosts the home screen: five tabs whose labels, underlines and icon views switch fragments inside
 * one container, plus badges that flag pushed news. onCreate calls initDefine, then initOperation,
 * then addListener. initDefine finds views, stores screen size and device id, and starts
 * auto-login. initOperation creates the database helper, wires clicks and picks the first tab from
 * the intent. addListener registers the device and checks crash logs, so the helper must already
 * exist. Badges come from news_info rows and an in-app broadcast receiver, network replies reach
 * the main thread through a Handler, and crash-log handling ends in an update check.
 */
package com.zalderia.guge.android.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.Update.UpdateManager;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.domian.user.UserInfo;
import com.zalderia.guge.android.fragment.AnalystFragment;
import com.zalderia.guge.android.fragment.ChoicenessFragment;
import com.zalderia.guge.android.fragment.MyInformationFragment;
import com.zalderia.guge.android.fragment.MySelectStockFragment;
import com.zalderia.guge.android.fragment.QuickReportFragment;
import com.zalderia.guge.android.util.ConsValue;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.SharePreferenceUtil;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.MainTitleWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 程序主界面
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Action that InnerReceiver listens for; a push component is expected to send it with a JSON
     * payload in the KEY_EXTRAS extra.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.zalderia.guge.android.MESSAGE_RECEIVED_ACTION";
    /**
     * Key looked up inside the parsed JSON payload; its value is compared against QUICK_REPORT and
     * HOT_STOCK to pick which badge to show.
     */
    public static final String KEY_MESSAGE = "message";
    /**
     * Name of the intent extra that carries the JSON payload string.
     */
    public static final String KEY_EXTRAS = "extras";
    public static boolean isForeground = true;


    /**
     * Top tab labels and their underline views; exactly one label and one underline get mainColor
     * at a time, set by the set* selection methods.
     */
    private TextView choiceness, recommend, accouncetment, goldPointing, myInfo, choicenessLine,
            recommendLine, accouncetmentLine,
            goldPointingLine, myInfoLine;

    /**
     * Bottom icon views rendered with iconFont; quickReportNews, hotStockNews and myinfoNews are
     * badge views toggled by pushes, the database and Tool.showNewApp.
     */
    private TextView buyStockView,
            quickReportView, accouncetmentView, analystView,
            myinfoView, quickReportNews, hotStockNews, myinfoNews;
    /**
     * Each tab fragment is created lazily on first use and then reused, so switching back shows
     * the same instance with its state kept.
     */
    private QuickReportFragment quickReportFragment;
    private ChoicenessFragment choicenessFragment;
    private MySelectStockFragment announcementFragment;
    private AnalystFragment analystFragment;
    private MyInformationFragment myInformationFragment;
    private Typeface iconFont;

    /**
     * lastFragment is the fragment currently shown and is passed as "from" when switching;
     * mContent is the last target of switchContent and starts null, so the first switch always
     * runs even when it targets the already visible initial fragment.
     */
    private Fragment lastFragment, mContent;


    private MainTitleWidget headView;
    private ImageView toastUninstall;

    /**
     * These two paths are used three ways: as the url column in news_info, as the push message
     * value, and as the "url" intent extra that chooses the first tab.
     */
    public static final String QUICK_REPORT = "/news/news.json";
    public static final String HOT_STOCK = "/stock/stockRecom.json";
    private Typeface thinFont;
    private InnerReceiver receiver;
    /**
     * Created in initOperation; selectPush, deleteSql and the crash-log code all depend on it, so
     * they must not run before initOperation.
     */
    private DatabaseHelper databaseHelper;
    private String imei;

    public TextView getQuickReportNews() {
        return quickReportNews;
    }

    public TextView getHotStockNews() {
        return hotStockNews;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs' fragments are not restored: initOperation adds the first tab anew, and the
        // tab fields only know fragments made here.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ExitApplication.getInstance().addActivity(this);
        initDefine();
        initOperation();
        addListener();

        initReceiver();
        startPushService();
    }


    /**
     * Registered once per onCreate and unregistered in onDestroy; the filter accepts only
     * MESSAGE_RECEIVED_ACTION.
     */
    private void initReceiver() {
        receiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(receiver, filter);
    }


    /**
     * Sends a broadcast with a fixed action string; nothing in this activity starts the push
     * service here, which is done by startSer.
     */
    private void startPushService() {
        Intent intent = new Intent("com.sinitek.push.destroy");
        sendBroadcast(intent);
    }

    /**
     * 开启推送服务
     */
    public void startSer() {
        // On API 12 and above setFlags replaces all flags, so only FLAG_INCLUDE_STOPPED_PACKAGES
        // remains; below that the flag is added to FLAG_ACTIVITY_NEW_TASK.
        Log.i(TAG, "start pushService");
        Intent intent = new Intent();
        intent.setAction("com.zalderia.guge.android.push.service.XnPushService");
        intent.setPackage("com.zalderia.guge.android");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        } else {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        // startService returns null when no matching service is found, which is only logged.
        ComponentName cmn = startService(intent);
        if (cmn == null) {
            Log.i(TAG, "startService failed");
        }
    }


    /**
     * Scans every running service for the push service class name and returns true only if one
     * matches and is marked started.
     */
    public boolean isPushServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if ("com.zalderia.guge.android.push.service.XnPushService".equals(service.service
                    .getClassName())
                    && service.started) {
                Log.i(TAG, "running service check:" + service.service.getClassName() + "\t" + service
                        .started);
                return true;
            }
        }
        return false;
    }

    @Override
    public void initDefine() {
        super.initDefine();

        // iconFont draws the bottom icon glyphs and thinFont the tab labels; both must be loaded
        // before any set* selection method runs.
        iconFont = Typeface.createFromAsset(this.getAssets(), "iconfont.ttf");
        thinFont = Tool.instance().getTypefaceThin(this);
        headView = (MainTitleWidget) findViewById(R.id.main_top_manager);
        choiceness = (TextView) findViewById(R.id.choiceness);
        recommend = (TextView) findViewById(R.id.recommend);
        accouncetment = (TextView) findViewById(R.id.management);
        goldPointing = (TextView) findViewById(R.id.gold_pointing);
        myInfo = (TextView) findViewById(R.id.my_info);

        choicenessLine = (TextView) findViewById(R.id.choiceness_line);
        recommendLine = (TextView) findViewById(R.id.recommend_line);
        accouncetmentLine = (TextView) findViewById(R.id.management_line);
        goldPointingLine = (TextView) findViewById(R.id.gold_pointing_line);
        myInfoLine = (TextView) findViewById(R.id.myinfo_view_line);

        buyStockView = (TextView) findViewById(R.id.buy_stock_view);
        quickReportView = (TextView) findViewById(R.id.quick_report_view);
        accouncetmentView = (TextView) findViewById(R.id.money_management);
        analystView = (TextView) findViewById(R.id.analyst_view);
        myinfoView = (TextView) findViewById(R.id.myinfo_view);
        quickReportNews = (TextView) findViewById(R.id.quick_report_news);
        hotStockNews = (TextView) findViewById(R.id.hot_stock_news);

        myinfoNews = (TextView) findViewById(R.id.myinfo_news);
        toastUninstall = (ImageView) findViewById(R.id.show_toast_uninstall);

        // Screen size is stored in shared static fields for other screens to read.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ConsValue.screenWidth = dm.widthPixels;
        ConsValue.screenHeight = dm.heightPixels;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is both kept locally for the registration URL in addListener and published
        // through ConsValue.
        imei = telephonyManager.getDeviceId();
        ConsValue.IMEI = imei;
        // The register id is reset to empty on every launch, so the saveDevice request in
        // addListener sends an empty registerId.
        ConsValue.REGISTERID = "";//推送register_id
        ConsValue.SESSIONID_VALUE = SharePreferenceUtil.getString(this, "sessionid", "sessionid");

        // Starts auto-login as AutoLogin order 1; its reply reaches the handler as message 200.
        toLogin("https://www.stockapp.example/user/loginPost.json", 1);
        Log.d("imei------>", "" + imei);
    }

    @Override
    public void initOperation() {
        // Must come first in this method because selectPush in onResume and the crash-log check in
        // addListener both use this helper.
        databaseHelper = new DatabaseHelper(this);

        headView.getIb_back().setBackgroundResource(R.drawable.personnel);
        headView.getIb_back().setOnClickListener(this);
        headView.getTv_title().setText(getResources().getString(R.string.homePage));
        headView.getTv_right_operation().setBackgroundResource(R.drawable.search_default);
        buyStockView.setOnClickListener(this);
        quickReportView.setOnClickListener(this);
        accouncetmentView.setOnClickListener(this);
        analystView.setOnClickListener(this);
        myinfoView.setOnClickListener(this);
        choiceness.setOnClickListener(this);
        recommend.setOnClickListener(this);
        goldPointing.setOnClickListener(this);
        myInfo.setOnClickListener(this);
        accouncetment.setOnClickListener(this);
        toastUninstall.setOnClickListener(this);

        // The launching intent's url extra chooses the initial tab: HOT_STOCK or a missing or
        // unknown value opens choiceness, QUICK_REPORT opens the quick report, and the analyst
        // path opens the analyst tab.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            if (url.equals(HOT_STOCK)) {
                showMyStock();
            } else if (url.equals(QUICK_REPORT)) {
                ShowMyReport();
            } else if (url.equals("/analyst/perfectAnalyst.json")) {
                showMyAnalyst();
            } else {
                showMyStock();
            }
        } else {
            showMyStock();
        }

        // The banner shows only when a certain other package is installed and the stored flag is
        // not 1; tapping it stores 1, so it never reappears after one tap.
        int show = SharePreferenceUtil.getInt(this, "TOAST_SHOW_IMAGE", "TOAST_SHOW_IMAGE_KEY");
        if (Tool.instance().isInstaill(this, "com.sinitek.yjtt") && show != 1) {
            toastUninstall.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads badges on every resume, so rows added while the activity was paused are
        // reflected when it returns.
        selectPush();
        Tool.instance().showNewApp(this, myinfoNews);
    }

    /**
     * A badge becomes visible when news_info holds at least one row whose url matches its path.
     * This method only turns badges on; deleteSql and the click handlers turn them off. It closes
     * each cursor and the database after use.
     */
    public void selectPush() {
        SQLiteDatabase sql = databaseHelper.getReadableDatabase();
        Cursor cursor = sql.rawQuery("select * from news_info where url=?", new String[]{HOT_STOCK});

        if (cursor != null && cursor.getCount() > 0) {
            hotStockNews.setVisibility(View.VISIBLE);
        }
        if (cursor != null) {
            cursor.close();
        }
        Cursor quickReportCursor = sql.rawQuery("select * from news_info where url=?", new String[]{QUICK_REPORT});

        if (quickReportCursor != null && quickReportCursor.getCount() > 0) {
            quickReportNews.setVisibility(View.VISIBLE);
        }
        if (quickReportCursor != null) {
            quickReportCursor.close();
        }
        sql.close();
    }


    /**
     * The three initial show methods add the fragment directly without hiding anything, because
     * the container is empty at startup; they set lastFragment but leave mContent null.
     */
    private void showMyAnalyst() {
        analystFragment = new AnalystFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.relative_fragment, analystFragment)
                .commit();
        lastFragment = analystFragment;
        setGoldPoint();

    }

    private void ShowMyReport() {
        quickReportFragment = new QuickReportFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.relative_fragment, quickReportFragment)
                .commit();
        lastFragment = quickReportFragment;
        setRecommend();
    }

    private void showMyStock() {
        choicenessFragment = new ChoicenessFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.relative_fragment, choicenessFragment)
                .commit();
        lastFragment = choicenessFragment;
        setChoiceness();
    }

    /**
     * Nothing happens when the target equals the last target. Otherwise "from" is hidden and "to"
     * is added on first use or shown afterward. Example: at startup choiceness is shown and
     * mContent is null; tapping choiceness hides it and shows it again, leaving it visible, and
     * records it, so a second tap does nothing.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fragment_slide_left_enter,
                            R.anim.fragment_slide_left_exit);
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.relative_fragment, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    private void addListener() {
        // Guards the string concatenation below against a null register id.
        if (ConsValue.REGISTERID == null) {
            ConsValue.REGISTERID = "";
        }
        // Registers the device as AutoLogin order 2, answered as handler message 111; the
        // crash-log check then runs on the main thread.
        toLogin("https://www.stockapp.example/push/saveDevice.json?serialNumber=" + imei + "&registerId=" + ConsValue.REGISTERID, 2);
        getCrashLogAndUpload();
    }

    @Override
    public void onClick(View v) {
        // Each tab has two click targets, the top label and the bottom icon view, and both ids run
        // the same steps.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.buy_stock_view:
                // Opening the hot-stock tab hides its badge and deletes its news_info rows, so the
                // next selectPush will not show the badge again.
                hotStockNews.setVisibility(View.GONE);
                deleteSql(HOT_STOCK);
                if (choicenessFragment == null) {
                    choicenessFragment = new ChoicenessFragment();
                }
                switchContent(lastFragment, choicenessFragment);
                lastFragment = choicenessFragment;
                setChoiceness();
                break;
            case R.id.choiceness:
                hotStockNews.setVisibility(View.GONE);
                deleteSql(HOT_STOCK);
                if (choicenessFragment == null) {
                    choicenessFragment = new ChoicenessFragment();
                }
                switchContent(lastFragment, choicenessFragment);
                lastFragment = choicenessFragment;
                setChoiceness();
                break;
            case R.id.quick_report_view:
                quickReportNews.setVisibility(View.GONE);
                deleteSql(QUICK_REPORT);
                // The "wifi" broadcast is sent only when Wi-Fi is connected and the quick report
                // tab is not already shown, so repeated taps do not resend it.
                if (isWifi() && lastFragment != quickReportFragment) {
                    Intent intent = new Intent();
                    intent.setAction("wifi");
                    sendBroadcast(intent);
                }
                if (quickReportFragment == null) {
                    quickReportFragment = new QuickReportFragment();
                }
                switchContent(lastFragment, quickReportFragment);
                lastFragment = quickReportFragment;
                setRecommend();
                break;
            case R.id.recommend:
                quickReportNews.setVisibility(View.GONE);
                deleteSql(QUICK_REPORT);
                if (isWifi() && lastFragment != quickReportFragment) {
                    Intent intent = new Intent();
                    intent.setAction("wifi");
                    sendBroadcast(intent);
                }
                if (quickReportFragment == null) {
                    quickReportFragment = new QuickReportFragment();
                }
                switchContent(lastFragment, quickReportFragment);
                lastFragment = quickReportFragment;
                setRecommend();
                break;
            case R.id.money_management:
                if (announcementFragment == null) {
                    announcementFragment = new MySelectStockFragment();
                }
                switchContent(lastFragment, announcementFragment);
                lastFragment = announcementFragment;
                setAccouncetment();
                break;
            case R.id.management:
                if (announcementFragment == null) {
                    announcementFragment = new MySelectStockFragment();
                }
                switchContent(lastFragment, announcementFragment);
                lastFragment = announcementFragment;
                setAccouncetment();
                break;
            case R.id.analyst_view:
                if (analystFragment == null) {
                    analystFragment = new AnalystFragment();
                }
                switchContent(lastFragment, analystFragment);
                lastFragment = analystFragment;
                setGoldPoint();
                break;
            case R.id.gold_pointing:
                if (analystFragment == null) {
                    analystFragment = new AnalystFragment();
                }
                switchContent(lastFragment, analystFragment);
                lastFragment = analystFragment;
                setGoldPoint();
                break;
            case R.id.myinfo_view:
                quickShowMyInfo();
                break;
            case R.id.my_info:
                quickShowMyInfo();
                break;
            // Hides the banner and stores 1 so that initOperation skips it on later launches.
            case R.id.show_toast_uninstall:
                toastUninstall.setVisibility(View.GONE);

                SharePreferenceUtil.saveInt(this, "TOAST_SHOW_IMAGE", "TOAST_SHOW_IMAGE_KEY", 1);
                break;
        }
    }

    /**
     * Deletes every news_info row for the given path; the handle is opened with
     * getReadableDatabase, but execSQL still runs the delete.
     */
    private void deleteSql(String type) {
        SQLiteDatabase sql = databaseHelper.getReadableDatabase();
        sql.execSQL("delete from news_info where url=?", new Object[]{type});
        sql.close();
    }

    private void quickShowMyInfo() {
        if (myInformationFragment == null) {
            myInformationFragment = new MyInformationFragment();
        }
        switchContent(lastFragment, myInformationFragment);
        lastFragment = myInformationFragment;
        setMyInfo();
    }

    /**
     * Returns true only when the Wi-Fi network info exists and reports connected; other connection
     * types return false.
     */
    private boolean isWifi() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the shared activity list before unregistering the receiver
        // that onCreate registered.
        ExitApplication.getInstance().exit(this);
        unregisterReceiver(receiver);
        System.gc();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 获取当前日期及星期
     *
     * @return 时间星期
     */
    public static String getTodayTime() {
        // Builds text of the form "yyyy.MM.dd 星期X", where X comes from getWeek.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String dateText = "";
        String today = "";
        try {
            dateText = formatter.format(curDate);
            today = getWeek(System.currentTimeMillis() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateText + " 星期" + today;
    }


    /**
     * The input must match "yyyy-MM-dd". If parsing fails, the exception is printed and the
     * calendar keeps the current time from Calendar.getInstance(), so the weekday of now is
     * returned. DAY_OF_WEEK 1, which is Sunday, maps to 日, and 2 to 7 map to 一 through 六.
     */
    public static String getWeek(String pTime) {
        String week = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(pTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
            week += "日";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 2) {
            week += "一";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 3) {
            week += "二";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 4) {
            week += "三";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 5) {
            week += "四";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 6) {
            week += "五";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
            week += "六";
        }
        return week;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key event that is not ACTION_UP goes to exitApp and is consumed. The menu key is
        // consumed without dispatch because flag stays true. Every other key is dispatched
        // normally.
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() != KeyEvent.ACTION_UP) {
            exitApp();
        } else {
            if (event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
                flag = super.dispatchKeyEvent(event);
            }
        }
        return flag;
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;

    /**
     * 退出程序
     */
    private void exitApp() {
        // Double-press exit. Example: a press at 10000 ms with exitTime 0 gives a difference of
        // 10000, which is over 2000, so the toast shows and exitTime becomes 10000. A press at
        // 11500 gives 1500 and exits. A press at 12001 gives 2001, which shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Tool.instance().showTextToast(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            ExitApplication.getInstance().exit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 116 is sent to the select-stock fragment, and every other code goes to the
        // my-info fragment; the target fragment is expected to have been created by opening its
        // tab.
        if (requestCode == 116) {
            announcementFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            myInformationFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * order picks both the request type in doInBackground and the handler message code in
     * onPostExecute.
     */
    protected void toLogin(String url, int order) {
        AutoLogin data = new AutoLogin(order);
        data.execute(url);
    }


    //自动登录
    protected class AutoLogin extends AsyncTask<String, String, String> {
        /**
         * 1 means a login request answered as message 200; 2 means a device-registration POST
         * answered as message 111; any other value sends no request.
         */
        private int order;

        public AutoLogin(int order) {
            this.order = order;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                if (order == 1) {
                    // The request runs on a background thread; params[0] is the full URL passed to
                    // execute.
                    result = HttpUtil.getLogin(MainActivity.this, params[0], null, false);
                } else if (order == 2) {
                    result = HttpUtil.getPostRequest(MainActivity.this, params[0], null, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the handler gets -100, which it has no case for. result stays "", so
                // onPostExecute still sends a 200 or 111 message carrying an empty string.
                handler.sendEmptyMessage(-100);
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread and wraps the raw response in a Message so the handler
            // parses it by order.
            if (result != null) {
                Message msg = new Message();
                if (order == 1) {
                    msg.what = 200;
                } else if (order == 2) {
                    msg.what = 111;
                }
                msg.obj = result;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(-100);
            }
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views and send
     * broadcasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {

                switch (msg.what) {
                    case 200: {
                        // A login counts as successful only when the JSON has status "1" and a
                        // non-empty user value; the user is then stored in ConValue.userInfo and a
                        // "hasLogin" broadcast tells listeners to refresh.
                        Map<String, Object> loginDate = JsonConvertor.getMap(msg.obj.toString());
                        if (loginDate != null && loginDate.size() > 0) {
                            String state = Tool.instance().getString(loginDate.get("status"));
                            if (state.equals("1")) {
                                String userInfo = Tool.instance().getString(loginDate.get("user"));
                                if (!"".equals(userInfo)) {
                                    ConValue.userInfo = JsonConvertor.getObject(userInfo, UserInfo.class);
                                    Intent intent = new Intent();
                                    intent.setAction("hasLogin");
                                    sendBroadcast(intent);
                                }
                            }
                        }
                        break;
                    }
                    case 111: {
                        // The registration reply is only logged when its status is "1"; no state
                        // changes either way.
                        Map<String, Object> SummitData = JsonConvertor.getMap(msg.obj.toString());
                        if (SummitData != null && SummitData.size() > 0) {
                            String state = Tool.instance().getString(SummitData.get("status"));
                            if (state.equals("1")) {
                                Log.d("SummitData----->", state);
                            }
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * 注册推送的内部广播类
     */
    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the JSON string from the KEY_EXTRAS extra and takes its "message" value. A
            // value equal to HOT_STOCK or QUICK_REPORT shows the matching badge, and any other
            // value or a parse exception leaves the badges unchanged.
            if (intent != null && intent.getAction() != null && intent.getAction().equals
                    (MESSAGE_RECEIVED_ACTION)) {
                try {
                    String content = intent.getStringExtra(KEY_EXTRAS);
                    Map<String, Object> map = JsonConvertor.getMap(content);
                    String message = "";
                    if (map != null && map.size() > 0) {
                        message = Tool.instance().getString(map.get(KEY_MESSAGE));
                    }
                    if (message.equals(HOT_STOCK)) {
                        hotStockNews.setVisibility(View.VISIBLE);
                        Log.d("RegistrationID---->", message);
                    } else if (message.equals(QUICK_REPORT)) {
                        quickReportNews.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Reads only the newest crash_info row with isupload "0", by id descending and limit 1. If one
     * exists the user is asked about uploading; otherwise the update check runs at once. Columns
     * are read by index, so this assumes the table's order is id, filename, createtime, isupload.
     */
    private void getCrashLogAndUpload() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from crash_info where isupload=? order by id desc limit 1 offset 0",
                    new String[]{"0"});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", cursor.getLong(0) + "");
                map.put("filename", cursor.getString(1));
                map.put("createtime", cursor.getString(2));
                map.put("isupload", cursor.getString(3));
                if (map.get("isupload").equalsIgnoreCase("0")) {
                    setCrashAlert(map);
                } else {
                    UpdateApp();
                }
            } else {
                UpdateApp();
            }
            if (cursor != null) {
                cursor.close();
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The positive button, labelled with the cancel string, deletes every crash row and then
     * checks for updates. The negative button, labelled ok, uploads the file in the background and
     * checks for updates only after a non-null reply.
     */
    private void setCrashAlert(final Map<String, String> map) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(getString(R.string.crashLogToast));
        builder.setTitle(getString(R.string.toasts));
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.execSQL("delete from crash_info", new String[]{});
                db.close();
                UpdateApp();
            }
        });
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new CrashLogUploadServer().execute(map.get("filename"), map.get("createtime"));
            }
        });
        builder.create().show();

    }

    /**
     * params[0] is the crash file name and params[1] its creation time. The request carries the
     * app id, the user id when logged in, and a device string of the form
     * ANDROIDID_RELEASE_MODEL_DEVICE, with FAILED as the id when none is available.
     */
    private class CrashLogUploadServer extends AsyncTask<String, String, String> {
        private String createtime;

        @Override
        protected String doInBackground(String... params) {

            List<NameValuePair> rawParams = new ArrayList<NameValuePair>();
            rawParams.add(new BasicNameValuePair("appid", HttpUtil.APP_ID_ANDROID));
            if (ConValue.userInfo != null) {
                rawParams.add(new BasicNameValuePair("userid", ConValue
                        .userInfo.getUserId()));
            }
            String mDeviceID = Settings.Secure.getString(getApplicationContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
            if (mDeviceID == null || mDeviceID.length() <= 0) {
                mDeviceID = "FAILED";
            }
            createtime = params[1];
            rawParams.add(new BasicNameValuePair("device", mDeviceID + "_" + Build.VERSION.RELEASE + "_" + Build.MODEL + "_" + Build.DEVICE));
            String result = null;
            try {
                result = HttpUtil.uploadCrashLog(MainActivity.this, params[0], rawParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null reply, including one after an exception, leaves the crash rows in place, so
            // the prompt appears again at the next onCreate; success deletes all crash rows before
            // the update check.
            if (s != null) {
                try {
                    SQLiteDatabase db = databaseHelper.getWritableDatabase();
                    db.execSQL("delete from crash_info", new String[]{});
                    db.close();
                    UpdateApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private UpdateManager updateManager;

    /**
     * Sets ConsValue.isFirst to true, creates the UpdateManager once per activity and reuses it.
     * It picks one of two version-file URLs depending on the app id before asking the manager to
     * check.
     */
    private void UpdateApp() {
        ConsValue.isFirst = true;
        if (updateManager == null) {
            updateManager = new UpdateManager(this);
        }
        String url;
        if (HttpUtil.APP_ID_ANDROID.equals("1005")) {
            url = "https://www.stockapp.example/android/guge/ToprsPhoneApkVersion.xml";
        } else {
            url = "https://www.stockapp.example/android/ToprsPhoneApkVersion.xml";
        }
        updateManager.checkUpdate(url);
    }

    /**
     * 高见选中状态
     */
    private void setGoldPoint() {
        // Each set* method follows the same pattern: one label and its underline get mainColor
        // while the rest get mainTitleColor or segmentation, and every bottom icon view is reset
        // by its helper. The chosen tab's icon is then recolored with mainColor.
        choiceness.setTextColor(getResources().getColor(R.color.mainTitleColor));
        recommend.setTextColor(getResources().getColor(R.color.mainTitleColor));
        accouncetment.setTextColor(getResources().getColor(R.color.mainTitleColor));
        goldPointing.setTextColor(getResources().getColor(R.color.mainColor));
        myInfo.setTextColor(getResources().getColor(R.color.mainTitleColor));

        setTypeface();
        choicenessLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        recommendLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        accouncetmentLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        goldPointingLine.setBackgroundColor(getResources().getColor(R.color.mainColor));
        myInfoLine.setBackgroundColor(getResources().getColor(R.color.segmentation));

        buyStock();
        quickReport();
        accountcet();
        myInfo();
        analystView.setText(getResources().getString(R.string.analyst));
        analystView.setTextColor(getResources().getColor(R.color.mainColor));
        analystView.setTypeface(iconFont);
    }

    /**
     * 速报选中状态
     */
    private void setRecommend() {
        choiceness.setTextColor(getResources().getColor(R.color.mainTitleColor));
        recommend.setTextColor(getResources().getColor(R.color.mainColor));
        accouncetment.setTextColor(getResources().getColor(R.color.mainTitleColor));
        goldPointing.setTextColor(getResources().getColor(R.color.mainTitleColor));
        myInfo.setTextColor(getResources().getColor(R.color.mainTitleColor));
        setTypeface();
        choicenessLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        recommendLine.setBackgroundColor(getResources().getColor(R.color.mainColor));
        accouncetmentLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        goldPointingLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        myInfoLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        buyStock();
        analyst();
        accountcet();
        myInfo();

        quickReportView.setText(getResources().getString(R.string.qiuckReport));
        quickReportView.setTextColor(getResources().getColor(R.color.mainColor));
        quickReportView.setTypeface(iconFont);
    }

    /**
     * 选股选中状态
     */
    private void setAccouncetment() {
        choiceness.setTextColor(getResources().getColor(R.color.mainTitleColor));
        recommend.setTextColor(getResources().getColor(R.color.mainTitleColor));
        accouncetment.setTextColor(getResources().getColor(R.color.mainColor));
        goldPointing.setTextColor(getResources().getColor(R.color.mainTitleColor));
        myInfo.setTextColor(getResources().getColor(R.color.mainTitleColor));
        setTypeface();
        choicenessLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        recommendLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        accouncetmentLine.setBackgroundColor(getResources().getColor(R.color.mainColor));
        goldPointingLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        myInfoLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        buyStock();
        quickReport();
        analyst();
        myInfo();
        accouncetmentView.setText(getResources().getString(R.string.selectStock));
        accouncetmentView.setTextColor(getResources().getColor(R.color.mainColor));
        accouncetmentView.setTypeface(iconFont);
    }

    /**
     * 精选选中状态
     */
    private void setChoiceness() {
        // Here buyStockView is given the selected color through choiceStock instead of being reset
        // by buyStock followed by a recolor.
        choiceness.setTextColor(getResources().getColor(R.color.mainColor));
        recommend.setTextColor(getResources().getColor(R.color.mainTitleColor));
        accouncetment.setTextColor(getResources().getColor(R.color.mainTitleColor));
        goldPointing.setTextColor(getResources().getColor(R.color.mainTitleColor));
        myInfo.setTextColor(getResources().getColor(R.color.mainTitleColor));
        setTypeface();
        choicenessLine.setBackgroundColor(getResources().getColor(R.color.mainColor));
        recommendLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        accouncetmentLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        goldPointingLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        myInfoLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        choiceStock();
        quickReport();
        analyst();
        accountcet();
        myInfo();
    }

    private void setMyInfo() {
        choiceness.setTextColor(getResources().getColor(R.color.mainTitleColor));
        recommend.setTextColor(getResources().getColor(R.color.mainTitleColor));
        accouncetment.setTextColor(getResources().getColor(R.color.mainTitleColor));
        goldPointing.setTextColor(getResources().getColor(R.color.mainTitleColor));
        myInfo.setTextColor(getResources().getColor(R.color.mainColor));

        setTypeface();
        choicenessLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        recommendLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        accouncetmentLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        goldPointingLine.setBackgroundColor(getResources().getColor(R.color.segmentation));
        myInfoLine.setBackgroundColor(getResources().getColor(R.color.mainColor));
        buyStock();
        quickReport();
        analyst();
        accountcet();
        myinfoView.setText(getResources().getString(R.string.mine));
        myinfoView.setTextColor(getResources().getColor(R.color.mainColor));
        myinfoView.setTypeface(iconFont);
    }

    /**
     * The five small helpers each reset one bottom icon view to its text, the unselected color and
     * iconFont; choiceStock is the selected variant for buyStockView.
     */
    private void accountcet() {
        accouncetmentView.setText(getResources().getString(R.string.selectStock));
        accouncetmentView.setTextColor(getResources().getColor(R.color.mainTitleColor));
        accouncetmentView.setTypeface(iconFont);
    }

    private void buyStock() {
        buyStockView.setText(getResources().getString(R.string.popularStock));
        buyStockView.setTextColor(getResources().getColor(R.color.mainTitleColor));
        buyStockView.setTypeface(iconFont);
    }

    private void quickReport() {
        quickReportView.setText(getResources().getString(R.string.qiuckReport));
        quickReportView.setTextColor(getResources().getColor(R.color.mainTitleColor));
        quickReportView.setTypeface(iconFont);
    }

    private void analyst() {
        analystView.setText(getResources().getString(R.string.analyst));
        analystView.setTextColor(getResources().getColor(R.color.mainTitleColor));
        analystView.setTypeface(iconFont);
    }

    private void choiceStock() {
        buyStockView.setText(getResources().getString(R.string.popularStock));
        buyStockView.setTextColor(getResources().getColor(R.color.mainColor));
        buyStockView.setTypeface(iconFont);
    }

    private void myInfo() {
        myinfoView.setText(getResources().getString(R.string.mine));
        myinfoView.setTextColor(getResources().getColor(R.color.mainTitleColor));
        myinfoView.setTypeface(iconFont);
    }

    /**
     * Labels use thinFont, and the bottom icon views use iconFont, both loaded in
     * initDefine.
     */
    private void setTypeface() {
        choiceness.setTypeface(thinFont);
        recommend.setTypeface(thinFont);
        accouncetment.setTypeface(thinFont);
        goldPointing.setTypeface(thinFont);
        myInfo.setTypeface(thinFont);
    }
}
