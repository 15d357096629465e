/*
 * Shows one order or after-sales record in an embedded WebView. The server page and screen title
 * are chosen from the "orderType" extra, and the query string is filled from values stored through
 * SPUtil. A thin red bar placed inside the WebView follows load progress through the chrome
 * client. The view client keeps navigation inside the WebView, hands "tel:" links to the system,
 * and hides the top bar for two page names. The back key walks the WebView history before it
 * leaves the screen.
 */
package com.evvetra.cloudorder.business.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.util.SPUtil;

public class OrderDetailActivity extends BaseActivity{
	private WebView webView;
	private ProgressBar mProgressbar;
	private Activity act;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		act = this;
		webView = (WebView)findViewById(R.id.detail_view);
		// The horizontal-style bar is built in code, 8 px high and as wide as its parent, and is
		// added as a child of the WebView so it sits over the page.
		mProgressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgressbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8));
        Drawable drawable = new ColorDrawable( 0xffff0000); 
        // Clipping a solid red ColorDrawable horizontally from the left makes the red width follow
        // the progress level; for example, progress 40 out of the default maximum of 100 shows 40%
        // of the width.
        ClipDrawable clip = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        mProgressbar.setProgressDrawable(clip);
        mProgressbar.setVisibility(View.VISIBLE);
        webView.addView(mProgressbar);
        
        findViewById(R.id.layout_back).setOnClickListener(clickListener);
        
        webView.getSettings().setJavaScriptEnabled(true);  
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
            	 Log.i("xin", "" + newProgress);
                mProgressbar.setProgress(newProgress);
                // At 100 the bar is hidden, and any lower value shows it again, so each new page
                // load brings the bar back.
                if (newProgress == 100) {
                	// 网页加载完成
                	mProgressbar.setVisibility(View.GONE);
                } else {
                	mProgressbar.setVisibility(View.VISIBLE);
                }
            }
        });

        // 使用自身的webview组件来响应链接，而不是使用系统的浏览器来响应
        webView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the URL itself. Non-tel links are
            // loaded again here with pic_version_status=1 appended, so "a.jsp?x=1" becomes
            // "a.jsp?x=1&pic_version_status=1" and "b.jsp" becomes "b.jsp?pic_version_status=1".
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                	 if (url.contains("?")) {
                    	 url += "&pic_version_status=1";
     				} else {
     					url += "?pic_version_status=1";
     				}
                    view.loadUrl(url);
                }
                return true;
            }
            
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon){
            	super.onPageStarted(view, url, favicon);
            	// The test is a substring match on the whole URL, so these names anywhere in it,
            	// including the query, hide the header.
            	if(url.contains("providers.jsp")||url.contains("staffs.jsp")){
            		
            		findViewById(R.id.layout_top).setVisibility(View.GONE);
            	}else{
            		
            		findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
            	}
            }
        });
        
        Intent intent = getIntent();
        String dId = intent.getStringExtra("dId");//订单ID
        String orderType = intent.getStringExtra("orderType");//1订单详情，其他为售后详情
        // Any value other than "1", including a missing extra, selects the after-sales title here
        // and the order2 page below.
        if("1".equals(orderType)){
	        ((TextView)findViewById(R.id.title_txt)).setText("订单详情");	
        }else{
        	 ((TextView)findViewById(R.id.title_txt)).setText("售后单详情");
        }
      // A stored user type of 3 is sent as userType=2; every other value, including the default 0,
      // is sent as 1.
      int 	userType = SPUtil.getInt(Constants.SP_USER_TYPE, 0);
        if ("1".equals(orderType)) {
        	// The two URLs differ only in the page name, and both pass through HttpSetting.server
        	// before loading.
        	String url  = "http://203.0.113.10:8080/app/order1.jsp?userid=" + SPUtil.getString(Constants.SP_LOGIN_USERID) + "&userType="
					+ (userType == 3 ? 2 : 1) + "&dId=" + dId
					+ "&dlTopDealerStatus=" + SPUtil.getString(Constants.SP_DEALER_TOP)
					+ "&pic_version_status=1&dealerid=" + SPUtil.getString(Constants.SP_DEALER_DID);
            webView.loadUrl(HttpSetting.server(url));
		} else {
        	String url = "http://203.0.113.10:8080/app/order2.jsp?userid=" + SPUtil.getString(Constants.SP_LOGIN_USERID) + "&userType="
					+ (userType == 3 ? 2 : 1) + "&dId=" + dId 
					+ "&dlTopDealerStatus="	+ SPUtil.getString(Constants.SP_DEALER_TOP)
					+ "&pic_version_status=1&dealerid=" + SPUtil.getString(Constants.SP_DEALER_DID);
            webView.loadUrl(HttpSetting.server(url));
		}
	}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean flag = false;
	// A back press is consumed only while the WebView has history; otherwise BaseActivity's
	// handling applies.
	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
		webView.goBack();
		// Shows the top bar right away, because the page being left may be one that onPageStarted
		// had hidden it for.
		findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
		flag = true;// 已处理
	} else {
		flag = super.onKeyDown(keyCode, event);
	}

	return flag;
}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				// act holds this activity and is assigned in onCreate, which runs before any click
				// can arrive.
				act.finish();
				break;

			default:
				break;
			}
		}
	};
	
}
