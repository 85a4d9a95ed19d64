/*
 * Loads the image of a sent feedback bubble. DisplayImage remembers which AdviceToView owns the
 * bubble's right image view. The overridden show uses that link to size the view and hide the
 * bubble's sending controls once the image arrives.
 */
package com.zalderia.guge.android.util.ImageShow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalderia.guge.android.util.Tool;
import com.zalderia.guge.android.widget.AdviceToView;

import java.util.HashMap;
import java.util.Map;

/**
 * ImageLoader for the images in sent feedback bubbles.
 */
public class ImageChatLoader extends ImageLoader {
	private Map<ImageView, AdviceToView> views = new HashMap<ImageView, AdviceToView>();

	public ImageChatLoader(Context context) {
		super(context);
	}

	public void DisplayImage(String url, AdviceToView view, boolean isCache) {
		// The view is registered before loading, because show can run at once from the memory
		// cache.
		views.put(view.getRightImg(), view);
		DisplayImage(url, view.getRightImg(), isCache);
	}

	/**
	 * "...photoId=42" is kept as "42.png", the file the bubble's click opens.
	 */
	@Override
	protected String getFileName(String url) {
		// A url without "=" gives lastIndexOf -1, so the whole url plus ".png" is used.
		return url.substring(url.lastIndexOf("=") + 1) + ".png";
	}

	/**
	 * Scales the image to the area of an 80x100 dp box, keeping its aspect ratio, and hides the
	 * sending bar and the resend button.
	 */
	@Override
	protected void show(ImageView imageView, Bitmap bitmap) {
		AdviceToView view = views.get(imageView);
		int maxWidth = Tool.instance().dip2px(mContext, 80);
		int maxHeight = Tool.instance().dip2px(mContext, 100);
		// Matches areas, not sides. At density 2 the box is 160x200 = 32000 px; a 400x200 image
		// gives sqrt(32000/80000) ≈ 0.632 and ends up 252x126. A smaller image is enlarged the
		// same way.
		double scale = Math.sqrt((double) (maxWidth * maxHeight) / (bitmap.getWidth() * bitmap.getHeight()));
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = (int) (bitmap.getWidth() * scale);
		params.height = (int) (bitmap.getHeight() * scale);
		imageView.setLayoutParams(params);
		// Clears any background resource so only the image shows.
		imageView.setBackgroundResource(0);
		imageView.setImageBitmap(bitmap);
		view.getRightBar().setVisibility(View.GONE);
		view.getRightOperationLayout().setVisibility(View.GONE);
	}
}
