/*
 * Static helpers for the app: toasts, the keyboard, network and version lookups, the app folder
 * layout, image files, ImageLoader cache entries, and server date text. The folder getters build
 * their paths on sAppRootDir, so initAppInternalFolder has to run before them;
 * createAppFolderIfNeed then creates the three folders. Server dates are parsed with
 * SERVER_DATE_FORMAT in parseDate. Both date formatters return the input unchanged when parsing
 * fails.
 */
package com.lz.frame.util;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lz.frame.model.ImageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class Utils {
	// 服务器返回的时间格式
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * App root folder, ending with a separator. Its name is Common.APP_FOLDER_NAME, which
	 * HttpUtil.getImageUrl uses to tell local files from server paths.
	 */
	private static String sAppRootDir;

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 11 digits starting with 1.
	 */
	public static boolean isMobileNumber(String number) {
		// matches requires the whole string to fit, so a 1 followed by ten digits passes, while a
		// ten-digit number or one starting with 2 fails.
		return number != null && number.matches("1\\d{10}");
	}

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 and an empty name are returned when the package cannot be found.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Puts the app folder on external storage, or in the internal files dir when there is none.
	 */
	public static void initAppInternalFolder(Context context) {
		File base;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = Environment.getExternalStorageDirectory();
		} else {
			base = context.getFilesDir();
		}
		// The path ends with a separator, so the getters below append folder names directly.
		sAppRootDir = base.getAbsolutePath() + File.separator + Common.APP_FOLDER_NAME + File.separator;
	}

	public static void createAppFolderIfNeed() {
		new File(getImageCacheDir()).mkdirs();
		new File(getCrashDir()).mkdirs();
		new File(getAvatarDir()).mkdirs();
	}

	public static String getImageCacheDir() {
		return sAppRootDir + Common.IMAGE_CACHE_DIR;
	}

	public static String getCrashDir() {
		return sAppRootDir + Common.CRASH_INFO_DIR;
	}

	public static String getAvatarDir() {
		return sAppRootDir + Common.AVATAR_DIR;
	}

	/**
	 * Size of all files under dir, in MB.
	 */
	public static double getDirSize(File dir) {
		// Converts bytes to MB: a file of 1,572,864 bytes gives 1.5.
		return getFileSize(dir) / 1024.0 / 1024.0;
	}

	private static long getFileSize(File file) {
		// Recurses into folders. A path that is neither a file nor a listable folder, such as one
		// that does not exist, gets null from listFiles and adds 0.
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * Drops the local file from ImageLoader's caches, so a rewritten file is loaded again.
	 */
	public static void clearCacheImageIfNeed(String path) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			return;
		}
		String uri = "file://" + path;
		MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		// Missing parent folders are created first, so the path may point into a folder that does
		// not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Always writes JPEG at quality 100, whatever the file name says. Write errors are
			// only printed, never thrown.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * file:// uris give their path; content:// uris are looked up in MediaStore.
	 */
	public static File getFileFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String path = null;
		// Only the DATA column of the first row is read; no cursor or no row gives a null File.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path == null ? null : new File(path);
	}

	/**
	 * Reads only the bounds of the image, without decoding it.
	 */
	public static ImageInfo getImageInfo(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// In bounds-only mode the call returns null and fills only options. An undecodable file
		// leaves outWidth and outHeight at -1.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		ImageInfo info = new ImageInfo();
		info.imageWidth = options.outWidth;
		info.imageHeight = options.outHeight;
		return info;
	}

	/**
	 * Shows the first picture of a comma separated list.
	 */
	public static void showOnePicture(String imgUrls, ImageView imageView, ImageLoader imageLoader,
			DisplayImageOptions options) {
		// "a.jpg,b.jpg" gives "a.jpg", and a string with no comma is used whole. A null list
		// passes null on to HttpUtil.getImageUrl.
		String url = imgUrls == null ? null : imgUrls.split(",")[0];
		imageLoader.displayImage(HttpUtil.getImageUrl(url), imageView, options);
	}

	/**
	 * Reformats a server date with the given pattern; an unreadable date is returned as it is.
	 */
	public static String formatStringDate(String date, String pattern) {
		Date d = parseDate(date);
		if (d == null) {
			return date;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
	}

	public static String getRelativeDate(String date) {
		Date d = parseDate(date);
		if (d == null) {
			return date;
		}
		// Counts whole minutes, rounded down: 59 seconds ago gives 0 and "刚刚". A time in the
		// future gives a negative count, which also lands in that first case.
		long minutes = (System.currentTimeMillis() - d.getTime()) / (60 * 1000);
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// Hours round down too, so 90 minutes gives "1小时前".
			return minutes / 60 + "小时前";
		} else if (minutes < 48 * 60) {
			// Anything from 24 to just under 48 hours reads as 昨天; this is counted from the time
			// difference, not the calendar day.
			return "昨天";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d);
	}

	private static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			// A new formatter is made on each call because SimpleDateFormat keeps parse state
			// between uses. parse(String) reads from the start of the text, so extra text after a
			// valid date is ignored.
			return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.CHINA).parse(date);
		} catch (Exception e) {
			return null;
		}
	}
}
