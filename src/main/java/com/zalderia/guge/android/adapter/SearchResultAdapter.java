/*
 * Binds a list of search-result maps to rows that each show one or two text fields and a toggle
 * label, and turns a row click into an add or a removal of that item. The integer type picks which
 * map keys are shown and which id key, endpoint and query form a click uses. A click reads the row
 * position from the toggle view's tag. For type 1 with no logged-in user it writes to the local
 * select_stock table directly. Otherwise it shows a progress dialog and starts AddAsyncTask, whose
 * onPostExecute updates the row, toasts the server message and closes the dialog. checkStatusList
 * caches each position's toggle state and is what finally decides the label drawn by getView.
 */
package com.zalderia.guge.android.adapter;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 股票号码智能搜索适配器
 */
public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> mlist;
    /**
     * Position of the last clicked row, set by the click listener before any branch runs;
     * AddAsyncTask keeps its own copy so a later click does not change which row a pending reply
     * updates.
     */
    private int checkPosition;
    // 缓存记录控件选择的状态
    private List<Boolean> checkStatusList;
    /**
     * Progress dialog shared by all network clicks; each such click replaces it, and onPostExecute
     * dismisses whichever one is current.
     */
    private Dialog mDialog;
    /**
     * Selects the mode: 1 shows STKCODE and STKNAME, 2 shows ANALYSTNAME and BROKERNAME, 3 shows
     * BROKERNAME only; it also picks the id key, endpoint and query form used on click. Any other
     * value leaves the row text unset, and a click then only sends the handler message.
     */
    private int type;
    /**
     * Font loaded from assets; it is reapplied every time the toggle label text changes so that
     * text is always drawn in it.
     */
    private Typeface font;
    /**
     * Owner's handler; it receives a message with what = 1 at the start of every row click.
     */
    private Handler mHandler;
    /**
     * Single reused toast, so a new message replaces the one on screen instead of queueing behind
     * it.
     */
    private Toast mToast;

    public SearchResultAdapter(Context context,
                               List<Map<String, Object>> list, int types, Handler handler) {
        this.context = context;
        this.mlist = list;
        this.type = types;
        this.mHandler = handler;
        font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

        // 初始化选择的状态
        if (list != null) {
            // Built once with one false entry per initial item. setList does not rebuild it, so a
            // list passed there must not be longer than this one or position lookups fail; a null
            // list here leaves it null.
            checkStatusList = new ArrayList<Boolean>();
            for (int i = 0; i < list.size(); i++) {
                checkStatusList.add(new Boolean(false));
            }
        }
    }

    public void setList(List<Map<String, Object>> mList) {
        this.mlist = mList;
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
        // A row is inflated and wired only when there is no recycled view; its click listener is
        // attached once and reads the position from the tag at click time.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.search_result_item_view, null);
            holder = new Holder();
            initDefine(holder, convertView);
            holder.search_result_add.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // The tag is refreshed on every bind because a recycled row now shows a different
            // position; without this a click would act on the row's previous item.
            holder.search_result_add.setTag(position);
        }
        initOperation(position, holder);
        return convertView;
    }

    private void initOperation(int position, Holder holder) {
        if (type == 1) {
            holder.search_result_stkcode.setText(Tool.instance().getString(mlist.get(position).get("STKCODE")));
            holder.search_result_stkname.setText(Tool.instance().getString(mlist.get(position).get("STKNAME")));
        } else if (type == 2) {
            holder.search_result_stkcode.setText(Tool.instance().getString(mlist.get(position).get("ANALYSTNAME")));
            holder.search_result_stkname.setText(Tool.instance().getString(mlist.get(position).get("BROKERNAME")));
        } else if (type == 3) {
            holder.search_result_stkcode.setText(Tool.instance().getString(mlist.get(position).get("BROKERNAME")));
        }

        //判断是否已经选择
        if (Tool.instance().getString(mlist.get(position).get("SELECTSTATUS")).equals("1")) {  //后台返回添加过
            // A SELECTSTATUS of "1" forces the cached state to true; any other value leaves the
            // cache as is, so a local toggle survives rebinding. That is why removals also write
            // SELECTSTATUS = 0: otherwise the next bind would mark the row added again.
            holder.search_result_add.setText(context.getResources().getString(R.string.selectStockAdded));
            holder.search_result_add.setTypeface(font);
            checkStatusList.set(position, true);
        } else {
            holder.search_result_add.setText(context.getResources().getString(R.string.selectStock1));
            holder.search_result_add.setTypeface(font);
        }
        // 处理控件显示状态
        if (checkStatusList.size() > 0) {
            if (checkStatusList.get(position)) {
                holder.search_result_add.setText(context.getResources().getString(R.string.selectStockAdded));
                holder.search_result_add.setTypeface(font);
            } else {
                holder.search_result_add.setText(context.getResources().getString(R.string.selectStock1));
                holder.search_result_add.setTypeface(font);
            }
        }
    }

    private void initDefine(Holder holder, View convertView) {
        holder.search_result_stkcode = (TextView) convertView.findViewById(R.id.search_result_stkcode);
        holder.search_result_stkname = (TextView) convertView.findViewById(R.id.search_result_stkname);
        holder.search_result_add = (TextView) convertView.findViewById(R.id.search_result_add);
        // The whole row is clickable, but the listener holds the toggle TextView so it can read
        // its position tag and change its label.
        convertView.setOnClickListener(new ConvertViewOnClickListener(holder.search_result_add));
    }

    /**
     * View holder stored as the row's tag so the findViewById lookups run once per inflated row.
     */
    public class Holder {
        /**
         * 股票代码
         */
        private TextView search_result_stkcode;
        /**
         * 股票名称
         */
        private TextView search_result_stkname;
        /**
         * 添加
         */
        private TextView search_result_add;

    }

    private class ConvertViewOnClickListener implements View.OnClickListener {
        private TextView tvStutes;

        public ConvertViewOnClickListener(TextView textView) {
            this.tvStutes = textView;
        }

        @Override
        public void onClick(View v) {
            // The handler is notified before the state check, so it hears about every click
            // whether or not an add or removal follows.
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
            // The position comes from the tag set in getView, so it matches the item currently
            // bound to this row.
            checkPosition = (Integer) tvStutes.getTag();
            Boolean isExist = checkStatusList.get(checkPosition);

            // A cached true makes the click a removal; false or null makes it an addition.
            if (isExist != null && isExist) {  //如果已添加 则切换添加过的标识
                if (type == 1) {
                    String addCode = Tool.instance().getString(mlist.get(checkPosition).get("STKCODE"));
                    String deletePath = "https://api.example/stock/delSelectStock.json";
                    //已登录并已添加的话，执行删除操作
                    if (ConValue.userInfo != null) {
                        // Logged-in users go through the server; the dialog stays up until
                        // AddAsyncTask finishes.
                        mDialog = Tool.instance().showRoundProcessDialog(context);
                        sendAddStock(addCode, checkPosition, tvStutes, deletePath);
                    } else {
                        //未登录并添加了的话，执行数据库删除操作
                        DatabaseHelper db = new DatabaseHelper(context);
                        // Without a logged-in user the selection exists only in the local
                        // select_stock table, keyed by stkcode.
                        SQLiteDatabase sql = db.getWritableDatabase();
                        //执行删除操作
                        int success = sql.delete("select_stock", "stkcode=?", new String[]{addCode});
                        // delete returns the number of rows removed, so zero, when the code was
                        // not stored, also takes this branch.
                        if (success >= 0) {
                            // Clearing SELECTSTATUS keeps initOperation from re-marking the row as
                            // added on the next bind.
                            mlist.get(checkPosition).put("SELECTSTATUS", 0);
                            checkStatusList.set(checkPosition, false);
                            tvStutes.setText(context.getResources().getString(R.string.selectStock1));
                            tvStutes.setTypeface(font);
                            showToast(context.getResources().getString(R.string.DeleteSuccess));
                        } else {
                            showToast(context.getResources().getString(R.string.DeleteFail));
                        }
                        sql.close();
                    }
                } else if (type == 2) {  //取消关注分析师
                    // Analyst mode keys on ANALYSTID; its path already ends in "analystId=", so
                    // sendAddStock appends the id directly.
                    String addCode = Tool.instance().getString(mlist.get(checkPosition).get("ANALYSTID"));
                    String deletePath = "https://api.example/analyst/notAttentionAnalyst.json?analystId=";
                    mDialog = Tool.instance().showRoundProcessDialog(context);
                    sendAddStock(addCode, checkPosition, tvStutes, deletePath);
                } else if (type == 3) {     //取消关注券商
                    // Broker mode keys on BROKERID and has no login check here; the server reply
                    // alone decides the outcome.
                    String addCode = Tool.instance().getString(mlist.get(checkPosition).get("BROKERID"));
                    String deletePath = "https://api.example/broker/notAttentionBroker.json";
                    mDialog = Tool.instance().showRoundProcessDialog(context);
                    sendAddStock(addCode, checkPosition, tvStutes, deletePath);
                }
            } else {   //如果未添加
                if (type == 1) {
                    String addCode = Tool.instance().getString(mlist.get(checkPosition).get("STKCODE"));
                    String addPath = "https://api.example/stock/selectStock.json";
                    if (ConValue.userInfo != null) {  //用户已登录的时候执行上传操作
                        //用户已登陆并未添加的  调取添加接口
                        mDialog = Tool.instance().showRoundProcessDialog(context);
                        sendAddStock(addCode, checkPosition, tvStutes, addPath);
                    } else {  //执行数据库插入操作
                        // SQLiteDatabase.insert returns the new row id or -1 on error, so only a
                        // positive id counts as added.
                        if (insert(addCode) > 0) {
                            // Both the map and the cache are updated so the added state holds when
                            // the row is rebound.
                            mlist.get(checkPosition).put("SELECTSTATUS", 1);
                            checkStatusList.set(checkPosition, true);
                            tvStutes.setText(context.getResources().getString(R.string.selectStockAdded));
                            tvStutes.setTypeface(font);
                            showToast(context.getResources().getString(R.string.addSuccess));
                        } else {
                            // A one-off toast is used here instead of showToast, so it does not
                            // replace a toast already on screen.
                            Toast.makeText(context, "添加失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                    }
                } else if (type == 2) {  //关注分析师
                    String addCode = Tool.instance().getString(mlist.get(checkPosition).get("ANALYSTID"));
                    String addPath = "https://api.example/analyst/attentionAnalyst.json?analystId=";
                    mDialog = Tool.instance().showRoundProcessDialog(context);
                    sendAddStock(addCode, checkPosition, tvStutes, addPath);
                } else if (type == 3) {   //关注券商
                    String addCode = Tool.instance().getString(mlist.get(checkPosition).get("BROKERID"));
                    String addPath = "https://api.example/broker/attentionBroker.json";
                    mDialog = Tool.instance().showRoundProcessDialog(context);
                    sendAddStock(addCode, checkPosition, tvStutes, addPath);
                }
            }
        }
    }

    /**
     * 取消显示Toast
     */
    public void cancelToast() {
        // Hides the shared toast; before the first showToast call there is none, and nothing
        // happens.
        if (mToast != null)
            mToast.cancel();
    }

    /**
     * 显示Toast
     */
    public void showToast(String text) {
        // The toast is created on first use and afterwards reused with new text, so repeated calls
        // replace the visible message.
        if (mToast == null) {
            mToast = Toast.makeText(context, text,
                    Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * 添加股票至数据库
     */
    private long insert(String code) {
        // 通过DatabaseHelper帮助类获得SQLite数据库操作类
        DatabaseHelper db = new DatabaseHelper(context);
        // 轻量级数据库SQLite
        SQLiteDatabase sql = db.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("stkcode", code);
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return sql.insert("select_stock", null, contentValues);
    }

    /**
     * 向服务器发送添加或删除请求
     */
    private void sendAddStock(String code, int checkPosition, TextView view, String path) {
        // The query form depends on type: for type 1 and code 600000 the URL is path +
        // "?stkCode=600000", type 2 appends the id straight after "analystId=", and type 3 adds
        // "?brokerId=". For any other type the task is built but never executed.
        AddAsyncTask task = new AddAsyncTask(checkPosition, view);
        if (type == 1) {
            task.execute(new String[]{path + "?stkCode=" + code});
        } else if (type == 2) {
            task.execute(new String[]{path + code});
        } else if (type == 3) {
            task.execute(new String[]{path + "?brokerId=" + code});
        }
    }

    /**
     * Runs one add or remove request off the main thread and applies the reply to the row captured
     * at launch.
     */
    private class AddAsyncTask extends AsyncTask<String, String, String> {
        private int checkPosition;
        private TextView view;

        /**
         * Position and view are captured here because the adapter's checkPosition can change
         * before the reply arrives.
         */
        private AddAsyncTask(int checkPosition, TextView view) {
            this.checkPosition = checkPosition;
            this.view = view;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Any exception is printed and yields null, which onPostExecute treats as a failed
                // reply.
                result = HttpUtil.getPostRequest(context, params[0], null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                // The reply is parsed as a JSON object whose status and message fields drive the
                // rest.
                Map<String, Object> statusMap = JsonConvertor.getMap(s);
                String status = Tool.instance().getString(statusMap.get("status"));
                String message = Tool.instance().getString(statusMap.get("message"));
                // On status "1" the message text itself decides the action: it is compared with
                // the localized success strings to tell a removal from an addition. A message
                // matching neither leaves the row unchanged but is still shown.
                if (status.equals("1")) {

                    if (type == 1) {
                        if (message.equals(context.getResources().getString(R.string.DeleteSuccess))) {
                            // A removal clears SELECTSTATUS as well as the cache; an addition only
                            // sets the cache, which initOperation lets decide the label.
                            mlist.get(checkPosition).put("SELECTSTATUS", 0);
                            checkStatusList.set(checkPosition, false);
                            view.setText(context.getResources().getString(R.string.selectStock1));
                            view.setTypeface(font);
                        } else if (message.equals(context.getResources().getString(R.string.addSuccess))) {
                            checkStatusList.set(checkPosition, true);
                            view.setText(context.getResources().getString(R.string.selectStockAdded));
                            view.setTypeface(font);
                        }
                    } else if (type == 2) {
                        if (message.equals(context.getResources().getString(R.string.NotAttentionSuccess))) {
                            mlist.get(checkPosition).put("SELECTSTATUS", 0);
                            checkStatusList.set(checkPosition, false);
                            view.setText(context.getResources().getString(R.string.selectStock1));
                            view.setTypeface(font);
                        } else if (message.equals(context.getResources().getString(R.string.AttentionSuccess))) {
                            checkStatusList.set(checkPosition, true);
                            view.setText(context.getResources().getString(R.string.selectStockAdded));
                            view.setTypeface(font);
                        }
                    } else if (type == 3) {
                        if (message.equals(context.getResources().getString(R.string.NotAttentionSuccess))) {
                            mlist.get(checkPosition).put("SELECTSTATUS", 0);
                            checkStatusList.set(checkPosition, false);
                            view.setText(context.getResources().getString(R.string.selectStock1));
                            view.setTypeface(font);
                        } else if (message.equals(context.getResources().getString(R.string.AttentionSuccess))) {
                            checkStatusList.set(checkPosition, true);
                            view.setText(context.getResources().getString(R.string.selectStockAdded));
                            view.setTypeface(font);
                        }
                    }
                    // Every non-null reply ends by showing the server's message, whatever its
                    // status; "-41" and all other statuses do only that.
                    showToast(message);
                } else if (status.equals("-41")) {
                    showToast(message);
                } else {
                    showToast(message);
                }
            }
            //获取返回数据异常
            else {
                // A null result means the request threw; the row is left unchanged.
                Toast.makeText(context, "获取返回数据异常！", Toast.LENGTH_SHORT).show();
            }
            // Dismissal runs after both branches, so the progress dialog is closed whatever the
            // reply.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

        }
    }
}
