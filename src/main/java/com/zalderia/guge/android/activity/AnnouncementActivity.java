/*
 * Shows a paged list of stock announcements that come from a web service, in two modes: notices
 * for the user's own stocks and all notices. It also has a search popup that filters by title,
 * stock code and date. Taps, pull-to-refresh, scrolling to the end and the search controls first
 * set fields such as countPage, notClear, gg_date and itOwnStock, then call getServer. Its
 * AsyncTask builds the request parameters from those same fields and sends the reply to the
 * handler. The handler merges the rows into jsonResultAll, marks date headers, refreshes the
 * adapter and may start another request at once. The popup's views exist only after search() has
 * opened it once.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.AnnouncementAdapter;
import com.zalderia.guge.android.dao.CattlePeopleEntity;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.ConsValue;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.DateTimeSelectorDialogBuilder;
import com.zalderia.guge.android.widget.RefreshListView;
import com.zalderia.guge.android.widget.TabTitleView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementActivity extends BaseActivity implements DateTimeSelectorDialogBuilder.OnSaveListener {

    private TabTitleView announcementNotice;
    private TextView titleToTop;
    private ImageView searchQuickReport;
    private TextView backAnnouncement;
    private DatabaseHelper db;
    private DateTimeSelectorDialogBuilder dialogBuilder;
    /**
     * JSON array of the local stock codes, built once by submitNewLocalData; it is sent as "param"
     * only in own-stock mode when ConValue.userInfo is null.
     */
    private String pramsStock;
    /** 连网的URL */
    private String url;
    /**
     * One-based page number put into the next request URL; it is reset to 1 on every new query and
     * raised by one for each load-more.
     */
    private int countPage = 1;
    private TextView to_search_notice;
    private EditText ed_stkcode, ed_report_title;
    private PopupWindow popwindow;
    private int statusBarHeight;
    private LinearLayout layoutStockSearch;
    /**
     * True for the own-stock tab, false for the all-notices tab; it decides which request
     * parameters are sent and how reaching the end behaves.
     */
    private Boolean itOwnStock = true;
    /**
     * GG_DATE of the last row the handler processed; it drives the date headers and is the day
     * that getLastData steps back from.
     */
    private String oldDate="";
    private TextView noticeDate;
    private TextView clearNoticeTime;
    /**
     * Page count, current page and record count from the last reply's page control, kept as
     * strings and compared as strings in OnScrollToEnd.
     */
    private String pageAll = "";
    private String pageNow = "";
    private String allCountNum = "";
    /** 忙标签 */
    private Dialog dialog;
    /**
     * jsonResultAll is the accumulated list handed to the adapter; jsonResult holds only the rows
     * of the latest reply.
     */
    private List<Map<String, Object>> jsonResultAll,jsonResult;
    private LinearLayout list_footer,loading;
    private TextView tv_msg;
    private RefreshListView mainList;
    private AnnouncementAdapter announcementAdapter;
    private String noticStkcode,edTitle,edStkcode;
    /**
     * Notice id sent by a type 2 request; getServer is only called with type 1 here, so it stays
     * unset.
     */
    private String noticid;
    /**
     * Created on the UI thread, so it uses the main looper, and the adapter and views can be
     * touched here. Every message, including a bad one, ends by dismissing the busy dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 200) {
                    // The same reply string is parsed twice: once for the "noticeList" rows and
                    // once for the paging block.
                    jsonResult = JsonConvertor.getList(msg.obj.toString(), "noticeList");
                    CattlePeopleEntity entity = CattlePeopleEntity
                            .getCattlePeopleEntity(msg.obj.toString());
                    // If the paging block is missing, the three paging strings keep their values
                    // from the earlier reply.
                    if (entity != null && entity.getPageControl() != null) {
                        pageAll = Tool.instance().getString(entity.getPageControl().getPageNum());
                        pageNow = Tool.instance()
                                .getString(entity.getPageControl().getCurrentPageNum());
                        allCountNum = Tool.instance().getString(
                                entity.getPageControl().getRecordCount());
                    }
                    // The list is replaced only for a page-1 reply after a reset (tab switch,
                    // refresh or search). getLastData also requests page 1 but sets notClear to
                    // false, so rows for the earlier day are added to the end of the list.
                    if (countPage == 1) {
                        if (notClear) {
                            jsonResultAll.clear();
                        }
                    }
                    if (jsonResult != null && jsonResult.size() > 0) {
                        for (int i = 0; i < jsonResult.size(); i++) {
                            Map map = jsonResult.get(i);
                            String nDate = Tool.instance().getString(map.get("GG_DATE"));
                            // Only the first row of each new date gets showDate "1". Because
                            // oldDate carries over between replies, a page that continues the date
                            // of the previous row gets no header. For example, with oldDate equal
                            // to A and rows dated A, A, B, only the third row is marked.
                            if (!nDate.equals(oldDate)) {
                                map.put("showDate", "1");
                                oldDate = nDate;
                            }
                        }
                    }
                    jsonResultAll.addAll(jsonResult);
                    paserJson(jsonResultAll);
                    // With fewer than 9 rows accumulated and rows in this reply, another request
                    // is sent at once. In own-stock mode this happens only while the server total
                    // differs from the rows held; in all-notices mode it happens on every such
                    // reply, each time stepping gg_date back one day.
                    if (jsonResultAll.size() < 9 && jsonResult.size() > 0) {
                        if (Tool.instance().getInt(allCountNum) != jsonResultAll.size() || !itOwnStock) {
                            getLastData();
                        }
                    }
                } else if (msg.what == -100) {
                    // A null reply, meaning the request threw or returned nothing, ends up here.
                    Tool.instance().showTextToast(AnnouncementActivity.this, R.string.false100);
                }
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        };
    };
    /**
     * Date sent as ggDate, and only in all-notices mode. It starts as today, moves back one day in
     * getLastData, and is set or cleared from the search popup.
     */
    private String gg_date="";
    /**
     * isSearch picks which OnScrollToEnd branch runs. notClear allows the handler to wipe the list
     * when a page-1 reply arrives.
     */
    private boolean isSearch=false,notClear=false;

    /**
     * initDefine must run before initOperation, because the latter uses the views and the list it
     * sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_announcement_view);
        ExitApplication.getInstance().addActivity(this);
        initDefine();
        initOperation();
        addListener();
    }

    /**
     * Shows the busy dialog before the first request is sent; the handler dismisses it when any
     * reply arrives.
     */
    @Override
    public void initDefine() {
        db = new DatabaseHelper(this);
        backAnnouncement = (TextView) findViewById(R.id.back_announcement);
        titleToTop = (TextView) findViewById(R.id.title_toTop);
        searchQuickReport = (ImageView) findViewById(R.id.search_quick_report);
        announcementNotice = (TabTitleView) findViewById(R.id.announcement_notice);
        mainList = (RefreshListView) findViewById(R.id.main_list);
        mainList.setDividerHeight(0);
        jsonResultAll=new ArrayList<Map<String, Object>>();
        dialog = Tool.instance().showRoundProcessDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Today's date, in the format Tool.toDate produces, is the starting ggDate for all-notices
        // mode.
        gg_date=Tool.instance().toDate(""+System.currentTimeMillis());
        setFooterView();
    }

    /**
     * Reads the STKCODE intent extra and builds pramsStock before the first request, because the
     * background task reads both fields.
     */
    @Override
    public void initOperation() {
        super.initOperation();
        announcementNotice.getTitleBarLeft().setText(getResources().getString(R.string.MyAnnouncement));
        announcementNotice.getTitleBarRight().setText(getResources().getString(R.string.allAnnouncement));
        announcementNotice.getTitleBarLeft().setOnClickListener(this);
        announcementNotice.getTitleBarRight().setOnClickListener(this);
        titleToTop.setOnClickListener(this);
        searchQuickReport.setOnClickListener(this);
        backAnnouncement.setOnClickListener(this);
        noticStkcode=getIntent().getStringExtra("STKCODE");
        submitNewLocalData();
        getServer("https://api.noticeboard.example/notice/notice.json?currentPageNum="+countPage+"&pageSize=10", 1);
    }

    /**
     * Deletes children before their directory, since a directory can only be deleted once it is
     * empty. Missing paths are ignored and failed deletions are not reported.
     */
    public void deleteFile(File dir) {
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
            } else if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            dir.delete();
        }
    }

    /**
     * The refresh listener does a full reset. The end-of-list callback loads the next page while
     * pageAll and pageNow differ, and in all-notices mode falls back to the previous day once the
     * pages run out.
     */
    private void addListener(){
        mainList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                countPage = 1;
                toInit();
                getServer("https://api.noticeboard.example/notice/notice.json?currentPageNum="+countPage+"&pageSize=10", 1);
            }

            @Override
            public void OnScrollToEnd() {
                // In search mode a record count of 0 only shows the last-page toast; no request is
                // sent.
                if(isSearch){
                    if(Tool.instance().getInt(allCountNum)==0){
                        Toast.makeText(AnnouncementActivity.this, R.string.alreadyLastPage, Toast.LENGTH_SHORT).show();
                    }else{
                        if(!pageAll.equals(pageNow)) {
                            // A visible spinner means a load-more request is still running, and
                            // onPostExecute hides it again. Checking it here stops a second scroll
                            // from requesting the same page twice.
                            if (loading.getVisibility() != View.VISIBLE) {
                                list_footer.setVisibility(View.VISIBLE);
                                tv_msg.setVisibility(View.GONE);
                                loading.setVisibility(View.VISIBLE);
                                countPage++;
                                // notClear is set to false so that this page-N reply is added to
                                // the list and does not replace it.
                                notClear= false;
                                getServer("https://api.noticeboard.example/notice/notice.json?currentPageNum="+countPage+"&pageSize=10", 1);
                            }
                        }else if(itOwnStock){
                            Toast.makeText(AnnouncementActivity.this, R.string.alreadyLastPage, Toast.LENGTH_SHORT).show();
                        }else if (loading.getVisibility() != View.VISIBLE) {
                            list_footer.setVisibility(View.VISIBLE);
                            tv_msg.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            getLastData();
                        }
                    }
                }else{
                    // Outside search, end-of-list loading happens only while the rows held differ
                    // from the server's record count.
                    if(jsonResultAll.size()!=Tool.instance().getInt(allCountNum)){
                        if(!pageAll.equals(pageNow)) {
                            if (loading.getVisibility() != View.VISIBLE) {
                                list_footer.setVisibility(View.VISIBLE);
                                tv_msg.setVisibility(View.GONE);
                                loading.setVisibility(View.VISIBLE);
                                countPage++;
                                notClear= false;
                                getServer("https://api.noticeboard.example/notice/notice.json?currentPageNum="+countPage+"&pageSize=10", 1);
                            }
                        }else{
                            if(!itOwnStock){
                                getLastData();
                            }else{
                                Toast.makeText(AnnouncementActivity.this, R.string.alreadyLastPage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else{
                        // The toast appears only when there was more than one page. A single-page
                        // list that is fully loaded stays silent.
                        if(!pageAll.equals("")&&Integer.parseInt(pageAll)>1){
                            Toast.makeText(AnnouncementActivity.this, R.string.alreadyLastPage, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onAutoRefresh() {
            }
        });
    }

    private void getLastData(){
        // gg_date is moved to the day before the oldest date seen, and that day is asked from its
        // first page. ggDate is only sent in all-notices mode, so in own-stock mode this simply
        // repeats the first page request.
        if(!oldDate.equals("")){
            notClear= false;
            countPage=1;
            // oldDate is read by position: year from characters 0–3, month from 5–6 and day from
            // 8–9. It must therefore be at least 10 characters long.
            long oldDateTime=Tool.instance().getTimeStamp(oldDate.substring(0,4),oldDate.substring(5,7),oldDate.substring(8,10));
            long dayBefore=getLastDate(oldDateTime,-1);
            gg_date=Tool.instance().toDate(""+dayBefore);
        }
        getServer("https://api.noticeboard.example/notice/notice.json?currentPageNum="+countPage+"&pageSize=10", 1);
    }

    /**
     * Adds flag days with Calendar in the default time zone. The time of day stays the same and
     * month and year boundaries roll over, so -1 always gives the previous calendar day.
     */
    private long getLastDate(long date,int flag){
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(date);

        ca.add(Calendar.DAY_OF_YEAR,flag);
        return ca.getTime().getTime();
    }

    /**
     * The footer stays hidden until a load-more starts. Its loading row and message text are
     * switched by OnScrollToEnd and onPostExecute.
     */
    private void setFooterView() {
        // 初始化底部加载显示（添加底部视图 一定要在setAdapter方法之前，否则会报错）
        list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        list_footer.setTag("footer");
        tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
        loading = (LinearLayout) list_footer.findViewById(R.id.loading);
        list_footer.setVisibility(View.GONE);
        mainList.addFooterView(list_footer);
    }

    // 连接服务器
    private void getServer(String requestUrl,int types) {
        // A new task is created for each request, because an AsyncTask instance can only be
        // executed once.
        GetAnnouncementPeopleData getHistory = new GetAnnouncementPeopleData(types);
        getHistory.execute(requestUrl);
    }

    /**
     * Runs one request off the UI thread. type 1 asks for the notice list, and type 2 sends a
     * notice id together with the device serial number.
     */
    class GetAnnouncementPeopleData extends AsyncTask<String, String, String> {
        String result;
        Map<String, String> parms = new HashMap<String, String>();
        private int order = 0;

        GetAnnouncementPeopleData(int type) {
            this.order = type;
        }

        /**
         * The parameters are read from the activity's fields when the task runs, not when it is
         * created, so changes made in between go with the request.
         */
        @Override
        protected String doInBackground(String... params) {
            if (order == 1) {
                parms.put("itOwnStock", "" + String.valueOf(itOwnStock));
                if (itOwnStock) {
                    // The stkCode from the intent is put first. A non-empty stock code typed in
                    // search replaces it under the same map key a few lines below.
                    parms.put("stkCode", noticStkcode);
                }
                if(ConValue.userInfo == null && itOwnStock){
                    parms.put("param", pramsStock);
                }
                if(!gg_date.equals("")&&!itOwnStock){
                    parms.put("ggDate", gg_date);
                }
                if(edTitle!=null&&!edTitle.equals("")){
                    parms.put("title", edTitle);
                }
                if(edStkcode!=null&&!edStkcode.equals("")){
                    parms.put("stkCode", edStkcode);
                }
            } else if (order == 2) {
                parms.put("noticeId", noticid);
                parms.put("serialNumber", ConsValue.IMEI);
            }
            // Any exception leaves result null, and onPostExecute turns that into the -100 failure
            // message.
            try {
                result = HttpUtil.getPostRequest(AnnouncementActivity.this, params[0], parms, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the UI thread. The footer is reset and the pull-to-refresh is ended whether the
         * request succeeded or failed.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Message message = new Message();
                if (order == 1) {
                    message.what = 200;
                }
                message.obj = result;
                handler.sendMessage(message);
            } else {
                handler.sendEmptyMessage(-100);
            }
            loading.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
            mainList.onRefreshComplete();
        }
    }

    /**
     * The cases cover the title bar, the two tabs and, once search() has built the popup, the
     * popup's controls.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back://关闭弹窗
                if (popwindow != null && popwindow.isShowing()) {
                    if (ed_stkcode != null) {
                        Tool.instance().hideKeyboard(ed_stkcode);
                    }
                    popwindow.dismiss();
                }
                break;
            // Clears both the stored search values and the popup fields. The list is not reloaded
            // until the next search.
            case R.id.tv_right_operation: //清空搜索条件
                edTitle="";
                edStkcode="";
                ed_report_title.setText("");
                ed_stkcode.setText("");
                noticeDate.setText("");
                gg_date="";
                clearNoticeTime.setVisibility(View.GONE);
                break;
            case R.id.title_toTop://返回到页面顶部
                long now=System.currentTimeMillis();
                long time=now-lastTitleTap;
                // Two taps on the title within 1000 ms scroll to the top; a single tap only
                // records its time. lastTitleTap starts at 0, so the very first tap never scrolls.
                if(mainList!=null&&time<1000){
                    mainList.setSelection(0);
                    break;
                }
                lastTitleTap=System.currentTimeMillis();
                break;
            case R.id.back_announcement://页面返回
                // finish() follows onBackPressed so the activity closes even if the back handling
                // does not finish it.
                onBackPressed();
                finish();
                break;
            case R.id.search_quick_report:// 设置搜索调用接口
                search();
                break;
            // The left tab switches to own-stock mode. toInit resets paging and search state, so
            // the page-1 reply replaces the list.
            case R.id.titleLeft:
                isSearch=false;
                itOwnStock = true;
                toInit();
                getServer("https://api.noticeboard.example/notice/notice.json?currentPageNum="+countPage+"&pageSize=10", 1);
                mainList.setSelection(0);
                announcementNotice.selectLeft();
                break;
            case R.id.titleRight:
                // The right tab switches to all-notices mode; toInit also clears isSearch and sets
                // gg_date back to today.
                itOwnStock = false;
                toInit();
                getServer("https://api.noticeboard.example/notice/notice.json?currentPageNum="+countPage+"&pageSize=10", 1);
                mainList.setSelection(0);
                announcementNotice.selectRight();
                break;
            case R.id.tv_noticeDate://弹出日历
                if (dialogBuilder == null) {
                    dialogBuilder = DateTimeSelectorDialogBuilder.getInstance(AnnouncementActivity.this);
                    dialogBuilder.setOnSaveListener(AnnouncementActivity.this);
                }
                dialogBuilder.show();
                break;
            case R.id.clear_noticeTime://清空日期
                noticeDate.setText("");
                gg_date="";
                clearNoticeTime.setVisibility(View.GONE);
                break;
            case R.id.to_search_notice://调用搜索接口
                isSearch=true;
                notClear= true;
                oldDate="";
                // gg_date is left unchanged, so a date picked or cleared in the popup goes with
                // this search in all-notices mode. oldDate is cleared so the first result row gets
                // a date header.
                edTitle=ed_report_title.getText().toString().trim();
                edStkcode=ed_stkcode.getText().toString().trim();
                countPage=1;
                getServer("https://api.noticeboard.example/notice/notice.json?currentPageNum="+countPage+"&pageSize=10", 1);
                if (popwindow != null && popwindow.isShowing()) {
                    if (ed_stkcode != null) {
                        Tool.instance().hideKeyboard(ed_stkcode);
                    }
                    popwindow.dismiss();
                }

                break;
        }
    }

    /** 获取当期设置的日期 返回到搜索空间 */
    @Override
    public void onSaveSelectedDate(String selectedDate) {
        // The picked date is stored as gg_date unchanged; the leading space only pads the label.
        noticeDate.setText(" " + selectedDate);
        gg_date=selectedDate;
        clearNoticeTime.setVisibility(View.VISIBLE);
    }

    /**
     * Returns all query state to its default: page 1, no search terms, no date headers seen, today
     * as gg_date. The next page-1 reply then replaces the list.
     */
    private void toInit(){
        isSearch=false;
        notClear= true;
        countPage=1;
        edTitle="";
        edStkcode="";
        oldDate="";
        // The date-picker widgets exist only after the popup has been built, hence the null check.
        gg_date=Tool.instance().toDate(""+System.currentTimeMillis());
        if(noticeDate!=null){
            noticeDate.setText("");
            clearNoticeTime.setVisibility(View.GONE);
        }
    }

    /** 获取本地自选股，拼成参数格式：[{"stkcode":"691"},{"stkcode":"3024"}] */
    private void submitNewLocalData() {
        // Brackets are added only when there are rows, so an empty table gives an empty string.
        // Each entry is followed by a comma, and the last one is removed: two codes give
        // "[{..},{..},]", which becomes "[{..},{..}]".
        List<Map<String, Object>> myLocalStock = getLocalStkcode();
        StringBuffer buffer = new StringBuffer();
        int size = myLocalStock.size();
        if (size > 0) {
            buffer.append("[");
        }
        for (int i = 0; i < size; i++) {
            String stkCode = Tool.instance().getString(myLocalStock.get(i).get("stkcode"));
            String temp = "{" + "\"stkcode\":" + "\"" + stkCode + "\"" + "}";
            buffer.append(temp);
            buffer.append(",");
        }
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
            buffer.append("]");
        }
        pramsStock = buffer.toString();
    }

    /** 读取本地自选股表的所有行 */
    private List<Map<String, Object>> getLocalStkcode() {
        // Returns every row of select_stock as a map from column name to its string value.
        SQLiteDatabase sq = db.getReadableDatabase();
        List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        try {
            // If an exception occurs, the rows read up to that point are still returned.
            cursor = sq.query("select_stock", null, null, null, null, null, null);
            int colums = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (int i = 0; i < colums; i++) {
                    String stkcode = cursor.getColumnName(i);
                    String stkcodeValue = cursor.getString(cursor.getColumnIndex(stkcode));
                    map.put(stkcode, stkcodeValue);
                }
                if (map.size() > 0) {
                    mList.add(map);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            if (sq != null) {
                sq.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * The first call creates the adapter and attaches it. Later calls pass the list again and
     * notify, so the footer added in setFooterView is already in place.
     */
    private void paserJson(List<Map<String, Object>> jsonResult) {
        if (announcementAdapter == null) {
            announcementAdapter = new AnnouncementAdapter(this, jsonResult);
            mainList.setAdapter(announcementAdapter);
        } else {
            announcementAdapter.setList(jsonResult);
            announcementAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The popup is inflated and wired only on the first call and reused afterwards. Its height is
     * set again on each call from the window's current measured height.
     */
    private void search() {
        // 加载布局
        final View parent = getWindow().getDecorView();
        if (popwindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.search_notice_window_view, null,
                    false);
            popwindow = Tool.instance().getPopupWindow(view, this);
            popwindow.setAnimationStyle(R.style.dialogAnimationLR);
            // 计算出状态栏高度，，popwindow是从状态栏下面开始现实的，将window的visible高度设置为popwindow的高
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            statusBarHeight = rectangle.top;
            // The popup starts just below the status bar, so its height is the decor view height
            // minus the status bar height.
            popwindow.setHeight(parent.getMeasuredHeight() - statusBarHeight);
            initDialog(view);
            // 显示位置
            popwindow.showAtLocation(parent, Gravity.TOP, 0, statusBarHeight);
        } else {
            popwindow.setHeight(parent.getMeasuredHeight() - statusBarHeight);
            popwindow.showAtLocation(parent, Gravity.TOP, 0, statusBarHeight);
        }
        // layoutStockSearch is assigned in initDialog, so this line depends on the popup having
        // been built above. The stock-code input is shown only in all-notices mode.
        if(itOwnStock){
            layoutStockSearch.setVisibility(View.GONE);
        }else{
            layoutStockSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the popup's views and routes their clicks back to onClick. ed_report_title,
     * ed_stkcode, noticeDate and clearNoticeTime are only set from this point on.
     */
    private void initDialog(View view) {
        TopTitleWidget searchTitle = (TopTitleWidget) view.findViewById(R.id.search_title);
        searchTitle.getIb_back().setText("");
        searchTitle.getTv_title().setText(getResources().getString(R.string.searchNotice));
        searchTitle.getTv_right_operation().setText("");
        searchTitle.getTv_right_operation().setBackgroundResource(R.drawable.del);
        searchTitle.getTv_right_operation().setVisibility(View.VISIBLE);
        ed_report_title = (EditText) view.findViewById(R.id.ed_report_title);
        ed_stkcode = (EditText) view.findViewById(R.id.ed_stkcode);
        to_search_notice = (TextView) view.findViewById(R.id.to_search_notice);
        noticeDate=(TextView)view.findViewById(R.id.tv_noticeDate);
        clearNoticeTime=(TextView)view.findViewById(R.id.clear_noticeTime);
        layoutStockSearch=(LinearLayout)view.findViewById(R.id.layout_stock);
        enterKey(ed_report_title);
        enterKey(ed_stkcode);
        searchTitle.getTv_right_operation().setOnClickListener(this);
        searchTitle.getIb_back().setOnClickListener(this);
        to_search_notice.setOnClickListener(this);
        noticeDate.setOnClickListener(this);
        clearNoticeTime.setOnClickListener(this);
    }

    /**
     * Makes Enter in either search field behave like the search button.
     */
    private void enterKey(EditText editText){
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_ENTER){
                    // Like the search button, Enter starts a search whose page 1 replaces the
                    // list. Returning false lets the EditText still handle the key.
                    isSearch=true;
                    notClear= true;
                    oldDate="";
                    edTitle=ed_report_title.getText().toString().trim();
                    edStkcode=ed_stkcode.getText().toString().trim();
                    countPage=1;
                    getServer("https://api.noticeboard.example/notice/notice.json?currentPageNum="+countPage+"&pageSize=10", 1);
                    if (popwindow != null && popwindow.isShowing()) {
                        if (ed_stkcode != null) {
                            Tool.instance().hideKeyboard(ed_stkcode);
                        }
                        popwindow.dismiss();
                    }
                }
                return false;
            }
        });
    }
    /**
     * Time in milliseconds of the last title tap that did not scroll.
     */
    private long lastTitleTap=0;

    /**
     * The busy dialog is dismissed so it is not left attached to a window that is being destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ExitApplication.getInstance().exit(this);
    }
}
