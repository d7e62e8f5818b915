/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the handler it
 * replaced. On a crash it writes a text file with the time, the app version and the stack trace,
 * then passes the exception to the kept handler.
 */
package com.lz.frame.crash;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

import com.lz.frame.util.Utils;

/**
 * Writes an uncaught exception to the app's crash folder, then hands it on to the previous
 * default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler(Context context) {
		// The application context is kept, so the handler holds no reference to an activity.
		mContext = context.getApplicationContext();
		// Captured before init replaces it, so it is the handler that was in place beforehand.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static void init(Context context) {
		// Each call installs a new instance. A second call would chain to the first CrashHandler
		// as its previous handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The file is written first, because the previous handler usually ends the process.
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		Date now = new Date();
		// The readable time goes inside the file. The compact form below names the file, e.g.
		// crash_yyyyMMdd_HHmmss.txt.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now);
		File file = new File(Utils.getCrashDir() + "crash_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(now) + ".txt");
		PrintWriter pw = null;
		try {
			// Creates the crash folder if it is missing before the writer opens the file.
			file.getParentFile().mkdirs();
			pw = new PrintWriter(new FileWriter(file));
			pw.println("time: " + time);
			pw.println("version: " + Utils.getVersionName(mContext) + " (" + Utils.getVersionCode(mContext) + ")");
			ex.printStackTrace(pw);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
