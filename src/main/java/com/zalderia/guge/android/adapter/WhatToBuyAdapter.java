/*
 * Binds stock-recommendation rows, each a map of server fields, to item views and lets the user
 * follow or unfollow the analyst of a row. getView reuses one ViewHolder per inflated view, and
 * initOperation formats the price, percentage, history and date from the row's map. A follow click
 * stores the row index in checkPosition, shows a progress dialog and runs a SetAttention task. The
 * task's result goes through the handler, which reads checkPosition to update both checkStatusList
 * and the row map before refreshing the list. checkStatusList must stay as long as mList, so new
 * data has to come in through setList.
 */
package com.zalderia.guge.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.LoginActivity;
import com.zalderia.guge.android.activity.WelcomeActivity;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 今日推票的adapter
public class WhatToBuyAdapter extends BaseAdapter {
    // 上下文环境
    private Context mContext;
    // 数据集合
    private List<Map<String, Object>> mList;
    // 字体
    private Typeface font;
    // 记录关注状态
    private ArrayList<Boolean> checkNewStatus;
    /**
     * One flag per row, true once the row's analyst is followed. initOperation and the handler set
     * it, and the click listener reads it to choose between the follow and unfollow request.
     */
    private ArrayList<Boolean> checkStatusList;

    /**
     * Row index of the latest follow click, kept so the handler can update that same row when the
     * request returns.
     */
    private int checkPosition;
    //加载条圈圈
    private  Dialog dialog;

    public WhatToBuyAdapter(Context context, List<Map<String, Object>> list) {
        mList = list;
        mContext = context;

        // Loaded once and applied to the title, labels, analyst line and date of every bound row.
        font = Tool.instance().getTypefaceThin(context);
        // checkStatusList holds one flag per row, indexed like mList. It is created here and
        // again by setList for each new list.
        if (list != null) {
            checkStatusList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                checkStatusList.add(Boolean.valueOf(false));
            }
        }
    }

    /**
     * alist is the whole list again, so its new flags replace the old ones; each row's map keeps
     * its follow state.
     */
    public void setList(List<Map<String, Object>> alist) {
        // setList itself does not call notifyDataSetChanged, so the caller has to refresh the view
        // after it.
        this.mList = alist;
        if (this.mList != null) {
            checkNewStatus = new ArrayList<>();
            for (int i = 0; i < alist.size(); i++) {
                checkNewStatus.add(Boolean.valueOf(false));
            }
            checkStatusList = checkNewStatus;
        }
    }

    @Override
    public int getCount() {
        // mList must be non-null here; an empty list gives 0 rows.
        return mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

            // The position tag is written in both branches because a recycled view may now show
            // another row. The one listener made at inflation reads the tag at click time, so it
            // acts on whatever row the view shows now.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.what_to_buy_item, null);
                viewHolder = new ViewHolder();
                initDefine(convertView, viewHolder);
                viewHolder.attention.setTag(Integer.valueOf(position));
                viewHolder.attention.setOnClickListener(new OnAttentionClickListener(viewHolder.attention));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.attention.setTag(Integer.valueOf(position));
            }


        // Every field, including the visibility of the date header, is rewritten on each bind, so
        // nothing from the view's previous row carries over.
        initOperation(position, viewHolder);

        return convertView;
    }

    private void initOperation(int position, ViewHolder viewHolder) {
        // 公司名称，分析师，分析师所属公司名
        viewHolder.stkname.setText(Tool.instance().getString(mList.get(position).get("STKNAME")));
        String stkcodeS =Tool.instance().getString(mList.get(position).get("STKCODE"));
        viewHolder.stkcode.setText(stkcodeS);

        Tool.instance().getString(mList.get(position).get("MKTCODE"));
        // Example: if getRoundNumber returns "12.50", the text is "12.50元"; chars 0 to 5 get 20dp
        // and "元" at index 5 gets 12dp. Since "元" is always appended, the length test only fails
        // when the rounded string is empty.
        String trgPrice = Tool.instance().getString(mList.get(position).get("TARGETPRICE"));
        String trgetPrice = Tool.instance().getRoundNumber(trgPrice);
        trgetPrice = trgetPrice+"元";
        if(trgetPrice.length()>1){
            SpannableString ss=new SpannableString(trgetPrice);
            try {
                ss.setSpan(new AbsoluteSizeSpan(20,true), 0, trgetPrice.indexOf("元"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //开始位置，结束位置,样式
                ss.setSpan(new AbsoluteSizeSpan(12, true), trgetPrice.indexOf("元"), trgetPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.targetPrice.setText(ss);
        }else {
            viewHolder.targetPrice.setText(trgetPrice);
        }

        // INCREASETARGET must be empty or numeric, since parseDouble is not guarded. A ratio such
        // as "0.5" becomes "50.0" before rounding and then gets "%" appended, with the number at
        // 20dp and the sign at 12dp.
        String increasetargetStr = Tool.instance().getString(mList.get(position).get("INCREASETARGET"));
        String lastPersint = "";
        if(!increasetargetStr.equals("")){
            String persint = (Double.parseDouble(increasetargetStr)*100)+"";
            String aPersint = Tool.instance().getRoundNumber(persint);
            lastPersint = aPersint+"%";
        }

        if(lastPersint.length()>1) {
            SpannableString ss=new SpannableString(lastPersint);
            try {
                ss.setSpan(new AbsoluteSizeSpan(20,true), 0, lastPersint.indexOf("%"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //开始位置，结束位置,样式
                ss.setSpan(new AbsoluteSizeSpan(12, true), lastPersint.indexOf("%"), lastPersint.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.riseSpace.setTextColor(mContext.getResources().getColor(R.color.mainUpTo));
            viewHolder.riseSpace.setText(ss);
        } else {
            // An empty INCREASETARGET clears the text, so a recycled view does not keep another
            // row's percentage.
            viewHolder.riseSpace.setText("");
        }

        // 标题
        String title = (Tool.instance().getString(mList.get(position).get("TITLE")));
        viewHolder.title.setText(title);
        viewHolder.title.setTypeface(font);

//目标价
        viewHolder.targetPriceTitle.setText("目标价");
        viewHolder.targetPriceTitle.setTypeface(font);
//上涨空间
        viewHolder.riseSpaceTitle.setText("上涨空间");
        viewHolder.riseSpaceTitle.setTypeface(font);

        String analystName = Tool.instance().getString(mList.get(position).get("ANALYSTNAME"));
        String brokerName = Tool.instance().getString(mList.get(position).get("BROKERNAME"));
        viewHolder.analystNameBroker.setText(brokerName+" "+analystName);
        viewHolder.analystNameBroker.setTypeface(font);
        // 历史推荐与涨幅
        String historyrecm = Html.fromHtml(Tool.instance().getString(mList.get(position).get("HISTORYRECM"))).toString();
        String historyincrease = Html.fromHtml(Tool.instance().getString(mList.get(position).get("HISTORYINCREASE"))).toString();
        String all = null;
        if (historyrecm.equals("")) {
            all = "(" + historyincrease + ")";
        } else if (historyincrease.equals("")) {
            all = "(" + historyrecm + ")";
        } else {
            all = "(" + historyrecm + "," + historyincrease + ")";
        }

        SpannableString ss = new SpannableString(all);
        try {
            // Colors from the last "+" up to, but not including, the closing ")". For "(5,+12%)",
            // lastIndexOf gives 3 and the span covers 3 to 7, which is "+12%". With no "+", the
            // start is -1 and setSpan throws, so the catch leaves the text uncolored.
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.mainUp)),
                    all.lastIndexOf("+"), all.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.recommendAndProlate.setText(ss);
        viewHolder.recommendAndProlate.setTypeface(font);
        /**
         * 显示推票时间
         */
        String showTime = Tool.instance().getString(mList.get(position).get("RECOMDATE"));//获得推荐日期
        String updateTime = Tool.instance().toDateMothS(showTime);
        viewHolder.updateTime.setText("推荐时间: " + updateTime);
        // The server marks which rows open a new date group. Only those rows show the date header
        // and its line.
        String status = Tool.instance().getString(mList.get(position).get("display"));//获得从服务器拿到的状态
        if (!status.equals("true")) {//如果状态不为true则不显示
            viewHolder.showTime.setVisibility(View.GONE);
            viewHolder.view_line.setVisibility(View.GONE);
        } else {//如果为true则显示
            // When display is "true", RECOMDATE must parse as a long, because getWeek takes that
            // value.
            viewHolder.showTime.setText(updateTime + " " + Tool.instance().getWeek(Long.parseLong(showTime)));// 设置时间和星期
            viewHolder.showTime.setTypeface(font);
            viewHolder.showTime.setVisibility(View.VISIBLE);// 显示时间
            viewHolder.view_line.setVisibility(View.VISIBLE);
        }
        //根据服务内发送来的变量判断是关注还是取消关注
        String attentionStutes = Tool.instance().getString(mList.get(position).get("ATTENTIONSTATUS"));
        if(attentionStutes.equals("1")){
            viewHolder.attention.setText(mContext.getResources().getString(R.string.hasAttation));
            checkStatusList.set(position,true);
        }else {
            viewHolder.attention.setText(mContext.getResources().getString(R.string.Attention));
        }
        // 关注/取消关注(仅更改UI)
        if (checkStatusList.get(position)) {
                viewHolder.attention.setText(mContext.getResources().getString(R.string.hasAttation));
            } else {
                viewHolder.attention.setText(mContext.getResources().getString(R.string.Attention));
            }
    }

    private void initDefine(View convertView, ViewHolder viewHolder) {
        viewHolder.analystName = (TextView) convertView.findViewById(R.id.analyst_name);
        viewHolder.stkname = (TextView) convertView.findViewById(R.id.stkname);
        viewHolder.stkcode = (TextView) convertView.findViewById(R.id.stkcode);
        viewHolder.increasetarget = (TextView) convertView.findViewById(R.id.increasetarget);
        viewHolder.recommendAndProlate = (TextView) convertView.findViewById(R.id.recommend_and_prolate);
        viewHolder.updateTime = (TextView) convertView.findViewById(R.id.update_time);
        viewHolder.targetPrice =(TextView)convertView.findViewById(R.id.targetPrice);
        viewHolder.targetPriceTitle = (TextView)convertView.findViewById(R.id.targetPriceTitle);
        viewHolder.riseSpace =(TextView)convertView.findViewById(R.id.riseSpace);
        viewHolder.riseSpaceTitle = (TextView)convertView.findViewById(R.id.riseSpaceTitle);

        viewHolder.title = (TextView) convertView.findViewById(R.id.what_to_buy_title);
        viewHolder.analystNameBroker = (TextView) convertView.findViewById(R.id.analyst_name_broker);
        viewHolder.attention = (TextView) convertView.findViewById(R.id.attention);
        viewHolder.showTime = (TextView) convertView.findViewById(R.id.showTime);
        viewHolder.view_line = (TextView) convertView.findViewById(R.id.view_line);
    }

    private class ViewHolder {
        private TextView analystName;
        private TextView stkname;
        private TextView stkcode;
        private TextView increasetarget;
        private TextView recommendAndProlate;
        private TextView targetPrice;
        private TextView targetPriceTitle;
        private TextView riseSpace;
        private TextView riseSpaceTitle;
        private TextView updateTime;
        private TextView title;
        private TextView analystNameBroker;
        private TextView attention;
        private TextView showTime;
        private TextView view_line;
    }

    /**
     * 向服务器发送关注/取消关注请求
     */
    private void getSeverAttention(String url) {
            // A new task is made for each click, because an AsyncTask instance can be executed
            // only once.
            SetAttention task = new SetAttention();
            task.execute(url);
    }

    /**
     * 点击关注事件监听器
     */
    private class OnAttentionClickListener implements View.OnClickListener {

        private TextView mTextView;

        private OnAttentionClickListener(TextView textView){
            this.mTextView = textView;
        }

        @Override
        public void onClick(View v) {
            // The dialog is kept in a field so the handler can dismiss it when the result arrives.
            // Touching outside it does not close it while the request is running.
            dialog = Tool.instance().showRoundProcessDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The tag holds the position written by the latest getView for this view, so the click
            // applies to the row currently shown.
            checkPosition = (int) mTextView.getTag();
            String analystId = Tool.instance().getString(mList.get(checkPosition).get("ANALYSTID"));
            String url = null;
            // The current flag decides the direction. A row not yet followed sends the follow
            // request, and a followed row sends the unfollow request. Both pass the row's
            // ANALYSTID.
            if (!checkStatusList.get(checkPosition)) {
                url = "https://www.stockapp.example/analyst/attentionAnalyst.json?analystId=" + analystId;
                getSeverAttention(url);
            } else {
                url = "https://www.stockapp.example/analyst/notAttentionAnalyst.json?analystId=" + analystId;
                getSeverAttention(url);
            }
        }
    }

    /**
     * 关注网络设置网络请求
     */
    private class SetAttention extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // Any exception leaves result as "", so a failed request still goes down the
                // what=1 path. what=2 is reached only if getPostRequest itself returns null.
                result = HttpUtil.getPostRequest(mContext, params[0], null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread; the result is passed to the handler as a
            // message rather than handled here.
            if (s!= null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = s;
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = s;
                handler.sendMessage(msg);
            }


        }
    }

    /**
     * The no-argument Handler is tied to the looper of the thread that creates the adapter, so the
     * list and dialog are changed on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1://关注/取消关注结果
                    Map<String, Object> statusMap = JsonConvertor.getMap(msg.obj.toString());
                    String status = Tool.instance().getString(statusMap.get("status"));
                    String statusMsg = Tool.instance().getString(statusMap.get("message"));
                    // "-31" and "1" are the status codes checked here. On "1", the message text
                    // decides whether the row is now followed or unfollowed. Both the flag and
                    // ATTENTIONSTATUS in the map are updated so the next bind agrees with the new
                    // state.
                    if (status.equals("-31")) {
                        Tool.instance().showTextToast(mContext, R.string.false_31);
                    } else if (status.equals("1")) {
                        if (statusMsg.equals("取消关注成功")) {
                            Tool.instance().showTextToast(mContext, R.string.NotAttentionSuccess);
                            checkStatusList.set(checkPosition,false);
                            mList.get(checkPosition).put("ATTENTIONSTATUS", "0");
                            notifyDataSetChanged();
                        } else if (statusMsg.equals("关注成功")) {
                            Tool.instance().showTextToast(mContext, R.string.AttentionSuccess);
                            checkStatusList.set(checkPosition,true);
                            mList.get(checkPosition).put("ATTENTIONSTATUS", "1");
                            notifyDataSetChanged();
                        }
                    } else {
                        // For a user who is not logged in, LoginActivity is started and then
                        // goToLogin also starts WelcomeActivity.
                        if (statusMsg.equals("用户未登录")) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                            Tool.instance().showTextToast(mContext, R.string.UserNotLogin);
                            goToLogin();
                        }
                    }
                    // The dialog is dismissed after every what=1 result, whatever the status.
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;

                case 2:
                    Tool.instance().showTextToast(mContext, R.string.gainDataFailure);
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    private void goToLogin() {
        // mContext must be an Activity, since it is cast without a check. Nothing is started once
        // that activity is finishing.
        if(mContext!=null&&!((Activity)mContext).isFinishing()) {
            Intent intent = new Intent(mContext, WelcomeActivity.class);
            ((Activity)mContext).startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_top);
        }
    }
}
