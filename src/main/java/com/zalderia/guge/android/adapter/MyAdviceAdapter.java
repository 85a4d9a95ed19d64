/*
 * Shows a list of advice rows, each a map, with its content and how long ago it was created.
 * getView recycles item views through Holder, and initOperation measures the age between the row's
 * own createDate and currentTime values, not the device clock. setList only swaps the list
 * reference, so the view refreshes only when the caller then calls notifyDataSetChanged.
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

public class MyAdviceAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> mlist;
    public MyAdviceAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.mlist = list;
        font = Tool.instance().getTypefaceThin(context);
    }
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
        Holder holder;
        if (convertView == null) {
            convertView= View.inflate(context, R.layout.layout_my_advice_item, null);
            holder=new Holder();
            initDefine(holder, convertView);
            convertView.setTag(holder);
        }else {
            holder=(Holder) convertView.getTag();
        }
        initOperation(position, holder);
        return convertView;
    }

    /**
     * 设置内容
     * @param position
     */
    private void initOperation(int position, Holder holder) {
       holder.tvTitles.setText(Tool.instance().getString(mlist.get(position).get("content")));
       String createDate = Tool.instance().getString(mlist.get(position).get("createDate"));
        // Both dates go through Tool.dateToLongs and their difference goes to getBetweenTime, so
        // the age text depends on the currentTime stored in each row. E.g. equal createDate and
        // currentTime pass 0 to getBetweenTime.
        long createD = Tool.instance().dateToLongs(createDate);
       String currentTime = Tool.instance().getString(mlist.get(position).get("currentTime"));
       long currentT = Tool.instance().dateToLongs(currentTime);
       String compareTime = Tool.instance().getBetweenTime(currentT - createD);
       holder.tvTimes.setText(compareTime);
        holder.tvTitles.setTypeface(font);
        holder.tvTimes.setTypeface(font);
    }

    private void initDefine(Holder holder, View convertView) {
        holder.tvTitles=(TextView) convertView.findViewById(R.id.tv_titles);
        holder.tvTimes=(TextView) convertView.findViewById(R.id.tv_times);
    }

    public class Holder{
        private TextView tvTitles;
        private TextView tvTimes;
    }
    /**
     * Thin typeface from Tool, set on both text views of each row.
     */
    private Typeface font;// 时间date字体
}
