/*
 * App-wide constants: dialing code, page size, the app folder name, and subdirectory names ending
 * in the platform separator so that file names append directly.
 */
package com.lz.frame.util;

import java.io.File;

public class Common {
	
	public static final String COUNTRY_CODE = "86";
	
	public static final int PAGE_SIZE = 10;
	public static final String APP_FOLDER_NAME = "hongwentong";
	public static final String IMAGE_CACHE_DIR = "image" + File.separator;
	public static final String CRASH_INFO_DIR = "crash" + File.separator;
	public static final String AVATAR_DIR = "avatar" + File.separator;
	
	public static final int TYPE_RENCAI_ZHAOPIN = 0; //人才招聘
	public static final int TYPE_JIANLI_ZHONGXIN = 1; //简历中心
}
