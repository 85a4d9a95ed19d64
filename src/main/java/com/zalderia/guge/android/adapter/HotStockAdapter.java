/*
 * Feeds a list of analyst stock recommendations to a list view and lets the user follow or
 * unfollow each row's analyst. getView reuses row views through a holder and fills them from each
 * row's map in initOperation. A tap on a follow button reads the row position from the button's
 * tag, shows a progress dialog and runs a background POST. The reply goes through the handler,
 * which updates both the per-row flag list and the row's map, then refreshes the list.
 * checkPosition and dialog are shared by every click, so they reflect only the most recent tap.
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

public class HotStockAdapter extends BaseAdapter{
    /**
     * Row data, one map per recommendation keyed by upper-case field names such as STKNAME or
     * ATTENTIONSTATUS; the handler writes ATTENTIONSTATUS back into these maps.
     */
    private List<Map<String, Object>> mList;
    private Context mContext;
    /**
     * Progress dialog from the latest tap, dismissed by the handler once a reply or failure
     * message arrives.
     */
    private Dialog dialog;
    /**
     * Row of the latest tap; read by the handler when the reply comes back, so a second tap before
     * that reply redirects the update to the newer row.
     */
    private int checkPosition;
    private final Typeface font;
    /**
     * One follow flag per row, index-aligned with mList; getView reads it for the button text and
     * the click listener reads it to choose follow or unfollow.
     */
    private ArrayList<Boolean> checkStatusList;
    private ArrayList<Boolean> checkNewStatus;

    /**
     * Loads the thin typeface once for all rows and starts every row as not followed; with a null
     * list the flag list stays null.
     */
    public HotStockAdapter(Context context, List<Map<String, Object>> list) {
        this.mList = list;
        this.mContext = context;
        font = Tool.instance().getTypefaceThin(context);
        if (list != null) {
            checkStatusList = new ArrayList<Boolean>();
            for (int i = 0; i < list.size(); i++) {
                checkStatusList.add(new Boolean(false));
            }
        }
    }

    public void setList(List<Map<String, Object>> alist) {
        this.mList = alist;
        if (alist != null) {
            checkNewStatus = new ArrayList<Boolean>();
            for (int i = 0; i < alist.size(); i++) {
                checkNewStatus.add(new Boolean(false));
            }
            // alist is the whole list again, so its flags replace the old ones rather than
            // following them; each row's map keeps its follow state.
            checkStatusList = checkNewStatus;
        }
    }


    @Override
    public int getCount() {
        // Gives the list size; the size is never negative, so both branches agree.
        return ( mList.size() > 0 ? mList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hot_stock_item, null);
            viewHolder = new ViewHolder();
            initDefine(convertView, viewHolder);

            // The button's tag holds the row position and is read only at click time, so the
            // listener built here stays correct when the view is reused.
            viewHolder.attention.setTag(position);
            viewHolder.attention.setOnClickListener(new OnAttentionClickListener(viewHolder.attention));
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A reused view may now show a different row, so its tag is refreshed before any click
            // can read it.
            viewHolder.attention.setTag(position);
        }
        initOperation(position, viewHolder);
        return convertView;
    }

    /**
     * Fills one row from its map; Tool's getString is used on each field before display.
     */
    private void initOperation(int position, ViewHolder viewHolder) {
        viewHolder.stkname.setText(Tool.instance().getString(mList.get(position).get("STKNAME")));
        String stkcodeS = Tool.instance().getString(mList.get(position).get("STKCODE"));
        viewHolder.stkcode.setText(stkcodeS);

        Tool.instance().getString(mList.get(position).get("MKTCODE"));

        //目标价
        String trgPrice = Tool.instance().getString(mList.get(position).get("TARGETPRICE"));
        // The rounded price gets the yuan unit, then the number and unit get different sizes; for
        // a rounded value of "12.35" the text "12.35元" gets 20dp on indices 0 to 5 and 12dp on the
        // unit at 5 to 6.
        String trgetPrice = Tool.instance().getRoundNumber(trgPrice);
        trgetPrice =  trgetPrice + "元";
        // The text always holds the unit, so a length above one means some digits precede it.
        if (trgetPrice.length() > 1) {
            SpannableString ss = new SpannableString(trgetPrice);
            try {
                ss.setSpan(new AbsoluteSizeSpan(20, true), 0,
                        trgetPrice.indexOf("元"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(12, true),
                        trgetPrice.indexOf("元"), trgetPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.targetPrice.setText(ss);
        }
        else {
            viewHolder.targetPrice.setText(trgetPrice);
        }

        //涨跌空间
        String increasetargetStr = Tool.instance()
                .getString(mList.get(position).get("INCREASETARGET"));

        String lastPersint = "";
        // An empty value leaves lastPersint empty and the cell blank; a non-empty value must parse
        // as a double, and a ratio such as 0.25 becomes 25.0 before rounding and gains a percent
        // sign.
        if (!increasetargetStr.equals("")){
            double persint = Double.parseDouble(increasetargetStr) * 100;
            String aPersint = Tool.instance().getRoundNumber(persint + "");
            lastPersint = aPersint + "%";
        }

        // 显示涨跌空间
        if (lastPersint.length() > 1) {
            SpannableString ss = new SpannableString(lastPersint);
            try {
                ss.setSpan(new AbsoluteSizeSpan(20, true), 0,
                        lastPersint.indexOf("%"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(12, true),
                        lastPersint.indexOf("%"), lastPersint.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.riseSpace
                    .setTextColor(mContext.getResources().getColor(R.color.mainUp));
            viewHolder.riseSpace.setText(ss);
        }
        else {
            viewHolder.riseSpace.setText("");
        }

        // 展示时间
        String showTime = Tool.instance().getString(mList.get(position).get("RECOMDATE"));
        String updateTime = Tool.instance().toDateMothS(showTime);

        // 标题
        String title = Tool.instance().getString(mList.get(position).get("TITLE"));
        viewHolder.title.setText(title);

        // 分析师名字
        String analystName = Tool.instance().getString(mList.get(position).get("ANALYSTNAME"));

        // 券商名字显示
        String brokerName = Tool.instance().getString(mList.get(position).get("BROKERNAME"));
        viewHolder.analystNameBroker.setText(brokerName + " " + analystName);

        // 历史推荐 及 涨跌幅
        String historyrecm = Tool.instance().getString(mList.get(position).get("HISTORYRECM"));
        String historyincrease = Tool.instance().getString(mList.get(position).get("HISTORYINCREASE"));
        // Html.fromHtml strips markup and decodes entities so only plain text is joined.
        String historyRecm = Html.fromHtml(historyrecm).toString();
        String historyIncrease = Html.fromHtml(historyincrease).toString();

        String all = null;
        // Joins the two parts inside parentheses, dropping the comma when one is empty; two empty
        // parts give "()".
        if (historyRecm.equals("")) {
            all = "(" + historyIncrease + ")";
        }
        else if (historyIncrease.equals("")) {
            all = "(" + historyRecm + ")";
        }
        else {
            all = "(" + historyRecm + "," + historyIncrease + ")";
        }
        SpannableString ss = new SpannableString(all);
        try {
            // Colours from the last plus sign up to, but not including, the closing parenthesis;
            // "(5,+12%)" colours indices 3 to 7, the text "+12%". With no plus sign lastIndexOf
            // gives -1, setSpan throws, the catch logs it, and the text shows uncoloured.
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.mainUp)),
                    all.lastIndexOf("+"), all.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.recommendAndProlate.setText(ss);

        viewHolder.updateTime.setText("推荐时间: " + updateTime);

        String status = Tool.instance().getString(mList.get(position).get("showDate"));
        // Only rows whose showDate is "1" show the date header and divider line; any other value,
        // including a missing one, hides both.
        if (!status.equals("1") ) {
            viewHolder.showTime.setVisibility(View.GONE);
            viewHolder.view_line.setVisibility(View.GONE);
        }
        else {
            // RECOMDATE must parse as a long here, since it is handed to getWeek as a number.
            viewHolder.showTime.setText(updateTime + " " + Tool.instance().getWeek(Long.parseLong(showTime)));
            viewHolder.showTime.setVisibility(View.VISIBLE);
            viewHolder.view_line.setVisibility(View.VISIBLE);
        }

        // A server status of "1" marks the row followed in the flag list; other values leave the
        // flag as it was, so a flag set by a tap is kept.
        String attentionStutes = Tool.instance().getString(mList.get(position).get("ATTENTIONSTATUS"));
        if (attentionStutes.equals("1")){
            viewHolder.attention.setText(mContext.getResources().getString(R.string.hasAttation));
            checkStatusList.set(position, true);
        }
        else {
            viewHolder.attention.setText(mContext.getResources().getString(R.string.Attention));
        }

        // The flag, not the server field, decides the final button text, so this overrides the
        // text set just above.
        if (checkStatusList.get(position).booleanValue()){
            viewHolder.attention.setText(mContext.getResources().getString(R.string.hasAttation));
        }else{
            viewHolder.attention.setText(mContext.getResources().getString(R.string.Attention));
        }
    }

    /**
     * Runs once per inflated row: looks up each view and sets the thin typeface on most labels.
     */
    private void initDefine(View convertView, ViewHolder viewHolder) {
        viewHolder.analystName = (TextView) convertView.findViewById(R.id.analyst_name);
        viewHolder.analystName.setTypeface(font);

        viewHolder.stkname = (TextView) convertView.findViewById(R.id.stkname);
        viewHolder.stkcode = (TextView) convertView.findViewById(R.id.stkcode);

        viewHolder.increasetarget = (TextView) convertView.findViewById(R.id.increasetarget);
        viewHolder.increasetarget.setTypeface(font);

        viewHolder.recommendAndProlate = (TextView) convertView.findViewById(R.id.recommend_and_prolate);
        viewHolder.recommendAndProlate.setTypeface(font);

        viewHolder.updateTime = (TextView) convertView.findViewById(R.id.update_time);

        viewHolder.targetPrice  = (TextView) convertView.findViewById(R.id.targetPrice);
        viewHolder.riseSpace = (TextView) convertView.findViewById(R.id.riseSpace);

        viewHolder.title = (TextView) convertView.findViewById(R.id.what_to_buy_title);
        viewHolder.title.setTypeface(font);

        viewHolder.analystNameBroker = (TextView) convertView.findViewById(R.id.analyst_name_broker);
        viewHolder.analystNameBroker.setTypeface(font);

        viewHolder.attention = (TextView) convertView.findViewById(R.id.attention);
        viewHolder.showTime = (TextView) convertView.findViewById(R.id.showTime);
        viewHolder.showTime.setTypeface(font);

        viewHolder.view_line = (TextView) convertView.findViewById(R.id.view_line);
        viewHolder.tregortPrice = (TextView) convertView.findViewById(R.id.tregort_price);
        viewHolder.tregortPrice.setTypeface(font);

        viewHolder.upSpace = (TextView) convertView.findViewById(R.id.upSpace);
        viewHolder.upSpace.setTypeface(font);
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    private class ViewHolder{
        private TextView analystName;         // 分析师名字
        private TextView stkname;             // 股票名字
        private TextView stkcode;             // 股票代码
        private TextView increasetarget;
        private TextView targetPrice;         // 目标价
        private TextView riseSpace;           // 涨跌空间
        private TextView upSpace;             // 上涨空间
        private TextView title;               // 标题
        private TextView updateTime;          // 推荐时间

        private TextView analystNameBroker;   // 券商 + 分析师名字
        private TextView recommendAndProlate; // 推荐 +  涨跌幅
        private TextView showTime;            // 只显示时间
        private TextView tregortPrice;        // 目标价
        private TextView view_line;           // 线条
        private TextView attention;           // 关注
    }


    private class OnAttentionClickListener implements View.OnClickListener{
        private TextView mTextView;
        private OnAttentionClickListener(TextView textView) {
            this.mTextView = textView;
        }

        /**
         * Chooses follow or unfollow from the current flag of the tapped row, building the URL
         * with that row's ANALYSTID.
         */
        @Override
        public void onClick(View v) {
            dialog = Tool.instance().showRoundProcessDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The tag was set in getView to the row this view currently shows.
            checkPosition = (Integer) mTextView.getTag();
            String analystId = Tool.instance().getString(mList.get(checkPosition).get("ANALYSTID"));
            String url;
            if (!checkStatusList.get(checkPosition).booleanValue()){
                url = "https://www.stockapp.example/analyst/attentionAnalyst.json?analystId=" + analystId;
                getSeverAttention(url);
            }
            else {
                url = "https://www.stockapp.example/analyst/notAttentionAnalyst.json?analystId=" + analystId;
                getSeverAttention(url);
            }
        }

    }

    /**
     * Each call starts a fresh task, since an AsyncTask instance can run only once.
     */
    private void getSeverAttention(String url) {
        SetAttention setAttention = new SetAttention();
        setAttention.execute(url);
    }

    private class SetAttention extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the request throws, so an empty string, not null, reaches
            // onPostExecute in that case.
            String result = "";
            try {
                result = HttpUtil.getPostRequest(mContext, params[0], null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Any non-null body, even empty, goes to the parse branch (what 1); only a null result
            // is sent as a failure (what 2).
            if (s != null)
            {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = s;
                handler.sendMessage(msg);
            }
            else
            {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = s;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the thread that built the adapter; every path through both cases closes the progress
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // The reply is a JSON object with status and message fields.
                    Map<String, Object> map = JsonConvertor.getMap(msg.obj.toString());
                    String status = Tool.instance().getString(map.get("status"));
                    String statusMsg = Tool.instance().getString(map.get("message"));
                    // Status "-31" only shows a toast; the flag and row data stay unchanged.
                    if (status.equals("-31")) {
                        Tool.instance().showTextToast(mContext, R.string.false_31);
                    }
                    else if (status.equals("1")) {
                        // With status "1" the message text tells which action succeeded; any other
                        // message leaves the state unchanged.
                        if (statusMsg.equals("取消关注成功")){
                            Tool.instance().showTextToast(mContext, R.string.NotAttentionSuccess);
                            // The flag and the map field are changed together so the next getView
                            // agrees with both.
                            checkStatusList.set(checkPosition, false);
                            mList.get(checkPosition).put("ATTENTIONSTATUS", "0");
                            notifyDataSetChanged();
                        }
                        else if (statusMsg.equals("关注成功")){
                            Tool.instance().showTextToast(mContext, R.string.AttentionSuccess);
                            checkStatusList.set(checkPosition, true);
                            mList.get(checkPosition).put("ATTENTIONSTATUS", "1");
                            notifyDataSetChanged();
                        }
                    }
                    else {
                        // For any status other than "1" or "-31", only the not-logged-in message
                        // acts: it opens LoginActivity, shows a toast, then goToLogin also opens
                        // WelcomeActivity.
                        if (statusMsg.equals("用户未登录")) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                            Tool.instance().showTextToast(mContext, R.string.UserNotLogin);
                            goToLogin();
                        }
                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                }
                // Sent when the background request returned null; shows a load-failure toast.
                case 2: {
                    Tool.instance().showTextToast(mContext, R.string.gainDataFailure);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Casts mContext to Activity, so it must be an Activity; returns early when the context is
     * null or its activity is finishing.
     */
    private void goToLogin() {
        if ((mContext == null) || ((Activity) mContext).isFinishing()) {
            return;
        }
        Intent intent = new Intent(mContext, WelcomeActivity.class);
        ((Activity) mContext).startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
    }
}
