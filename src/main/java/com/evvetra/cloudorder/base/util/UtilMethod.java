/*
 * Stateless Android helpers, each used on its own. One puts a text-width bar under a TextView. One
 * resolves a Uri to a file path from its scheme or a MediaStore query. One shrinks an image by
 * power-of-two sampling and rewrites it as a JPEG, handing back the source path on any failure.
 */
package com.evvetra.cloudorder.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 标签指示条、Uri 转路径与图片压缩
 */
public class UtilMethod {

    /**
     * 在标签文字下方画一条高 height dp 的指示条
     */
    public static void setTextViewIndicator(TextView tv, Context ctx, int drawableId, float height) {
        Drawable drawable = ctx.getResources().getDrawable(drawableId);
        // Converts dp to px with the screen density, e.g. 2 dp at density 3 gives 6 px.
        int px = (int) (height * ctx.getResources().getDisplayMetrics().density);
        // The bar spans the text's measured width at call time, not the view's width, and keeps it
        // if the text changes later.
        int width = (int) tv.getPaint().measureText(tv.getText().toString());
        // setCompoundDrawables draws with the bounds as given, so they must be set first.
        drawable.setBounds(0, 0, width, px);
        tv.setCompoundDrawables(null, null, null, drawable);
    }

    public static String getRealFilePath(Context ctx, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme or the file scheme already carries the path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        // Other schemes are asked for the DATA column; the path stays null when the cursor is
        // null, has no row or lacks the column.
        Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 把图片缩到边长不超过 1280 并压成 JPEG，存到 SD 卡上 folder 目录，返回新路径
     */
    public static String comPressNewPath(String srcPath, String folder) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            int sample = 1;
            // Doubles the sample until the longer side divided by it is at most 1280: a 4000x3000
            // image tries 4000, then 2000, then 1000, ending at 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
            File dir = new File(ConfigData.SDCARD_PATH, folder);
            dir.mkdirs();
            File out = new File(dir, System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } catch (Exception e) {
                // A failed write closes the stream and deletes the partial file before rethrowing
                // to the outer handler.
                fos.close();
                out.delete();
                throw e;
            }
            fos.close();
            return out.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, including a file that does not decode (a null bitmap), returns the
            // source path unchanged.
            return srcPath;
        }
    }
}
