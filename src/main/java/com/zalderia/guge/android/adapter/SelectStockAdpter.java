/*
 * Lists saved stocks, showing name, code and an analyst line built from INCREASEPRICE, with a
 * delete control on each row. A delete click shows a progress dialog and records the row in
 * checkPosition. With a logged-in user it sends the code to the server through DeleteStock, whose
 * result reaches the handler field; otherwise it deletes from the local select_stock table at
 * once. On success either path removes the row from mList, calls notifyDataSetChanged and closes
 * the dialog.
 */
package com.zalderia.guge.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;

import java.util.List;
import java.util.Map;

/**
 * 选股列表适配器
 */
public class SelectStockAdpter extends BaseAdapter {

    private Context context;

    private List<Map<String, Object>> mList;
    /**
     * Row whose delete is pending; the handler reads it only when the reply arrives, so it names
     * whichever row was clicked last.
     */
    private int checkPosition;

    /**
     * Progress dialog shared by the click listener and the handler, which dismisses it on every
     * outcome.
     */
    private Dialog dialog;

    /**
     * Holder of the row most recently bound; getView reassigns it on each call.
     */
    private Holder holder;

    public SelectStockAdpter(Context context, List<Map<String, Object>> list) {
        super();
        this.context = context;
        this.mList = list;
    }

    public void setList(List<Map<String, Object>> lists) {
        this.mList = lists;
    }

    @Override
    public int getCount() {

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
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.select_stock_adpter, null);
            holder = new Holder();

            initDefine(holder, convertView);
            // The listener is attached once per inflated row and reads the tag at click time, so
            // the tag must be refreshed on every bind, as the recycled branch does.
            holder.tv_delete.setTag(position);
            holder.tv_delete.setOnClickListener(new OnDeleteClickListener(holder.tv_delete));

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            holder.tv_delete.setTag(position);
        }
        initOperation(holder, position);

        return convertView;
    }

    private void initDefine(Holder holder, View convertView) {
        holder.tv_stockName = (TextView) convertView.findViewById(R.id.tv_stockName);
        holder.tv_stockCode = (TextView) convertView.findViewById(R.id.tv_stockCode);
        holder.tv_analyst = (TextView) convertView.findViewById(R.id.tv_analyst);
        holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
    }

    private void initOperation(Holder holder, int position) {
        holder.tv_stockName.setText(Tool.instance().getString(mList.get(position).get("STKNAME")));
        String stkcodeS = Tool.instance().getString(mList.get(position).get("STKCODE"));
        holder.tv_stockCode.setText(stkcodeS);
        holder.tv_stockCode.setTextColor(context.getResources().getColor(R.color.anotherContent));
        String price = Tool.instance().getString(mList.get(position).get("INCREASEPRICE"));
        // An empty INCREASEPRICE means no analyst recommendation, and the fixed placeholder text
        // is shown instead.
        if (!price.equals("")) {
            try {
                // The ratio becomes a percentage cut to five characters: 0.12345 gives about
                // 12.345, trimmed to "12.34", then passed to getRoundNumber and suffixed with "%".
                // If parsing throws, the raw text is shown without a percent sign.
                price = (Double.parseDouble(price) * 100) + "";
                if (price.length() > 5) {
                    price = price.substring(0, 5);
                }
                price = Tool.instance().getRoundNumber(price) + "%";
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.tv_analyst.setTextColor(context.getResources().getColor(R.color.riseSpances));
            holder.tv_analyst.setText(Tool.instance().getString(mList.get(position).get("ANALYSTNAME")) + "推荐后上涨" + price);
        } else {
            holder.tv_analyst.setTextColor(context.getResources().getColor(R.color.updatetimecolor));
            holder.tv_analyst.setText("暂无分析师推荐");
        }

    }

    /**
     * Starts DeleteStock for a fully built URL; its result reaches the handler field on the thread
     * that owns it.
     */
    private void getSeverDelete(String url) {
        DeleteStock task = new DeleteStock();
        task.execute(url);
    }

    //异步获取删除信息
    private class DeleteStock extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Starts as an empty string, so an exception yields "" rather than null and the reply
            // goes to the handler's what = 1 branch.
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

            // what = 1 carries the raw reply for parsing; what = 2 signals that no reply was
            // received.
            if (s != null) {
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

    private class Holder {
        private TextView tv_stockName;
        private TextView tv_stockCode;
        private TextView tv_analyst;
        private TextView tv_delete;
    }

    private class OnDeleteClickListener implements View.OnClickListener {

        private TextView tvText;

        private OnDeleteClickListener(TextView textView) {
            this.tvText = textView;
        }

        @Override
        public void onClick(View v) {
            dialog = Tool.instance().showRoundProcessDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The position comes from the tag set at the last bind, so it picks the stock
            // currently shown in this row.
            checkPosition = (Integer) tvText.getTag();
            String stkcode = Tool.instance().getString(mList.get(checkPosition).get("STKCODE"));
            //已登录状态时，联网删除服务器股票类别
            if (ConValue.userInfo != null) {
                // Logged-in deletes go to the server; the dialog stays open until the handler
                // processes the reply.
                String path = "https://api.example/stock/delSelectStock.json?stkCode=" + stkcode;

                getSeverDelete(path);
            } else {  //未登录时，执行本地数据库删除操作
                // 通过DatabaseHelper帮助类获得SQLite数据库操作类
                DatabaseHelper db = new DatabaseHelper(context);
                // 轻量级数据库SQLite
                SQLiteDatabase sql = db.getWritableDatabase();
                String s = "stkcode='" + stkcode + "'";
                //执行删除操作
                int success = sql.delete("select_stock", "stkcode=?", new String[]{stkcode});
                if (success >= 0) {
                    // Removing from mList and notifying redraws the list without the row; later
                    // items shift down one position, which the tag refresh in getView picks up.
                    mList.remove(checkPosition);
                    notifyDataSetChanged();
                    Tool.instance().showTextToast(context, R.string.DeleteSuccess);
                } else {
                    Tool.instance().showTextToast(context, R.string.DeleteFail);
                }
                sql.close();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Created without a looper argument, so it runs on the thread that constructs the adapter,
     * where mList and the views are also changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    Map<String, Object> statusMap = JsonConvertor.getMap(msg.obj.toString());
                    String status = Tool.instance().getString(statusMap.get("status"));
                    // Status "-31" has its own message, "1" removes the row at checkPosition, and
                    // any other status reports a failed delete.
                    if (status.equals("-31")) {
                        Tool.instance().showTextToast(context, R.string.false_31);
                    } else if (status.equals("1")) {
                        mList.remove(checkPosition);
                        notifyDataSetChanged();
                        Tool.instance().showTextToast(context, R.string.DeleteSuccess);
                    } else {
                        Tool.instance().showTextToast(context, R.string.DeleteFail);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 2:
                    Tool.instance().showTextToast(context, R.string.gainDataFailure);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
