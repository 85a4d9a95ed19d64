/*
 * Lets the user reorder and delete their watch-list stocks, then saves the result either to the
 * server or to a local SQLite table. onCreate calls initDefine, which builds the views and the
 * drag list, then initOperation, which requests the full list. The reply reaches handler, which
 * stores it in mySelectStock and passes it to the adapter through parseJson. Drops reorder
 * mySelectStock in place, while check-all and delete work on the adapter's tick list (getLists).
 * Any edit sets modified, and the right title button then posts the new order when logged in,
 * rewrites select_stock when logged out, or just leaves; each of the three Handlers first
 * dismisses the shared loading dialog.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.adapter.EditStockAdapter;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.BaseAsyncTask;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.TopTitleWidget;
import com.zalderia.guge.android.widget.dragListView.DragSortController;
import com.zalderia.guge.android.widget.dragListView.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑自选股
 * 
 */
public class EditMyStockActivity extends BaseActivity {
	
	/**
	 * Created in parseJson on the first list load; its getLists() holds the stocks currently
	 * ticked for deletion.
	 */
	private EditStockAdapter selectAdapter;
	private ImageView checkAllImage;
	private TextView checkAll;
	private DragSortListView dragList;
	private TextView delete;
	/**
	 * Working copy of the user's stocks in display order; drops and deletes change it, and both
	 * save paths read STKCODE from each entry in this order.
	 */
	private List<Map<String, Object>> mySelectStock; // 我的自选股列表
	
	private TopTitleWidget editTitle;// 编辑自选股的头部
	
	/**
	 * Toggle state for the check-all button: false means the next click ticks every stock, true
	 * means it clears the ticks.
	 */
	private boolean isCheck = false;
	/**
	 * Set by a drop and by a successful delete; the right title button only saves when it is true.
	 */
	private boolean modified = false;// 标示列表是否被修改过
	/**
	 * Shared loading dialog, shown before save and delete requests and dismissed by whichever
	 * Handler receives the reply.
	 */
	private Dialog dialog;
	private Typeface font;
	
	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	/**
	 * 获取用户所有的自选股数据
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the result is checked, so a failed request does not leave the
			// spinner up.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// Only what 200 counts as a successful reply; the stockOwn array then replaces the
			// whole working list.
			if (msg != null && msg.what == 200) {
				//我的自选股列表
				mySelectStock = JsonConvertor.getList(msg.obj.toString(), "stockOwn");
				parseJson(mySelectStock);
			}
		}
	};
	
	/**
	 * 删除自选股的Hander
	 */
	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (msg != null && msg.what == 200) {
				Map<String, Object> map = JsonConvertor.getMap(msg.obj.toString());
				if (map != null && map.size() > 0) {
					int status = Tool.instance().getInt(Tool.instance().getString(map.get("status")));
					// A positive status means the server removed the ticked stocks, so they are
					// taken out of mySelectStock before the ticks are cleared; clearing first
					// would leave nothing to remove.
					if (status > 0) {
						for (int i = 0; i < selectAdapter.getLists().size(); i++) {
							mySelectStock.remove(selectAdapter.getLists().get(i));
						}
						
						selectAdapter.setList(mySelectStock);
						
						selectAdapter.notifyDataSetChanged();
						
						selectAdapter.setDeleteListClear();
						
						// Switching the title to complete tells the user there are unsaved
						// changes, and modified makes that button save them.
						editTitle.getTv_right_operation().setText(getResources().getString(R.string.complete));//完成
						delete.setText("删除("+selectAdapter.getLists().size()+")");
						delete.setTypeface(font);
						
						modified = true;
					}
					
				}
			}
		}
	};
	
	/**
	 * 自选股拖动排序的Handler
	 */
	private Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if (msg != null && msg.what == 200) {
				Map<String, Object> map = JsonConvertor.getMap(msg.obj.toString());
				if (map != null && map.size() > 0) {
					int status = Tool.instance().getInt(Tool.instance().getString(map.get("status")));
					// On a positive status, returns result code 116 to the caller and closes;
					// otherwise the screen stays open with the dialog already dismissed.
					if (status > 0) {
						Intent intent = new Intent();
						EditMyStockActivity.this.setResult(116, intent);
						
						onBackPressed();
						finish();
					}
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_stock_view);
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
	}
	
	
	/**
	 * 初始化控件
	 */
	@Override
	public void initDefine() {
		super.initDefine();
		
		/********Loading*********/
		dialog = Tool.instance().showRoundProcessDialog(this);
		
		font = Tool.instance().getTypefaceThin(this);
		
		editTitle = (TopTitleWidget) findViewById(R.id.edit_stock_title);
		
		TextView edit_all = (TextView) findViewById(R.id.edit_all);
		TextView edit_to_top = (TextView) findViewById(R.id.edit_to_top);
		TextView edit_drag = (TextView) findViewById(R.id.edit_drag);
		checkAll = (TextView) findViewById(R.id.check_all);
		delete = (TextView) findViewById(R.id.delete);
		checkAllImage = (ImageView) findViewById(R.id.check_all_image);
		
		//设置字体
		edit_all.setTypeface(font);
		edit_to_top.setTypeface(font);
		edit_drag.setTypeface(font);
		checkAll.setTypeface(font);
		delete.setTypeface(font);
		
		dragList = (DragSortListView) findViewById(R.id.dragList);
		
		// Of the listener's callbacks, only drop does anything: it moves the entry in
		// mySelectStock.
		dragList.setDragSortListener(new EditDragListener());
		
		// 设置列表右上角的数据信息
		editTitle.getTv_right_operation().setText(getResources().getString(R.string.backDialog));
		editTitle.getTv_right_operation().setVisibility(View.VISIBLE);
		editTitle.getTv_title().setText(getResources().getString(R.string.select_stock));
		
		// The back arrow is hidden, so leaving goes through the right title button, which starts
		// as backDialog and becomes complete after an edit.
		editTitle.getIb_back().setVisibility(View.GONE);
		
		DragSortController dragSortController = new DragSortController(dragList, R.id.drag_handle,
				2, 1, 0, 0);
		dragSortController.setDragInitMode(2);
		
	}
	
	@Override
	public void initOperation() {
		super.initOperation();
		
		// The caller's code extra is sent as the param value of the list request.
		String stkcode = getIntent().getStringExtra("code");
		
		editTitle.getIb_back().setOnClickListener(this);
		editTitle.getTv_right_operation().setOnClickListener(this);
		checkAll.setOnClickListener(this);
		delete.setOnClickListener(this);
		
		getServerData(stkcode);
	}

	/**
	 * 获取服务器数据
	 * @param stkcode
	 */
	private void getServerData(String stkcode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("itAll", "true");
		map.put("param", stkcode);
		// The reply is delivered to handler, which fills mySelectStock.
		new BaseAsyncTask(this, "https://www.stockapp.example/stock/stockown.json", map, false, handler).execute();
	}
	
	private void parseJson(List<Map<String, Object>> jsonResult) {
		// The first call builds the adapter and attaches it to the list; later calls swap in the
		// new list and refresh the rows.
		if (selectAdapter == null) {
			selectAdapter = new EditStockAdapter(EditMyStockActivity.this, jsonResult, delete, editTitle.getTv_right_operation());
			dragList.setAdapter(selectAdapter);
		} else {
			selectAdapter.setList(jsonResult);
			selectAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back: //返回
			onBackPressed();
			finish();
			break;
		case R.id.tv_right_operation://完成
			// Unmodified: just leaves. Modified and logged in: posts the order, and orderHandler
			// closes on success, but an empty list returns result 116 at once. Modified and logged
			// out: rewrites select_stock from the current list.
			if (modified) {//数据被修改过，需要重新写入数据库或者到服务器去修改
        		if (ConValue.userInfo!=null) {
        			if (mySelectStock.size()>0) {
        				dialog.show();
    					List<String> lists = new ArrayList<String>();
    					for (int i = 0; i < mySelectStock.size(); i++) {
    						lists.add(Tool.instance().getString(mySelectStock.get(i).get("STKCODE")));
    					}
    					
    					Map<String,String> maps = new HashMap<String, String>();
    					String buffers = orderData(lists);
    					maps.put("param", buffers);
    					new BaseAsyncTask(this, "https://www.stockapp.example/stock/orderSelectStock.json", maps, false, orderHandler).execute();
					}else{
						Intent intent = new Intent();
						EditMyStockActivity.this.setResult(116, intent);
						
						onBackPressed();
						finish();
					}
				}else{
					DatabaseHelper dhHelper = new DatabaseHelper(this);
	    			SQLiteDatabase sql = dhHelper.getWritableDatabase();
	    			// Every row is deleted and then reinserted in display order, so the table ends
	    			// up holding exactly the current list.
	    			sql.execSQL("delete from select_stock");
					
					for (int i = 0; i < mySelectStock.size(); i++) {
						ContentValues values = new ContentValues();
						values.put("stkcode", Tool.instance().getString(mySelectStock.get(i).get("STKCODE")));
						sql.insert("select_stock", null, values);
					}
					
					Intent intent = new Intent();
					EditMyStockActivity.this.setResult(116, intent);
					
					onBackPressed();
					finish();
				}
			}else{
				onBackPressed();
				finish();
			}
			break;
		case R.id.check_all: // 选择所有
			if (!isCheck) {
				// The tick list gets a new list holding the same entries, so the adapter's own
				// changes to its tick list leave mySelectStock intact.
				List<Map<String, Object>> list = getNewSelectStock();
				selectAdapter.setDeleteList(list);
				
				checkAllImage.setBackgroundResource(R.drawable.del_checked);
				
				isCheck = true;
				
				// The label shows how many stocks are ticked, e.g. 删除(3) after ticking three.
				delete.setText("删除("+selectAdapter.getLists().size()+")");
				
				delete.setTypeface(font);
			} else {
				
				selectAdapter.setDeleteListClear();
				checkAllImage.setBackgroundResource(R.drawable.del_check);
				isCheck = false;
				delete.setText("删除("+selectAdapter.getLists().size()+")");
				delete.setTypeface(font);
			}
			break;
		case R.id.delete: //删除
			// Nothing happens when nothing is ticked. When logged in, the codes go to the server
			// and the list only changes in deleteHandler. When logged out, rows leave select_stock
			// and mySelectStock right away.
			if (selectAdapter !=null&&selectAdapter.getLists() != null) {
				if (selectAdapter.getLists().size() > 0) {
					if (ConValue.userInfo!=null) {
						dialog.show();
						Map<String, String> map = new HashMap<String, String>();
						String deleteStock = getStockString();
						// Sent as the bracketed, single-quoted list that getStockString builds.
						map.put("stkCode", deleteStock);
						
						new BaseAsyncTask(this, "https://www.stockapp.example/stock/delSelectStock.json", map, false, deleteHandler).execute();
					}else{
						DatabaseHelper dhHelper = new DatabaseHelper(this);
		    			SQLiteDatabase sql = dhHelper.getWritableDatabase();
		    			
						for (int i = 0; i < selectAdapter.getLists().size(); i++) {
							String deleteCode = Tool.instance().getString(selectAdapter.getLists().get(i).get("STKCODE"));
							sql.delete("select_stock", "stkcode=?", new String[]{deleteCode});
							
							mySelectStock.remove(selectAdapter.getLists().get(i));
						}
						
						selectAdapter.notifyDataSetChanged();
						selectAdapter.setDeleteListClear();
						editTitle.getTv_right_operation().setText(getResources().getString(R.string.complete));//完成
						delete.setText("删除("+selectAdapter.getLists().size()+")");
						delete.setTypeface(font);
						modified = true;
					}
				}
			}
			break;
		}
	}
	
	/**
	 * 生成自选股排序参数的JSON，序号从1开始
	 * 
	 * @param codes
	 * @return
	 */
	private String orderData(List<String> codes){
		// Example: codes [A, B] give [{stkCode:A, orderNum:1}, {stkCode:B, orderNum:2}], one entry
		// per code in list order.
		List<Map<String, Object>> lists = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < codes.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("stkCode", codes.get(i));
			map.put("orderNum", i+1);
			lists.add(map);
		}
		
		return JSON.toJSONString(lists);
	}

	/**
	 * 删除自选股
	 * 
	 * @return
	 */
	private String getStockString() {
		// Example: ticked codes 600000 and 000001 give ['600000','000001']; with nothing ticked
		// the result is an empty string.
		StringBuffer buffer = new StringBuffer();
		int size = selectAdapter.getLists().size();
		if (size > 0) {
			buffer.append("[");
		}

		for (int i = 0; i < size; i++) {
			String stkCode = Tool.instance().getString(Tool.instance().getString(selectAdapter.getLists().get(i).get("STKCODE")));
			String temp = "'" + stkCode + "'";
			buffer.append(temp);
			buffer.append(",");
		}

		// Only true when at least one code was added; it drops the trailing comma before closing
		// the bracket.
		if (buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length() - 1);
			buffer.append("]");
		}

		return buffer.toString();
	}
	
	/**
	 * 选择全部按钮的自选股数据
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getNewSelectStock() {
		List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
		// Copies every entry for check-all, so the ticked count equals the list size.
		for (int i = 0; i < mySelectStock.size(); i++) {
			lists.add(mySelectStock.get(i));
		}
		return lists;
	}
	
	/**
	 * 自选股拖动排序的时候回调函数
	 */
	private class EditDragListener implements DragSortListView.DragSortListener{

		@Override
		public void drag(int from, int to) {
			
		}

		@Override
		public void drop(int from, int to) {
			// Removal happens before insertion, so to is an index into the shortened list: from 0
			// to 2 on [A,B,C] gives [B,C] and then [B,C,A].
			Map<String, Object> checkList = mySelectStock.get(from);
			mySelectStock.remove(from);
			mySelectStock.add(to, checkList);
			//重新加载自选股Item数据
			selectAdapter.setList(mySelectStock);
			selectAdapter.notifyDataSetChanged();
			
			editTitle.getTv_right_operation().setText(getResources().getString(R.string.complete));//完成
			
			modified = true;
		} 
		
		@Override
		public void remove(int which) {
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().exit(this);
	}
}
