/*
 * Shows announcement rows from a list of string-keyed maps and, when a row is tapped, fetches a
 * document address for it and passes it to NoticeDetailActivity while a progress dialog is shown.
 * getView binds each row through a reused Holder. The tap listener starts a GetHeader task, and a
 * non-empty result from that task opens the dialog. Download progress then comes back as messages
 * to mMHandler. The dialog and its widgets are created on the first successful fetch and reused
 * afterwards, so mMHandler relies on showDialogLoading having run first.
 */
package com.zalderia.guge.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.NoticeDetailActivity;
import com.zalderia.guge.android.util.ConsValue;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.Tool;

import java.util.List;
import java.util.Map;

public class AnnouncementAdapter extends BaseAdapter {

	private Context context;
	private android.app.AlertDialog dialog;
	private List<Map<String, Object>> mlist;
	private Typeface font;
	/**
	 * The list must not be null, because getCount and getView read it directly.
	 */
	public AnnouncementAdapter(Context context,List<Map<String, Object>> list){
		this.context=context;
		this.mlist=list;
		font=Tool.instance().getTypefaceThin(context);
	}
	/**
	 * Replaces the list only; the caller must call notifyDataSetChanged before the view redraws.
	 */
	public void setList(List<Map<String, Object>> mList){
		this.mlist=mList;
	}
	@Override
	public int getCount() {
		 if(mlist.size()>0){
			 return mlist.size();
	     }else{
	    	 return 0;
	     }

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
			convertView = View.inflate(context,R.layout.announcement_view_item, null);
			holder = new Holder();
			initDefine(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so each text and the date's visibility are set
		// again on every bind.
		initOperation(position, holder);
		return convertView;
	}
	private void initOperation(int position, Holder holder) {
		    holder.tv_stkcode.setText(Tool.instance().getString(mlist.get(position).get("STKCODE")));
		   
		    String title=Tool.instance().getString(mlist.get(position).get("TITLE"));
		    
		    holder.tv_stkTitle.setText(title);
		    holder.tv_stkTitle.setTypeface(font);
		    // A new listener on each bind captures this row's map, so a recycled row never opens
		    // the item it showed before.
		    holder.id_linearlayout.setOnClickListener(new OnDownNoticClickListener(mlist.get(position)));
		    String date= Tool.instance().getString(mlist.get(position).get("GG_DATE"));
		    String timeDate="";
		    // GG_DATE is read as year at characters 0-3, month at 5-6 and day at 8-9, as in
		    // "yyyy-MM-dd". A non-empty value shorter than ten characters throws
		    // StringIndexOutOfBoundsException. The value from getTimeStamp goes through
		    // Long.parseLong for the weekday, so it must be numeric.
		    if(!date.equals("")){
		    	timeDate+=Tool.instance().getTimeStamp(date.substring(0,4), date.substring(5,7), date.substring(8, 10));
		    	timeDate= Tool.instance().toDateMothS(timeDate)+" "+Tool.instance().getWeek(Long.parseLong(timeDate));
		    }
		    holder.tv_date.setText(timeDate);
		    // Only the value "1" shows the date header; any other value, including a missing key,
		    // hides it.
		    if(Tool.instance().getString(mlist.get(position).get("showDate")).equals("1")){
		    	holder.tv_date.setVisibility(View.VISIBLE);
		    	holder.tv_date.setTypeface(font);
		    }else{
		    	holder.tv_date.setVisibility(View.GONE);
		    }
		    holder.stkName.setText(Tool.instance().getString(mlist.get(position).get("STKNAME")));
	}
	private void initDefine(Holder holder, View convertView) {
		holder.tv_stkcode=(TextView) convertView.findViewById(R.id.tv_stkcode);
		holder.tv_stkTitle=(TextView) convertView.findViewById(R.id.tv_stkTitle);
		holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
		holder.stkName=(TextView) convertView.findViewById(R.id.stkName);
		holder.id_linearlayout=(LinearLayout) convertView.findViewById(R.id.id_linearlayout);
	}
	public class Holder{
		private TextView tv_stkcode;
		private TextView tv_stkTitle;
		private TextView tv_date;
		private TextView stkName;
		private LinearLayout id_linearlayout;
	}
	
	private class OnDownNoticClickListener implements View.OnClickListener{
		private Map<String, Object> maps;
		
		private OnDownNoticClickListener(Map<String, Object> map){
			this.maps=map;
		}
		@Override
		public void onClick(View v) {
			// The request address is the fixed host, then the IOSURL value, then ConsValue.IMEI,
			// joined with no separator.
			String mUrl=Tool.instance().getString(maps.get("IOSURL"));
			String noticeid=Tool.instance().getString(maps.get("NOTICEID"));
			String mTitle=Tool.instance().getString(maps.get("TITLE"));
			GetHeader getHeader=new GetHeader(mTitle,noticeid);
			getHeader.execute(new String[]{"https://www.stockapp.example/"+mUrl+ConsValue.IMEI});
		}
	}
	private class GetHeader extends AsyncTask<String, String, String> {
		private String title;
		private String noticeid;
		public GetHeader(String titles,String id){
			this.title=titles;
			this.noticeid=id;
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				 // Any failure is logged and leaves the result empty, which onPostExecute treats
				 // as a failed download.
				 result = HttpUtil.getPostRequest(context,params[0],null,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Runs on the UI thread. A non-empty response is taken as the document address; an
			// empty one shows a short failure toast instead.
			if(s!=null&&!s.equals("")){
				String url=s;
				showDialogLoading(title);
				// The handler and the shared dialog are passed along so progress can be reported
				// back and the dialog dismissed from the detail side.
				NoticeDetailActivity.instance(context,url,noticeid,title,mMHandler,dialog).initOperation();
			}else{
				Toast.makeText(context, "下载失败,请稍后再试!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private ProgressBar progressLoad;
	private TextView loadingParsent;
	private TextView downLoadTitle;
	private TextView pdfName;
	private void showDialogLoading(String name){
		 AlertDialog.Builder builder=new AlertDialog.Builder(context);
		 // Built once. show() comes first so the dialog's window exists, and setContentView then
		 // replaces its default content with the download layout.
		 if(dialog==null){
		        dialog = builder.create();
			 	dialog.show();
			 	dialog.setCanceledOnTouchOutside(false);
			 	Window dialogWindow = dialog.getWindow();
			 	dialogWindow.setContentView(R.layout.layout_dialog_downloading);
			 	dialogWindow.setGravity(Gravity.CENTER);
			 	initDialogs(dialog,name);
			 	dialogWindow.setAttributes(dialogWindow.getAttributes());
		 }else{
			 dialog.show();
		 }
		 // On reuse only the name and the bar are reset; the percent text and the title keep their
		 // last values until the next progress message.
		 if(pdfName!=null){
			 pdfName.setText("  "+name);
		 }
		 if(progressLoad!=null){
			 progressLoad.setProgress(0);
		 }
	}
	
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the adapter.
	 */
	private Handler mMHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1001 carries the percentage as obj and is parsed with Integer.parseInt. For
			// example, "42" sets the bar to 42 and the text to "42%". "100" shows the finished
			// title and dismisses the dialog.
			if(msg.what==1001){
				Log.i("progress", msg.obj.toString()+"up");
				int progress=Integer.parseInt(msg.obj.toString());
				progressLoad.setProgress(progress);
				loadingParsent.setText(progress+"%");
				if(progress==100){
					downLoadTitle.setText("下载完成");
					dialog.dismiss();
				}else{
					downLoadTitle.setText(context.getString(R.string.isLoading));
				}
			}
		};
	};
	/**
	 * Stores the dialog's widgets in adapter fields so that showDialogLoading and mMHandler can
	 * update them later.
	 */
	private void initDialogs(android.app.AlertDialog view,String names){
		progressLoad=(ProgressBar) view.findViewById(R.id.progress_load);
		progressLoad.setProgress(0);
		loadingParsent=(TextView) view.findViewById(R.id.loading_parsent);
		downLoadTitle=(TextView) view.findViewById(R.id.downLoad_title);
		pdfName=(TextView) view.findViewById(R.id.pdf_name);
		pdfName.setText("  "+names);
		TextView castClose=(TextView) view.findViewById(R.id.cast_close);
		castClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close calls getPdfRequestContent through NoticeDetailActivity, passing only the
				// context, handler and dialog with null address, id and title, and then dismisses
				// the dialog.
				NoticeDetailActivity.instance(context,null,null,null,mMHandler,dialog).getPdfRequestContent();
				dialog.dismiss();
			}
		});
	}
}
