/*
 * Static storage path strings: the external storage root, a fixed app data path, and a cloudorder
 * subfolder built under each by string concatenation when the class loads.
 */
package com.evvetra.cloudorder.base.util;

import android.os.Environment;

public class ConfigData {

	/**
	 * 根目录
	 */
	public static String ENV_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";

	/**
	 * 应用目录
	 */
	public static String DATA_PATH = "/data/data/com.cloudorder.base/";

	/**
	 * sdcard目录
	 */
	public static String SDCARD_PATH = ConfigData.ENV_PATH + "cloudorder/";

	/**
	 * 手机缓存目录
	 */
	public static String STORAGE_PATH = ConfigData.DATA_PATH + "cloudorder/";

	/**
	 * 应用缩写
	 */
	public static String ASNAME = "cloudorder/";

}
