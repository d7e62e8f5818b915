/*
 * Stand-in for LeanCloud IM's AVIMImageMessage: a message holding a local image file. The
 * service is in this process, so the members load the file's own file:// URL.
 */
package com.avos.avoscloud.im.v2.messages;

import android.graphics.BitmapFactory;

import com.avos.avoscloud.im.v2.AVIMMessage;

import java.io.File;
import java.io.FileNotFoundException;

public class AVIMImageMessage extends AVIMMessage {

	private final String mFileUrl;
	private final int mWidth;
	private final int mHeight;

	public AVIMImageMessage(String localPath) throws FileNotFoundException {
		File file = new File(localPath);
		if (!file.isFile()) {
			throw new FileNotFoundException(localPath);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath, options);
		mFileUrl = "file://" + file.getAbsolutePath();
		mWidth = options.outWidth;
		mHeight = options.outHeight;
	}

	public String getFileUrl() {
		return mFileUrl;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
