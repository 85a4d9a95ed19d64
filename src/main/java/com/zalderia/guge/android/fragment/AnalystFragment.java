/*
 * Shows a paged, pull-to-refresh list of analysts with two tabs ("followed" and "all") and a
 * search popup. getServer builds the page URL and starts GainCattlePeopleData, which posts itMine
 * and, in search mode, the two search fields. Its result reaches handler as message 200 or -100.
 * handler reads the paging info, adjusts the footer and empty hint, then parseJson replaces or
 * extends analystLists and feeds the adapter. currentPageNum, pageAll/pageNow, isSearch, itMine
 * and theFrist are shared between the listeners, the task and the handler. Tapping a row opens a
 * detail screen whose result updates that row's follow status.
 */
package com.zalderia.guge.android.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.CattlePeopleInfoActivity;
import com.zalderia.guge.android.activity.MainActivity;
import com.zalderia.guge.android.adapter.CattlePeopleAdapter;
import com.zalderia.guge.android.dao.CattlePeopleEntity;
import com.zalderia.guge.android.dao.PerfectAnalystList;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;
import com.zalderia.guge.android.widget.TabTitleView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * Function:  投研 分析师列表
 */
public class AnalystFragment extends BaseFragment {
    private RefreshListView cattlePeopleList;
    private CattlePeopleAdapter cattlePeopleAdapter;
    private CattlePeopleEntity jsonResult;
    private ArrayList<PerfectAnalystList> analystLists;
    private LinearLayout list_footer, loading;
    private TextView tv_msg, today,
            clearStartTime, clearEndTime, toSearch;
    private TabTitleView analystTitle; // 可以选择的标题
    private TextView titleToTop, textToast;
    private PopupWindow popwindow;
    private String analystName, brokerName;
    private String url;
    private String pageAll = "";
    private String pageNow = "";
    private int record;
    private EditText edOrganization; // 券商名称
    private EditText edAnalystName; // 分析师
    private TopTitleWidget searchTitle;
    private int statusBarHeight;
    private Dialog dialog;
    private ImageView searchAnalyst;
    private InnerReceiver receiver;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment. onPostExecute posts to it, so the UI updates below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Success message: obj holds the raw response text from the HTTP call.
                if (msg.what == 200) {// 加载成功
                    jsonResult = CattlePeopleEntity.getCattlePeopleEntity(msg.obj
                            .toString());
                    // A second parse of the same text, read only for its paging fields; jsonResult
                    // is the copy handed to parseJson.
                    CattlePeopleEntity pageMap = CattlePeopleEntity.getCattlePeopleEntity(msg.obj
                            .toString());
                    // If the response has no page control, pageAll, pageNow and record keep their
                    // previous values and the footer is left alone, but the list is still parsed
                    // below.
                    if (pageMap != null && pageMap.getPageControl() != null) { // 分页
                        // pageAll and pageNow stay strings; OnScrollToEnd compares them with
                        // equals to detect the last page.
                        pageAll = Tool.instance().getString(
                                pageMap.getPageControl().getPageNum());
                        pageNow = Tool.instance().getString(
                                pageMap.getPageControl()
                                        .getCurrentPageNum());
                        record = Tool.instance().getInt(
                                pageMap.getPageControl()
                                        .getRecordCount());
                        // Example: record 3 hides the hint and removes the footer, since one short
                        // page cannot be extended. The footer-count check below then inflates a
                        // fresh, hidden footer when none is left.
                        if (record < 5 && record > 0) { // 显示<5条时
                            textToast.setVisibility(View.GONE);
                            cattlePeopleList.removeFooterView(list_footer);

                        } else if (record == 0) {// 一条也没有时
                            // With zero records, the empty hint appears only for the tab lists; a
                            // search with no hits shows just an empty list.
                            if (isSearch) { // 搜索时不显示提示
                                textToast.setVisibility(View.GONE);
                            } else { // 非搜索时显示提示
                                textToast.setVisibility(View.VISIBLE);
                            }
                        } else {
                            textToast.setVisibility(View.GONE);
                        }
                        // setFooterView inflates a new footer and repoints list_footer, tv_msg and
                        // loading at it.
                        if (cattlePeopleList.getFooterViewsCount() == 0)
                            setFooterView();
                    }
                    parseJson(jsonResult);

                } else if (msg.what == -100) {
                    // Failure message, sent when the request returned null. The loading dialog is
                    // dismissed here because parseJson, which normally dismisses it, is not
                    // reached.
                    dialog.dismiss();
                    // Only a load-more asks for a page past 1; a failed one is asked for again
                    // on the next scroll.
                    if (currentPageNum > 1) {
                        currentPageNum--;
                    }
                    // Wrapped so an exception while showing the toast is only printed and does not
                    // end message handling.
                    try {
                        Toast.makeText(getActivity(),
                                R.string.false100, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Shared by every loader path. getServer takes the page as a parameter with the same name, so
     * the value passed in, not this field, goes into the URL.
     */
    private int currentPageNum = 1;// 页数
    /**
     * Handed to the adapter: true after a pull-to-refresh, false once the user has scrolled to the
     * end for more.
     */
    private boolean theFrist = true; // 第一次下拉加载
    /**
     * Time in milliseconds of the last single tap on the title, used by the double-tap check in
     * onClick.
     */
    private long lastTitleTap = 0; // 双击分析师标题时可用
    /**
     * Sent with each request as the text "true" or "false". The left tab sets it true and the
     * right tab false.
     */
    private boolean itMine = true;// true代表“我的关注”
    /**
     * Read on the background thread in doInBackground. When true, the request also carries the
     * broker and analyst search texts.
     */
    private boolean isSearch = false;
    /**
     * Index into analystLists of the last tapped row, kept so onActivityResult updates the same
     * entry.
     */
    private int positionChioce;

    /**
     * The order matters: initDefine finds the views that initOperation and addListener use. The
     * receiver registered last is unregistered in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cattle_people, container, false);
        initDefine(view);// 初始化定义
        initOperation();// 初始化操作
        addListener();
        initReceiver();
        return view;
    }

    /**
     * The left tab is preselected to match itMine's starting value of true.
     */
    @Override
    protected void initDefine(View view) {
        cattlePeopleList = (RefreshListView) view.findViewById(R.id.cattle_people_list);
        today = (TextView) view.findViewById(R.id.today_time);
        analystTitle = (TabTitleView) view.findViewById(R.id.analyst_title);
        titleToTop = (TextView) view.findViewById(R.id.title_to_Top_Analyst);
        textToast = (TextView) view.findViewById(R.id.textToast);
        searchAnalyst = (ImageView) view.findViewById(R.id.search_analyst);
        today.setText(MainActivity.getTodayTime()); // 获取今日时间
        analystLists = new ArrayList<PerfectAnalystList>();
        analystTitle.selectLeft();
        setFooterView();
    }

    /**
     * Shows the loading dialog and requests page 1 directly. The dialog is closed in parseJson on
     * success or in the handler's -100 branch on failure.
     */
    @Override
    protected void initOperation() {
        cattlePeopleList.setDividerHeight(0);
        analystTitle.getTitleBarLeft().setText(getResources().getString(R.string.my_attention_analyst));
        analystTitle.getTitleBarRight().setText(getResources().getString(R.string.all_analyst));
        analystTitle.getTitleBarLeft().setOnClickListener(this);
        analystTitle.getTitleBarRight().setOnClickListener(this);
        searchAnalyst.setOnClickListener(this);
        dialog = Tool.instance().showRoundProcessDialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        cattlePeopleList.autoRefresh(); // 下拉刷新
        getServer(currentPageNum);

    }

    /**
     * The "footer" tag is how onItemClick tells this row apart from analyst rows. It starts hidden
     * and is shown only while another page loads.
     */
    private void setFooterView() { // 尾布局添加
        list_footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
        list_footer.setTag("footer");
        tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
        loading = (LinearLayout) list_footer.findViewById(R.id.loading);
        list_footer.setVisibility(View.GONE);
        cattlePeopleList.addFooterView(list_footer);

    }

    private void addListener() {
        titleToTop.setOnClickListener(this);
        cattlePeopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    final View view, int position, long id) {
                // Taps on the footer row are ignored, since it has no analyst behind it.
                if (view.getTag().toString().equals("footer"))
                    return;
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Rows are offset by one from the list, so list position 1 maps to
                    // analystLists element 0.
                    positionChioce = position - 1;
                    String analystId = Tool
                            .instance()
                            .getString(
                                    analystLists.get(
                                            position - 1)
                                            .getAnalystInfo()
                                            .getANALYSTID());
                    String analystName = Tool
                            .instance()
                            .getString(
                                    analystLists.get(
                                            position - 1)
                                            .getAnalystInfo()
                                            .getANALYSTNAME());
                    Tool
                            .instance()
                            .getString(
                                    analystLists.get(
                                            position - 1).getAnalystInfo()
                                            .getATTENTIONSTATUS());
                    Intent intent = new Intent(getActivity(),
                            CattlePeopleInfoActivity.class);
                    intent.putExtra("analystId", analystId);
                    intent.putExtra("analystName", analystName);
                    // The request code must match the 110 check in onActivityResult.
                    startActivityForResult(intent, 110);

                }
            }
        });
        cattlePeopleList
                .setOnRefreshListener(new RefreshListView.OnRefreshListener() {

                    // A pull-down reloads page 1 of the current tab and leaves search mode, so the
                    // reload ignores the search fields.
                    @Override
                    public void onRefresh() {
                        theFrist = true;
                        currentPageNum = 1;
                        isSearch = false;
                        getServer(currentPageNum);
                    }

                    // Example: pageAll "3", pageNow "2" loads page 3 with theFrist false, and
                    // parseJson appends it to the list.
                    @Override
                    public void OnScrollToEnd() {
                        theFrist = false;
                        if (pageAll.equals(pageNow)) { // 已是最后一页
                            Tool.instance().showTextToast(getActivity(), R.string.TheLastPage);
                        } else {
                            // While the footer spinner is visible a page is already loading, so
                            // another scroll to the end starts no second request. onPostExecute
                            // hides the spinner again.
                            if (loading.getVisibility() != View.VISIBLE) { // 加载更多
                                list_footer.setVisibility(View.VISIBLE); // 尾布局显示
                                tv_msg.setVisibility(View.GONE);
                                loading.setVisibility(View.VISIBLE);
                                currentPageNum++;
                                getServer(currentPageNum);// 获取数据
                            }

                        }
                    }

                    // Unlike onRefresh, this resets only the page number and keeps isSearch and
                    // theFrist. The Enter-key search relies on this path to fetch results with the
                    // filter applied.
                    @Override
                    public void onAutoRefresh() {
                        currentPageNum = 1;
                        getServer(currentPageNum);
                    }
                });
    }

    /**
     * 获取服务器数据 分析师
     *
     * @param currentPageNum 当前页码
     */
    private void getServer(int currentPageNum) {
        // The page size is fixed at 10 and the page goes in the query string. Each call starts a
        // new task and none cancels an earlier one, so responses are handled in the order they
        // finish.
        url = "https://api.stockapp.example/analyst/perfectAnalyst.json?"
                + "currentPageNum="
                + currentPageNum + "&pageSize=10";
        new GainCattlePeopleData().execute(url);
    }

    /**
     * 异步任务类，获取分析师列表数据
     */
    class GainCattlePeopleData extends AsyncTask<String, String, String> {

        /**
         * Builds the form fields and makes the HTTP call off the main thread. Any exception leaves
         * result null, which onPostExecute turns into the -100 failure message.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            Map<String, String> map = new HashMap<String, String>();
            // Appending "" turns the boolean into the text "true" or "false".
            map.put("itMine", itMine + "");// 是否关注
            // isSearch becomes true only from controls inside the search popup, and initDialog has
            // already bound both EditTexts by then, so they are non-null here.
            if (isSearch) { // 搜索
                map.put("brokerName",
                        edOrganization.getText().toString().trim());
                map.put("analystName", edAnalystName.getText().toString()
                        .trim());
            }

            try {
                result = HttpUtil.getPostRequest(getActivity(), params[0],
                        map, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the main thread. Success or failure, the footer spinner is hidden, the footer
         * text is shown again and the list's refresh state ends.
         */
        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                Message msg = new Message();
                msg.what = 200;
                msg.obj = s;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(-100);
            }
            loading.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE); // 尾布局
            cattlePeopleList.onRefreshComplete();

        }
    }

    /**
     * 获取数据后调用一次，获取一个List<PerfectAnalystList>
     *
     * @param jsonResult 解析后的数据
     */
    private void parseJson(CattlePeopleEntity jsonResult) {
        // The dialog is closed before the null checks, so it goes away even when the response has
        // no analyst list.
        dialog.dismiss();
        if (jsonResult != null) {
            List<PerfectAnalystList> cattleEntity = jsonResult
                    .getPerfectAnalystList();
            if (cattleEntity != null) {
                if (analystLists == null) {
                    analystLists = new ArrayList<PerfectAnalystList>();
                }
                // Page 1 replaces the list and later pages append. Example: 10 rows shown, page 2
                // returns 10 more, and analystLists grows to 20.
                if (currentPageNum == 1 || pageNow.equals("1")) // 当前为第一页或只有一页
                    analystLists.clear();
                analystLists.addAll(cattleEntity);
                // The adapter is created on the first non-empty result and reused afterwards.
                // setList gets both the whole list and the newly received page.
                if (cattlePeopleAdapter == null) {
                    cattlePeopleAdapter = new CattlePeopleAdapter(
                            getActivity(), analystLists, theFrist);
                    cattlePeopleList.setAdapter(cattlePeopleAdapter);
                } else {
                    cattlePeopleAdapter.setList(analystLists, cattleEntity,
                            theFrist);
                    cattlePeopleAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each case id here belongs to a view whose click listener was set to this fragment in
        // initOperation, addListener or initDialog.
        switch (v.getId()) {
            case R.id.search_analyst:
                search();
                break;
            // Back from the search popup leaves search mode and hides the popup and keyboard
            // without reloading the list.
            case R.id.ib_back:
                isSearch = false;
                if (popwindow != null && popwindow.isShowing()) {
                    if (edOrganization != null) {
                        Tool.instance().hideKeyboard(edOrganization);
                    }
                    if (edAnalystName != null) {
                        Tool.instance().hideKeyboard(edAnalystName);
                    }
                    this.popwindow.dismiss();
                }
                break;
            case R.id.tv_right_operation: // 整个筛选层的清空
                edOrganization.setText("");
                edAnalystName.setText("");
                break;
            // Switching tabs resets to page 1 and scrolls to the top. The reload goes through the
            // list's auto refresh.
            case R.id.titleLeft:
                itMine = true;
                currentPageNum = 1;
                cattlePeopleList.autoRefresh();
                analystTitle.selectLeft();
                cattlePeopleList.setSelection(0);
                break;
            case R.id.titleRight:
                itMine = false;
                currentPageNum = 1;
                cattlePeopleList.autoRefresh();
                analystTitle.selectRight();
                cattlePeopleList.setSelection(0);

                break;
            case R.id.title_to_Top_Analyst: // 双击标题回到首行
                // Two taps within 1000 ms jump to the first row. A double tap does not reset
                // lastTitleTap, so a third quick tap is measured from the first one.
                long now = System.currentTimeMillis();
                long time = now - lastTitleTap;
                if (cattlePeopleList != null && time < 1000) {
                    cattlePeopleList.setSelection(0);
                    break;
                }
                lastTitleTap = System.currentTimeMillis();
                break;
            case R.id.clear_startTime: // 清空券商
                edOrganization.setText("");
                clearStartTime.setVisibility(View.GONE);
                break;
            case R.id.clear_endtime:// 清空分析师
                edAnalystName.setText("");
                clearEndTime.setVisibility(View.GONE);
                break;
            case R.id.to_search: // 搜索
                // isSearch is set before the task starts because doInBackground reads it to decide
                // whether to send the search fields.
                isSearch = true;
                currentPageNum = 1;
                getServer(currentPageNum);
                if (popwindow != null && popwindow.isShowing()) {
                    if (edOrganization != null) {
                        Tool.instance().hideKeyboard(edOrganization);
                    }
                    if (edAnalystName != null) {
                        Tool.instance().hideKeyboard(edAnalystName);
                    }
                    this.popwindow.dismiss();
                }
                break;
        }
    }

    /**
     * Fills the screen below the status bar with the search popup. The popup is built only on the
     * first call and reused afterwards.
     */
    private void search() {
        final View parent = getActivity().getWindow().getDecorView();
        if (popwindow == null) {
            final View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.search_analyst_window_view, null, false);

            popwindow = Tool.instance().getPopupWindow(view, getActivity());
            popwindow.setAnimationStyle(R.style.dialogAnimationLR);

            Rect rectangle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView()
                    .getWindowVisibleDisplayFrame(rectangle);
            statusBarHeight = rectangle.top;
            // Example: a decor view measured at 1920 px with the visible frame starting at 72 px
            // gives a 1848 px popup placed at y 72. statusBarHeight is measured only on the first
            // open and reused afterwards.
            popwindow.setHeight(parent.getMeasuredHeight() - statusBarHeight);
            initDialog(view);
            popwindow.showAtLocation(parent, Gravity.TOP, 0, statusBarHeight);

        } else {
            popwindow.setHeight(parent.getMeasuredHeight() - statusBarHeight);
            popwindow.showAtLocation(parent, Gravity.TOP, 0, statusBarHeight);
        }
    }

    /**
     * Binds the popup's views, sends their clicks to this fragment's onClick, and opens the
     * keyboard on the broker field.
     */
    private void initDialog(View view) {
        searchTitle = (TopTitleWidget) view
                .findViewById(R.id.search_title);
        searchTitle.getTv_title().setText(
                getResources().getString(R.string.searchReportTile));
        searchTitle.getTv_right_operation().setText("");
        searchTitle.getTv_right_operation().setBackgroundResource(
                R.drawable.del);
        searchTitle.getTv_right_operation().setVisibility(View.VISIBLE);
        edOrganization = (EditText) view
                .findViewById(R.id.ed_organization);
        clearStartTime = (TextView) view
                .findViewById(R.id.clear_startTime);
        clearEndTime = (TextView) view.findViewById(R.id.clear_endtime);
        edAnalystName = (EditText) view.findViewById(R.id.ed_analyst);
        toSearch = (TextView) view.findViewById(R.id.to_search);
        Tool.instance().displaySoftKeyBoard(edOrganization);
        edOrganization.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the field still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER) { // 回车键
                    // Enter searches by the same rule as the search button, but fetches through
                    // autoRefresh.
                    isSearch = true;
                    currentPageNum = 1;
                    cattlePeopleList.autoRefresh();
                    if (popwindow != null && popwindow.isShowing()) {
                        if (edOrganization != null) {
                            Tool.instance().hideKeyboard(edOrganization);
                        }
                        popwindow.dismiss();
                    }
                }
                return false;
            }
        });
        edOrganization.setEnabled(true);
        edOrganization.setFocusable(true);
        searchTitle.getTv_right_operation().setOnClickListener(this);
        searchTitle.getIb_back().setOnClickListener(this);
        toSearch.setOnClickListener(this);
        clearStartTime.setOnClickListener(this);
        clearEndTime.setOnClickListener(this);

    }

    /**
     * Registered on the host activity, so onDestroy must unregister this same receiver instance.
     */
    private void initReceiver() {

        receiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("hasLogin"); // 登陆
        filter.addAction("hasLoginOff"); // 退出登录
        getActivity().registerReceiver(receiver, filter);
    }

    public class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both broadcasts reload the current tab the same way.
            if (intent.getAction().equals("hasLogin")) {
                cattlePeopleList.autoRefresh();
            } else if (intent.getAction().equals("hasLoginOff")) {
                cattlePeopleList.autoRefresh();
            }
        }
    }

    /**
     * Matches the request started from onItemClick. The result flips the stored follow status of
     * the row at positionChioce.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 109 is the result code the detail screen must send, and it must come with an intent. If
        // the extra is missing, isAttention defaults to true and sets status "0".
        if (requestCode == 110 && resultCode == 109) {
            boolean isAttention = data.getBooleanExtra("isAttention", true);
            // isAttention false stores "1" and true stores "0". The adapter then receives the full
            // list as both arguments, with theFrist true.
            if (!isAttention) {
                analystLists.get(positionChioce).getAnalystInfo().setATTENTIONSTATUS("1");
                cattlePeopleAdapter.setList(analystLists, analystLists, true);
                cattlePeopleAdapter.notifyDataSetChanged();
            } else {
                analystLists.get(positionChioce).getAnalystInfo().setATTENTIONSTATUS("0");
                cattlePeopleAdapter.setList(analystLists, analystLists, true);
                cattlePeopleAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initReceiver; it needs the fragment
        // still attached, because getActivity must return the same activity.
        getActivity().unregisterReceiver(receiver);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
