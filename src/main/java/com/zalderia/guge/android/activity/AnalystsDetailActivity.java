/*
 * Shows one analyst's header and their list of research reports, loaded by a single network
 * request. onCreate sets the layout and registers the screen with ExitApplication. It then calls
 * initDefine to bind views and initOperation to show a progress dialog, wire the back button,
 * attach the list adapter and start GainAnalystsData with the id from the intent. That task posts
 * the id on a background thread. Back on the UI thread it fills the title and detail text from
 * baseInfo and the list rows from recomInfo, then dismisses the dialog.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.AnalystDetailAdapter;
import com.zalderia.guge.android.domian.AnalystInfo;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分析师详情
 */
public class AnalystsDetailActivity extends BaseActivity {

    private TopTitleWidget top_manager;

    private TextView analyst_detail;

    private RefreshListView refresh_listView;

    private LinearLayout layout_noResult;

    private AnalystDetailAdapter adapter;

    private Dialog dialog;

    private String analystId;

    /**
     * Holds the report rows parsed from recomInfo; it stays null until a response arrives.
     */
    private List<Map<String, Object>> data;

    private AnalystInfo info;

    /**
     * Set in initOperation before the task starts, because doInBackground reads it from the
     * background thread.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analysts_detail);
        ExitApplication.getInstance().addActivity(this);
        initDefine();
        initOperation();
    }

    @Override
    public void initDefine() {
        top_manager = (TopTitleWidget) findViewById(R.id.top_manager);
        analyst_detail = (TextView) findViewById(R.id.analyst_detail);
        refresh_listView = (RefreshListView) findViewById(R.id.refresh_listView);
        layout_noResult = (LinearLayout) findViewById(R.id.layout_noResult);
    }

    @Override
    public void initOperation() {
        // The dialog is shown before the request starts, and only onPostExecute dismisses it.
        dialog = Tool.instance().showRoundProcessDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        top_manager.getIb_back().setOnClickListener(this);
        top_manager.getTv_right_operation().setVisibility(View.GONE);
        // data is still null here; rows arrive later through adapter.setData in onPostExecute.
        adapter = new AnalystDetailAdapter(this, data);
        refresh_listView.setAdapter(adapter);

        // The id arrives as the "ANALYSTID" string extra; a missing extra passes null into the
        // request map.
        analystId = getIntent().getStringExtra("ANALYSTID");
        url = "https://www.stockapp.example/analyst/recomAndInfo.json";
        getServer(analystId);// 获取数据
    }

    /**
     * 从服务器获取数据
     */
    private void getServer(String analystId) {
        new GainAnalystsData().execute(analystId);
    }

    /**
     * 时间戳转换为年份
     */
    private String getYear(String time) {
        // Returns null for a null or empty timestamp, so callers can skip the experience text.
        // Otherwise the text is parsed as a long, which throws NumberFormatException on
        // non-numeric input. It is then passed to the same year helper used with
        // System.currentTimeMillis().
        String time_year = null;
        if (time != null && !"".equals(time)) {
            long date = Long.parseLong(time);
            time_year = Tool.instance().getYear(date);
        }
        return time_year;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            // finish and the right-slide transition run after the default back handling.
            onBackPressed();
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            break;
        default:
            break;
        }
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
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().exit(this);
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private class GainAnalystsData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            Map<String, String> map = new HashMap<>();
            map.put("analystId", params[0]);
            try {
                // Any exception leaves json null, and onPostExecute then shows the no-result
                // layout.
                json = HttpUtil.getPostRequest(AnalystsDetailActivity.this, url, map, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            /**
             * 返回参数：baseInfo 基本数据，recomInfo 研报
             */
            if (result != null) {
                Map<String, Object> map = JsonConvertor.getMap(result);
                // If the result is non-null but does not parse into a map, nothing is filled in
                // and layout_noResult stays hidden.
                if (map != null) {
                    // 基本数据
                    String baseInfo = Tool.instance().getString(map.get("baseInfo"));
                    if (baseInfo != null && baseInfo.length() > 0) {
                        info = JsonConvertor.getAnalystInfo(baseInfo);
                        if (info != null) {
                            StringBuffer bufferTitle = new StringBuffer();
                            bufferTitle.append(Tool.instance().getString(info.getANALYSTNAME()));
                            bufferTitle.append("/");
                            bufferTitle.append(Tool.instance().getString(info.getBROKERNAME()));

                            SpannableStringBuilder style = new SpannableStringBuilder(bufferTitle.toString());
                            // Colours the name and slash black and the broker name gray. For name
                            // "Li" and broker "ABC", the text "Li/ABC" is black over 0 to 3 and
                            // gray from indexOf("ABC") = 3 to 6.
                            style.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                                    (Tool.instance().getString(info.getANALYSTNAME()) + "/").length(),
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            // indexOf returns the first match, so the gray span begins where the
                            // broker text first appears in the combined title.
                            int start = bufferTitle.toString().indexOf(Tool.instance().getString(info.getBROKERNAME()));
                            int end = start + Tool.instance().getString(info.getBROKERNAME()).length();
                            style.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            top_manager.getTv_title().setText(style);

                            StringBuffer detail = new StringBuffer();
                            // Experience is shown only when an inclusion time is present. It is
                            // the current year minus the inclusion year, so years seven apart
                            // append 7 followed by the RelevantWorkingExperience text.
                            if (getYear(Tool.instance().getString(info.getINCLUDEDTIME())) != null) {
                                int nowYear = Tool.stringToInt(Tool.instance().getYear(System.currentTimeMillis()));
                                int joinYear = Tool.stringToInt(getYear(Tool.instance().getString(info.getINCLUDEDTIME())));
                                detail.append(nowYear - joinYear);
                                detail.append(getString(R.string.RelevantWorkingExperience));
                            }
                            // The industry name is appended even when no experience text was
                            // added.
                            detail.append(Tool.instance().getString(info.getRESEARCHINDUSTRYNAME()));
                            // Only the exact string "1" adds the award text.
                            if ("1".equals(Tool.instance().getString(info.getITNEWFORTUNEANALYST()))) {
                                detail.append(getString(R.string.newWealthAward));
                            }
                            analyst_detail.setText(detail.toString());
                        }
                    }

                    // 研报
                    String recomInfo = Tool.instance().getString(map.get("recomInfo"));
                    if (recomInfo != null && recomInfo.length() > 0) {
                        data = JsonConvertor.jsonArray2List(recomInfo);
                        // An empty or unparsable report list leaves the adapter's existing rows
                        // unchanged.
                        if (data != null && data.size() > 0) {
                            adapter.setData(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // Only a null response shows the empty-state layout.
                layout_noResult.setVisibility(View.VISIBLE);
            }
            // The dialog is dismissed on both the success and null-response paths.
            dialog.dismiss();
        }
    }
}
