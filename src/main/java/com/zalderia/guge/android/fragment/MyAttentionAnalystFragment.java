/*
 * Lists the analysts the user follows, paged ten at a time, and offers a popup search over
 * analysts. Both views use GetServerData: order 1 loads the followed list and comes back as
 * message 200, and order 2 runs a search and comes back as 114. The handler merges followed pages
 * into jsonResultAll. Before showing search hits, it marks the ones already followed. mHandler
 * gets a signal from the search adapter and sets refreshStatus, so closing the popup reloads the
 * followed list. Opening an analyst and coming back with result 109 drops that row locally.
 */
package com.zalderia.guge.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.CattlePeopleInfoActivity;
import com.zalderia.guge.android.adapter.MyAttentionAdapter;
import com.zalderia.guge.android.adapter.SearchResultAdapter;
import com.zalderia.guge.android.dao.CattlePeopleEntity;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description：我的关注分析师
 */
public class MyAttentionAnalystFragment extends Fragment implements View.OnClickListener {

    private RefreshListView refresh_listView;
    private LinearLayout layout_noResult;
    private TextView selectAnalystEd;
    private LinearLayout list_footer;
    private TextView tv_msg;
    private LinearLayout loading;
    /**
     * Total record count, total page count and current page taken as strings from the response's
     * page control; OnScrollToEnd parses the first two.
     */
    private String allCountNum = "";
    private String pageAll = "";
    private TextView text_content;
    private String pageNow = "";
    private List<Map<String, Object>> jsonResult;
    /**
     * Every followed analyst loaded so far across pages; item clicks, search marking and row
     * removal all index into it.
     */
    private ArrayList<Map<String, Object>> jsonResultAll;
    private int countPage = 1;
    private TextView selectStockCancle;
    private TextView searchResultTitle;
    private EditText selectStockEd;
    private ListView selectStockList;
    private Typeface font;
    /**
     * Request kind last chosen: 1 for the followed list, 2 for a search.
     */
    private int types;
    /**
     * Search text, written by the text watcher and read by the background task when it builds the
     * search parameters.
     */
    private String edText;
    private List<Map<String, Object>> searchResult;
    private MyAttentionAdapter adapter;
    private SearchResultAdapter searchAdapter;
    private PopupWindow popupWindow;
    /**
     * Set to 1 once the search adapter reports a change, so dismissing the popup reloads the
     * followed list.
     */
    private int refreshStatus;
    private String url;
    /**
     * Data index of the analyst last opened, used by onActivityResult to remove that row.
     */
    private int checkPosition;
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_attention_analyst_view, container, false);
        initDefine(view);
        initOperation();
        addListener();
        return view;
    }

    public void initDefine(View view) {
        font = Tool.instance().getTypefaceThin(getActivity());
        refresh_listView = (RefreshListView) view.findViewById(R.id.refresh_listView);
        layout_noResult = (LinearLayout) view.findViewById(R.id.layout_noResult);
        selectAnalystEd = (TextView) view.findViewById(R.id.select_analyst_ed);
        selectAnalystEd.setTypeface(font);
        //隐藏listView分割线
        refresh_listView.setDividerHeight(0);
        setFooterView();
    }
    private void setFooterView() {
        list_footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
        list_footer.setTag("footer");
        tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
        loading = (LinearLayout) list_footer.findViewById(R.id.loading);
        list_footer.setVisibility(View.GONE);
        refresh_listView.addFooterView(list_footer);
    }
    public void initOperation() {
        selectAnalystEd.setOnClickListener(this);
        // The list is created before the first request because the handler appends to it.
        jsonResultAll = new ArrayList<>();
        countPage = 1;
        types = 1;
        url = "https://www.stockapp.example/analyst/loadAttentionAnalyst.json";
        url += "?currentPageNum=" + countPage + "&pageSize=10";
        getServerData(url, types);
    }

    private void addListener() {
        //监听列表最后一项滑动到最底端,监听下拉刷新
        refresh_listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                countPage = 1;
                url = "https://www.stockapp.example/analyst/loadAttentionAnalyst.json";
                url += "?currentPageNum=" + countPage + "&pageSize=10";
                getServerData(url, 1);
            }

            @Override
            public void OnScrollToEnd() {
                // All rows are loaded when the local count equals the server's record count. In
                // that case the toast appears only if there was more than one page. Otherwise the
                // next page is fetched; e.g. with 25 records over 3 pages and 20 loaded, page 3 is
                // requested.
                if(jsonResultAll.size() == Integer.parseInt(allCountNum)){
                       if(Integer.parseInt(pageAll) > 1) {
                           Tool.instance().showTextToast(getActivity(),R.string.TheLastPage);
                       }
                }else if (Integer.parseInt(pageAll) > 1) {
                    list_footer.setVisibility(View.VISIBLE);
                    tv_msg.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    countPage++;
                    url = "https://www.stockapp.example/analyst/loadAttentionAnalyst.json";
                    url += "?currentPageNum=" + countPage + "&pageSize=10";
                    getServerData(url, 1);
                }
            }

            @Override
            public void onAutoRefresh() {
                // Unlike onRefresh, this also resets types before reloading page 1; it is
                // triggered from onClick after a change made during search.
                countPage = 1;
                types = 1;
                url = "https://www.stockapp.example/analyst/loadAttentionAnalyst.json";
                url += "?currentPageNum=" + countPage + "&pageSize=10";
                getServerData(url, types);
            }
        });
        refresh_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!view.getTag().equals("footer")){
                    // Position 0 is not a data row, so the data index is one less; it is saved for
                    // onActivityResult.
                    checkPosition=position-1;
                    String analystid = Tool.instance().getString(jsonResultAll.get(position-1).get("ANALYSTID"));
                    String analystName = Tool.instance().getString(jsonResultAll.get(position-1).get("ANALYSTNAME"));
                    Intent intent=new Intent(getActivity(), CattlePeopleInfoActivity.class);
                    intent.putExtra("analystId", analystid);
                    intent.putExtra("analystName", analystName);
                    // Request code 111 is matched in onActivityResult.
                    startActivityForResult(intent, 111);
                }
            }
        });
    }

    /**
     * 从服务器获取数据
     */
    protected void getServerData(String url, int type) {
        GetServerData data = new GetServerData(type);
        data.execute(url);
    }

    /***
     * 解析数据
     * @param num：1.为自选分析师，2.为 搜索出来的分析师列表
     */
    private void parseJson(List<Map<String,Object>> jsonResult,int num) {
        //自选分析师
        if (num == 1) {
            // The followed list reuses one adapter, while each search response builds a fresh
            // SearchResultAdapter (type 2) wired to mHandler so it can report changes.
            if (adapter == null) {
                adapter = new MyAttentionAdapter(getActivity(), jsonResult);
                refresh_listView.setAdapter(adapter);
            } else {
                adapter.setList(jsonResult);
                adapter.notifyDataSetChanged();
            }
        } else if (num == 2) {
            searchAdapter = new SearchResultAdapter(getActivity(), jsonResult, 2, mHandler);
            selectStockList.setAdapter(searchAdapter);
        }
    }

    /**
     * 异步获取网络数据
     */
    protected class GetServerData extends AsyncTask<String, String, String> {
        private int order;

        public GetServerData(int type) {
            order = type;
        }
        @Override
        protected String doInBackground(String... params) {
            // The search text is sent only for a search with non-empty text, so the followed-list
            // requests never carry it.
            Map<String, String> map = new HashMap<String, String>();
            // Only searches (order 2) send the search text, so the attention list is never filtered
            // by it.
            if (order == 2 && edText != null && !edText.equals("")) {
                map.put("analyst", edText);
            }
            String result = null;
            try {
                result = HttpUtil.getPostRequest(getActivity(), params[0], map, false);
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
                // The request kind becomes the message code: 1 maps to 200 and 2 to 114, so the
                // handler knows which list to update.
                if (order == 1) {
                    msg.what = 200;
                } else if (order == 2){
                    msg.what = 114;
                }
                msg.obj = result;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(-100);
            }
            // The footer spinner is hidden after every response, success or failure.
            loading.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
            refresh_listView.onRefreshComplete();
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                //关注的分析师
                if (msg.what == 200) {
                    // Rows come from the "analystAttention" key, and the paging totals come from
                    // the page control of the same body.
                    jsonResult  = JsonConvertor.getList(msg.obj.toString(), "analystAttention");
                    //获取页码总数
                    CattlePeopleEntity pageMap = CattlePeopleEntity.getCattlePeopleEntity(msg.obj.toString());
                    if (pageMap != null && pageMap.getPageControl() != null) {
                        pageAll = Tool.instance().getString(pageMap.getPageControl().getPageNum());
                        pageNow = Tool.instance().getString(pageMap.getPageControl().getCurrentPageNum());
                        allCountNum = Tool.instance().getString(pageMap.getPageControl().getRecordCount());
                    }
                    // Page 1 replaces the accumulated rows, and later pages append to them.
                    if (countPage == 1) {
                        jsonResultAll.clear();
                    }
                    jsonResultAll.addAll(jsonResult);
                    parseJson(jsonResultAll, 1);
                } else if (msg.what == -100) {
                    Tool.instance().showTextToast(getActivity(), R.string.false100);
                }
                //搜索分析师
                else if (msg.what == 114) {
                    searchResult  = JsonConvertor.jsonArray2List(msg.obj.toString());
                    // Compares every followed analyst with every search hit by ANALYSTID. For
                    // example, followed A and B with hits B and C mark only B with SELECTSTATUS
                    // "1".
                    for (int i = 0; i < jsonResultAll.size(); i++) {
                        for (int j = 0; j < searchResult.size(); j++) {
                            String localAnalystId = Tool.instance().getString(jsonResultAll.get(i).get("ANALYSTID"));
                            String searchAnalystId = Tool.instance().getString(searchResult.get(j).get("ANALYSTID"));
                            if (localAnalystId.equals(searchAnalystId)) {
                                searchResult.get(j).put("SELECTSTATUS", "1");
                            }
                        }
                    }
                    parseJson(searchResult, 2);
                }
                if(null!=dialog){
                    if (dialog.isShowing() && dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }
    };
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent through the handler given to SearchResultAdapter; the cancel
            // button then reads "Sure" until onClick resets it.
            if (msg.what == 1) {
                // 取消按钮改为确定，关闭时刷新列表
                refreshStatus = 1;
                selectStockCancle.setText(getResources().getString(R.string.Sure));
            }
        }

        ;
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 111 && resultCode == 109){
            // A missing extra defaults to true, which removes the row.
            boolean isAttention = data.getBooleanExtra("isAttention", true);
            if(isAttention){
                // Drops the row at the index saved when the analyst was opened; this relies on
                // jsonResultAll not having changed in the meantime.
                jsonResultAll.remove(checkPosition);
                adapter.setList(jsonResultAll);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_analyst_ed://打开搜索框
                searchPop();
                break;
            case R.id.select_stock_cancle:
                // Closing the popup switches back to the followed-list mode. If a change was made
                // during search, it also auto-refreshes that list and restores the button label.
                types = 1;
                if (refreshStatus == 1) {
                    refresh_listView.autoRefresh();
                    selectStockCancle.setText(getResources().getString(R.string.backDialog));
                    refreshStatus = 0;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    if (selectStockEd != null) {
                        Tool.instance().hideKeyboard(selectStockEd);
                    }
                    popupWindow.dismiss();
                }
                break;
        }
    }

    private void searchPop() {
        View parent = getActivity().getWindow().getDecorView();
        // The popup and its views are built once and reused on later opens, which only show it
        // again.
        if (popupWindow == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.self_select_stock_item, null, false);
            popupWindow = Tool.instance().getPopupWindowNoAnimation(view, getActivity());
            selectStockEd = (EditText) view.findViewById(R.id.select_stock_ed);
            selectStockEd.setHint(getResources().getString(R.string.searchAnalyst));
            selectStockEd.setTypeface(font);
            selectStockCancle = (TextView) view.findViewById(R.id.select_stock_cancle);
            searchResultTitle = (TextView) view.findViewById(R.id.search_result_title);
            selectStockList = (ListView) view.findViewById(R.id.select_stock_list);
            selectStockCancle.setOnClickListener(this);
            selectStockEd.addTextChangedListener(searchTextWatcher);
            Tool.instance().displaySoftKeyBoard(selectStockEd);
            selectStockEd.setEnabled(true);
            selectStockEd.setFocusable(true);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            selectStockEd.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning false leaves every key event to the EditText's normal handling.
                    return false;
                }
            });
            popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
        } else {
            Tool.instance().displaySoftKeyBoard(selectStockEd);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
        }
        // Clearing the field fires afterTextChanged, so each open also sends a search with empty
        // text, which carries no analyst parameter.
        selectStockEd.setText("");
    }

    TextWatcher searchTextWatcher = new TextWatcher() {// 监听EditText的变化
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each text change sends one search request with the current text.
            edText = selectStockEd.getText().toString();
            getServerData("https://www.stockapp.example/analyst/searchAnalyst.json", 2);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if it is still showing when the fragment is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
