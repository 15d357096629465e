/*
 * Exercises OperateActivity's server page and the app: URLs it hooks. It covers pic_version_status
 * being added to loaded URLs, the scan hook with its camera permission and WeChat check leading to
 * CaptureActivity, how scanned text is routed, sharing, and the personInfo hook. A separate test
 * decodes a rendered QR frame through CaptureActivity. hook calls the page's WebViewClient
 * directly, as the WebView would when navigating. scan drives a full scan round trip and returns
 * the screen opened from its result.
 */
package com.evvetra.cloudorder.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.qrcode.zxing.android.CaptureActivity;
import com.evvetra.cloudorder.base.share.ShareActivity;
import com.evvetra.cloudorder.business.operate.activity.OperateActivity;
import com.evvetra.cloudorder.business.operate.activity.QrcodeFailedActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OperateTest extends MineTestSupport {
    /**
     * The warranty path the app produces from the scanned code: the scanned text with did=2001 and
     * businessType=3 appended.
     */
    static final String WARRANTY = "http://203.0.113.10:8080/app/electronicWarranty/warranty_index.jsp?s=Q7&did=2001&businessType=3";

    private static OperateActivity operate(String path) {
        // The path extra is the page OperateActivity loads.
        return start(new Intent().putExtra("path", path), OperateActivity.class);
    }

    private static boolean hook(OperateActivity a, String url) {
        WebView web = a.findViewById(R.id.wv_operate);
        // True means the client took the URL over instead of letting the WebView load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Scan through the page's hook: the rule and the WeChat gate, then the scan screen; returns its result's next screen. */
    private static Intent scan(OperateActivity a, String content) {
        // Granting the camera up front means the permission check passes without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        hook(a, "app:qrcodeForApp");
        ShadowActivity.IntentForResult[] scan = new ShadowActivity.IntentForResult[1];
        // The same polling as next, on the for-result queue.
        waitFor(() -> scan[0] != null || (scan[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        assertEquals(CaptureActivity.class.getName(), scan[0].intent.getComponent().getClassName());
        // Answers the scan as CaptureActivity would, with the text in codedContent.
        shadowOf(a).receiveResult(scan[0].intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", content));
        return next(a);
    }

    @Test
    public void pageOfTheServerWithItsHooks() {
        logIn(PHONE, PASSWORD);
        OperateActivity a = operate("http://203.0.113.10:8080/app/electronicWarranty/warranty.list.jsp?did=2001");
        WebView web = a.findViewById(R.id.wv_operate);
        // The host is replaced by the server's base URL, and &pic_version_status=1 follows the
        // existing query.
        assertEquals(server.baseUrl() + "/app/electronicWarranty/warranty.list.jsp?did=2001&pic_version_status=1",
                shadowOf(web).getLastLoadedUrl());
        // An http URL is taken over and loaded on the server. With no query it gets
        // ?pic_version_status=1 rather than &.
        assertTrue(hook(a, "http://203.0.113.10:8080/app/x.jsp"));
        assertEquals(server.baseUrl() + "/app/x.jsp?pic_version_status=1", shadowOf(web).getLastLoadedUrl());

        // a warranty code opens its page; another code the failure screen with what was read
        Intent next = scan(a, "http://203.0.113.10:8080/app/electronicWarranty/warranty_index.jsp?s=Q7");
        // A warranty code leads to a screen whose path has did and businessType added.
        assertEquals(WARRANTY, next.getStringExtra("path"));
        next = scan(a, "http://other.example/code");
        // Any other code opens QrcodeFailedActivity.
        assertEquals(QrcodeFailedActivity.class.getName(), next.getComponent().getClassName());
        QrcodeFailedActivity failed = start(next, QrcodeFailedActivity.class);
        // The failure text shows the scanned text with the same two parameters added.
        assertTrue(text(failed, R.id.tv_failmsg).startsWith("(有用的反馈信息:http://other.example/code?did=2001&businessType=3,"));

        // The share hook opens ShareActivity. WeChat sharing answers with the not-installed toast,
        // and copying puts the page's current URL on the clipboard.
        hook(a, "app:shareWarrantyinfo");
        ShareActivity share = start(next(a), ShareActivity.class);
        assertEquals("星河电池保修单", text(share, R.id.tv_share_title));
        click(share, R.id.tv_share_weixin);
        waitForToast("您尚未安装微信");
        click(share, R.id.tv_share_copy);
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(web.getUrl(), cm.getPrimaryClip().getItemAt(0).getText().toString());

        hook(a, "app:personInfo");
        // personInfo finishes the page and sends the company refresh broadcast, which is the first
        // one recorded in this test.
        assertTrue(a.isFinishing());
        assertEquals("com.evvetra.business.company.refresh",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void unboundUserPassesTheWeChatGateWithoutWeChat() {
        // With the weixin table emptied, the user has no WeChat binding.
        server.store().table("weixin").clear();
        logIn(PHONE, PASSWORD);
        OperateActivity a = operate("http://203.0.113.10:8080/app/electronicWarranty/warranty.list.jsp");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        hook(a, "app:qrcodeForApp");
        PopupWindow[] p = new PopupWindow[1];
        waitFor(() -> (p[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
        // The scan hook shows a confirm popup saying WeChat is not installed instead of going
        // straight to the scanner.
        assertTrue(texts(p[0].getContentView()).contains("您尚未安装微信"));
        // Confirming the popup still goes on to start CaptureActivity for a result.
        p[0].getContentView().findViewById(R.id.confirm_sure).performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanScreenReadsTheCodeTheCameraSees() throws Exception {
        // Encodes WARRANTY as a 240 by 240 QR matrix and copies it into a bitmap pixel by pixel;
        // NATIVE graphics mode makes the pixels real.
        BitMatrix m = new QRCodeWriter().encode(WARRANTY, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Points cloudorder.camera at the saved frame; finally clears it so other tests don't see
        // it.
        System.setProperty("cloudorder.camera", f.getPath());
        try {
            CaptureActivity c = start(CaptureActivity.class);
            // Setup alone is enough: the scan screen finishes with RESULT_OK and the decoded text
            // in codedContent.
            assertTrue(c.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
            assertEquals(WARRANTY, shadowOf(c).getResultIntent().getStringExtra("codedContent"));
        } finally {
            System.clearProperty("cloudorder.camera");
        }
    }
}
