/*
 * Collects the user's real name on a profile setup screen and posts it to the server before moving
 * on to the main screen. onCreate sets up the views in initDefine and then the listeners in
 * initOperation, and every click goes through the single onClick switch. A valid name starts a
 * SettingUsernameData task. Its background step sends the POST, and its UI-thread step, on a
 * status of "1", stores the name in ConValue.userInfo, opens MainActivity and finishes. A photo
 * path also exists: showDialog offers a camera shot whose file name is kept in imageFileName so
 * that onActivityResult can reload it and show it as the avatar.
 */
package com.zalderia.guge.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.domian.ConValue;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.FileUtils;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置姓名页面
 */
public class SetUserNameActivity extends BaseActivity{
	/**
	 * Relative name starting with "/", set when the camera is launched and later joined to the
	 * external storage root in onActivityResult; it stays null until then.
	 */
	private String imageFileName;//拍照保存的文件名
	private TopTitleWidget top_manager;
	private ImageView iv_icon, cancel;
	private Button to_next, reSend;
	private EditText et_content;
	private ImageView set_user_head;//用户头像
	private String url;
	private String username;
	private Dialog dialog;
	private TextView tv_select_Photo_Album,tv_take_photo, tv_cancel;//用户头像选择弹框对话框控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_username_activity);
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
	}

	@Override
	public void initDefine() {
		top_manager = (TopTitleWidget)findViewById(R.id.top_manager);

		iv_icon = (ImageView)findViewById(R.id.layout_set_username).findViewById(R.id.iv_icon);
		cancel = (ImageView)findViewById(R.id.layout_set_username).findViewById(R.id.cancel);
		// Hidden until the text watcher sees at least one character.
		cancel.setVisibility(View.GONE);
		reSend = (Button)findViewById(R.id.layout_set_username).findViewById(R.id.reSend);
		to_next = (Button)findViewById(R.id.to_next);
		reSend.setVisibility(View.GONE);
		et_content = (EditText)findViewById(R.id.layout_set_username).findViewById(R.id.et_content);
		set_user_head= (ImageView) findViewById(R.id.set_user_head);
		// The avatar starts hidden, though its click listener for showDialog is still registered
		// in initOperation.
		set_user_head.setVisibility(View.GONE);
	}

	@Override
	public void initOperation() {

		top_manager.getTv_right_operation().setText(getString(R.string.complete));
		top_manager.getTv_right_operation().setTextSize(14);
		top_manager.getTv_right_operation().setOnClickListener(this);
		// The title back button is hidden; the hardware back key still goes to the default
		// handling through onKeyDown.
		top_manager.getIb_back().setVisibility(View.GONE);
		top_manager.getTv_title().setText(getString(R.string.settingPersonnalInfo));
		top_manager.getTv_title().setTextSize(16);
		iv_icon.setImageResource(R.drawable.ic_tip_username);
		cancel.setOnClickListener(this);
		to_next.setOnClickListener(this);
		et_content.setHint(getString(R.string.pleaseInputUsername));
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, so the clear icon shows exactly while the field holds text.
				if (s != null && s.length() > 0) {
					cancel.setVisibility(View.VISIBLE);
				} else {
					cancel.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});
		set_user_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_take_photo: // 拍照
		{
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The name is "/" plus a 15-character random code plus ".png". It is kept in the field
			// because the camera result arrives later in onActivityResult.
			imageFileName="/"+FileUtils.instance().getRandomCode(15)+".png";
			// Without external storage, no output location is passed to the camera.
			if(FileUtils.hasSdcard()){
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),imageFileName)));
			}
			startActivityForResult(cameraIntent, 0);
		}
			break;
		case R.id.tv_cancel:
			// dialog is set only by showDialog, which also creates the view holding this button.
			dialog.dismiss();
			break;

		case R.id.cancel://清除输入内容
			et_content.setText("");
			cancel.setVisibility(View.GONE);
			break;
		case R.id.set_user_head:
		{
            showDialog();
		}
			break;
		case R.id.to_next:
			// Only a non-empty trimmed name is sent: "  Li " goes out as "Li", while an all-blank
			// field shows the toast instead.
			if(et_content.getText().toString().trim()!=null&&!"".equals(et_content.getText().toString().trim()))
			{
				username = et_content.getText().toString().trim();
				url = "https://www.zalderia.com/user/setRealName.json";
				// The name is also kept in the username field because onPostExecute saves it
				// locally once the server accepts it.
				getServerData(url, username);
			}else {
				Tool.instance().showTextToast(SetUserNameActivity.this, getString(R.string.pleaseSettingConrectUsername));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 显示选择用户头像弹框
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A new dialog is built on every call and replaces the field, so tv_cancel dismisses the
		// latest one.
		dialog = builder.create();
		View view = View.inflate(this, R.layout.dialog_layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		tv_select_Photo_Album = (TextView) view
				.findViewById(R.id.tv_select_Photo_Album);
		tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_select_Photo_Album.setOnClickListener(this);
		tv_take_photo.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// setContentView is applied after show(), replacing the builder's default content with the
		// inflated layout at full size.
		dialog.show();
		dialog.setContentView(view, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Runs for any request and result code. It rebuilds the photo path from imageFileName,
		// inserts that file into the media store, reads the stored image back through its content
		// Uri, decodes it and shows it as the avatar.
		ContentResolver resolver = getContentResolver();
		// 读取拍照保存的图片并显示为头像
		try {
			File photoFile = new File(Environment.getExternalStorageDirectory()+ imageFileName);
			try {
				Uri primaryUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photoFile.getAbsolutePath(), null, null));
				byte[] imageBytes = readStream(resolver.openInputStream(Uri.parse(primaryUri.toString())));
				Bitmap myBitmap = getPicFromBytes(imageBytes, null);
				set_user_head.setImageBitmap(myBitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());

		}
	}

	/**
	 * Copies the whole stream into memory in 1 KB chunks until read returns -1, then closes both
	 * streams; an empty stream gives a zero-length array.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * 将byte数组转换为bitmap
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
										 BitmapFactory.Options opts) {
		// Null bytes give null; null options fall back to the default decode.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}


	/**
	 * Arguments to execute are (url, name): params[0] is the endpoint and params[1] is sent as
	 * "realName".
	 */
	class SettingUsernameData extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			String str = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("realName", params[1]);
			try{
				str = HttpUtil.getPostRequest(SetUserNameActivity.this, params[0], map, false);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. A null result means the request failed; otherwise the
			// server's "message" is shown when the status is not "1".
			if (result != null) {
				Map<String, Object> map = JsonConvertor.getMap(result);
				String msg = Tool.instance().getString(map.get("message"));
				if (checkedIsSucceed(map)) {
					//保存用户信息
					ConValue.userInfo.setRealName(username);
					Intent intent = new Intent(SetUserNameActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
				} else {
					Tool.instance().showTextToast(SetUserNameActivity.this, msg);
				}
			} else {
				Tool.instance().showTextToast(SetUserNameActivity.this, getString(R.string.SettingUsernameFailure));
			}
		}
	}

	private void getServerData(String url, String username){
		new SettingUsernameData().execute(url,username);
	}

	/**
	 * Success means the "status" value, turned to a string by Tool, equals "1"; any other value
	 * counts as failure.
	 */
	public boolean checkedIsSucceed(Map<String, Object> map) {
		String result = Tool.instance().getString(map.get("status"));
		if ("1".equals(result)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		ExitApplication.getInstance().exit(this);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode,event);
	}
}
