/*
 * Shows a paged list of reports fetched from the server, ten per page. Setup requests page 1.
 * Pull-to-refresh reloads from page 1, and scrolling to the end asks for the next page. Each
 * request runs on a GetServerData task. Its result reaches the handler as message 200, or -100 on
 * failure, and the handler merges the rows into jsonResultAll before parseJson pushes them to the
 * adapter. countPage is shared by the listeners, the handler and parseJson, and it decides whether
 * a response replaces the list or extends it.
 */
package com.zalderia.guge.android.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.MainActivity;
import com.zalderia.guge.android.activity.ReportDetailsActivity;
import com.zalderia.guge.android.adapter.MoneyManangementAdapter;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description：研报
 */
public class MoneyManangementFragment extends BaseFragment {

    private View fragmentView;
    private TextView today;
    private RefreshListView mainListView;
    private MoneyManangementAdapter adapter;
    private LinearLayout list_footer;
    private TextView tv_msg;
    private LinearLayout loading;
    /**
     * Rows of the most recent response only; OnScrollToEnd reads its size to guess whether another
     * page exists.
     */
    private List<Map<String, Object>> jsonResult;
    /**
     * Every row loaded so far across pages; the adapter shows it and item clicks index into it.
     */
    private List<Map<String, Object>> jsonResultAll;
    /**
     * One-based number of the page last requested.
     */
    private int countPage = 1;
    /**
     * Runs on the main thread, so it can touch the list views that the background task must not.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 200) {
                    jsonResult  = JsonConvertor.getList(msg.obj.toString(), "otherReport");
                    // Page 1 comes from the first load or a pull-to-refresh, so the old rows are
                    // dropped rather than duplicated.
                    if(countPage==1){
                        jsonResultAll.clear();
                    }
                    jsonResultAll.addAll(jsonResult);
                    parseJson(jsonResultAll);
                } else if (msg.what == -100) {
                    Tool.instance().showTextToast(getActivity(), R.string.false100);
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        fragmentView = inflater.inflate(R.layout.money_manangement_view, container, false);
        initDefine(fragmentView);
        initOperation();
        return fragmentView;
    }

    @Override
    protected void initDefine(View view) {
        super.initDefine(view);
        // Created before the first request, because the handler appends to it.
        jsonResultAll = new ArrayList<>();
        mainListView = (RefreshListView) view.findViewById(R.id.main_report_listview);
        mainListView.setDividerHeight(0);
        setFooterView();
        today = (TextView) view.findViewById(R.id.today_time);
        today.setText(MainActivity.getTodayTime());
        // The first page is requested here, before initOperation attaches the listeners; its rows
        // arrive later through the handler.
        getServerData(countPage);
    }

    private void setFooterView() {
        // The tag lets the item click listener skip this row; it stays hidden until a next-page
        // load starts.
        list_footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
        list_footer.setTag("footer");
        tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
        loading = (LinearLayout) list_footer.findViewById(R.id.loading);
        list_footer.setVisibility(View.GONE);
        mainListView.addFooterView(list_footer);
    }

    @Override
    protected void initOperation() {

        mainListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                countPage = 1;
                getServerData(countPage);
            }

            @Override
            public void onAutoRefresh() {
            }

            @Override
            public void OnScrollToEnd() {
                // A response of ten rows or more (the page size) suggests more remain; e.g. a page
                // with 7 rows shows the last-page toast and sends no request.
                if(null!=jsonResult&&jsonResult.size()>=10){
                    list_footer.setVisibility(View.VISIBLE);
                    tv_msg.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    countPage++;
                    getServerData(countPage);
                }else{
                    Tool.instance().showTextToast(getActivity(),R.string.TheLastPage);
                }
            }
        });
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               if(!view.getTag().equals("footer")){
                   // Position 0 is not a data row, so position 1 maps to jsonResultAll index 0.
                   Map<String, Object> mornNoon = jsonResultAll.get(position - 1);
                   String docid = Tool.instance().getString(mornNoon.get("DOCID"));
                   Intent intent = new Intent(getActivity(), ReportDetailsActivity.class);
                   intent.putExtra("docid",docid);
                   startActivity(intent);
               }
            }
        });
    }

    /**
     * 从服务器获取数据
     * */
    protected void getServerData(int page) {
        String url = "https://www.stockapp.example/otherreport/loadOtherReport.json";
        // For page 3 the query becomes "?currentPageNum=3&pageSize=10&bigType=2".
        url += "?currentPageNum=" + page + "&pageSize=10&bigType=2";
        GetServerData data = new GetServerData();
        data.execute(url);
    }
    private void parseJson(List<Map<String,Object>> jsonResult) {
        // The first response creates the adapter; later ones hand it the whole list, with the flag
        // true only on page 1.
        if(adapter == null){
            adapter = new MoneyManangementAdapter(getActivity(), jsonResult,true);
            mainListView.setAdapter(adapter);
        }else{
            if (countPage == 1) {
                adapter.setList(jsonResult,true);
            } else {
                adapter.setList(jsonResult,false);
            }
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * 异步获取网络数据
     */
    protected class GetServerData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = HttpUtil.getPostRequest(getActivity(), params[0], null, false);
            } catch (Exception e) {
                // A failed request leaves result null, which onPostExecute reports as -100.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Message msg = new Message();
                msg.what = 200;
                msg.obj = result;
                handler.sendMessage(msg);
                // On success the footer swaps its loading indicator back to the message text.
                loading.setVisibility(View.GONE);
                tv_msg.setVisibility(View.VISIBLE);
            } else {
                handler.sendEmptyMessage(-100);
            }
            // Ends the refresh indicator whether or not the request succeeded.
            mainListView.onRefreshComplete();
        }
    }


}
