/*
 * A dialog that shows the image file at mPath at full screen size and closes on any touch or on
 * its back control. onCreate drops the title bar and sets the layout, then calls initDefine and
 * initOperation in that order. initDefine finds the views and wires the back control.
 * initOperation uses those views to read the image's bounds, decode it and stretch the layout to
 * the display size.
 */
package com.zalderia.guge.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.ImageShow.ImageLoader;
import com.zalderia.guge.android.util.Tool;

import java.io.File;
import java.io.FileInputStream;

/**
 * 
 * @类名: AdviceMaxImageDialog
 * @功能描述: 最大缩放会话图片
 */

public class AdviceMaxImageDialog extends Dialog implements View.OnClickListener {

	private String mPath; // 展示图片路径
	private boolean mIsSend; // 是否外部显示图片用

	private Context mContext;
	private ImageLoader mImageLoader;

	private ImageView imgSIShow;
	private LinearLayout layout;
	private ProgressBar progress;
	
	private TextView progressText;

	private TextView back;

	public AdviceMaxImageDialog(Context context, String path, boolean isSend) {
		super(context);
		this.mPath = path;
		this.mContext = context;
		this.mIsSend = isSend;
	}

	public AdviceMaxImageDialog(Context context, int theme, String path, boolean isSend) {
		super(context, theme);
		this.mPath = path;
		this.mContext = context;
		this.mIsSend = isSend;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标头
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		this.setContentView(R.layout.advice_image_show_view);
		// 初始化控件
		initDefine();
		// 初始化控件响应事件
		initOperation();
	}

	public void initDefine() {
		imgSIShow = (ImageView) findViewById(R.id.imgSIShow);
		layout = (LinearLayout) findViewById(R.id.layout);
		progress = (ProgressBar) findViewById(R.id.progress_load);
		progressText = (TextView) findViewById(R.id.progressText);
		back = (TextView) findViewById(R.id.back_dialog);
		back.setOnClickListener(this);
	}

	public void initOperation() {
		try {
			mImageLoader = new ImageLoader(mContext);
			// 设置原图加载
			mImageLoader.setOriginal(true);
			imgSIShow = (ImageView) findViewById(R.id.imgSIShow);
			// 设置图片资源
			int width_tmp = 0, height_tmp = 0;
			try {
				File f = new File(mPath);
				BitmapFactory.Options o = new BitmapFactory.Options();  
				  
		        // With inJustDecodeBounds set, decodeStream reads only the header into outWidth
		        // and outHeight and allocates no pixels, so the size is read without loading the
		        // image.
		        o.inJustDecodeBounds = true;  
		          
		        FileInputStream stream1 = new FileInputStream(f);  
		        BitmapFactory.decodeStream(stream1, null, o);  
		        stream1.close();  
		        width_tmp = o.outWidth;  
		        height_tmp = o.outHeight;  
		        
		        Log.i("bitmap-getWidth->",""+width_tmp);
		        Log.i("bitmap-getHeight->",""+height_tmp);
				// The image is shown and the progress views are hidden before decoding, so they
				// stay hidden even when the fallback decode below runs.
				imgSIShow.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
				// If the full decode throws or runs out of memory, the image is reloaded through
				// Tool.decodeFile, limited to 640 by 1040.
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(mPath);
					imgSIShow.setImageBitmap(bitmap);
				} catch (Exception | OutOfMemoryError e) {
					imgSIShow.setImageBitmap(Tool.instance().decodeFile(mPath, 640, 1040));
				}
			} catch (Exception e) {
				// If the file cannot be opened, control lands here and skips the visibility
				// changes and the decode. The progress views keep their layout state, and the
				// sizing below still runs.
				e.getStackTrace();
			}
			// 设置Dialog大小
			DisplayMetrics metrics = new DisplayMetrics();
			// The layout's minimum size is set to the display's pixel size. For example, a 1080 by
			// 1920 display gives a 1080 by 1920 layout, so the image fills the screen.
			this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			layout.setMinimumWidth(metrics.widthPixels);
			layout.setMinimumHeight(metrics.heightPixels);
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}

	}

	/**
	 * @方法描述：按Dialog任意区域都可关闭窗口
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog calls this for touches that no child view handled. Each such touch closes the
		// dialog and is consumed by returning true.
		this.dismiss();
		return true;
	}

	/**
	 * @方法描述：按Back键可关闭窗口
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back-key handling is left entirely to Dialog's default behavior.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// Only back_dialog is registered with this listener, in initDefine, so the default branch
		// does nothing.
		int id = view.getId();
		switch (id) {
		case R.id.back_dialog:
			this.dismiss();
			break;

		default:
			break;
		}
	}
}
