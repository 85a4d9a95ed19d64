/*
 * Lists the analysts the user follows; each row shows the analyst and broker names and a cancel
 * button. getView tags the button with its row position and attaches one listener per inflated
 * view. A click saves that position in checkPosition, shows a progress dialog and starts
 * CancelAttention with the row's ANALYSTID. The result reaches handler on the adapter's looper
 * thread; on status 1 the handler removes the row from mlist and refreshes, and in every case it
 * dismisses the dialog. setList only swaps the list reference, without a refresh.
 */
package com.zalderia.guge.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;

import java.util.List;
import java.util.Map;

public class MyAttentionAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> mlist;
    private Dialog dialog;
    /**
     * Row index of the last cancel click, read by the handler to remove that row once the server
     * answers.
     */
    private int checkPosition;
    /**
     * Thin typeface from Tool, set on the broker name.
     */
    private Typeface font;

    public MyAttentionAdapter(Context context, List<Map<String, Object>> list){
        this.context = context;
        this.mlist = list;
        font = Tool.instance().getTypefaceThin(context);
    }
    public void setList(List<Map<String,Object>> mList){
        mlist = mList;
    }
    @Override
    public int getCount() {
        return (mlist.size()>0 ? mlist.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.my_attention_item_view, null);
            holder = new Holder();
            initDefine(holder, convertView);
            // The position tag is read at click time, so a recycled view's single listener acts on
            // the row it now shows.
            holder.cancelAttention.setTag(position);
            holder.cancelAttention.setOnClickListener(new OnCancelAttentionClickListener(holder.cancelAttention));
            convertView.setTag(holder);
        }else {
            holder = (Holder)convertView.getTag();
            holder.cancelAttention.setTag(position);
        }
        initOperation(position, holder);
        return convertView;
    }

    /**
     * 设置内容
     * @param position
     */
    private void initOperation(int position, Holder holder) {
        holder.analystName.setText(Tool.instance().getString(mlist.get(position).get("ANALYSTNAME")));
        holder.analystBroker.setText(Tool.instance().getString(mlist.get(position).get("BROKERNAME")));
        holder.analystBroker.setTypeface(font);
    }

    private void initDefine(Holder holder, View convertView) {
        holder.analystName = (TextView) convertView.findViewById(R.id.analyst_attention_name);
        holder.analystBroker = (TextView) convertView.findViewById(R.id.analyst_attention_broker);
        holder.cancelAttention = (TextView) convertView.findViewById(R.id.cancelAttention);
    }

    public class Holder{
        private TextView analystName;
        private TextView analystBroker;
        private TextView cancelAttention;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that built the adapter, so list
     * changes and toasts run there.
     */
    private Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1: // 成功
                    // Status -31 shows false_31, status 1 removes the clicked row and refreshes,
                    // and any other status shows the failure toast. A removal shifts later rows
                    // up: removing index 1 of [A, B, C] leaves [A, C].
                    Map<String,Object> statusMap = JsonConvertor.getMap(msg.obj.toString());
                    String status = Tool.instance().getString(statusMap.get("status"));
                    if(status.equals("-31")){
                        Tool.instance().showTextToast(context,R.string.false_31);
                    } else if(status.equals("1")){
                        Tool.instance().showTextToast(context,R.string.NotAttentionSuccess);
                        mlist.remove(checkPosition);
                        notifyDataSetChanged();
                    } else {
                        Tool.instance().showTextToast(context,R.string.NotAttentionFail);
                    }
                    // The dialog is dismissed after every status, and also in case 2 below.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 2: // 失败
                    Tool.instance().showTextToast(context,R.string.gainDataFailure);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 取消关注点击监听
     */
    private class OnCancelAttentionClickListener implements View.OnClickListener{

        private TextView tvCancel;

        private OnCancelAttentionClickListener(TextView textView){
            this.tvCancel = textView;
        }

        @Override
        public void onClick(View v) {

            // Touching outside cannot close the dialog; only the handler dismisses it.
            dialog = Tool.instance().showRoundProcessDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            checkPosition = (int) tvCancel.getTag();
            String analystid = Tool.instance().getString(mlist.get(checkPosition).get("ANALYSTID"));
            String url = "https://www.stockapp.example/analyst/notAttentionAnalyst.json?analystId=" + analystid;
            getSeverCancel(url);

        }
    }
    /**
     * 开启AsyncTask 取消关注
     */
    private void getSeverCancel(String url){
        // A new task is made for each click, because an AsyncTask instance can be executed only
        // once.
        CancelAttention cancelAttention = new CancelAttention();
        cancelAttention.execute(url);

    }
    /**
     * AsyncTask 取消关注
     */
    private class CancelAttention extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            // An exception leaves the empty string, which counts as non-null and is sent as what
            // 1; only a null result from HttpUtil is sent as what 2.
            String result = "";
            try {
                result = HttpUtil.getPostRequest(context, params[0], null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null){
                Message message=new Message();
                message.what=1;
                message.obj=s;
                handler.sendMessage(message);
            }else {
                Message message = new Message();
                message.what = 2;
                message.obj = s;
                handler.sendMessage(message);
            }
        }
    }
}
