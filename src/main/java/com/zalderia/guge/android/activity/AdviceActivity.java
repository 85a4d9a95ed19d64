/*
 * Feedback form with a text field and up to four images taken by camera or picked from the
 * gallery. imagePaths is the single source for the four image slots, and showImages redraws them
 * after every add or remove. Submitting copies the text and a snapshot of the paths into
 * SubmitThread, which uploads them and posts either 200 with the JSON reply or -100 to handler.
 * handler closes the progress dialog, then either sets a result and finishes, or shows the server
 * message or a retry toast. The popup and the progress dialog are closed in onDestroy.
 */
package com.zalderia.guge.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.ExitApplication;
import com.zalderia.guge.android.util.FileUtils;
import com.zalderia.guge.android.util.HttpUtil;
import com.zalderia.guge.android.util.JsonConvertor;
import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.AdviceMaxImageDialog;
import com.zalderia.guge.android.widget.TopTitleWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：意见反馈提交。带 "objid" 时为继续反馈该建议（返回 117），否则为新建议（返回 120 和新的 objid）
 */
public class AdviceActivity extends BaseActivity{

	/**
	 * Sets the length of the three slot arrays; initDefine fills exactly four entries, one per
	 * layout id.
	 */
	private static final int MAX_IMAGE = 4;			//最多四张图片
	/**
	 * Used only in the character counter text; nothing here trims input to this length.
	 */
	private static final int MAX_LENGTH = 200;		//最多200字

	private TopTitleWidget adviceTitle;			//标题头
	private EditText editText;
	private TextView contentLength;				//已输入字数
	/**
	 * Parallel arrays indexed by slot position 0 to 3, where slot i shows imagePaths.get(i) when
	 * it exists.
	 */
	private View[] imageSlots = new View[MAX_IMAGE];
	private ImageView[] images = new ImageView[MAX_IMAGE];
	private ImageView[] crosses = new ImageView[MAX_IMAGE];
	private Button btnSubmit;

	/**
	 * The order matches the slots; adding is offered only through the slot at index size(), which
	 * is visible only while fewer than four images are chosen.
	 */
	private List<String> imagePaths = new ArrayList<String>();	//已选图片路径
	/**
	 * Set when the camera is launched and read back in onActivityResult for request code 1.
	 */
	private String cameraPath;					//拍照保存的路径
	/**
	 * When present, it changes the title, hides the "my feedback" entry, is sent to the server,
	 * and selects result code 117.
	 */
	private String objid;						//继续反馈的建议id
	private PopupWindow popupWindow;
	private View popView;
	private Dialog dialog;				//进度框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_advice_view);
		ExitApplication.getInstance().addActivity(this);
		initDefine();
		initOperation();
	}

	@Override
	public void initDefine() {
		super.initDefine();
		adviceTitle = (TopTitleWidget) findViewById(R.id.advice_title);
		editText = (EditText) findViewById(R.id.edit_text);
		contentLength = (TextView) findViewById(R.id.content_length);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		images[0] = (ImageView) findViewById(R.id.image_first);
		images[1] = (ImageView) findViewById(R.id.image_second);
		images[2] = (ImageView) findViewById(R.id.image_third);
		images[3] = (ImageView) findViewById(R.id.image_four);
		crosses[0] = (ImageView) findViewById(R.id.cross_first);
		crosses[1] = (ImageView) findViewById(R.id.cross_second);
		crosses[2] = (ImageView) findViewById(R.id.cross_third);
		crosses[3] = (ImageView) findViewById(R.id.cross_four);
		// The first slot container is taken as the parent of the first image instead of by its own
		// id.
		imageSlots[0] = (View) images[0].getParent();
		imageSlots[1] = findViewById(R.id.relativ_image_second);
		imageSlots[2] = findViewById(R.id.relativ_image_third);
		imageSlots[3] = findViewById(R.id.relativ_image_four);
	}

	@Override
	public void initOperation() {
		super.initOperation();
		objid = getIntent().getStringExtra("objid");
		adviceTitle.getIb_back().setOnClickListener(this);
		if (objid != null) {
			adviceTitle.getTv_title().setText(getResources().getString(R.string.adviceContinue));
		} else {
			adviceTitle.getTv_title().setText(getResources().getString(R.string.advice));
		}
		//从我的反馈进入时不再显示我的反馈入口
		if (objid == null && getIntent().getStringExtra("type") == null) {
			adviceTitle.getTv_right_operation().setText(getResources().getString(R.string.myAdvice));
			adviceTitle.getTv_right_operation().setVisibility(View.VISIBLE);
			adviceTitle.getTv_right_operation().setOnClickListener(this);
		} else {
			adviceTitle.getTv_right_operation().setVisibility(View.GONE);
		}
		// Every thumbnail and cross goes through onClick, which maps its id to a slot index.
		for (int i = 0; i < MAX_IMAGE; i++) {
			images[i].setOnClickListener(this);
			crosses[i].setOnClickListener(this);
		}
		btnSubmit.setOnClickListener(this);
		contentLength.setText("0/" + MAX_LENGTH);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit, for example "37/200".
				contentLength.setText(s.length() + "/" + MAX_LENGTH);
			}
		});
		// With an empty list this shows slot 0 as the add button and hides slots 1 to 3.
		showImages();
	}

	/**
	 * 方法说明：已选图片显示缩略图和删除按钮，其后一格显示添加图片，其余隐藏
	 */
	private void showImages() {
		// For example, with two paths, slots 0 and 1 show thumbnails with crosses, slot 2 shows
		// the add image, and slot 3 is hidden. With four paths, no add slot is shown.
		for (int i = 0; i < MAX_IMAGE; i++) {
			if (i < imagePaths.size()) {
				imageSlots[i].setVisibility(View.VISIBLE);
				// Every refresh decodes each chosen file again through Tool.decodeFile.
				images[i].setImageBitmap(Tool.instance().decodeFile(imagePaths.get(i), 200, 200));
				crosses[i].setVisibility(View.VISIBLE);
			} else if (i == imagePaths.size()) {
				imageSlots[i].setVisibility(View.VISIBLE);
				images[i].setImageResource(R.drawable.advice_image_add);
				crosses[i].setVisibility(View.GONE);
			} else {
				imageSlots[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 方法说明：点击已选图片时查看大图，点击添加时选择图片
	 */
	private void clickImage(int position) {
		// A filled slot opens the full-size preview, and the add slot opens the camera or gallery
		// choice.
		if (position < imagePaths.size()) {
			AdviceMaxImageDialog imageDialog = new AdviceMaxImageDialog(this, R.style.dialog, imagePaths.get(position), true);
			imageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageDialog.show();
		} else {
			// The keyboard is hidden first so that the bottom popup is not covered.
			Tool.instance().hideKeyboard(editText);
			showPhotoDialog();
		}
	}

	private void removeImage(int position) {
		// Clicks on slots without an image are ignored; later images shift down one slot, so
		// removing index 0 from [a, b, c] leaves [b, c].
		if (position < imagePaths.size()) {
			imagePaths.remove(position);
			showImages();
		}
	}

	private void showPhotoDialog() {
		// The popup is built once and reused, and its three buttons are handled in onClick.
		if (popupWindow == null) {
			popView = getLayoutInflater().inflate(R.layout.dialog_faceimage, null);
			popupWindow = Tool.instance().getPopupWindow(popView, this);
			popView.findViewById(R.id.camera).setOnClickListener(this);
			popView.findViewById(R.id.picture).setOnClickListener(this);
			popView.findViewById(R.id.readModelCancel).setOnClickListener(this);
		}
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back://返回键
			onBackPressed();
			finish();
			break;
		case R.id.tv_right_operation://我的反馈
			Intent intent = new Intent(this, MyAdviceActivity.class);
			startActivity(intent);
			break;
		case R.id.image_first:
			clickImage(0);
			break;
		case R.id.image_second:
			clickImage(1);
			break;
		case R.id.image_third:
			clickImage(2);
			break;
		case R.id.image_four:
			clickImage(3);
			break;
		case R.id.cross_first:
			removeImage(0);
			break;
		case R.id.cross_second:
			removeImage(1);
			break;
		case R.id.cross_third:
			removeImage(2);
			break;
		case R.id.cross_four:
			removeImage(3);
			break;
		case R.id.readModelCancel://取消
			popupWindow.dismiss();
			break;
		case R.id.camera://拍照
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Without an SD card no EXTRA_OUTPUT is passed, and cameraPath keeps whatever value it
			// had before.
			if (FileUtils.hasSdcard()) {
				// The timestamp in the name keeps successive photos from overwriting each other.
				cameraPath = FileUtils.instance().getImageCachePath() + "advice" + System.currentTimeMillis() + ".jpg";
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
			}
			// Request code 1 is the camera and 0 is the gallery, matched in onActivityResult.
			startActivityForResult(intentFromCapture, 1);
			popupWindow.dismiss();
			break;
		case R.id.picture://从相册选择
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intentFromGallery.setType("image/*");
			startActivityForResult(intentFromGallery, 0);
			popupWindow.dismiss();
			break;
		case R.id.btn_submit://提交
			String content = editText.getText().toString().trim();
			// The text is trimmed, and blank text blocks submission even when images are chosen.
			if (content.equals("")) {
				Tool.instance().showTextToast(this, R.string.adviceContentToast);
			} else {
				dialog = Tool.instance().showRoundProcessDialog(this);
				dialog.setCanceledOnTouchOutside(false);
				// The list is copied so that adding or removing images during the upload does not
				// change what is sent.
				new SubmitThread(content, new ArrayList<String>(imagePaths)).start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave the images unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0://相册
			if (data != null && data.getData() != null) {
				// A gallery result is added only when it resolves to a file path.
				String path = getImagePath(data.getData());
				if (path != null) {
					imagePaths.add(path);
					showImages();
				}
			}
			break;
		case 1://拍照
			// A photo is added only if the SD card is present and a capture path was set.
			if (FileUtils.hasSdcard() && cameraPath != null) {
				imagePaths.add(cameraPath);
				showImages();
			} else {
				Tool.instance().showTextToast(this, R.string.notHasScard);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 方法说明：相册返回的 Uri 转为文件路径
	 */
	private String getImagePath(Uri uri) {
		String path = null;
		// Reads the DATA column of the first row; an empty cursor gives null, and a null cursor
		// falls back to the URI's own path.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		} else {
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * 上传反馈内容和图片
	 */
	private class SubmitThread extends Thread {
		private String content;
		private List<String> paths;

		SubmitThread(String content, List<String> paths) {
			this.content = content;
			this.paths = paths;
		}

		@Override
		public void run() {
			// The content is always sent; objid is added only when continuing existing feedback.
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", content);
			if (objid != null) {
				map.put("objid", objid);
			}
			String json = null;
			try {
				// An exception leaves json null, which is reported as -100.
				json = HttpUtil.uploadMyAdvise(AdviceActivity.this, paths, map, "https://service.example/helpfeedback/saveHelpFeedback.json");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = handler.obtainMessage();
			if (json != null) {
				msg.what = 200;
				msg.obj = json;
			} else {
				msg.what = -100;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created on the main thread with the no-argument constructor, so messages from SubmitThread
	 * run on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is closed first, whatever the outcome.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (msg.what == 200) {
				Map<String, Object> map = JsonConvertor.getMap(msg.obj.toString());
				if (map != null && Tool.instance().checkedIsSucceed(map)) {
					Tool.instance().showTextToast(AdviceActivity.this, R.string.submitSuccess);
					Intent intent = new Intent();
					// The caller learns through onActivityResult whether a new feedback was
					// created, with its objid, or an existing one was continued.
					if (objid != null) {
						setResult(117, intent);
					} else {
						intent.putExtra("objid", Tool.instance().getString(map.get("objid")));
						setResult(120, intent);
					}
					finish();
					return;
				}
				// When the server gives no message, or the reply is not a JSON map, the code falls
				// through to the generic retry toast, which also covers -100.
				String message = map == null ? "" : Tool.instance().getString(map.get("message"));
				if (!message.equals("")) {
					Tool.instance().showTextToast(AdviceActivity.this, message);
					return;
				}
			}
			Tool.instance().showTextToast(AdviceActivity.this, R.string.messageTryAgain);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed here.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		ExitApplication.getInstance().exit(this);
	}

}
