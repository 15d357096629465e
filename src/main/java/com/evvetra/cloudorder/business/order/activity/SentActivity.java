/*
 * Opens the page at the path extra, resolved by HttpSetting.server, in a WebView with JavaScript
 * and DOM storage enabled. Every link the page follows passes through shouldOverrideUrlLoading,
 * which dials tel: links, handles two app: commands that close the screen, ignores other app:
 * links, and reloads any other URL with a query parameter appended. The back key walks the web
 * history before leaving the screen.
 */
package com.evvetra.cloudorder.business.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpSetting;

/**
 * 配送单网页：加载 extra path 指定的页面
 */
public class SentActivity extends BaseActivity {
    private Activity act;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent);
        act = this;
        ((TextView) findViewById(R.id.title_txt)).setText("配送单");
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        webView = (WebView) findViewById(R.id.detail_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true below means the WebView never loads a link by itself; each case
                // here decides what happens.
                if (url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else if (url.equals("app:protocolBack")) {
                    act.finish();
                } else if (url.equals("app:loadDistribute")) {
                    // Sent before finishing so screens that show the delivery count can refresh.
                    sendBroadcast(new Intent("com.evvetra.business.order.send.num.refresh"));
                    act.finish();
                } else if (!url.startsWith("app:")) {
                    // "a.html" becomes "a.html?pic_version_status=1" and "a.html?x=1" becomes
                    // "a.html?x=1&pic_version_status=1"; loadUrl from here does not come back
                    // through this method, so the parameter is added once.
                    view.loadUrl(url + (url.contains("?") ? "&" : "?") + "pic_version_status=1");
                }
                return true;
            }
        });
        webView.loadUrl(HttpSetting.server(getIntent().getStringExtra("path")));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the page history first and closes the screen only when there is none
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
