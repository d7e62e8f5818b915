/*
 * Copies a bundled SQLite city database out of raw resources to a fixed file path when the manager
 * is constructed, then opens and closes it on request. Because the constructor does the copy,
 * openDatabase finds the file already in place. Callers pair openDatabase with closeDatabase, and
 * the manager keeps the last opened handle so it can close it.
 */
package com.lz.frame.city;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.lz.frame.moqie.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityDBManager
{
	private final static String TAG = "CityDBManager";
	/**
	 * 应用的包名
	 */
	private static final String PACKAGE_NAME = "com.lz.frame.moqie";

	/**
	 * 数据库名字
	 */
	private static final String DB_NAME = "china_city.db";
	/**
	 * 存储的路径 /data/data/PACKAGE_NAME/DB_NAME<br>
	 * 首次使用时从raw资源中复制过去
	 */
	private static final String DB_PATH = "/data"
            + Environment.getDataDirectory().getAbsolutePath() + "/"
            + PACKAGE_NAME + "/" + DB_NAME;

	/**
	 * 复制数据库文件时的缓冲区大小
	 */
	private static final int BUFFER_SIZE = 400000;

	private SQLiteDatabase database;
	
	private Context mContext;
	
	public CityDBManager(Context context)
	{
		mContext = context;
		initDatabaseIfNeed();
	}
	
	private void initDatabaseIfNeed()
	{
		initDatabaseIfNeed(DB_PATH);
	}
	
	/**
	 * The copy runs only when no file exists at dbPath. A file that is already there, complete or
	 * not, is opened as it is, and the raw resource is not read again.
	 */
	private void initDatabaseIfNeed(String dbPath)
	{
		File databaseFile = new File(dbPath);
        if (!databaseFile.exists()) {
            InputStream is = mContext.getResources().openRawResource(
                    R.raw.china_city);
            FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(dbPath);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// read returns -1 at the end of the stream, which ends the loop. Each chunk is
				// written with its real count, so the last, shorter chunk adds no stale bytes from
				// the buffer.
				while ((count = is.read(buffer)) > 0) {
				    fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				Log.e(TAG, "initDatabaseIfNeed:"+e);
			} catch (IOException e) {
				Log.e(TAG, "initDatabaseIfNeed:"+e);
				// A part-copied file would be kept for good: drop it so the next start copies again.
				databaseFile.delete();
			} finally {
				try {
					is.close();
					if (fos != null) fos.close();
				} catch (IOException e) {
					Log.e(TAG, "initDatabaseIfNeed:"+e);
				}
			}
        }
	}
	
	public SQLiteDatabase openDatabase(){
		// Each call opens a new handle and replaces the stored one, so closeDatabase only closes
		// the most recent handle.
		database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
		return database;
	}
	
	public void closeDatabase(){
		if(database != null && database.isOpen()){
			database.close();
		}
	}
}
