/*
 * Hosts a WebView that loads an H5 page from the intent's "path" extra and reacts to the "app:"
 * pseudo-URLs the page navigates to. shouldOverrideUrlLoading is the hub. It can return coupon
 * choices to the caller with result code 291, dial a number, open goods details or the share
 * screen, finish the activity, or save a QR image; any other URL is loaded in place. loadUrl
 * tracks the last requested or failing URL so the reload button can retry it. initUrl holds a save
 * request until storage permission is granted. A progress dialog covers each page load.
 */
package com.evvetra.cloudorder.business.operate.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.share.ShareActivity;
import com.evvetra.cloudorder.base.util.DownLoadAndSavePicUtil;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsInfoActivity;

public class CouponWebActivity extends BaseActivity {
    LinearLayout errorPage;
    private Activity act;
    private TextView reload;
    private String initUrl;
    private String loadUrl;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_web);
        act = this;
        //获取WebView
        webView = (WebView) findViewById(R.id.wv_operate);
        webView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes of app cache, kept in the app's cache directory set
        // below.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);

        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAllowFileAccess(true);//允许webView访问文件
        webView.getSettings().setAppCacheEnabled(true);

        // Downloads are handed to another app instead of being fetched here.
        webView.setDownloadListener(new MyWebViewDownLoadListener());

        errorPage = (LinearLayout) findViewById(R.id.error_page);
        ((TextView) findViewById(R.id.title_txt)).setText("加载失败");
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        reload = (TextView) findViewById(R.id.reload);
        // Hides the error page and retries loadUrl, which onReceivedError set to the failing URL.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPage.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(loadUrl);
            }
        });

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Recorded before dispatch, so a later reload refers to this navigation.
                loadUrl = url;
                //系统会传回一个url,这里就是H5处设定的
                if (url.contains("app:searchDealerCoupon")) {
                    // Expects "app:searchDealerCoupon_<total>_<coupons>". For example,
                    // "app:searchDealerCoupon_120_[3]" yields totalPrice "120" and couponArray
                    // "[3]". Any other part count, such as an underscore inside the coupons, falls
                    // back to "0" and "".
                    String urls[] = url.split("_");
                    Intent intent = getIntent();
                    if (urls != null && urls.length == 3) {
                        intent.putExtra("totalPrice", urls[1]);
                        intent.putExtra("couponArray", urls[2]);
                    } else {
                        intent.putExtra("totalPrice", "0");
                        intent.putExtra("couponArray", "");
                    }
                    // The launching intent itself carries the extras back, with 291 as the result
                    // code.
                    setResult(291, intent);
                    act.finish();

                } else if (url.contains("app:tel?mobile=")) {
                    // Takes the text after the first "=" as the number to dial.
                    String str[] = url.split("=");
                    String mUrl = "tel:" + str[1];
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                    startActivity(intent);

                } else if (url.contains("app:couponCenter") ||
                        url.equals("app:backDealerCouponCenter") ||
                        url.equals("app:backAppFromDealerPartner")) {
                    // These URLs just close the page; no result is set here.
                    act.finish();
                } else if (url.equals("app:backDealerCoupon")) {
                    Intent intent = getIntent();
                    intent.putExtra("totalPrice", "0");
                    // Unlike the fallback in the search case, an empty selection is sent here as
                    // "[]".
                    intent.putExtra("couponArray", "[]");
                    setResult(291, intent);
                    act.finish();
                } else if (url.contains("app:toGoodsDetail")) {
                    String[] strings = url.split("_");
                    Intent i = new Intent(act, MallGoodsInfoActivity.class);
                    // Takes the segment after the first "_" as the goods id.
                    i.putExtra("goodsId", strings[1]);
                    startActivity(i);
                } else if (url.contains("app:saveDealerTeamShare?imgId=")) {
                    // Saved so onRequestPermissionsResult can start the download once the user
                    // answers.
                    initUrl = url;
                    if (Build.VERSION.SDK_INT >= 23) {
                        int permission = act.checkCallingOrSelfPermission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int jurisdiction = PackageManager.PERMISSION_DENIED;
                        if (permission == jurisdiction) {
                            // Request code 8 must match the case in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(act, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    8);
                        } else {
                            downPic(url);
                        }
                    } else {
                        downPic(url);
                    }
                } else if (url.contains("app:dealerTeamSharePicture?imgId")) {
                    // Reads imgId and teamId by position, not by name. "...?imgId=5&teamId=9"
                    // gives 5 and 9, so the page must send them in that order.
                    String[] urlStrings = url.split("\\?");
                    String[] par = urlStrings[1].split("&");

                    String[] imgIds = par[0].split("=");
                    String[] teamIds = par[1].split("=");
                    String imgId = imgIds[1];
                    String teamId = teamIds[1];
                    Intent i = new Intent(act, ShareActivity.class);
                    // The share screen receives a QR-code service URL built from both ids, with
                    // type 1.
                    i.putExtra("path", "http://203.0.113.10:8080/control/qcodeServlet?codeType=dealerTeamShare&type=1&imgId=" + imgId + "&teamId=" + teamId);
                    i.putExtra("fileName", "share_qrcode");
                    i.putExtra("type", 1);
                    startActivity(i);
                } else {
                    //加载H5的页面
                    webView.loadUrl(url);
                }
                // Always true, so the WebView never navigates on its own and every URL goes
                // through the branches above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pairs with the dialog shown in onPageStarted.
                ProgressDialog.dismissProgressDialog(act);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ProgressDialog.showProgressDialog(act, null);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Stops and blanks the view, swaps in the error page and remembers failingUrl for
                // the reload button.
                view.stopLoading();
                view.clearView();
                errorPage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loadUrl = failingUrl;
            }
        });
        //获取要链接的地址
        String initWebUrl = getIntent().getStringExtra("path");
        loadUrl = initWebUrl;
        // The path extra goes through HttpSetting.server before the first load.
        webView.loadUrl(HttpSetting.server(initWebUrl));
    }

    /**
     * Declared after onCreate but assigned there and used by every callback.
     */
    WebView webView;      //声明全局对象

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {

            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);

            // After logging the details, opens the download URL with ACTION_VIEW so another app
            // handles it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 8:
                // Downloads only if permission was granted; a denial leaves initUrl unused and
                // nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    downPic(initUrl);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Parses imgId and teamId by position, like the share branch. It then passes a QR-code URL
     * built from them to DownLoadAndSavePicUtil.downLoad under the name "partner_qrcode".
     */
    private void downPic(String url) {
        String[] urlStrings = url.split("\\?");
        String[] par = urlStrings[1].split("&");

        String[] imgIds = par[0].split("=");
        String[] teamIds = par[1].split("=");
        String imgId = imgIds[1];
        String teamId = teamIds[1];

        DownLoadAndSavePicUtil.downLoad("http://203.0.113.10:8080/control/qcodeServlet?" +
                "codeType=dealerTeamShare&type=1&imgId=" + imgId + "&teamId=" + teamId,
                "partner_qrcode", act);
    }
}
