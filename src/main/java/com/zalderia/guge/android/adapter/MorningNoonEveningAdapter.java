/*
 * Binds a list of report rows, each a map of string keys, to list items that show a title, a type,
 * an age, an optional date header, index icons and a pin toggle. The constructor and setList put
 * pinned rows (TOPSTATUS "1") first and build checkStatusList, one Boolean per row kept aligned
 * with mList by index. getView recycles item views and tags the toggle with its current position.
 * A click reads that tag into checkPosition, shows a progress dialog and starts SetAttention,
 * whose result reaches handler on the adapter's looper thread. The handler moves the row and its
 * flag together, writes TOPSTATUS, refreshes the list and dismisses the dialog.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MorningNoonEveningAdapter extends BaseAdapter {
    private List<Map<String,Object>> mList;
    private Context mContext;
    private Dialog dialog;
    /**
     * Scratch list that setList fills with one false per new row before copying it into
     * checkStatusList.
     */
    private ArrayList<Boolean> checkList;
    /**
     * Pin flag per row, index-aligned with mList; true means the toggle shows as pinned and a
     * click sends the unpin request, so both lists must always be reordered together, as the
     * handler does.
     */
    private ArrayList<Boolean> checkStatusList;
    /**
     * Constructor scratch list holding one false per row, copied into checkStatusList.
     */
    private ArrayList<Boolean> checkStatus;
    /**
     * Row index of the last toggle click, shared between the click listener and the handler that
     * applies the server's answer to that row.
     */
    private int checkPosition;
    /**
     * Icon table for INDEXID values: value n uses entry n-1, so the valid values are 1 to 7.
     */
    private final int[] resours;

    /**
     * Each pinned row is inserted at index 0, so pinned rows come out in reverse input order ahead
     * of the others, e.g. [A pinned, B, C pinned] becomes [C, A, B]. All flags start false, and
     * getView sets them for pinned rows as they are drawn.
     */
    public MorningNoonEveningAdapter(Context context, List<Map<String,Object>> list,Boolean first){
        // 排序置顶数据
        List<Map<String,Object>> sortList = new ArrayList<>();
        font = Tool.instance().getTypefaceThin(context);
        resours = new int[]{R.drawable.hong,R.drawable.ce,R.drawable.ge,
                R.drawable.hang,R.drawable.jian,R.drawable.wen,R.drawable.pan};

        for (int i = 0; i < list.size(); i++) {
            Map<String,Object> sortMap = list.get(i);
            if(Tool.instance().getString(list.get(i).get("TOPSTATUS")).equals("1")){
                sortList.add(0,sortMap);
            } else {
                sortList.add(sortMap);
            }
        }
        mList = sortList;
        mContext = context;
        checkStatusList = new ArrayList<Boolean>();
        checkStatus = new ArrayList<Boolean>();
        if(list != null){
            for (int i = 0; i <list.size(); i++) {
                checkStatus.add(new Boolean(false));
            }
            if(first){
                checkStatusList.clear();
            }
            checkStatusList.addAll(checkStatus);

        }
    }
    /**
     * Replaces the rows using the same pinned-first sort as the constructor. toList is the whole
     * list, so the pin flags restart with it whatever first says; each row's TOPSTATUS keeps its
     * pin state.
     */
    public void setList(List<Map<String,Object>> toList,Boolean first){
        // 排序置顶数据
        List<Map<String,Object>> sortList = new ArrayList<>();
        for (int i = 0; i < toList.size(); i++) {
            Map<String,Object> sortMap = toList.get(i);
            if(Tool.instance().getString(toList.get(i).get("TOPSTATUS")).equals("1")){
                sortList.add(0,sortMap);
            } else {
                sortList.add(sortMap);
            }
        }
        mList = sortList;
        if(toList != null){
            checkList = new ArrayList<Boolean>();
            for (int i = 0; i <toList.size(); i++) {
                checkList.add(new Boolean(false));
            }
            // Clearing and refilling keeps the same checkStatusList object, whose size now matches
            // the new mList.
            checkStatusList.clear();
            checkStatusList.addAll(checkList);
        }
    }
    @Override
    public int getCount() {
        return (mList.size()>0 ? mList.size() : 0);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.morning_noon_evening_item,null);
            viewHolder = new ViewHolder();
            initDefine(convertView, viewHolder);
            // The tag carries the row position and is read at click time, because this listener
            // stays with the view while recycling binds it to other rows.
            viewHolder.toTop.setTag(position);
            viewHolder.toTop.setOnClickListener(new setToTopOnClickListener(viewHolder.toTop));
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled view gets the new position, so a click acts on the row it now shows.
            viewHolder.toTop.setTag(position);
        }
        initOperation(position, viewHolder);
        return convertView;
    }
    // 加载页面数据
    private void initOperation(int position, ViewHolder viewHolder) {
        viewHolder.reportTitle.setText(Tool.instance().getString(mList.get(position).get("TITLE")));

        String type;
        // Type text shows only on even positions: row 0 shows CONTENT and row 1 hides it.
        // Positions follow the sorted order, so pinning can change which rows show it.
        if (position % 2 == 0) {
            type = Tool.instance().getString(mList.get(position).get("CONTENT"));
            viewHolder.reportType.setText(type);
            viewHolder.reportType.setVisibility(View.VISIBLE);
        } else {
            viewHolder.reportType.setVisibility(View.GONE);
        }
        // 判断相差时间
        String createTime = Tool.instance().getString(mList.get(position).get("ARCHIVETIME"));
        // Current time in milliseconds, as a string, is compared by Tool.compareDate with
        // ARCHIVETIME to give the age text.
        String nowTime = System.currentTimeMillis()+"";
        String time = Tool.instance().compareDate(createTime,nowTime);
        viewHolder.reportTime.setText(time);
        // 判断是否显示日期
        String times = Tool.instance().getString(mList.get(position).get("DOCTIME"));
        String showTime = Tool.instance().toDateMothS(times);

        viewHolder.showTime.setText(showTime);
        String status = Tool.instance().getString(mList.get(position).get("display"));
        // The date header shows only when the row's display value is exactly "true"; in that case
        // DOCTIME must parse as a long for the weekday, or Long.parseLong throws.
        if(!status.equals("true")){
            viewHolder.showTime.setVisibility(View.GONE);
            viewHolder.view_line.setVisibility(View.GONE);
        } else {
            viewHolder.showTime.setText(showTime + " " + Tool.instance().getWeek(Long.parseLong(times)));
            viewHolder.showTime.setTypeface(font);
            viewHolder.showTime.setVisibility(View.VISIBLE);
            viewHolder.view_line.setVisibility(View.VISIBLE);
        }

        // indexId的展示
        String topstatus = Tool.instance().getString(mList.get(position).get("TOPSTATUS"));
        String index = Tool.instance().getString(mList.get(position).get("INDEXID"));
        // 防止数据条信息错乱，在添加图标前先移除原有图标
        viewHolder.imageLinear.removeAllViews();
        if(!index.equals("")){
            // 转为字符串数组
            String[] indexNum;
            // INDEXID is a comma list such as "1,3", which adds the icons at resours[0] and
            // resours[2]; a value outside 1 to 7 or a non-number throws.
            indexNum = index.split(",");
            for (int i = 0; i <indexNum.length ; i++) {
                ImageView imageView = new ImageView(mContext);
                int number = Integer.parseInt(indexNum[i]);
                imageView.setBackgroundResource(resours[number-1]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);
                imageView.setLayoutParams(params);
                viewHolder.imageLinear.addView(imageView);
            }
        }

        // 是否置顶的展示
        // 判断是否置顶
        if(topstatus.equals("1")){ // 需要置顶
            viewHolder.toTop.setText(mContext.getResources().getString(R.string.hasToTop));
            // The flag is set from data, so the first click on a pinned row sends the unpin
            // request. It is never cleared here, only by setList or the unpin branch of the
            // handler.
            checkStatusList.set(position , true);
        } else {
            viewHolder.toTop.setText(mContext.getResources().getString(R.string.toTop));
        }
        // The flag decides the label. A pin or unpin writes the row's TOPSTATUS as well, so a
        // redraw keeps what the server now holds.
        if(checkStatusList.get(position)){
            viewHolder.toTop.setText(mContext.getResources().getString(R.string.hasToTop));
        } else {
            viewHolder.toTop.setText(mContext.getResources().getString(R.string.toTop));
        }
    }
    // 初始化对象
    private void initDefine(View convertView, ViewHolder viewHolder) {
        viewHolder.reportTitle = (TextView) convertView.findViewById(R.id.report_title);
        viewHolder.reportType = (TextView) convertView.findViewById(R.id.report_type);
        viewHolder.reportTime = (TextView) convertView.findViewById(R.id.report_time);
        viewHolder.showTime = (TextView) convertView.findViewById(R.id.showTime);
        viewHolder.toTop = (TextView) convertView.findViewById(R.id.toTop);
        viewHolder.view_line = (TextView) convertView.findViewById(R.id.view_line);
        viewHolder.imageLinear = (LinearLayout) convertView.findViewById(R.id.imageLinear);
    }
    // 放置ViewHolder
    private class ViewHolder{
        private TextView reportTitle;
        private TextView reportType;
        private TextView reportTime;
        private TextView showTime;
        private TextView toTop;
        private TextView view_line;
        private LinearLayout imageLinear;
    }

    /**
     * 速览置顶点击监听 onClick
     */
    private class setToTopOnClickListener implements View.OnClickListener{

        private TextView tvToTop;

        private setToTopOnClickListener(TextView textView){
            this.tvToTop = textView;
        }

        @Override
        public void onClick(View v) {
            // The dialog cannot be closed by touching outside it; only the handler dismisses it,
            // after a reply.
            dialog = Tool.instance().showRoundProcessDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Stored in the field because the handler reads it later to find the row to move.
            checkPosition = (int) tvToTop.getTag();
            String docId = Tool.instance().getString(mList.get(checkPosition).get("DOCID"));
            String url;
            // A false flag sends the pin request and a true flag the unpin request; both pass the
            // row's DOCID and topPage=1.
            if(!checkStatusList.get(checkPosition)){
                url = "https://www.stockapp.example/news/reportTop.json?docId=" + docId + "&topPage=1";
                getSeverToTop(url);
            } else {
                url = "https://www.stockapp.example/news/notReportTop.json?docId=" + docId + "&topPage=1";
                getSeverToTop(url);
            }


        }
    }

    /**
     * 开启AsyncTask 置顶、取消置顶
     */
    private void getSeverToTop(String url){
        // A new task is made for each click, because an AsyncTask instance can be executed only
        // once.
        SetAttention  setAttention = new SetAttention();
        setAttention.execute(url);

    }

    /**
     * AsyncTask 置顶、取消置顶
     */
    private class SetAttention extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            // An exception leaves this empty string, which onPostExecute treats as non-null and
            // sends as what 1; only a null result from HttpUtil is sent as what 2.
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
            if(s != null) {
                Message message=new Message();
                message.what=1;
                message.obj=s;
                handler.sendMessage(message);
            }else {
                Message message=new Message();
                message.what=2;
                message.obj=s;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that built the adapter.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://成功
                    String status;
                    String statusMsg;
                    // Reads status and message from the reply JSON. Status -31 shows the falseTop
                    // toast. Status 1 acts only on the exact messages for unpin success (取消置顶成功)
                    // and pin success (置顶成功). Any other status with the not-logged-in message
                    // (用户未登录) sends the user to login.
                    Map<String,Object> statusMap = JsonConvertor.getMap(msg.obj.toString());
                    status = Tool.instance().getString(statusMap.get("status"));
                    statusMsg = Tool.instance().getString(statusMap.get("message"));
                    if(status.equals("-31")){
                        Tool.instance().showTextToast(mContext,R.string.falseTop);
                    } else if (status.equals("1")) {
                        if(statusMsg.equals("取消置顶成功")) {
                            Tool.instance().showTextToast(mContext, R.string.CancelToTop);
                            // Unpin moves the row and its flag to the end, keeping both lists
                            // aligned. E.g. rows [C, A, B] with flags [true, false, false],
                            // unpinning C, give [A, B, C] with [false, false, false].
                            Map<String,Object> toTopMap = mList.get(checkPosition);
                            mList.remove(checkPosition);
                            toTopMap.put("TOPSTATUS", "0");
                            mList.add(toTopMap);
                            checkStatusList.remove(checkPosition);
                            checkStatusList.add(false);
                            notifyDataSetChanged();
                        } else if(statusMsg.equals("置顶成功")){
                            Tool.instance().showTextToast(mContext,R.string.ToTopSuccess);
                            // Pin moves the row and a true flag to the front, e.g. pinning B at
                            // position 2 of [A, C, B] gives [B, A, C] with true at index 0.
                            Map<String,Object> toTopMap = mList.get(checkPosition);
                            mList.remove(checkPosition);
                            toTopMap.put("TOPSTATUS", "1");
                            mList.add(0,toTopMap);
                            checkStatusList.remove(checkPosition);
                            checkStatusList.add(0,true);
                            notifyDataSetChanged();
                        }

                    } else if(statusMsg.equals("用户未登录")){
                        // 登录过期
                        Intent intent = new Intent(mContext,LoginActivity.class);
                        // Starts LoginActivity, and goToLogin then also starts WelcomeActivity.
                        mContext.startActivity(intent);
                        Tool.instance().showTextToast(mContext,R.string.UserNotLogin);
                        goToLogin();
                    }
                    // The dialog is dismissed after every what-1 branch, including a status that
                    // matches none of them.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 2://失败
                    Tool.instance().showTextToast(mContext,R.string.gainDataFailure);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Casts mContext to Activity, so the adapter must have been built with an Activity context to
     * get here; a finishing Activity starts nothing.
     */
    private void goToLogin(){
        if(mContext != null && !((Activity) mContext).isFinishing()){
            Intent intent = new Intent(mContext,WelcomeActivity.class);
            ((Activity) mContext).startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_top);
        }
    }
    /**
     * Thin typeface from Tool, applied to the date header when it is shown.
     */
    private Typeface font;// 时间date字体
}
