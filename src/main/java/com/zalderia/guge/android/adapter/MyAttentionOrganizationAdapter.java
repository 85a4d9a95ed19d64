/*
 * Lists the brokers the user follows, one row per map with the broker name and a strip of tag
 * icons, and lets each row cancel the follow. A cancel click shows a progress dialog, records the
 * row position in checkPosition and runs a CancelAttention task that posts the request off the
 * main thread. The reply reaches the handler, which removes the row only on status "1" and
 * dismisses the dialog. The dialog and checkPosition are shared adapter fields, so each click
 * overwrites what the previous click stored.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;

import java.util.List;
import java.util.Map;

public class MyAttentionOrganizationAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> mlist;
    /**
     * Tag icons are looked up by the 1-based numbers in INDEXID, so this order fixes which icon
     * each number shows.
     */
    private final int[] resours;
    private Dialog dialog;
    private int checkPosition;
    private Typeface font;

    public MyAttentionOrganizationAdapter(Context context,
                                          List<Map<String, Object>> list) {
        this.context = context;
        mlist = list;
        resours = new int[]{R.drawable.hong, R.drawable.ce, R.drawable.ge,
                R.drawable.hang, R.drawable.jian, R.drawable.wen, R.drawable.pan
        };
        font = Tool.instance().getTypefaceThin(context);
    }

    /**
     * Only swaps the list reference; it does not call notifyDataSetChanged, so the rows change
     * only when that is called.
     */
    public void setList(List<Map<String, Object>> mList) {
        mlist = mList;
    }


    @Override
    public int getCount() {
        return mlist.size() > 0 ? mlist.size() : 0;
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.my_attention_organization_item_view, null);
            holder = new Holder();
            initDefine(holder, convertView);
            // The listener is attached once per inflated row and reads this tag at click time, so
            // the tag must carry the position of the row being shown.
            holder.cancelAttention.setTag(position);
            holder.cancelAttention.setOnClickListener(new OnCancelAttentionClickListener(holder.cancelAttention));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // A recycled row keeps its old listener, so only the tag is updated to point the click
            // at the new position.
            holder.cancelAttention.setTag(position);
        }
        initOperation(position, holder);
        return convertView;
    }


    public class Holder {
        private TextView brokerName;//经纪商名称
        private TextView cancelAttention;//取消关注
        private LinearLayout imageLinear;//标签图标
    }

    private void initOperation(int position, Holder holder) {
        holder.brokerName.setText(Tool.instance().getString(mlist.get(position).get("BROKERNAME")));
        String index = Tool.instance().getString(mlist.get(position).get("INDEXID"));
        // Recycled rows still hold the previous item's icons, so they are cleared before adding
        // this item's icons.
        holder.imageLinear.removeAllViews();
        if (!index.equals("")){
            // For example "1,3" adds two icons, resours[0] and resours[2]; each number must lie
            // between 1 and 7 to index the seven-entry array.
            String[] indexNum = index.split(",");
            for (int i=0;i<indexNum.length;i++){
                ImageView imageView = new ImageView(context);
                int number = Integer.parseInt(indexNum[i]);
                imageView.setBackgroundResource(resours[number-1]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5,5,5,5);
                imageView.setLayoutParams(params);
                holder.imageLinear.addView(imageView);
            }
        }
    }

    private void initDefine(Holder holder, View convertView) {
        holder.brokerName = (TextView) convertView.findViewById(R.id.broker_name);
        holder.cancelAttention = (TextView) convertView.findViewById(R.id.cancelAttention);
        holder.imageLinear = (LinearLayout) convertView.findViewById(R.id.imageLinear);
    }

    private class OnCancelAttentionClickListener implements View.OnClickListener {
        private TextView tvCancel;

        private OnCancelAttentionClickListener(TextView textView) {
            tvCancel = textView;
        }

        @Override
        public void onClick(View v) {
            // The dialog is kept in a field so the handler can dismiss it after the reply arrives.
            dialog = Tool.instance().showRoundProcessDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // The position is saved because the handler removes the row at this index on success.
            checkPosition = (int) tvCancel.getTag();
            String brokerId = Tool.instance().getString(mlist.get(checkPosition).get("BROKERID"));
            String url = "https://www.stockapp.example/broker/notAttentionBroker.json?brokerId="+brokerId;
            getSeverCancel(url);
        }
    }

    private void getSeverCancel(String url){
        CancelAttention cancelAttention = new CancelAttention();
        cancelAttention.execute(url);
    }

    //取消关注网络请求
    private class CancelAttention extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // An exception leaves json empty, so the task returns the empty string rather than
            // null.
            String json = "";
            try {
                json = HttpUtil.getPostRequest(context,
                        params[0], null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result is sent as message 2; any other string, including an empty one, is
            // sent as message 1 for parsing.
            if (s != null) {
                //获取数据成功
                Message msg = new Message();
                msg.what = 1;
                msg.obj = s;
                handler.sendMessage(msg);
            } else {
                //获取数据失败
                Message msg = new Message();
                msg.what = 2;
                msg.obj = s;
                handler.sendMessage(msg);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The reply is read as a JSON object, and only its "status" value chooses the
                    // toast and whether the row is removed.
                    Map<String, Object> statusMap = JsonConvertor.getMap(msg.obj.toString());
                    String status = Tool.instance().getString(statusMap.get("status"));
                    if (status.equals("-31")) {
                        Tool.instance().showTextToast(context, R.string.false_32);
                    } else if (status.equals("1")) {
                        Tool.instance().showTextToast(context, R.string.NotAttentionSuccess);
                        // Removes by the position stored at click time, then refreshes the list so
                        // the remaining rows close the gap.
                        mlist.remove(checkPosition);
                        notifyDataSetChanged();
                    } else {
                        Tool.instance().showTextToast(context, R.string.NotAttentionFail);
                    }
                    // The dialog is dismissed whatever the status, so the screen is unblocked
                    // after every parsed reply.
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    break;
                case 2:
                    Tool.instance().showTextToast(context, R.string.gainDataFailure);
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

}
