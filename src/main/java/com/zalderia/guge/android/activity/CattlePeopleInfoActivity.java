/*
 * Shows one analyst's profile with a follow button in the title bar: a one-line summary, a text
 * row for each recommendation from the past month, and a clickable list of recent recommendations.
 * onCreate finds the views and reads the analystId and analystName extras, then starts a
 * GetServerData task for the profile. The task posts its reply to handler, as what 200 with the
 * body or as -100 on failure. The handler routes each 200 reply by notAttentionStatus: while it is
 * true the body is parsed as the profile and drawn by parseJson, and once a follow tap sets it
 * false every later reply is read as a follow or unfollow status. isAttention holds the action the
 * next tap will take, and the back button hands it to the caller with result code 109.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.CattleInfoRecommedAdapter;
import com.zalderia.guge.android.dao.AnalystRecomStkList;
import com.zalderia.guge.android.dao.AnalystRecomStkRecentList;
import com.zalderia.guge.android.dao.CattlePeopleEntity;
import com.zalderia.guge.android.dao.PerfectAnalystList;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.BaseDisposeStatus;
import com.zalderia.guge.android.util.ConsValue;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.RefreshListView;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.util.List;
import java.util.Map;

/**
 * 牛人详情界面
 */

public class CattlePeopleInfoActivity extends BaseActivity  {

    /**
     * Round progress dialog, shown at start and again on each follow tap; the handler dismisses it
     * on any reply, and onDestroy dismisses it if it is still up.
     */
    private Dialog dialog;
    private TopTitleWidget cattleTitle;             //牛人详情title栏
    private TextView cattleInfo;                    //牛人详情牛人基本信息
    private LinearLayout oldRecLinear;              //牛人详情近一月推荐
    private RefreshListView cattleMianList;              //牛人详情新推荐股票列表
    private Typeface font;
    /**
     * True when the analyst is not followed, so the next tap sends a follow request; false when
     * followed. parseJson sets it from ATTENTIONSTATUS, and the handler sets it after a follow or
     * unfollow succeeds.
     */
    private boolean isAttention;
    /**
     * Comes from the analystId extra and is appended to the profile, follow and unfollow URLs.
     */
    private String cattleId;                        //牛人id
    /**
     * Set by the handler from the profile reply and null until then; the follow button and the
     * list click both read it.
     */
    private CattlePeopleEntity jsonResult;             //数据解析
    /**
     * Starts true and is only ever set to false, so after the first follow tap no later reply is
     * parsed as a profile.
     */
    private Boolean notAttentionStatus = true;      //请求判断状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found in initDefine before initOperation writes to the title bar and
        // addListener attaches to the list.
        setContentView(R.layout.layout_cattle_people_info_view);
        ExitApplication.getInstance().addActivity(this);
        initDefine();
        initOperation();
        addListener();

    }

    @Override
    public void initDefine() {
        super.initDefine();
        // The thin typeface goes on both section titles here and on every text that parseJson
        // builds.
        font = Tool.instance().getTypefaceThin(this);
        cattleTitle = (TopTitleWidget) findViewById(R.id.cattle_people_title);
        cattleInfo = (TextView) findViewById(R.id.cattle_info);
        TextView oldRecommendTitle = (TextView) findViewById(R.id.old_recommend_title);
        oldRecommendTitle.setTypeface(font);
        TextView newRecommendTitle = (TextView) findViewById(R.id.new_recommend_title);
        newRecommendTitle.setTypeface(font);
        oldRecLinear = (LinearLayout) findViewById(R.id.old_recommend_linear);
        cattleMianList = (RefreshListView) findViewById(R.id.cattle_mian_list);
    }

    @Override
    public void initOperation() {
        super.initOperation();
        // The dialog is shown before the request so it covers the load; a tap outside closes it
        // but does not stop the request.
        dialog = Tool.instance().showRoundProcessDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        cattleId = getIntent().getStringExtra("analystId");
        final String cattleName = getIntent().getStringExtra("analystName");
        // The title uses the name passed by the caller, so the bar is labelled before the profile
        // arrives.
        cattleTitle.getTv_title().setText(cattleName);
        cattleTitle.getTv_title().setTextSize(18);
        cattleTitle.getIb_back().setOnClickListener(this);
        // The button starts in the not-followed look; parseJson replaces it once ATTENTIONSTATUS
        // is known.
        cattleTitle.getAttentionCattle().setVisibility(View.VISIBLE);
        cattleTitle.getTv_right_operation().setVisibility(View.GONE);
        cattleTitle.getAttentionCattle().setOnClickListener(this);
        cattleTitle.getAttentionCattle().setText(getResources().getString(R.string.Attention));
        cattleTitle.getAttentionCattle().setTextColor(getResources().getColor(R.color.mainUp));
        cattleTitle.getAttentionCattle().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention));
        // Runs while notAttentionStatus is still true, so the reply is parsed as the profile in
        // the handler.
        getSeverDate("https://www.stockpeople.example/analyst/perfectAnalyst.json?analystId="+cattleId);
    }

    //公共监听事件
    private void addListener(){

        //MianListView添加监听，跳转推荐详情界面
        cattleMianList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is position minus one, so the row at position 1 reads element 0 of the
                // same list the adapter was built from in parseJson.
                AnalystRecomStkRecentList itemEntity = jsonResult.getPerfectAnalystList().get(0).getAnalystRecomStkRecentList().get(position-1);
                // OBJID and BIGTYPE go to DetailReportActivity as the "objid" and "bigType"
                // extras.
                final String objid = Tool.instance().getString(itemEntity.getOBJID());
                final String bigType = Tool.instance().getString(itemEntity.getBIGTYPE());
                Intent intent = new Intent(CattlePeopleInfoActivity.this,DetailReportActivity.class);
                intent.putExtra("bigType",bigType);
                intent.putExtra("objid",objid);
                startActivity(intent);
            }});
    }

    //请求服务端数据
    private void getSeverDate(String url) {
        // A new task is made on each call, because an AsyncTask instance can be executed only
        // once; the URL is its only parameter.
        GetServerData data=new GetServerData();
        data.execute(url);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                Intent intent = new Intent();
                // The intent carries isAttention under "isAttention" with code 109, and it is set
                // before onBackPressed so the caller receives it.
                intent.putExtra("isAttention",isAttention);
                setResult(109,intent);
                onBackPressed();
                finish();
                break;

            case R.id.attention_cattle:
                // Until the profile is in, its reply is still to come and the follow state is not
                // known, so the tap does nothing.
                if (jsonResult == null) {
                    break;
                }
                // This is set before the login check, so it turns false even when the user is sent
                // to log in instead.
                notAttentionStatus = false;
                if (ConValue.userInfo!=null) {
                    dialog.show();
                    // isAttention true means not followed, so this sends the follow request; false
                    // sends the unfollow request.
                    if (isAttention) {
                        getSeverDate("https://www.stockpeople.example/analyst/attentionAnalyst.json?analystId=" + cattleId);
                    }else {
                        getSeverDate("https://www.stockpeople.example/analyst/notAttentionAnalyst.json?analystId=" + cattleId);
                    }
                }else {
                    Tool.instance().toLoginAttention(this);
                }

                break;
        }
    }

    /**
     * Created on the main thread with no looper argument, so messages from GetServerData,
     * including the -100 sent from doInBackground, are handled on the main thread, where the views
     * can be changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 200)/** 链接成功 */ {
                    if (notAttentionStatus) {
                        // If parsing yields null, nothing is drawn; the dismiss after both
                        // branches still closes the dialog.
                        jsonResult = CattlePeopleEntity.getCattlePeopleEntity(msg.obj.toString());
                        if (jsonResult != null) {
                            // Dismisses only while the activity is not finishing and the dialog is
                            // showing.
                            if (CattlePeopleInfoActivity.this != null && !CattlePeopleInfoActivity.this.isFinishing() && dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            parseJson(jsonResult);
                        }
                    }else {
                        new BaseDisposeStatus(CattlePeopleInfoActivity.this, msg, -1);
                        // The status reply is read as a map with "status" and "message"; the
                        // not-logged-in message is checked only when the status is neither "-31"
                        // nor "1".
                        Map<String, Object> statusMap = JsonConvertor.getMap(msg.obj.toString());
                        String status = Tool.instance().getString(statusMap.get("status"));
                        String statusMsg = Tool.instance().getString(statusMap.get("message"));
                        if (status.equals("-31")) {
                            Tool.instance().showTextToast(CattlePeopleInfoActivity.this, R.string.false_31);
                        }else if (status.equals("1")) {
                            // With status "1", the message text picks the case: the
                            // unfollow-success text sets isAttention true, so the next tap follows
                            // again, and the follow-success text sets it false. Any other message
                            // with status "1" changes nothing.
                            if (statusMsg.equals("取消关注成功")) {
                                Tool.instance().showTextToast(CattlePeopleInfoActivity.this, R.string.NotAttentionSuccess);
                                cattleTitle.getAttentionCattle().setText(getResources().getString(R.string.Attention));
                                cattleTitle.getAttentionCattle().setTextColor(getResources().getColor(R.color.mainUp));
                                cattleTitle.getAttentionCattle().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention));
                                isAttention = true;
                                notAttentionStatus = false;
                            }else if (statusMsg.equals("关注成功")) {
                                Tool.instance().showTextToast(CattlePeopleInfoActivity.this, R.string.AttentionSuccess);
                                cattleTitle.getAttentionCattle().setText(getResources().getString(R.string.hasAttation));
                                cattleTitle.getAttentionCattle().setTextColor(getResources().getColor(R.color.mainUp));
                                cattleTitle.getAttentionCattle().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention));
                                isAttention = false;
                            }
                        }else if (statusMsg.equals("用户未登录")) {
                            Intent loginIntent = new Intent(CattlePeopleInfoActivity.this,LoginActivity.class);
                            startActivity(loginIntent);
                            Tool.instance().showTextToast(CattlePeopleInfoActivity.this, R.string.UserNotLogin);
                        }
                    }

                    // Runs after both branches, so it closes the dialog for status replies and for
                    // a profile that failed to parse.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                } else if (msg.what == -100) {
                    if (dialog!=null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Tool.instance().showTextToast(CattlePeopleInfoActivity.this, R.string.false100);
                }
            }
        };

         };

    /**
     * Fetches one URL per run through HttpUtil.getPostRequest off the main thread, then hands the
     * body to handler from onPostExecute on the main thread.
     */
    protected class GetServerData extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... params) {
            String result=null;
            try {
                result=  HttpUtil.getPostRequest(CattlePeopleInfoActivity.this,params[0],null,false);
            } catch (Exception e) {
                e.printStackTrace();
                // The result stays null, so onPostExecute posts -100 as well and no 200.
                handler.sendEmptyMessage(-100);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result, whether from the exception path or from HttpUtil itself, becomes
            // -100.
            if (result!=null) {
                Message msg = new Message();
                msg.what = 200;
                msg.obj = result;
                handler.sendMessage(msg);
            }else {
                handler.sendEmptyMessage(-100);
            }
        }
    }
    /**
     * Three separate blocks, each checking that the list is non-null and non-empty and reading
     * only element 0, so a missing sub-list skips just that section.
     */
    private void parseJson(CattlePeopleEntity jsonResult) {
        if (jsonResult.getPerfectAnalystList() != null && jsonResult.getPerfectAnalystList().size()>0 && jsonResult.getPerfectAnalystList().get(0).getAnalystInfo() != null) {
            // ATTENTIONSTATUS "1" means followed: the button shows the followed text and
            // isAttention becomes false. Any other value, empty included, shows the follow text.
            String attentionStatus = Tool.instance().getString(jsonResult.getPerfectAnalystList().get(0).getAnalystInfo().getATTENTIONSTATUS());
            if (attentionStatus.equals("1")) {
                cattleTitle.getAttentionCattle().setText(getString(R.string.hasAttation));
                cattleTitle.getAttentionCattle().setTextColor(getResources().getColor(R.color.mainUp));
                cattleTitle.getAttentionCattle().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention));
                isAttention = false;
            }else {
                cattleTitle.getAttentionCattle().setText(getString(R.string.Attention));
                cattleTitle.getAttentionCattle().setTextColor(getResources().getColor(R.color.mainUp));
                cattleTitle.getAttentionCattle().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention));
                isAttention = true;
            }
            String brokerName = jsonResult.getPerfectAnalystList().get(0).getAnalystInfo().getBROKERNAME();
            // INCLUDEDTIME and the current millisecond time both go through toDate; apartDay gives
            // the day count between them, and getWeekMonth turns that count into the text shown.
            // An empty INCLUDEDTIME shows "暂无".
            String oldTime = Tool.instance().getString(jsonResult.getPerfectAnalystList().get(0).getAnalystInfo().getINCLUDEDTIME());
            String oldDate = Tool.instance().toDate(oldTime);
            String today =System.currentTimeMillis() + "";
            String todayDate = Tool.instance().toDate(today);
            String hasYear;
            if (!oldTime.equals("")) {
                String hasDay = Tool.instance().apartDay(oldDate,todayDate);
                hasYear = Tool.instance().getWeekMonth(hasDay);
            }else {
                hasYear  = "暂无";
            }
            String business = Tool.instance().getString( jsonResult.getPerfectAnalystList().get(0).getAnalystInfo().getRESEARCHINDUSTRYNAME());
            String isNowMoney =  Tool.instance().getString(jsonResult.getPerfectAnalystList().get(0).getAnalystInfo().getITNEWFORTUNEANALYST());
            // With an industry, ITNEWFORTUNEANALYST "1" appends "、新财富奖", so business "银行" gives
            // "银行、新财富奖". With no industry the suffix has no separator, and the line ends "从业经历 ,
            // 新财富奖".
            String isNow = "";
            if (isNowMoney.equals("1")) {
                isNow = "、新财富奖";
            }
            if (business.equals("") && isNowMoney.equals("1")) {
                isNow = "新财富奖";
            }
            String info = brokerName + "分析师 , " + hasYear + "从业经历 , " + business + isNow;
            // When there is neither an industry nor the award, the line ends at "从业经历", with no
            // trailing separator.
            if (business.equals("") &&isNow.equals("")) {
                info = brokerName + "分析师 , " + hasYear + "从业经历";
            }
            cattleInfo.setText(info);
            cattleInfo.setTypeface(font);

        }
       //近一月推荐数据
        if (jsonResult.getPerfectAnalystList() != null && jsonResult.getPerfectAnalystList().size() > 0 && jsonResult.getPerfectAnalystList().get(0).getAnalystRecomStkList() != null) {
            // Cleared first so that a second parse does not append duplicate rows.
            oldRecLinear.removeAllViews();
            List<AnalystRecomStkList> oldRecommend = jsonResult.getPerfectAnalystList().get(0).getAnalystRecomStkList();
            for (int i = 0;i < oldRecommend.size();i++) {
                TextView text = new TextView(this);
                text.setTextSize(13);
                text.setTextColor(getResources().getColor(R.color.mainStock));
                text.setPadding(10, 5, 10, 5);
                // The first row keeps the default layout; each later row gets a 3-pixel top and
                // bottom margin.
                if (i>0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 3, 0, 3);
                    text.setLayoutParams(params);
                }
                //时间戳
                String oldTime = Tool.instance().getString(oldRecommend.get(i).getDOCTIME());
                String docTime = Tool.instance().toDateMoth(oldTime);
                //股票名称
                String stkname = Tool.instance().getString(oldRecommend.get(i).getSTKNAME());
                //最大涨幅
                String maxTratedate = Tool.instance().getString(oldRecommend.get(i).getMAXTRADEDATE());
                String maxtradedateYear = "";
                String maxtradedateMonth = "";
                String maxtradedateDay = "";
                // MAXTRADEDATE is split by position: characters 0–4 are the year, 4–6 the month
                // and 6–8 the day. A string shorter than 8 passes three empty strings to
                // getTimeStamp.
                if (maxTratedate.length() >= 8) {
                    maxtradedateYear = maxTratedate.substring(0, 4);
                    maxtradedateMonth = maxTratedate.substring(4, 6);
                    maxtradedateDay = maxTratedate.substring(6, 8);
                }
                long maxDate = Tool.instance().getTimeStamp(maxtradedateYear,maxtradedateMonth,maxtradedateDay);

                // Both dates go through toDate so that apartDay compares them in the same form.
                String maxOldDate = Tool.instance().toDate(maxDate + "");
                String oldDate = Tool.instance().toDate(oldTime);
                String hasDay = Tool.instance().apartDay(oldDate,maxOldDate);
                String useDay = Tool.instance().getWeekMonth(hasDay);
                // hasDay must be a whole-number string here. Under 7 days the count itself is
                // shown, so "5" gives "5天", while "10" keeps the getWeekMonth text.
                if (Integer.parseInt(hasDay)<7) {
                    useDay =  hasDay + "天";
                }
                //获取涨幅区间
                String hasRange = Tool.instance().getString(oldRecommend.get(i).getINCREASEPRICE());
                // INCREASEPRICE is a fraction, or empty when the server has none, which shows as
                // "暂无". For example, 0.05 gives "5.0", which is kept whole, while 0.1234 gives
                // "12.34…", which is cut to "12.3" before rounding.
                if (!hasRange.equals("")) {
                    hasRange = Double.parseDouble(hasRange) * 100 + "";
                }
                String isRange;
                if (hasRange.length()>4) {
                    isRange = hasRange.substring(0, 4);
                }else {
                    isRange =hasRange;
                }
                // The cut string goes to getRoundNumber, whose output is the figure shown before
                // "%".
                isRange = Tool.instance().getRoundNumber(isRange);
                String increase = hasRange.equals("") ? "暂无" : isRange + "%";
                // A row reads as two spaces, the DOCTIME date, "推荐", the stock name, a comma, the
                // span, "涨幅+", and the increase figure or "暂无".
                String info = "  " + docTime + "推荐" + stkname + ", " + useDay + "涨幅+" + increase;
                SpannableStringBuilder spanStrContent = new SpannableStringBuilder(info);
                try {
                    ForegroundColorSpan span_1 = new ForegroundColorSpan(getResources().getColor(R.color.mainUpTo));
                    // Colours from two characters past the first place the R.string.increase text
                    // is found, through to the end of the row. Any exception from this is printed,
                    // and the row is shown uncoloured.
                    spanStrContent.setSpan(span_1, info.toString().indexOf(getString(R.string.increase)) + 2, info.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                text.setText(spanStrContent);
                text.setTypeface(font);
                if (oldRecLinear != null) {
                    oldRecLinear.addView(text);
                }
            }
        }

        //牛人近期推荐股票(列表)
        if (jsonResult.getPerfectAnalystList() != null && jsonResult.getPerfectAnalystList().size() > 0 && jsonResult.getPerfectAnalystList().get(0).getAnalystRecomStkRecentList() != null) {
            // Each parse sets a new adapter on the same list object that the item click indexes
            // into.
            List<AnalystRecomStkRecentList> newRecommed = jsonResult.getPerfectAnalystList().get(0).getAnalystRecomStkRecentList();
            CattleInfoRecommedAdapter cattleInfoRecommedAdapter = new CattleInfoRecommedAdapter(this, newRecommed);
            cattleMianList.setAdapter(cattleInfoRecommedAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here in case a reply never arrived to close it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ExitApplication.getInstance().exit(this);
    }
    /**
     * Touch coordinates from the last down and up events, used only by dispatchTouchEvent.
     */
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN://手指按下屏幕时初始化坐标
                downX = (int) ev.getX();
                Log.d("--------", downX+"Xdown");
                downY = (int) ev.getY();
                Log.d("--------", downY+"Ydown");
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) ev.getX();
                Log.d("--------", upX+"XUP");
                upY = (int) ev.getY();
                Log.d("--------", upY+"YUP");
                int horizontal = Math.abs(upX - downX);
                Log.d("--------", horizontal+"Xland");
                int vertical = Math.abs(upY - downY);
                Log.d("--------", vertical+"Yver");
                //从屏幕左侧横向滑动时返回
                if (horizontal > (ConsValue.screenWidth/3) && horizontal > vertical && downX < (ConsValue.screenWidth / 4)) {
                    // Unlike the back button, this path sets no result, so the caller does not
                    // receive isAttention.
                    onBackPressed();
                    finish();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
