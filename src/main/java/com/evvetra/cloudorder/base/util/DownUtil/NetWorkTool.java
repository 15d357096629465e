/*
 * Downloads a URL to a file synchronously on the calling thread, updating the bean's size and
 * loadedSize as it goes and reporting progress, completion or failure through the callback. Any
 * exception inside the try leads to the target file being deleted and downFaile being called.
 */
package com.evvetra.cloudorder.base.util.DownUtil;

import android.content.Context;

import com.evvetra.cloudorder.base.network.HttpSetting;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class NetWorkTool {

    /**
     * 把 bean.url 下载到 bean.file，下载中按百分比回调 downRefresh，完成回调 downFinish，失败回调 downFaile
     */
    public static void download2File(Context ctx, BeanDownload bean, DownloadCallable callback) {
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpSetting.server(bean.url)).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(20000);
            // A null target file is checked only after the request has been made, and is handled
            // like a bad status.
            if (conn.getResponseCode() != 200 || bean.file == null) {
                throw new Exception("download failed: " + conn.getResponseCode());
            }
            // getContentLength gives -1 when the server sends no length; size then stays
            // non-positive and no progress callbacks are made.
            bean.size = conn.getContentLength();
            bean.loadedSize = 0;
            bean.file.getParentFile().mkdirs();
            in = conn.getInputStream();
            out = new FileOutputStream(bean.file);
            byte[] buf = new byte[8192];
            int percent = -1;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                bean.loadedSize += n;
                // 每增加1%回调一次
                int now = bean.size > 0 ? (int) (bean.loadedSize * 100L / bean.size) : 0;
                if (bean.size > 0 && now != percent) {
                    percent = now;
                    callback.downRefresh(bean);
                }
            }
            out.close();
            in.close();
            // downFinish runs inside the try, so an exception from it goes to the catch, which
            // deletes the file and calls downFaile.
            callback.downFinish();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(out);
            closeQuietly(in);
            if (bean.file != null) {
                bean.file.delete();
            }
            callback.downFaile();
        } finally {
            // Closing again after the normal close or after the catch has no effect, because
            // closeQuietly ignores errors.
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
