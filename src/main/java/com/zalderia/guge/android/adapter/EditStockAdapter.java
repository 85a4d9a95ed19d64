/*
 * Backs the edit-my-stocks list, where each row shows a stock name with a move-to-top icon and a
 * delete toggle. The adapter holds the shown list and a separate list of rows marked for deletion,
 * and matches rows between them by STKCODE. Move-to-top moves the row's map to index 0, sets the
 * complete button's text and flags the activity as modified. The toggle adds or removes the row
 * from the marked list and writes the count into the delete button. getView tags each row with its
 * position so listeners know which row was tapped, and redraws the mark from the marked list.
 */
package com.zalderia.guge.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.EditMyStockActivity;
import com.zalderia.guge.android.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditStockAdapter extends BaseAdapter {

    /**
     * The same list object the caller passed in, so move-to-top reorders the caller's list in
     * place.
     */
    private List<Map<String, Object>> mlist;// 自选股列表
    private Context context;
    /**
     * Holds maps taken from mlist; callers read it through getLists.
     */
    private List<Map<String, Object>> lists; // 保存已打×标记的自选股列表
    private TextView deletes; // 删除(已打×标记自选股个数)
    /**
     * The complete button; its text is set whenever a stock is moved to the top.
     */
    private TextView hasChange;

    public List<Map<String, Object>> getLists() {
        return lists;
    }

    /**
     * Thin typeface applied to stock names and the delete button.
     */
    private Typeface font;

    /**
     * 编辑自选股适配器
     * 
     * @param context
     * @param list
     *            自选股列表
     * @param delete
     *            删除按钮(显示已打×个数)
     * @param complete
     *            完成按钮
     */
    public EditStockAdapter(Context context, List<Map<String, Object>> list, TextView delete, TextView complete) {
        this.context = context;
        this.mlist = list;
        this.deletes = delete;
        this.hasChange = complete;

        // Starts empty, so no row is marked until the user toggles one or setDeleteList is called.
        lists = new ArrayList<Map<String, Object>>();
        font = Tool.instance().getTypefaceThin(context);

    }

    public void setList(List<Map<String, Object>> mList) {
        this.mlist = mList;
    }

    /**
     * 给其设置删除的列表
     * 
     * @param mList
     */
    public void setDeleteList(List<Map<String, Object>> mList) {
        // Empties the current marked list before replacing the reference, so a list previously
        // obtained from getLists is cleared too.
        lists.clear();
        this.lists = mList;
        EditStockAdapter.this.notifyDataSetChanged();
    }

    /**
     * 删除后，把删除集合转态置空
     */
    public void setDeleteListClear() {
        // Keeps the same list object; the redraw then shows every row unmarked.
        lists.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // mlist must not be null; an empty list yields zero rows.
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

        // 定义组件
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_edit_stock_item, null);
            holder = new Holder();

            initDefine(holder, convertView);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        // Tags are reset on every bind because recycled views still carry their old positions.
        holder.toTopImg.setTag(position);// 置顶
        holder.checkDel.setTag(position);// 删除×
        holder.checkImg.setTag(position);

        // New listeners are attached on each bind; they read the position from the tapped view's
        // tag at click time.
        holder.toTopImg.setOnClickListener(new onToTopClickListener(holder.toTopImg));
        holder.checkDel.setOnClickListener(new onCheckDelListener(holder.checkDel, holder.checkImg));

        // 获得数据
        initOperation(position, holder);
        return convertView;
    }

    /**
     * 操作
     * 
     * @param position
     * @param holder
     */
    private void initOperation(int position, Holder holder) {
        // 设置名称
        holder.stockName.setText(Tool.instance().getString(mlist.get(position).get("STKNAME")));
        holder.stockName.setTypeface(font);

        // 遍历删除自选股列表,把已经选中删除(画×的状态) 避免滚动屏幕时图片切换
        if (lists.size() > 0) {
            // An empty STKCODE never matches, so such a row always draws unmarked.
            String stkcode = Tool.instance().getString(mlist.get(position).get("STKCODE"));

            // 遍历删除标记删除的集合
            boolean hasExist = false;
            for (int i = 0; i < lists.size(); i++) {
                String old_stkcode = Tool.instance().getString(lists.get(i).get("STKCODE"));
                if (!stkcode.equals("") && stkcode.equals(old_stkcode)) {
                    hasExist = true;
                    break;
                }
            }

            if (hasExist) {
                // 画×
                holder.checkImg.setBackgroundResource(R.drawable.del_checked);
            } else {
                // 还原未打×样式
                holder.checkImg.setBackgroundResource(R.drawable.del_check);
            }
        } else {
            // With nothing marked, every row shows the unmarked drawable.
            holder.checkImg.setBackgroundResource(R.drawable.del_check);
        }

    }

    /**
     * 定义组件
     * 
     * @param holder
     * @param convertView
     */
    private void initDefine(Holder holder, View convertView) {
        holder.stockName = (TextView) convertView.findViewById(R.id.edit_stkName);// 股票名称
        holder.checkDel = (LinearLayout) convertView.findViewById(R.id.check_del);// 打叉种类样式(打叉/未打叉)
        holder.toTopImg = (ImageView) convertView.findViewById(R.id.to_top_img);// 置顶
        holder.toDrag = (ImageView) convertView.findViewById(R.id.drag_handle);// 拖拽
        holder.checkImg = (ImageView) convertView.findViewById(R.id.check_img);// 删除

    }

    /**
     * 置顶
     */
    private class onToTopClickListener implements View.OnClickListener {
        private ImageView toTop;

        public onToTopClickListener(ImageView toTops) {
            this.toTop = toTops;
        }

        @Override
        public void onClick(View v) {
            hasChange.setText(context.getResources().getString(R.string.complete));

            // Example: tapping row 3 removes its map and inserts it at index 0, shifting rows 0–2
            // to 1–3.
            int position = (Integer) v.getTag();
            Map<String, Object> map = mlist.get(position);
            mlist.remove(position);
            mlist.add(0, map);
            EditStockAdapter.this.notifyDataSetChanged();// 直接设置到适配器

            ((EditMyStockActivity) context).setModified(true);
        }
    }

    /**
     * 打×
     */
    private class onCheckDelListener implements View.OnClickListener {
        private LinearLayout check;
        private ImageView checkImgs;

        public onCheckDelListener(LinearLayout checkDel, ImageView checkIm) {
            this.check = checkDel;
            this.checkImgs = checkIm;
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            // 如果集合内部大小为0时，意味着第一次删除，直接把删除条件放入集合
            if (lists.size() == 0) {
                // The first mark needs no search, since the marked list is empty.
                lists.add(mlist.get(position));
                // 删除多少只股票
                deletes.setText("删除(" + lists.size() + ")");
                checkImgs.setBackgroundResource(R.drawable.del_checked);
            } else {

                // Uses the same STKCODE comparison as initOperation, so the toggle agrees with
                // what is drawn.
                String stkcode = Tool.instance().getString(mlist.get(position).get("STKCODE"));

                // 遍历删除标记删除的集合
                boolean hasExist = false;
                for (int i = 0; i < lists.size(); i++) {
                    String old_stkcode = Tool.instance().getString(lists.get(i).get("STKCODE"));
                    if (!stkcode.equals("") && stkcode.equals(old_stkcode)) {
                        hasExist = true;
                        break;
                    }
                }

                if (hasExist) {
                    // List.remove(Object) removes the first element equal to this row's map.
                    lists.remove(mlist.get(position));
                    // 删除多少只股票
                    deletes.setText("删除(" + lists.size() + ")");
                    // 取消打×
                    checkImgs.setBackgroundResource(R.drawable.del_check);
                } else {
                    lists.add(mlist.get(position));
                    // 删除多少只股票
                    deletes.setText("删除(" + lists.size() + ")");
                    // 画×
                    checkImgs.setBackgroundResource(R.drawable.del_checked);
                }
            }
            // Reapplies the thin typeface to the delete button after its count text changes.
            deletes.setTypeface(font);
            // Redraws all rows so their marks are recomputed from the updated marked list.
            EditStockAdapter.this.notifyDataSetChanged();

        }
    }

    /**
     * Caches a row's child views; toDrag is looked up but not used by this adapter.
     */
    public class Holder {
        private TextView stockName; // 股票名称
        private LinearLayout checkDel; // 打叉种类样式(打叉/未打叉)
        private ImageView toTopImg; // 置顶
        private ImageView toDrag; // 拖拽
        private ImageView checkImg; // 选中状态
    }
}
