/*
 * Builds the personal-info screen, showing the user's name and a server-loaded round avatar when
 * ConValue.userInfo is set and a "not logged in" label otherwise. Clicks on the screen and on the
 * photo popup all go through one onClick switch, which opens other activities or the popup. The
 * type field decides what the popup offers: changing the avatar, or saving the bundled QR image.
 * Camera and gallery results go to onActivityResult, then to a crop step in Tool, and a bitmap
 * result ends in getImageToView. That method uploads the image on UploadThread, which reports back
 * through handler on the main thread. An InnerReceiver registered in onCreateView and unregistered
 * in onDestroy refreshes the header on login and logout broadcasts.
 */
package com.zalderia.guge.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.LoginActivity;
import com.zalderia.guge.android.activity.MyAttentionActivity;
import com.zalderia.guge.android.activity.MyCollictionActivity;
import com.zalderia.guge.android.activity.MySettingActivity;
import com.zalderia.guge.android.activity.SelectStockActivity;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.ConsValue;
import com.zalderia.guge.android.util.FileUtils;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.ImageShow.CircleImageLoader;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.SharePreferenceUtil;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.util.UserHabit;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**我的信息(个人设置界面)
 */
public class MyInformationFragment extends BaseFragment{
	private TextView owner_name,today,loginOff,setting,my_colliction,my_attention,select_stock,update_apk,lineMyinfo,toLogin;
	private TextView btnCamera,btnPic;
	private ImageView headview,erweima;
	/**
	 * Set just before each showPhotoDialog call, and read again when the popup's picture button is
	 * clicked, so both must see the same mode.
	 */
	private int type;//1为头像，2为二维码
	/**
	 * The leading slash lets onActivityResult build the camera file path by plain string
	 * concatenation with the external storage directory.
	 */
	private static final String IMAGE_FILE_NAME ="/headImage.jpg" ;
	/**
	 * Created only when a user is logged in, either in initOperation or on a "hasLogin" broadcast;
	 * the upload-success branch of handler calls clearCache on it.
	 */
	private CircleImageLoader imageLoader;
	/**
	 * Created lazily on the first showPhotoDialog call and reused after that, so its buttons are
	 * wired only once.
	 */
	private PopupWindow popupWindow;
	/**
	 * handler dismisses this dialog, if it is showing, before acting on any message.
	 */
	private Dialog dialog;
	private View view;
	private TopTitleWidget top_title_setting;
	private Button btn_changeuser;
	private TextView myinfoNews;
	private InnerReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.layout_my_setting, container, false);
		// initDefine must run before initOperation, because initOperation attaches listeners to
		// the views that initDefine looks up.
		initDefine(view);
		initOperation();
		initReceiver();
		return view;
	}
	@Override
	protected void initDefine(View view) {
		Typeface font=Tool.instance().getTypefaceThin(getActivity());
	    top_title_setting=(TopTitleWidget) view.findViewById(R.id.top_title_setting);
	    headview = (ImageView) view.findViewById(R.id.headview);
	    erweima = (ImageView) view.findViewById(R.id.my_erweima);
	    // QR code entry is hidden unless the app id is 1015
	    if(!HttpUtil.APP_ID_ANDROID.equals("1015"))
		    erweima.setVisibility(View.GONE);
	    owner_name = (TextView) view.findViewById(R.id.owner_name);
	    my_attention = (TextView) view.findViewById(R.id.my_attention);
	    toLogin = (TextView) view.findViewById(R.id.toLogin);
	    select_stock = (TextView) view.findViewById(R.id.select_stock);
	    my_colliction = (TextView) view.findViewById(R.id.my_colliction);
	    update_apk = (TextView) view.findViewById(R.id.update_apk);
	    today = (TextView) view.findViewById(R.id.today_time);
	    loginOff = (TextView) view.findViewById(R.id.loginOff);
	    setting = (TextView) view.findViewById(R.id.setting);
		myinfoNews = (TextView) view.findViewById(R.id.myinfo_news);
	    TextView getApp = (TextView) view.findViewById(R.id.getApp);
	    getApp.setTypeface(font);
	    btn_changeuser = (Button) view.findViewById(R.id.btn_changeuser);
	}
	@Override
	protected void initOperation() {
		select_stock.setOnClickListener(this);
		my_colliction.setOnClickListener(this);
		loginOff.setOnClickListener(this);
		my_attention.setOnClickListener(this);
		update_apk.setOnClickListener(this);
		toLogin.setOnClickListener(this);
		setting.setOnClickListener(this);
		headview.setOnClickListener(this);
		erweima.setOnClickListener(this);
		// A long press on the QR image sets type 2, so the popup offers only "save to phone".
		erweima.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				type = 2;
				showPhotoDialog();
				return true;
			}
		});
		// The avatar URL is keyed by the logged-in userId; without a user, the header keeps its
		// default image and shows the notLogined text.
		if (ConValue.userInfo != null) {
			imageLoader = new CircleImageLoader(getActivity());
			imageLoader.DisplayImage("https://www.stockapp.example/image/avatar.htm?userId="+ConValue.userInfo.getUserId()	, headview, true);
			toLogin.setText(ConValue.userInfo.getRealName());
		} else {
			toLogin.setText(getResources().getString(R.string.notLogined));
		}
		
	}
	private void initReceiver() {
		receiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter();
		// These action strings must match the broadcasts sent on login and logout;
		// InnerReceiver.onReceive branches on the same two values.
		filter.addAction("hasLogin");
		filter.addAction("hasLoginOff");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the new-app indicator is refreshed each time the screen becomes
		// visible again.
		Tool.instance().showNewApp(getActivity(),myinfoNews);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call on the same activity in initReceiver.
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public void onClick(View v) {
		// Also handles the popup's camera, picture and cancel buttons, because showPhotoDialog
		// registers this fragment as their listener.
		switch (v.getId()) {
			case R.id.readModelCancel://取消
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			case R.id.camera:
				//拍照
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (FileUtils.hasSdcard()) {
					// Without an SD card no output file is set; onActivityResult case 1 then shows
					// the notHasScard toast instead of cropping.
					intentFromCapture.putExtra(
							MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
				}
				// Request code 1 tells onActivityResult to read back the headImage.jpg file
				// written here.
				startActivityForResult(intentFromCapture, 1);
				popupWindow.dismiss();
				break;
			case R.id.picture:
//			从相册选择
				if(type == 1){
					Intent intentFromGallery = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// 设置文件类型
					intentFromGallery.setType("image/*");
					// Request code 0 sends the chosen image's Uri to the crop step in
					// onActivityResult.
					startActivityForResult(intentFromGallery, 0);
					popupWindow.dismiss();
				} else if(type == 2){
					//保存二维码图片
					Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.erweima);
					String imgFilePath = FileUtils.instance().getSDPATH() + "YjttQrCode.jpg";
					File file = new File(imgFilePath);
					/* Open FileOutputStream */
					FileOutputStream fos = null;
					try {
						if(!file.exists())
							file.createNewFile();
						// FileOutputStream truncates any existing file, so an earlier saved copy
						// is overwritten with the freshly compressed JPEG at quality 100.
						fos = new FileOutputStream(imgFilePath);
						/* Write Bitmap into SDCard with JPEG format and out-put stream */
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						/* Flush the FileOutputStream */
						fos.flush();
						/* Close the FileOutputStream */
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Toast.makeText(getActivity(), "保存成功!", Toast.LENGTH_SHORT).show();
					// The media-scanner broadcast makes the saved file show up in the device
					// gallery.
					Intent intent = 
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					getActivity().sendBroadcast(intent);
					popupWindow.dismiss();

				}
				break;
			case R.id.setting:
				Intent intent = new Intent(getActivity(),MySettingActivity.class);
				// Request code 112 pairs with result code 113 in onActivityResult, which refreshes
				// the name and avatar after settings close.
				startActivityForResult(intent,112);
				break;
			case R.id.headview:
				//修改头像
				if (ConValue.userInfo != null) {
					type = 1;
					showPhotoDialog();
				} else {
					Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
					startActivity(loginIntent);
				}
				break;
			case R.id.toLogin:
				if (ConValue.userInfo == null) {
					Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
					startActivity(loginIntent);
				}
				break;
			case R.id.my_attention:
				if (ConValue.userInfo != null) {
					Intent attentionIntent = new Intent(getActivity(), MyAttentionActivity.class);
					startActivity(attentionIntent);
				} else {
					// Not logged in: Tool shows its own login prompt instead of opening the page.
					Tool.instance().toLoginAttention(getActivity());
				}
				break;
			case R.id.select_stock:
				if(getActivity()!=null&&!getActivity().isFinishing()){
					Intent select_stock_intent = new Intent(getActivity(), SelectStockActivity.class);
					startActivity(select_stock_intent);
					getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}
				break;
			case R.id.my_colliction:
				if (ConValue.userInfo != null) {
					Intent collection_intent = new Intent(getActivity(), MyCollictionActivity.class);
					startActivity(collection_intent);
					getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
				} else {
					Tool.instance().toLoginAttention(getActivity());
				}
				break;
		default:
			break;
		}
		
	}
	/**
	 * The positive button, labelled notGoLogin, only closes the dialog; the negative button,
	 * labelled goLogin, opens LoginActivity.
	 */
	private void toLoginAttention() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.beTologin));
		builder.setTitle(R.string.toasts);
		builder.setPositiveButton(R.string.notGoLogin, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.goLogin, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	private void showPhotoDialog(){
		// The first call inflates the popup, wires its buttons and shows it; later calls only show
		// it again if it is hidden.
		if(popupWindow == null){
			View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_faceimage, null);
			popupWindow = Tool.instance().getPopupWindow(view,getActivity());
			btnCamera = (TextView) view.findViewById(R.id.camera);
			btnPic = (TextView) view.findViewById(R.id.picture);
			lineMyinfo = (TextView) view.findViewById(R.id.line_myinfo);
			TextView readModelCancel=(TextView) view.findViewById(R.id.readModelCancel);
			readModelCancel.setOnClickListener(this);
					btnCamera.setOnClickListener(this);
					btnPic.setOnClickListener(this);
					popupWindow.showAtLocation(view, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
		}else{
			if(!popupWindow.isShowing()){
				// The local popup view from the first call is out of scope here, so the fragment's
				// root view is the anchor.
				popupWindow.showAtLocation(view, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
			}
		}
		// Type 1 shows both the camera and album choices; type 2 hides the camera button and its
		// divider and relabels the picture button as save.
		if (type == 1) {
			btnCamera.setVisibility(View.VISIBLE);
			lineMyinfo.setVisibility(View.VISIBLE);
			btnPic.setText(getResources().getString(R.string.selectPhotoAlbum));
		} else if(type == 2){
			btnCamera.setVisibility(View.GONE);
			lineMyinfo.setVisibility(View.GONE);
			btnPic.setText(getResources().getString(R.string.saveInPhone));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The settings page may have logged the user out, so the header is rebuilt from the
		// current ConValue.userInfo.
		if(requestCode == 112 && resultCode == 113){
			if (ConValue.userInfo != null) {
				toLogin.setText(ConValue.userInfo.getRealName());
			}else{
				toLogin.setText(getResources().getString(R.string.notLogined));
				headview.setImageResource(R.drawable.head);
			}
		}else{
			// Every other request code is ignored when the user cancelled the picker, camera or
			// crop.
			if (resultCode != getActivity().RESULT_CANCELED) {
				switch (requestCode) {
					case 0://相册
							Uri result = data.getData();
							Tool.instance().startPhotoZoom(result, getActivity());
							break;
					case 1://拍照
						if (FileUtils.hasSdcard()) {
							// Reads the same file that the camera intent was told to write in
							// onClick.
							File tempFile = new File(Environment.getExternalStorageDirectory() + IMAGE_FILE_NAME);
								Tool.instance().startPhotoZoom(Uri.fromFile(tempFile) , getActivity());
						} else {
							Toast.makeText(getActivity(), R.string.notHasScard, Toast.LENGTH_SHORT).show();
						}
						break;
			        // Expects an Intent whose extras hold a Bitmap under "data"; a null Intent is
			        // skipped.
			        case 2:
			        	if (data != null) {
							getImageToView(data);
						}
			        	break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// The bitmap is saved as a JPEG at HEADIMAGE_PATH before upload, because UploadThread
			// sends a file path, not the bitmap.
			String path = UserHabit.HEADIMAGE_PATH;
			Tool.instance().saveJPEG_After(photo, path);
			new UploadThread(path).start();
			// The rounded copy, radius 10, is only for display; it is shown at once without
			// waiting for the upload result.
			photo = Tool.instance().getRoundCornerImage(photo, 10);
			Drawable drawable = new BitmapDrawable(getResources(), photo);
			headview.setImageDrawable(drawable);
		}
	}
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * UploadThread's messages are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			switch (msg.what) {
				case 100:
					if (msg.obj.toString() != null) {
						// obj is the Integer 1 or 0 set by UploadThread, compared as text, so 1
						// becomes "1" and counts as success.
						if (msg.obj.toString().equals("1")) {
								//上传头像成功 清楚原来的缓存头像
								imageLoader.clearCache();
								Tool.instance().showTextToast(getActivity(), "上传成功");
								File file = new File(FileUtils.instance().getImageCachePath());
								Tool.instance().deleteFile(file);
							} else {
								Tool.instance().showTextToast(getActivity(), "上传失败");
							}
					}
					break;
				case -300:
					Tool.instance().showTextToast(getActivity(), getResources().getString(R.string.loginOffFail));
					break;
				// Logout success: clears the in-memory session id and user, hides the logout
				// entry, stores an empty persisted session id and opens LoginActivity.
				case 300:
					ConsValue.SESSIONID_VALUE = "";
					ConValue.userInfo = null;
					loginOff.setVisibility(View.GONE);
					toLogin.setText(getResources().getString(R.string.notLogined));
					SharePreferenceUtil.saveString(getActivity(), "sessionid", "sessionid", "");
					Intent mainIntent = new Intent(getActivity(), LoginActivity.class);
					startActivity(mainIntent);
					break;
			}
		}
	};
	
	
	/**
	 * Uploads the saved avatar file off the main thread and always reports through handler with
	 * what 100.
	 */
	class UploadThread extends Thread {
		String path = "";

		public UploadThread(String path) {
			this.path = path;
		}

		public void run() {
			// Stays 0 unless the server status is above zero; for example {"status":1} gives 1,
			// while {"status":0} or a missing status gives 0.
			int success = 0;
			Message msg = new Message();
			msg.what = 100;
			try {
				// With an empty path nothing is sent, so handler gets no message for this upload.
				if (!"".equals(path)) {
					Log.v("tag", path);
					String json = HttpUtil.upload(path, "avatar", "https://www.stockapp.example/user/saveAvatar.json", getActivity());
					Log.v("tag", json);
					if (json != null) {
						Object statusValue = JsonConvertor.getMap(json).get("status");
						if (statusValue != null) {
							// If status comes back as anything other than an Integer, the cast
							// throws, and the catch block below still reports 0.
							int status = ((Integer) statusValue).intValue();
							if (status > 0) {
								// 上传成功
								success = 1;
							}
						}
					}
					msg.obj = success;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any exception before sendMessage still posts the message with the success value
				// at that point, so the UI always gets an outcome.
				e.printStackTrace();
				msg.obj = success;
				handler.sendMessage(msg);
			}
		}
	}
	
	public class InnerReceiver extends BroadcastReceiver{
		public InnerReceiver() {
			
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("hasLogin")){
				// Assumes ConValue.userInfo is already set when "hasLogin" arrives, and rebuilds
				// imageLoader because it may never have been created while logged out.
				toLogin.setText(ConValue.userInfo.getRealName());
				imageLoader = new CircleImageLoader(getActivity());
				imageLoader.DisplayImage("https://www.stockapp.example/image/avatar.htm?userId=" + ConValue.userInfo.getUserId(), headview, true);
			}else if(intent.getAction().equals("hasLoginOff")){
				// Resets the header to the placeholder name and the default head image.
				toLogin.setText(getResources().getString(R.string.notLogined));
				headview.setImageResource(R.drawable.head);
			}
		}
		
	}

}
