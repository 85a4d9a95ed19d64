/*
 * Fills a list of help-feedback chat messages. getView reuses each row through its HoderView tag
 * and passes the row's entity to initOperation. initOperation picks the side from the entity's
 * send flag: the user's own messages go on the right, as text or as a server image, and replies go
 * on the left as text only. It also shows or hides the time label. Tapping a sent image opens
 * AdviceMaxImageDialog, but only when a cached copy of that image exists on disk.
 */
package com.zalderia.guge.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.dao.AdvicelMessageEntity;
import com.zalderia.guge.android.db.DatabaseHelper;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.FileUtils;
import com.zalderia.guge.android.util.ImageShow.ImageChatLoader;
import com.zalderia.guge.android.util.ImageShow.ImageLoader;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.AdviceFromView;
import com.zalderia.guge.android.widget.AdviceMaxImageDialog;
import com.zalderia.guge.android.widget.AdviceToView;

import java.io.File;
import java.util.List;

public class AdviceMessageAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader imageLoader;
	private ImageChatLoader adviceImageLoader;
	private DatabaseHelper db;
	private List<AdvicelMessageEntity> mList;

	/**
	 * getView reads mList on every call, so rows drawn after this use the new list.
	 */
	public void setmList(List<AdvicelMessageEntity> mList) {
		this.mList = mList;
	}
	public AdviceMessageAdapter(Context mContext, List<AdvicelMessageEntity> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.imageLoader = new ImageLoader(mContext);
		this.adviceImageLoader= new ImageChatLoader(mContext);
		this.db = new DatabaseHelper(mContext);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) { 
		// Returns the position itself, not the entity at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoderView hoderView = null;

		// A row is inflated and its views looked up only once; recycled rows get their holder back
		// from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.advice_message_adapter, null);
			hoderView = new HoderView();
			initDefine(hoderView,convertView);
			convertView.setTag(hoderView);
		}else{
			hoderView = (HoderView) convertView.getTag();
		}
		// The image views are tagged with the current position on every bind, because a recycled
		// row still carries the position it was last bound to.
		hoderView.adviceToView.getRightImg().setTag(position);
		hoderView.adviceFromView.getLeftImg().setTag(position);
		AdvicelMessageEntity entity = mList.get(position);
		initOperation(hoderView, entity, position);
		return convertView;
	}
	/**
	 * 定义组件
	 * @param hoderView
	 * @param convertView
	 */
	private void initDefine(HoderView hoderView, View convertView) {
		hoderView.adviceTime = (TextView) convertView.findViewById(R.id.adviceTime);
		hoderView.chatToast = (TextView) convertView.findViewById(R.id.adviceToast);
		hoderView.adviceFromView = (AdviceFromView) convertView.findViewById(R.id.adviceFromView);
		hoderView.adviceToView = (AdviceToView) convertView.findViewById(R.id.adviceToView);
	}
	/**
	 * 实现组件之间的操作
	 * @param hoderView
	 * @param entity
	 * @param position
	 */
	private void initOperation(HoderView hoderView, AdvicelMessageEntity entity, int position) {
		// The send flag is compared as the string "true" and is called directly, so it must not be
		// null.
		if(entity.getSend().equals("true")){//自个设置图片
			hoderView.adviceToView.getMessageLayout_right().setBackgroundResource(R.drawable.chat_from);
			displayToInfo(hoderView, entity,position);
		}else{//别人设置图片
			hoderView.adviceFromView.getMessageLayout_left().setBackgroundResource(R.drawable.chat_to);
			displayFromInfo(hoderView, entity);
		}
		//控制时间显示隐藏
		if(Tool.instance().getString(entity.getDispalyTime()).equals("true")){
			hoderView.adviceTime.setVisibility(View.VISIBLE);
			hoderView.adviceTime.setText(Tool.instance().formatMsgDate(Tool.instance().getString(entity.getCreateDate()),"yyyy-MM-dd HH:mm:ss"));
		}
		else{
			hoderView.adviceTime.setVisibility(View.GONE);
		}

	}
	/**
	 * 自个填写内容显示
	 * @param hoderView
	 * @param entity
	 * @param position
	 */
	private void displayToInfo(HoderView hoderView, AdvicelMessageEntity entity, int position) {
		// Both bubbles exist in every row; one is shown and the other hidden so a recycled row
		// never shows its previous side.
		hoderView.adviceToView.setVisibility(View.VISIBLE);
		hoderView.adviceFromView.setVisibility(View.GONE);

		if(Tool.instance().getString(entity.getType()).equals("IMAGE")){//图片类型
			displayFromImgFile(hoderView,entity, position);
		}
		else{//文字类型
			// Text messages hide the image, its operation layout and the bar, all of which the
			// image branch turns on.
			hoderView.adviceToView.getRightText().setVisibility(View.VISIBLE);
			hoderView.adviceToView.getRightImg().setVisibility(View.GONE);
			hoderView.adviceToView.getMessageLayout_right().setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.font10),
					mContext.getResources().getDimensionPixelSize(R.dimen.font10),
					mContext.getResources().getDimensionPixelSize(R.dimen.font15),
					mContext.getResources().getDimensionPixelSize(R.dimen.font10));
			hoderView.adviceToView.getRightOperationLayout().setVisibility(View.GONE);
			hoderView.adviceToView.getRightBar().setVisibility(View.GONE);
			hoderView.adviceToView.getRightText().setText(entity.getContent());
		}
		// The bundled head drawable is set first as a placeholder; imageLoader then loads the
		// avatar for the current user's id over it.
		Bitmap headBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head);
		hoderView.adviceToView.getHeadIcon().setImageBitmap(headBitmap);//头像
		imageLoader.DisplayImage("https://www.stock-app.example/image/avatar.htm?userId="+ConValue.userInfo.getUserId(), hoderView.adviceToView.getHeadIcon(), true);
	}
	/**
	 * 别人填写内容显示
	 * @param hoderView
	 * @param entity
	 */
	private void displayFromInfo(HoderView hoderView,AdvicelMessageEntity entity) {
		hoderView.adviceToView.setVisibility(View.GONE);
		hoderView.adviceFromView.setVisibility(View.VISIBLE);
		hoderView.adviceFromView.getLeftText().setVisibility(View.VISIBLE);
		hoderView.adviceFromView.getMessageLayout_left().setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.font10),
				mContext.getResources().getDimensionPixelSize(R.dimen.font10),
				mContext.getResources().getDimensionPixelSize(R.dimen.font15),
				mContext.getResources().getDimensionPixelSize(R.dimen.font10));
		// Replies are always text, so the left image is hidden on every bind.
		hoderView.adviceFromView.getLeftImg().setVisibility(View.GONE);
		hoderView.adviceFromView.getLeftText().setVisibility(View.VISIBLE);
		hoderView.adviceFromView.getLeftText().setTextColor(mContext.getResources().getColor(R.color.black));
		hoderView.adviceFromView.getLeftText().setText(entity.getContent());
		Bitmap headBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_launcher);
		hoderView.adviceFromView.getHeadIcon().setImageBitmap(headBitmap);//头像
	}

	/**
	 * 图片
	 * @param hoderView
	 * @param entity
	 * @param position
	 */
	private void displayFromImgFile(HoderView hoderView, AdvicelMessageEntity entity, int position) {
		// ChatImgOnClick later takes the text after the last "=" as the cache file name, so the
		// photo id must stay the final value in this URL.
		String path ="https://www.stock-app.example/helpfeedback/loadHelpFeedbackPhoto.htm?photoId="+entity.getPhotoid();
		hoderView.adviceToView.getRightText().setVisibility(View.GONE);
		hoderView.adviceToView.getRightImg().setVisibility(View.VISIBLE);
		hoderView.adviceToView.getMessageLayout_right().setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.font2),
				mContext.getResources().getDimensionPixelSize(R.dimen.font2),
				mContext.getResources().getDimensionPixelSize(R.dimen.font7),
				mContext.getResources().getDimensionPixelSize(R.dimen.font2));
		hoderView.adviceToView.getRightOperationLayout().setVisibility(View.VISIBLE);
		hoderView.adviceToView.getRightBar().setVisibility(View.VISIBLE);
		
		adviceImageLoader.setOriginal(true);
		// Resets the image to wrap_content so a size set while binding another row does not carry
		// over.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		hoderView.adviceToView.getRightImg().setLayoutParams(params);
		hoderView.adviceToView.getRightImg().setBackgroundResource(R.drawable.friends_sends_pictures_no);
		adviceImageLoader.DisplayImage(path, hoderView.adviceToView, true);
		// isSend is false, so a tap resolves the image through the local cache file rather than
		// this URL.
		hoderView.adviceToView.getRightImg().setOnClickListener(new ChatImgOnClick(path, false));
	}


	/**
	 * Scales the bitmap so its area matches an 80 x 100 dp box while keeping its aspect ratio; at
	 * one pixel per dp a 200 x 400 bitmap gives scale sqrt(8000 / 80000) ≈ 0.316, which is about
	 * 63 x 126.
	 */
	private void toShowImage(HoderView hoderView, Bitmap bitmap) {
		//重新设置图片的大小
		int maxWidth = Tool.instance().dip2px(mContext, Float.parseFloat("80"));//图片最大宽度
		int maxHeight = Tool.instance().dip2px(mContext, Float.parseFloat("100"));//图片最大高度

		//按比例计算放大或缩小的倍数
		double scale = Math.sqrt((float)(maxWidth * maxHeight) / (bitmap.getWidth() * bitmap.getHeight()));
		// The scale is zero only when the target area is zero; falling back to 1.0 keeps the
		// bitmap's own size.
		if (scale == 0) {
			scale = 1.0;
		}

		//放大缩小后图片的实际大小
		ViewGroup.LayoutParams para = hoderView.adviceToView.getRightImg().getLayoutParams();
		para.width =(int) (bitmap.getWidth() * scale);
		para.height = (int) (bitmap.getHeight() * scale);
		hoderView.adviceToView.getRightImg().setLayoutParams(para);

	}

	/**
	 * 视图操作类
	 *
	 */
	private class HoderView{
		private TextView chatToast;
		private TextView adviceTime;
		private AdviceFromView adviceFromView;
		private AdviceToView adviceToView;
	}
	/**
	 * 图片点击事件，查看大图
	 * @param path
	 * @param isSend
	 */
	private class ChatImgOnClick implements View.OnClickListener{
		private String path;
		private boolean isSend;
		private ChatImgOnClick(String path,boolean isSend){
			this.path = path;
			this.isSend=isSend;
		}

		@Override
		public void onClick(View v) {
			// A sent path is used as a file path directly; otherwise the text after the last "="
			// plus ".png" is looked up in the image cache, so photoId=42 becomes "42.png".
			String pathName;
			if(isSend){
				pathName = this.path;
			}
			else{
				String fileName=Tool.instance().getString(path.substring(path.lastIndexOf("=")+1, path.length()))+".png";
				pathName=new FileUtils().getImageCachePath()+ fileName;
			}

			File file = new File(pathName);
			boolean exists =file.exists();
			// If the cached file is missing, the tap does nothing.
			if(exists){
				AdviceMaxImageDialog dialog = new AdviceMaxImageDialog(mContext, R.style.dialog, pathName,isSend);
				// The dialog is set to fill the screen after it is built and before it is shown.
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				dialog.show();
			}
		}
	}
}
