/*
 * Builds timestamped temp image paths under ConfigData.SDCARD_PATH and checks whether external
 * storage is mounted.
 */
package com.evvetra.cloudorder.base.util;

import android.os.Environment;

import java.io.File;

/**
 * 拍照临时文件
 */
public class FileUtil {

    public static boolean checkSDCard() {
        // MEDIA_MOUNTED means mounted read-write, so a read-only card returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getTempFilePath() {
        File dir = new File(ConfigData.SDCARD_PATH, "temp");
        dir.mkdirs();
        // Only the path is produced here; the file itself is created by whatever writes to it
        // later.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
