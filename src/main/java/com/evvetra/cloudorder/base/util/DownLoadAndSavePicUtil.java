/*
 * Downloads an image on a new background thread into the public Pictures directory, then asks the
 * media scanner to index it and reports the outcome with a toast. The call returns at once, so the
 * caller learns the result only through that toast.
 */
package com.evvetra.cloudorder.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.evvetra.cloudorder.base.network.HttpSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片并保存到相册目录
 */
public class DownLoadAndSavePicUtil {

    public static void downLoad(final String url, final String fileName, final Activity act) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The saved name is always fileName plus .jpg, whatever the server sent, and an
                // existing file with that name is overwritten.
                File file = new File(dir, fileName + ".jpg");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(HttpSetting.server(url)).openConnection();
                    conn.setConnectTimeout(5000);
                    // Any status other than 200 jumps to the catch before anything is written.
                    if (conn.getResponseCode() != 200) {
                        throw new Exception("HTTP " + conn.getResponseCode());
                    }
                    // The directory is created only after a successful response.
                    dir.mkdirs();
                    InputStream in = conn.getInputStream();
                    try {
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buf = new byte[4096];
                            // read returns -1 at end of stream, which ends the loop.
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    // 通知图库刷新
                    act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    ToastUtil.showMessage(act, "图片已保存到相册");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes a partly written file so no truncated image is left behind.
                    file.delete();
                    ToastUtil.showMessage(act, "图片保存失败");
                }
            }
        }).start();
    }
}
