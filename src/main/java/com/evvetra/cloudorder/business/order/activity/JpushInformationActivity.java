/*
 * Shows a news and announcement detail page, chosen by the intent's infoId, in a WebView under a
 * native title bar with a red progress bar. Link clicks are intercepted and reloaded inside the
 * same WebView with extra parameters, while downloads are handed to other apps.
 */
package com.evvetra.cloudorder.business.order.activity;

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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.util.SPUtil;

public class JpushInformationActivity extends BaseActivity {
	private Activity act;
	WebView detailView;
	RelativeLayout layout_top;
	private ProgressBar mProgressbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_jupsh);
		ButterKnife.bind(this);
		this.act = this;
		((TextView) findViewById(R.id.title_txt)).setText("资讯公告");

		findViewById(R.id.layout_back).setOnClickListener(listener);
		detailView = (WebView) findViewById(R.id.detail_view);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		mProgressbar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		mProgressbar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 8));
		Drawable progressDrawable = new ClipDrawable(
				new ColorDrawable(Color.RED), Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		mProgressbar.setProgressDrawable(progressDrawable);
		mProgressbar.setVisibility(View.VISIBLE);
		detailView.addView(mProgressbar);
		// Download links are not fetched by the WebView; the URL is passed to whatever app handles
		// ACTION_VIEW for it.
		detailView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		WebSettings settings = detailView.getSettings();
		settings.setJavaScriptEnabled(true);
		detailView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				Log.i("xin", progress + "");
				mProgressbar.setProgress(progress);
				// The bar hides once a page reaches 100 and shows again for any lower value, so
				// every new load displays it.
				if (progress == 100) {
					mProgressbar.setVisibility(View.GONE);
				} else {
					mProgressbar.setVisibility(View.VISIBLE);
				}
			}

		});
		detailView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links to app/infopub/appInfo_detail.jsp get headHiddenStatus=1 appended, always
				// with '&'; other links get pic_version_status=1 with '?' or '&' as needed, so
				// news.jsp becomes news.jsp?pic_version_status=1.
				if (url.contains("app/infopub/appInfo_detail.jsp")) {
					url = url + "&headHiddenStatus=1";
					detailView.loadUrl(url);
				}else{
					if (url.contains("?")) {
						url = url+ "&pic_version_status=1";
					} else {
						url = url+ "?pic_version_status=1";
					}
					detailView.loadUrl(url);
				}
				return true;
			}

			// Both page callbacks only delegate to the superclass; no per-page handling happens
			// here.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});
		Intent intent = getIntent();
		String infoId = intent.getStringExtra("infoId");
		// The first page uses the ltb detail path, which does not contain the
		// app/infopub/appInfo_detail.jsp text checked above; it already carries
		// headHiddenStatus=1, the login user id and pic_version_status=1, and a missing infoId
		// extra appears as the text null.
		detailView
				.loadUrl(HttpSetting.server("http://203.0.113.10:8080/"+"app/infopub/ltb/appInfo_detail.jsp?infoId=" + infoId
						+ "&headHiddenStatus=1&userId="
						+ SPUtil.getString(Constants.SP_LOGIN_USERID) + "&pic_version_status=1"));

	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The native back control closes the activity outright instead of stepping back
			// through WebView history.
			case R.id.layout_back:
				act.finish();
				break;
			default:
				break;
			}
		}
	};
}
