/*
 * Displays an order or after-sales detail page in a WebView and turns the page's navigation
 * requests into native actions. onCreate configures the WebView and a red progress bar, then
 * builds the start URL from the intent's deliveryType and dId and the stored user type, login and
 * dealer values. The WebViewClient intercepts every navigation: app: requests open a staff-editing
 * screen, start a photo request or close the activity, tel: links open another app, and web URLs
 * are reloaded with extra query parameters. initId, set when the page asks for a photo, is handed
 * back to the page by uploadSucc together with the saved image path.
 */
package com.evvetra.cloudorder.business.order.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.PhotographActivity;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.activity.StaffEditActivity;

public class JpushActivity extends PhotographActivity {
	private Activity act;
	private RelativeLayout layout_top;
	private WebView webView;
	/**
	 * Identifier cut from the page's photo request URL; uploadSucc passes it back as the second
	 * argument of the page's initUploadImgForApp call.
	 */
	private String initId;
	private ProgressBar mProgressbar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpush);
		this.act=this;
		webView = (WebView)findViewById(R.id.detail_view);
		webView.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 gives an 8 MB (8,388,608 byte) limit for the application cache, which is
		// stored in the app's cache directory.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		// A horizontal bar 8 pixels high is placed inside the WebView itself, drawn as a red fill
		// clipped from the left so its width follows the progress value.
		mProgressbar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		mProgressbar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 8));
		Drawable progressDrawable = new ClipDrawable(
				new ColorDrawable(Color.RED), Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		mProgressbar.setProgressDrawable(progressDrawable);
		mProgressbar.setVisibility(View.VISIBLE);
		webView.addView(mProgressbar);
		findViewById(R.id.layout_back).setOnClickListener(clickListener);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				Log.i("xin", progress + "");
				mProgressbar.setProgress(progress);
				// Progress runs from 0 to 100; the bar hides at 100 and reappears for any later
				// lower value, so each new page load shows it again.
				if (progress == 100) {
					mProgressbar.setVisibility(View.GONE);
				} else {
					mProgressbar.setVisibility(View.VISIBLE);
				}
			}

		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
				// tel: links go to whatever app handles ACTION_VIEW for that URI instead of
				// loading in the WebView.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (url.contains("app/delivery/delivery.zds.jsp")
						|| url.contains("app/delivery/delivery.psy.jsp")) {
					findViewById(R.id.layout_top).setVisibility(View.GONE);
					// The join character depends on whether a query already exists: a URL ending
					// in delivery.zds.jsp becomes delivery.zds.jsp?userid=..., while
					// delivery.zds.jsp?x=1 becomes delivery.zds.jsp?x=1&userid=....
					if (url.contains("?")) {
						view.loadUrl(url
								+ "&userid="
								+ SPUtil.getString(Constants.SP_LOGIN_USERID)
								+ "&pic_version_status=1" + "&dealerid="
								+ SPUtil.getString(Constants.SP_DEALER_DID));
					} else {
						view.loadUrl(url
								+ "?userid="
								+ SPUtil.getString(Constants.SP_LOGIN_USERID)
								+ "&pic_version_status=1" + "&dealerid="
								+ SPUtil.getString(Constants.SP_DEALER_DID));
					}
				} else if (url.equals("app:distributeList")) {
					findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
				} else if (url.equals("app:addNetWorkUser")) {
					Intent intent1 = new Intent(act, StaffEditActivity.class);
					intent1.putExtra("type", "add");
					intent1.putExtra("channel", 1);
					// Request code 7 is matched in onActivityResult, which asks the page to
					// refresh once the staff screen returns.
					startActivityForResult(intent1, 7);
				} else if (url
						.contains("app/delivery/delivery.c.ps.jxs.detail.jsp")
						|| url.contains("app/delivery/delivery.c.ps.psy.detail.jsp")
						|| url.contains("app/delivery/delivery.c.dd.jxs.detail.jsp")
						|| url.contains("app/delivery/delivery.c.dd.psy.detail.jsp")
						|| url.contains("app/delivery/delivery.c.sh.jxs.detail.jsp")
						|| url.contains("app/delivery/delivery.b.ps.jxs.detail.jsp")
						|| url.contains("app/delivery/delivery.b.ps.psy.detail.jsp")
						|| url.contains("app/delivery/delivery.b.sh.jxs.detail.jsp")) {
					// Detail pages keep the native top bar; onPageStarted and onPageFinished apply
					// the same eight-path check, showing this bar and calling the page's hideTop()
					// script.
					layout_top.setVisibility(View.VISIBLE);
					if (url.contains("?")) {
						url = url + "&pic_version_status=1";
					} else {
						url = url + "?pic_version_status=1";
					}
					webView.loadUrl(url);
				} else if (url.contains("app:localAlbumForDistribute")) {
					// initId is the text between the first and second '=' of the request, so
					// app:captureForDistribute?id=42 gives 42.
					initId = url.split("=")[1];
					takePic(2);
				} else if (url.contains("app:captureForDistribute")) {
					initId = url.split("=")[1];
					takePic(1);
				} else if (url.equals("app:protocolBack")) {
					act.finish();
				} else {
					// Any other URL is reloaded with pic_version_status=1 appended, using '?' or
					// '&' depending on whether a query is already present.
					if (url.contains("?")) {
						url = url + "&pic_version_status=1";
					} else {
						url = url + "?pic_version_status=1";
					}
					view.loadUrl(url);
				}
				// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (url.contains("app/delivery/delivery.c.ps.jxs.detail.jsp")
						|| url.contains("app/delivery/delivery.c.ps.psy.detail.jsp")
						|| url.contains("app/delivery/delivery.c.dd.jxs.detail.jsp")
						|| url.contains("app/delivery/delivery.c.dd.psy.detail.jsp")
						|| url.contains("app/delivery/delivery.c.sh.jxs.detail.jsp")
						|| url.contains("app/delivery/delivery.b.ps.jxs.detail.jsp")
						|| url.contains("app/delivery/delivery.b.ps.psy.detail.jsp")
						|| url.contains("app/delivery/delivery.b.sh.jxs.detail.jsp")) {
					view.loadUrl("javascript:hideTop();");
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (url.contains("app/delivery/delivery.c.ps.jxs.detail.jsp")
						|| url.contains("app/delivery/delivery.c.ps.psy.detail.jsp")
						|| url.contains("app/delivery/delivery.c.dd.jxs.detail.jsp")
						|| url.contains("app/delivery/delivery.c.dd.psy.detail.jsp")
						|| url.contains("app/delivery/delivery.c.sh.jxs.detail.jsp")
						|| url.contains("app/delivery/delivery.b.ps.jxs.detail.jsp")
						|| url.contains("app/delivery/delivery.b.ps.psy.detail.jsp")
						|| url.contains("app/delivery/delivery.b.sh.jxs.detail.jsp")) {
					layout_top.setVisibility(View.VISIBLE);
				}
			}
		});
		Intent intent = getIntent();
		StringBuffer url = new StringBuffer(
				"http://203.0.113.10:8080/");
		String dId = intent.getStringExtra("dId");
		String orderType = intent.getStringExtra("orderType");
		String deliveryType = intent.getStringExtra("deliveryType");
		// orderType "1" sets the order-details title; any other value, or a missing extra, sets
		// the after-sales title.
		if("1".equals(orderType)){
			((TextView)findViewById(R.id.title_txt)).setText("订单详情");
		}else{
			((TextView)findViewById(R.id.title_txt)).setText("售后单详情");
		}
		// The page path comes from deliveryType and the stored user type (default 0): user types 1
		// and 2 get the jxs page and type 3 the psy page, while deliveryType "3" and "5" have only
		// a jxs page. For example deliveryType "2" with user type 3 appends
		// app/delivery/delivery.c.dd.psy.detail.jsp; when nothing matches, no path is appended and
		// the query follows the base address directly.
		if ("1".equals(deliveryType)) {
			if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1
					|| SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
				url.append("app/delivery/delivery.c.ps.jxs.detail.jsp");
			} else if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
				url.append("app/delivery/delivery.c.ps.psy.detail.jsp");
			}
		} else if ("2".equals(deliveryType)) {
			if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1
					|| SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
				url.append("app/delivery/delivery.c.dd.jxs.detail.jsp");
			} else if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
				url.append("app/delivery/delivery.c.dd.psy.detail.jsp");
			}
		} else if ("3".equals(deliveryType)) {
			if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1
					|| SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
				url.append("app/delivery/delivery.c.sh.jxs.detail.jsp");

			}
		} else if ("4".equals(deliveryType)) {
			if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1
					|| SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
				url.append("app/delivery/delivery.b.ps.jxs.detail.jsp");
			} else if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
				url.append("app/delivery/delivery.b.ps.psy.detail.jsp");
			}
		} else if ("5".equals(deliveryType)) {
			if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1
					|| SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
				url.append("app/delivery/delivery.b.sh.jxs.detail.jsp");

			}
		}
		// The query always starts with '?' here because the base and the appended paths contain
		// none; a missing dId extra is concatenated as the text null.
		url.append("?userid=" + SPUtil.getString(Constants.SP_LOGIN_USERID));
		url.append("&dealerid=" + SPUtil.getString(Constants.SP_DEALER_DID));
		url.append("&dealerlvl=" + SPUtil.getString(Constants.SP_DEALER_LEVEL));
		url.append("&dlTopDealerStatus="
				+ SPUtil.getString(Constants.SP_DEALER_TOP));
		url.append("&navStatus=1");
		url.append("&pic_version_status=1");
		url.append("&dId=" + dId);
		webView.loadUrl(
				HttpSetting.server(url.toString()));


	}

	/**
	 * 照片选择成功后返回的图二进制路径名
	 *
	 * @param savaPath
	 */
	public void uploadSucc(String savaPath) {
		// Builds a script that waits 1000 ms before calling the page's initUploadImgForApp with
		// the saved path and the initId from the last photo request, each placed between single
		// quotes.
		webView.loadUrl("javascript:setTimeout(function(){initUploadImgForApp('" + savaPath
				+ "','" + initId + "')},1000)");
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				act.finish();
				break;

			default:
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and re-shows the top bar that delivery list pages
		// hide; only when there is no history is the key passed to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 7, the staff-editing screen, triggers the page's locationRefresh, whatever
		// the result code.
		if(requestCode==7){
			this.webView.loadUrl("javascript:setTimeout('locationRefresh()')");
		}
	}
}
