/*
 * Starts one BackendServer for the process and points HttpUtil's server and image addresses at it.
 * It also sends Bugly's crash uploads to a closed local port and creates the package's data
 * folder, and only then runs CustomApplication's own start-up.
 */
package com.lz.frame;

import android.os.Environment;

import com.lz.frame.stub.BackendServer;
import com.lz.frame.util.HttpUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

/**
 * The app as the tests and the start run it: before CustomApplication starts, it is pointed at the
 * backend stand-in on this machine, Bugly's uploads stay on this machine, and the app's data folder
 * exists, as it does on a device.
 */
public class StandInApplication extends CustomApplication {

	public static BackendServer sServer;

	@Override
	public void onCreate() {
		// sServer is static, so every app instance in this JVM reuses the same server, and posts
		// made by earlier tests stay on it.
		if (sServer == null) {
			sServer = BackendServer.start();
		}
		HttpUtil.SERVER_ADDRESS = sServer.getServerAddress();
		HttpUtil.IMAGE_ADDRESS_PREFIX = sServer.getImageAddress();
		HttpUtil.saveToken("");
		CrashReport.setServerUrl("http://127.0.0.1:9/"); // a closed port of this machine
		new File("/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + getPackageName()).mkdirs();
		super.onCreate();
	}
}
