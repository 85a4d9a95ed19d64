/*
 * Builds paths on external storage. getSDPATH is the root, getAppPath is its guge folder, and the
 * image cache, pdf and crash folders sit inside that. Each getter recreates missing folders and
 * returns the path with a trailing slash, so callers just append a file name. The class also
 * measures folder sizes and makes random names.
 */
package com.zalderia.guge.android.util;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Random;

/**
 * Folders on external storage. Every path ends in "/" and is created when asked for, because
 * clearing the cache deletes the app folder itself.
 */
public class FileUtils {

	private static final String APP_DIR = "guge/";
	private static FileUtils fileUtils;

	public FileUtils() {
	}

	public static FileUtils instance() {
		if (fileUtils == null) {
			fileUtils = new FileUtils();
		}
		return fileUtils;
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public String getSDPATH() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public String getAppPath() {
		return makeDir(getSDPATH() + APP_DIR);
	}

	public String getImageCachePath() {
		return makeDir(getAppPath() + "imageCache/");
	}

	public String getPdfPath() {
		return makeDir(getAppPath() + "pdf/");
	}

	public String getLogCrashPath() {
		return makeDir(getAppPath() + "crash/");
	}

	/**
	 * A zero-length file counts as missing, so an empty file is treated as not downloaded.
	 */
	public boolean isPdfExist(String path) {
		File file = new File(path);
		return file.exists() && file.length() > 0;
	}

	/**
	 * Total size of the files under dir, e.g. "1.25M".
	 */
	public String getCacheSize(String dir) {
		// 1310720 bytes divided by 1048576 is 1.25, so the result is "1.25M". Below 1024 bytes no
		// decimals are used, for example "512B".
		long size = getSize(new File(dir));
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * Random letters and digits, for file names.
	 */
	public String getRandomCode(int length) {
		// 62 possible characters per position; a length of 0 or less gives "".
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// A missing folder lists as null and counts as 0, so a cleared cache reads "0B".
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	private String makeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The path is returned even if the folder could not be made.
		return path;
	}
}
