/*
 * Exercises the web bridge of the task delivery page that JpushActivity opens. After the page
 * loads, tel: and app: URLs are handed straight to its WebViewClient, and each one's effect is
 * checked. All steps share one activity and one web view and run in order: dial, add staff and
 * refresh on its result, camera, album pick with upload, and finally back.
 */
package com.evvetra.cloudorder.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.activity.StaffEditActivity;
import com.evvetra.cloudorder.business.order.activity.JpushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JpushTest extends OrdersTestBase {

    /** The delivery page for the task, and its bridge: dial, add staff (then refresh the page), take a photo, upload a chosen one, close. */
    @Test
    public void deliveryPageBridge() throws Exception {
        JpushActivity a = start(JpushActivity.class, "dId", "3001", "orderType", "1", "deliveryType", "1");
        assertEquals("订单详情", text(a, R.id.title_txt));
        WebView wv = (WebView) a.findViewById(R.id.detail_view);
        // The page path and the ids of user 1001 and dealer 2001 come from the base class log-in.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith(server.baseUrl() + "/app/delivery/delivery.c.ps.jxs.detail.jsp?userid=1001&dealerid=2001"));
        WebViewClient c = shadowOf(wv).getWebViewClient();
        // A tel: link is expected to become an ACTION_VIEW intent.
        c.shouldOverrideUrlLoading(wv, "tel:4000000000");
        assertEquals(Intent.ACTION_VIEW, next(a).getAction());
        c.shouldOverrideUrlLoading(wv, "app:addNetWorkUser");
        Intent add = next(a);
        assertEquals(StaffEditActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("add", add.getStringExtra("type"));
        // Returning any result from the staff editor (code 7, no data) makes the page run
        // locationRefresh through a javascript: URL.
        shadowOf(a).receiveResult(add, 7, null);
        assertEquals("javascript:setTimeout('locationRefresh()')", shadowOf(wv).getLastLoadedUrl());
        c.shouldOverrideUrlLoading(wv, "app:captureForDistribute=9");
        // The capture hook starts the camera with the slot number 9 that the page gave.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, next(a).getAction());
        c.shouldOverrideUrlLoading(wv, "app:localAlbumForDistribute=9");
        Intent pick = next(a);
        // The nanoTime suffix gives each run a new file name.
        java.io.File f = jpeg("DCIM/p" + System.nanoTime() + ".jpg");
        // Returning the picked file's URI with RESULT_OK starts the upload. Its end is
        // asynchronous, hence the wait that follows.
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
        waitFor(() -> shadowOf(wv).getLastLoadedUrl().contains("initUploadImgForApp"));
        // the uploaded image's id and the page's slot go in as strings, and the call waits a second
        assertTrue(shadowOf(wv).getLastLoadedUrl().matches("javascript:setTimeout\\(function\\(\\)\\{initUploadImgForApp\\('\\d+','9'\\)\\},1000\\)"));
        // protocolBack closes the screen.
        c.shouldOverrideUrlLoading(wv, "app:protocolBack");
        assertTrue(a.isFinishing());
    }
}
