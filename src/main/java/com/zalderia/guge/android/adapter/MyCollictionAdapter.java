/*
 * Shows the user's collected stock items, one row per map with title, stock name and code,
 * expected return as a percentage and a comment count. getView inflates and binds the views once
 * per new row through initDefine, which also sets the thin typeface, and initOperation fills them
 * from the map on every call. Reused rows keep their typeface and get only new text.
 */
package com.zalderia.guge.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.Tool;

import java.util.List;
import java.util.Map;

public class MyCollictionAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> mlist;
    private Typeface font;

    public MyCollictionAdapter(Context context,
                               List<Map<String, Object>> list) {
        this.context = context;
        mlist = list;
        font = Tool.instance().getTypefaceThin(context);
    }

    /**
     * Only swaps the list reference; nothing here calls notifyDataSetChanged.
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
        // Views are looked up and styled only when a row is first inflated; a reused row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.my_collect_adpter, null);
            holder = new Holder();
            initDefine(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        initOperation(position, holder);
        return convertView;
    }


    public class Holder {
        private TextView tv_stockTitle;//股票主体
        private TextView tv_stockCode;//股票名称
        private TextView tv_show_recom;//显示推荐
        private TextView tv_stockRemark;//股票评论
        private TextView tv_predict_earnning;//预期收益
    }

    private void initOperation(int position, Holder holder) {
        holder.tv_stockTitle.setText(Tool.instance().getString(mlist.get(position).get("TITLE")));
        holder.tv_stockCode.setText(Tool.instance().getString(mlist.get(position).get("STKNAME")) + " " + Tool.instance().getString
                (mlist.get(position).get("STKCODE")));
        // INCREASETARGET holds a fraction that is shown as a percentage; empty or unparseable text
        // leaves lastPersint empty, so the label shows without a number.
        String increasetargetStr = Tool.instance().getString(mlist.get(position).get("INCREASETARGET"));
        String lastPersint = "";
        if (!increasetargetStr.equals("")) {
            try {
                double increasetarget = Double.parseDouble(increasetargetStr);
                // For example 0.25 gives "25.0", which has four characters and is kept whole, so
                // the row shows "+25.0%".
                String persint = ""+(increasetarget*100);
                String aPersint;
                // Longer text is cut to its first four characters, so "12.3456" shows as "12.3";
                // this truncates rather than rounds.
                if (persint.length()>4) {
                     aPersint = persint.substring(0,4);
                } else {
                     aPersint = persint;
                }
               lastPersint = "+" + aPersint + "%";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.tv_predict_earnning.setText("预期收益" + lastPersint);
        String commentNum = Tool.instance().getString(mlist.get(position).get("DOCCOMMENTNUM"));
        // A missing comment count is shown as 0 rather than an empty label.
        if (commentNum.equals("")) {
            holder.tv_stockRemark.setText("评论 " + 0);
        } else {
            holder.tv_stockRemark.setText("评论 " + commentNum);
        }
    }


    private void initDefine(Holder holder, View convertView) {
        holder.tv_stockTitle = (TextView) convertView.findViewById(R.id.tv_stockTitle);
        // The typeface is set here only, once per inflated row, since reused rows keep it.
        holder.tv_stockTitle.setTypeface(font);
        holder.tv_stockCode = (TextView) convertView.findViewById(R.id.tv_stockCode);
        holder.tv_stockCode.setTypeface(font);
        holder.tv_predict_earnning = (TextView) convertView.findViewById(R.id.tv_predict_earnning);
        holder.tv_predict_earnning.setTypeface(font);
        holder.tv_stockRemark = (TextView) convertView.findViewById(R.id.tv_stockRemark);
        holder.tv_stockRemark.setTypeface(font);
    }
}
