/*
 * Hosts a WebView under a title bar, starting from the "path" extra passed through
 * HttpSetting.server. Links are routed by the WebView client. A load error swaps in an error page
 * whose reload button retries the failed URL, and the back key steps through web history before
 * leaving.
 */
package com.evvetra.cloudorder.business.integral.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpSetting;

/**
 * 积分页面（积分、积分兑换、积分售后）：加载 extra path 指定的网页
 */
public class IntegralActivity extends BaseActivity {

    private WebView webView;
    private View errorPage;
    private String path;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        ((TextView) findViewById(R.id.title_txt)).setText("我的积分");
        webView = (WebView) findViewById(R.id.wv_integral);
        errorPage = findViewById(R.id.error_page);
        // The loaded pages may use JavaScript and DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links go to the system handler for the number instead of loading in the
                // page.
                if (url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else if (url.startsWith("app:")) {
                    // 网页的返回 app 指令
                    finish();
                } else {
                    // Other links pass through HttpSetting.server before loading here; returning
                    // true stops the WebView from also loading the raw URL.
                    view.loadUrl(HttpSetting.server(url));
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failing URL replaces path so reload retries what failed, not the start page.
                path = failingUrl;
                errorPage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPage.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(path);
            }
        });
        // Kept in path so the error page's reload can use it.
        path = HttpSetting.server(getIntent().getStringExtra("path"));
        webView.loadUrl(path);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history exists; otherwise the key gets normal
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
