/*
 * Hosts a WebView that shows a car model matching web page and turns special URLs from that page
 * into native actions. onCreateView inflates the layout only once and reuses it when the fragment
 * view is re-created, detaching it from any earlier parent. It then sets up storage and caching
 * and installs a WebViewClient that intercepts every navigation. Those navigations dial a number,
 * close the activity, clear stored login data and open login, open sharing, or start a QR scanner;
 * any other URL is passed through HttpSetting.server and loaded. The scan result comes back
 * through onActivityResult, which rewrites the scanned text into a page address and opens it in
 * OperateActivity or in a failure screen.
 */
package com.evvetra.cloudorder.business.operate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.qrcode.zxing.android.CaptureActivity;
import com.evvetra.cloudorder.base.share.ShareActivity;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.activity.LoginActivity;
import com.evvetra.cloudorder.business.operate.activity.OperateActivity;
import com.evvetra.cloudorder.business.operate.activity.QrcodeFailedActivity;

/**
 * Description: 嵌入车型匹配流程页面的 WebView 页面
 */
public class OperateForXYFragment extends Fragment {
 
    /**
     * Public and static, so it can be reached without a fragment instance; initView reassigns it
     * on every onCreateView call, and onDestroy nulls it only while it still points into this
     * fragment's view.
     */
    public static WebView webView;
    /**
     * Error layout that replaces the WebView after a load error, until the reload button is
     * tapped.
     */
    LinearLayout errorPage;
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final int REQUEST_CODE_SCAN = 7;


    /**
     * Inflated once per fragment instance and kept, so the WebView and its loaded page survive
     * when the fragment view is destroyed and re-created.
     */
    private View view;
    private String loadUrl;
    private String lasterUrl;
    private String initUrl;
    /**
     * URL that last failed to load, set by onReceivedError and loaded again by the reload button.
     */
    private String path;
    private TextView reload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // True only on the first call for this instance; it gates the initial page load at the
        // end, so a re-created view keeps its current page.
        boolean firstCreate = view == null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_operate_for_xy, null);
        }
        initView();
        // The retained view may still be attached to the container from an earlier creation, and
        // Android throws IllegalStateException when a view that already has a parent is added
        // again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        webView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 gives an 8,388,608-byte limit for the application cache, which is stored
        // in the app's cache directory.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Downloads are not handled by the WebView; MyWebViewDownLoadListener passes them to
        // another app.
        webView.setDownloadListener(new MyWebViewDownLoadListener());

        errorPage = (LinearLayout) view.findViewById(R.id.error_page);
        reload = (TextView)view.findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps back from the error page and retries the URL stored by onReceivedError.
                errorPage.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(path);
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true at the end means the WebView never follows a link by itself; each
                // branch below decides what happens, and the last branch reloads the URL through
                // HttpSetting.server.
                loadUrl = url;
                Activity act = getActivity();
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.equals("app:backAppFromCarModel") || url.equals("appbaseweb:Register")
                        || url.equals("app:backAppFromWarrantyList")
                        || url.equals("app:backAppFromWarrantyIndex")
                        || url.equals("app:personInfo")) {
                    // All five exit URLs finish the hosting activity; app:personInfo first
                    // broadcasts a refresh action so that receivers can reload their data.
                    if (url.equals("app:personInfo")) {
                        getActivity().sendBroadcast(new Intent(
                                "com.evvetra.business.company.refresh"));
                    }
                    act.finish();
                } else if (url.equals("app:login")) {
                    // Logging out: stored credentials and user and dealer fields are blanked, the
                    // user type is set to -1 and the login flag is cleared before LoginActivity
                    // opens and this activity finishes.
                    SPUtil.putString(Constants.SP_REMEMBER_LOGIN, "");
                    SPUtil.putString(Constants.SP_REMEMBER_LOGIN_PASSWORD, "");
                    SPUtil.putString(Constants.SP_LOGIN_USERID, "");
                    SPUtil.putInt(Constants.SP_USER_TYPE, -1);
                    SPUtil.putString(Constants.SP_USER_PID, "");
                    SPUtil.putString(Constants.SP_USER_PHONE, "");
                    SPUtil.putString(Constants.SP_USER_PIC, "");
                    SPUtil.putString(Constants.SP_USER_LEVEL, "");
                    SPUtil.putString(Constants.SP_DEALER_LEVEL, "");
                    SPUtil.putString(Constants.SP_DEALER_DID, "");
                    MineHelper.setUserLoginSp(false);
                    Intent loginIntent = new Intent(act, LoginActivity.class);
                    startActivity(loginIntent);
                    act.finish();
                } else if (url.equals("app:shareWarrantyinfo")) {
                    Intent intent = new Intent(act, ShareActivity.class);
                    intent.putExtra("title", "星河电池保修单");
                    intent.putExtra("content", "可凭此保修单享受电池质保服务，请妥善保管！");
                    // Shares the page currently shown in the WebView, not the app: URL that
                    // triggered sharing.
                    intent.putExtra("url", webView.getUrl());
                    startActivity(intent);
                } else if (url.equals("app:qrcodeForApp")) {
                    Intent recode = new Intent(act, CaptureActivity.class);

                    // Request code 7 sends the scanner's result back to onActivityResult below.
                    startActivityForResult(recode, REQUEST_CODE_SCAN);
                } else {
                    view.loadUrl(HttpSetting.server(url));
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the progress dialog that onPageStarted opens for each page load.
                ProgressDialog.dismissProgressDialog(getActivity());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ProgressDialog.showProgressDialog(getActivity(), null);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Loading stops and the view is blanked before the error page is shown, and the
                // failing URL is kept for the reload button.
                view.stopLoading();
                view.clearView();

                errorPage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                path = failingUrl;
            }
        });
        if (firstCreate) {
            // The first page gets the stored user id, user type (0 if none is stored), top dealer
            // status and businessType=1 as query parameters.
            webView.loadUrl(HttpSetting.server("http://203.0.113.10:8080/app/carModels/car.model.match.brand.jsp?"
                    + "userid=" + SPUtil.getString(Constants.SP_LOGIN_USERID)
                    + "&userType=" + SPUtil.getInt(Constants.SP_USER_TYPE, 0)
                    + "&dlTopDealerStatus=" + SPUtil.getString(Constants.SP_DEALER_TOP)
                    + "&businessType=1"));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only while it points at this fragment's own WebView, so a
        // WebView that another instance has since stored stays in place.
        if (view != null && webView == view.findViewById(R.id.wv_integral)) {
            webView = null;
        }
    }

    private void initView() {
        webView = (WebView) view.findViewById(R.id.wv_integral);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 这里处理扫描结果
        if ((resultCode != Activity.RESULT_CANCELED) && (requestCode == REQUEST_CODE_SCAN)) {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                // The scanner puts the decoded text under the key "codedContent"; if that text is
                // null or empty, nothing opens.
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                Intent intent = new Intent(getActivity(), OperateActivity.class);
                if(null != content && !"".equals(content)) {
                    if ((content.contains("http://b") || content.contains("https://b"))
                            && content.contains(".vendor.example/?s=")){
                        String path = "http://203.0.113.10:8080/app/electronicWarranty/warranty_index.jsp?s=";
                        // The part after the first '=' becomes the s value: scanned text ending in
                        // ?s=AB12 becomes the warranty page address with s=AB12&did=<stored dealer
                        // id>&businessType=3.
                        String split = content.split("=")[1];
                        path = path + split;
                        path = path + "&did=" + SPUtil.getString(Constants.SP_DEALER_DID);
                        path = path + "&businessType=" + 3;
                        content = path;
                    }else if (content.contains("?")){
                        // Text that already has a query gets did and businessType appended with
                        // '&'; text without one gets them with '?', except text containing the
                        // excluded host, which stays unchanged.
                        content = content + "&did=" + SPUtil.getString(Constants.SP_DEALER_DID) + "&businessType=3";
                    }else {
                        if (!content.contains("http://weixin.qq.com")) {
                            content = content + "?did=" + SPUtil.getString(Constants.SP_DEALER_DID) + "&businessType=3";
                        }
                    }
                    // Only addresses under the server's app or cshop paths open in OperateActivity
                    // as the "path" extra; anything else goes to QrcodeFailedActivity with the
                    // text and the stored decode type (-1 if none).
                    if (content.startsWith("http://203.0.113.10:8080/app") || content.startsWith("http://203.0.113.10:8080/cshop")) {
                        intent.putExtra("path", content);
                        startActivity(intent);
                    } else {
                        Intent failedIntent = new Intent(getActivity(), QrcodeFailedActivity.class);
                        failedIntent.putExtra("failmsg", "(有用的反馈信息:" + content + "," + SPUtil.getInt(Constants.DECODE_TYPE, -1) + ")");
                        startActivity(failedIntent);
                    }
                }
            }
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The download URL goes to whichever app handles ACTION_VIEW for it.
            startActivity(intent);
        }
    }
}
