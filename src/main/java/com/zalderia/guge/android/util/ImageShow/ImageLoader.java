/*
 * DisplayImage records the url for the view, then either shows a memory-cached bitmap at once or
 * submits a Loader to a shared pool of three threads. The Loader downloads the file when it is
 * missing or when caching is off, then decodes it, downsampled unless original is set. It passes
 * the result through toBitmap, stores it in the memory cache, and posts show to the main thread
 * only if the view still wants that url. Subclasses change the cache file name, the bitmap
 * transform and the display through the three protected hooks.
 */
package com.zalderia.guge.android.util.ImageShow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.zalderia.guge.android.util.FileUtils;
import com.zalderia.guge.android.util.HttpCallback;
import com.zalderia.guge.android.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;

/**
 * Shows images from URLs in ImageViews. Images are fetched on background threads through
 * HttpUtil with its shared cookies, because the captcha must come in on the same server session
 * as the posts that follow. They are kept in memory and as files in the image cache folder.
 */
public class ImageLoader {
	private static final int REQUIRED_SIZE = 200;
	/**
	 * Static, so all loaders share these three threads; daemon threads do not keep the process
	 * alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setDaemon(true);
			return thread;
		}
	});

	protected Context mContext;
	/**
	 * Capacity is an eighth of the maximum heap in bytes, and sizeOf measures each bitmap in
	 * bytes. A 256 MB heap therefore allows about 32 MB of bitmaps.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	// The last URL asked for each view, so a recycled view does not get an older image.
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean original;

	public ImageLoader(Context context) {
		this.mContext = context;
	}

	/**
	 * true decodes at full size instead of downsampling.
	 */
	public void setOriginal(boolean original) {
		this.original = original;
	}

	/**
	 * isCache false skips both caches and fetches the image again.
	 */
	public void DisplayImage(String url, ImageView imageView, boolean isCache) {
		// Recorded before anything else, so a pending Loader for an older url finds that it was
		// replaced.
		imageViews.put(imageView, url);
		// With isCache false the memory copy is skipped and the file is fetched again. The fresh
		// bitmap then replaces the cached one.
		Bitmap bitmap = isCache ? memoryCache.get(url) : null;
		if (bitmap != null) {
			show(imageView, bitmap);
		} else {
			executor.submit(new Loader(url, imageView, isCache));
		}
	}

	/**
	 * Empties the memory cache and deletes the files in the image cache folder.
	 */
	public void clearCache() {
		// Only files directly inside the folder are deleted; subfolders stay.
		memoryCache.evictAll();
		File[] files = new File(new FileUtils().getImageCachePath()).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * The default cache name is the url's hash code as text, with no extension.
	 */
	protected String getFileName(String url) {
		return String.valueOf(url.hashCode());
	}

	protected Bitmap toBitmap(Bitmap bitmap) {
		return bitmap;
	}

	protected void show(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	private Bitmap getBitmap(String url, boolean isCache) {
		// The same url maps to the same file name, so a later call finds the file written by an
		// earlier one.
		final File file = new File(new FileUtils().getImageCachePath() + getFileName(url));
		try {
			if (!isCache || !file.exists()) {
				Object result = HttpUtil.getContent(mContext, url, new HttpCallback() {
					@Override
					public Object contentReceived(Header[] headers, long length, InputStream instream) throws Exception {
						FileOutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len;
						while ((len = instream.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						out.close();
						return file;
					}
				}, false, true);
				// A null result is treated as a failed download, and nothing is shown.
				if (result == null) {
					return null;
				}
			}
			Bitmap bitmap = decodeFile(file);
			if (bitmap == null) {
				// Not an image: drop it so the next call fetches again.
				file.delete();
				return null;
			}
			return toBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting on any error removes a half-written file, so the next request downloads it
			// again.
			file.delete();
			return null;
		}
	}

	private Bitmap decodeFile(File file) {
		if (original) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int scale = 1;
		// Doubles the sample while halving again still leaves both sides at least 200. For a
		// 1000x800 image this gives 2 (500, 400), then 4 (250, 200), and stops at 125, so the
		// image decodes at 250x200.
		while (bounds.outWidth / scale / 2 >= REQUIRED_SIZE && bounds.outHeight / scale / 2 >= REQUIRED_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private class Loader implements Runnable {
		private String url;
		private ImageView imageView;
		private boolean isCache;

		Loader(String url, ImageView imageView, boolean isCache) {
			this.url = url;
			this.imageView = imageView;
			this.isCache = isCache;
		}

		@Override
		public void run() {
			// Runs on a pool thread, so the download and the decode stay off the main thread.
			final Bitmap bitmap = getBitmap(url, isCache);
			if (bitmap == null) {
				return;
			}
			// Cached even if the view has moved on, so a later DisplayImage of the same url shows
			// at once.
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Compares against the latest url recorded for the view, so a recycled view
					// keeps its newer image.
					if (url.equals(imageViews.get(imageView))) {
						show(imageView, bitmap);
					}
				}
			});
		}
	}
}
