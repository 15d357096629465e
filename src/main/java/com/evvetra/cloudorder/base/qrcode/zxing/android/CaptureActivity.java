/*
 * Reads one still image, decodes it with zxing during onCreate and, on success, stores the barcode
 * format and returns the text to the caller. If no image is available or no code is found, only
 * the tip text changes and the screen stays open until back is pressed, which returns
 * RESULT_CANCELED. Decoding runs on the main thread before the screen is first drawn.
 */
package com.evvetra.cloudorder.base.qrcode.zxing.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 扫码：用 zxing 识别摄像头画面中的二维码，识别成功后以 extra codedContent 返回内容（RESULT_OK）。
 * 本机没有摄像头：画面取自系统属性 cloudorder.camera 指定的图片文件（未设置则没有画面，只能返回）。
 */
public class CaptureActivity extends BaseActivity {

    public static final String DECODED_CONTENT_KEY = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((TextView) findViewById(R.id.title_txt)).setText("扫一扫");
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Bitmap frame = cameraFrame();
        if (frame == null) {
            ((TextView) findViewById(R.id.tv_capture_tip)).setText("未检测到摄像头画面");
            return;
        }
        Result result = decode(frame);
        if (result == null) {
            ((TextView) findViewById(R.id.tv_capture_tip)).setText("未识别到二维码");
            return;
        }
        // 记录识别出的码制，扫码失败页会带上它
        SPUtil.putInt(Constants.DECODE_TYPE, result.getBarcodeFormat().ordinal());
        Intent data = new Intent();
        data.putExtra(DECODED_CONTENT_KEY, result.getText());
        setResult(RESULT_OK, data);
        finish();
    }

    private static Bitmap cameraFrame() {
        // Returns null when the property is unset, names something that is not a regular file,
        // cannot be read, or holds data BitmapFactory cannot decode.
        String path = System.getProperty("cloudorder.camera");
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static Result decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // getPixels fills ARGB ints row by row with stride w, the layout RGBLuminanceSource
        // expects; a 640x480 image needs 307200 entries.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // HybridBinarizer turns luminance into black and white before MultiFormatReader tries
            // each format it supports; the exception thrown when no code is found becomes null
            // here.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        } catch (Exception e) {
            return null;
        }
    }
}
