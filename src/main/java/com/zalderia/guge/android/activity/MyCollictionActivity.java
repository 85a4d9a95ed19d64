/*
 * Paged list of the user's collected items. When ConValue.userInfo is set, onCreate shows a
 * progress dialog and asks the list to auto-refresh; otherwise it offers a login prompt and loads
 * nothing. Each fetch runs GetServerData, which posts 200 with the body or -100 to the handler.
 * The handler reads the "collect" rows and the page control, replaces or extends jsonResultAll,
 * and rebinds the adapter. Pull-to-refresh goes back to page 1 and scrolling to the end requests
 * the next page. Opening a row starts a detail screen for result, and an uncollect reported back
 * removes that row.
 */
package com.zalderia.guge.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.MyCollictionAdapter;
import com.zalderia.guge.android.dao.CattlePeopleEntity;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 *
 */
public class MyCollictionActivity extends BaseActivity {
    private TopTitleWidget top_manager;
    private String url;
    private RefreshListView refresh_listView;
    private LinearLayout list_footer, loading;
    private TextView tv_msg;
    /**
     * Page number of the latest request, starting at 1; page 1 means "replace the list" to the
     * handler.
     */
    private int countPage = 1;
    /**
     * Rows of the latest response only, appended to jsonResultAll.
     */
    private List<Map<String, Object>> jsonResult;
    /**
     * All pages loaded so far, in request order; it is what the adapter shows and what item clicks
     * index.
     */
    private ArrayList<Map<String, Object>> jsonResultAll;
    /**
     * Page control values kept as strings. They stay empty until a response carries a page
     * control, and OnScrollToEnd reads them through getInt.
     */
    private String pageAll = "";
    private String pageNow = "";
    private String allCountNum = "";
    private MyCollictionAdapter adapter;
    private LinearLayout layout_noResult;
    private Typeface font;
    private TextView text_content;
    private Dialog dialog;
    /**
     * List position of the last opened row, which onActivityResult uses to remove it.
     */
    private int clickedPosition;
    /**
     * Both the 200 and -100 branches end by dismissing the progress dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 200) {
                    jsonResult = JsonConvertor.getList(msg.obj.toString(), "collect");
                    CattlePeopleEntity pageMap = CattlePeopleEntity.getCattlePeopleEntity(msg.obj.toString());
                    // A response without a page control keeps the previous page values.
                    if (pageMap != null && pageMap.getPageControl() != null) {
                        pageAll = Tool.instance().getString(pageMap.getPageControl().getPageNum());
                        pageNow = Tool.instance().getString(pageMap.getPageControl().getCurrentPageNum());
                        allCountNum = Tool.instance().getString(pageMap.getPageControl().getRecordCount());
                    }
                    // A page-1 response replaces everything rather than appending. For example,
                    // after 3 pages (30 rows), a pull-to-refresh clears them and holds the new 10.
                    if (countPage == 1) {
                        jsonResultAll.clear();
                    }
                    jsonResultAll.addAll(jsonResult);
                    // The whole accumulated list is passed, not only the new page.
                    parseJson(jsonResultAll);
                } else if (msg.what == -100) {

                    Tool.instance().showTextToast(MyCollictionActivity.this, R.string.false100);
                }
                if (MyCollictionActivity.this != null) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_colliction_view);
        ExitApplication.getInstance().addActivity(this);
        initDefine();
        initOperation();
        addListener();
        // Loading starts only when a user is logged in.
        if (ConValue.userInfo != null) {
            dialog = Tool.instance().showRoundProcessDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            refresh_listView.autoRefresh();
        } else {
            toLogin();
        }

    }

    @Override
    public void initDefine() {
        font = Tool.instance().getTypefaceThin(this);
        top_manager = (TopTitleWidget) findViewById(R.id.top_manager);
        refresh_listView = (RefreshListView) findViewById(R.id.refresh_listView);
        layout_noResult = (LinearLayout) findViewById(R.id.layout_noResult);
        TextView text_content = (TextView) findViewById(R.id.text_content);
        text_content.setTypeface(font);
        refresh_listView.setDividerHeight(0);
        top_manager.setListView(refresh_listView);
        setFooterView();
    }

    private void setFooterView() {
        list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        // The tag lets onItemClick tell the footer apart from data rows.
        list_footer.setTag("footer");
        tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
        loading = (LinearLayout) list_footer.findViewById(R.id.loading);
        // Hidden until a next-page request shows it with the spinner.
        list_footer.setVisibility(View.GONE);
        // Added here, before any adapter is set, as older ListView versions require of footers.
        refresh_listView.addFooterView(list_footer);
    }

    @Override
    public void initOperation() {
        // Created here, before any load can reach the handler, which calls clear and addAll on it.
        jsonResultAll = new ArrayList<>();
        top_manager.getIb_back().setOnClickListener(this);
        top_manager.getTv_title().setText(getString(R.string.collect));
        top_manager.getTv_title().setTextSize(18);
    }


    private void addListener() {
        refresh_listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // Resetting to 1 makes the handler clear the old rows before adding the fresh
                // page.
                countPage = 1;
                getServerData(countPage);
            }

            public void OnScrollToEnd() {
                // With more than one page, a toast appears once every record is held, and
                // otherwise the next page is fetched. For example, with 23 records over 3 pages,
                // the toast appears after page 3. With a single page, or no page control yet,
                // nothing happens.
                if ((jsonResultAll.size() == Tool.instance().getInt(allCountNum)) && (Tool.instance().getInt(pageAll) > 1)) {
                    Tool.instance().showTextToast(MyCollictionActivity.this, R.string.TheLastPage);
                } else if (Tool.instance().getInt(pageAll) > 1) {
                    list_footer.setVisibility(View.VISIBLE);
                    tv_msg.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    // Incremented before the request, so the handler sees a page above 1 and
                    // appends.
                    countPage++;
                    getServerData(countPage);
                }
            }

            @Override
            public void onAutoRefresh() {
                // Uses the current countPage, which is 1 on the initial load from onCreate.
                getServerData(countPage);

            }
        });

        refresh_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of jsonResultAll indices, hence position - 1.
                // clickedPosition is saved so that a later uncollect can remove the same row.
                if (!view.getTag().equals("footer")) {
                    clickedPosition = position;
                    String bigType = Tool.instance().getString(jsonResultAll.get(position - 1).get("BIGTYPE"));
                    String docid = Tool.instance().getString(jsonResultAll.get(position - 1).get("DOCID"));
                    String objid = Tool.instance().getString(jsonResultAll.get(position - 1).get("OBJID"));
                    // A BIGTYPE of "-1" opens the report by its DOCID; any other type opens the
                    // detail screen by OBJID and BIGTYPE. Both use request 108, which
                    // onActivityResult checks.
                    if (bigType.equals("-1")) {
                        Intent intentK = new Intent(MyCollictionActivity.this, ReportDetailsActivity.class);
                        intentK.putExtra("docid", docid);
                        startActivityForResult(intentK, 108);
                    } else {
                        Intent intentR = new Intent(MyCollictionActivity.this, DetailReportActivity.class);
                        intentR.putExtra("objid", objid);
                        intentR.putExtra("bigType", bigType);
                        startActivityForResult(intentR, 108);
                    }
                }

            }
        });
    }

    /**
     * Each call builds the URL with the page number and a page size of 10, and runs a new task,
     * since an AsyncTask instance can execute only once.
     */
    protected void getServerData(int countPage) {
        {
            url = "https://www.app-server.example/collect/collection.json" + "?currentPageNum=" + countPage + "&pageSize=" + 10;
            GetServerData data = new GetServerData();
            data.execute(url);
        }
    }


    /**
     * Fetches in the background, then passes the outcome to the handler from the UI thread.
     */
    protected class GetServerData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // On failure null is returned, and onPostExecute posts -100.
                result = HttpUtil.getPostRequest(MyCollictionActivity.this, params[0], null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any non-null result is posted as 200.
            if (result != null) {
                Message msg = new Message();
                msg.what = 200;
                msg.obj = result;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(-100);
            }
            // Runs on success and on failure alike, so the footer spinner and the pull indicator
            // always end.
            loading.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
            refresh_listView.onRefreshComplete();
        }
    }

    /**
     * The first call creates the adapter and binds it; later calls only swap the list and notify.
     */
    private void parseJson(List<Map<String, Object>> jsonResult) {
        if (adapter == null) {
            adapter = new MyCollictionAdapter(this, jsonResult);
            refresh_listView.setAdapter(adapter);
        } else {
            adapter.setList(jsonResult);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back: {
                onBackPressed();
                finish();
                break;
            }

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra defaults to true, so a missing "isCollition" keeps the row. Only an explicit
        // false removes it, at clickedPosition - 1; for example, clicked position 3 removes index
        // 2.
        if ((requestCode == 108) && (resultCode == 107)) {
            Boolean status = data.getBooleanExtra("isCollition", true);
            if (!status) {
                jsonResultAll.remove(clickedPosition - 1);
                adapter.setList(jsonResultAll);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * "去登录" opens LoginActivity and "暂不登录" just closes the dialog, leaving the list unloaded in
     * both cases.
     */
    private void toLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.beTologin));
        builder.setTitle("提示");
        builder.setPositiveButton("去登录",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MyCollictionActivity.this, LoginActivity.class);
                        MyCollictionActivity.this.startActivity(intent);
                    }
                });
        builder.setNegativeButton("暂不登录",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing dialog from outliving its activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ExitApplication.getInstance().exit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
