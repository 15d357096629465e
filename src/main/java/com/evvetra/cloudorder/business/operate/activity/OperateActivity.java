/*
 * Hosts a WebView that loads server pages and intercepts their links in order to close the screen,
 * log out, share, or start a warranty QR scan. Some of those scans first check whether the user is
 * bound to WeChat and may ask for authorization. Two links run a server rule query whose version
 * and force values decide between that binding check (scan or handScan) and going straight on to
 * the camera scan or the held page. The fields type and handUrl record which flow started
 * authorization and which page to resume, so the broadcast receiver handling the authorization
 * result knows whether to scan or reload. Scanning passes through scanWarranty and the camera
 * permission callback to onActivityResult, which rewrites the decoded text into a warranty URL and
 * opens a new instance of this screen for it.
 */
package com.evvetra.cloudorder.business.operate.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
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
import com.evvetra.cloudorder.base.BaseApplication;
import com.evvetra.cloudorder.base.Common;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.qrcode.zxing.android.CaptureActivity;
import com.evvetra.cloudorder.base.share.ShareActivity;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.WeiXinUtil;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.activity.LoginActivity;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.operate.request.OperateRequest;
import com.evvetra.cloudorder.business.operate.view.WeiXinWarnView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class OperateActivity extends BaseActivity {
	private Activity act;
	/**
	 * Request code for starting CaptureActivity; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_CODE_SCAN = 7;// 扫码
	/**
	 * Extra key read from the scanner's result Intent to get the decoded text.
	 */
	private static final String DECODED_CONTENT_KEY = "codedContent";

	WebView webView;
	LinearLayout errorPage;
	private TextView reload;// 刷新

	/**
	 * Set from the starting path and overwritten by every intercepted link; onKeyDown checks it
	 * for the registration page so Back can lead to the login screen.
	 */
	private String loadUrl;// 记住当前加载的界面地址 帮助注册界面 返回键適用

	/**
	 * URL that last failed in onReceivedError; the reload button loads it again. It stays null
	 * until a load error occurs.
	 */
	private String path;

	private MineRevice mineRevice;// 广播 处理微信权限返回
	/**
	 * Set only for the warranty_index link; the rule callback, handScan and the authorization
	 * dialogs load it once the binding check is settled.
	 */
	private String handUrl;// web 点击操作地址
	/**
	 * scan sets 0 only when WeChat is installed and handScan sets 1 only when it is available; the
	 * receiver's cancel paths read it.
	 */
	private int type = 0;// 记录 操作类型：0扫描操作 1web跳转

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operate_main);
		act = this;

		webView = (WebView) findViewById(R.id.wv_operate);

		webView.getSettings().setDomStorageEnabled(true);
		// Application cache capped at 1024 * 1024 * 8 = 8,388,608 bytes and kept in the app's
		// cache directory.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);

		// Downloads are not saved by the WebView; the listener hands them to another app.
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		errorPage = (LinearLayout) findViewById(R.id.error_page);
		((TextView) findViewById(R.id.title_txt)).setText("加载失败");
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				act.finish();
			}
		});
		// Retry hides the error page and reloads path, the URL recorded by onReceivedError.
		reload = (TextView) findViewById(R.id.reload);
		reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				errorPage.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(path);
			}
		});
		
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				act.finish();
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient());
		/**
		 * 通过shouldOverrideUrlLoading实现手动加载url
		 */
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Recorded before any branch, so even links that close the screen or open the
				// dialer change what Back checks.
				loadUrl = url;// 记住当前加载的地址

				// tel: links open the dialer through ACTION_VIEW; the page stays where it is
				// because true is returned at the end.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(
							Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);

				} else if (url.equals("app:backAppFromCarModel") ||url.equals("appbaseweb:Register")
						|| url.equals("app:backAppFromWarrantyList")  || url.equals("app:backAppFromWarrantyIndex") || url.equals("app:personInfo")) {
					// Of the closing links, only personInfo also broadcasts a refresh action
					// before finishing.
					if (url.equals("app:personInfo")) {
						sendBroadcast(new Intent("com.evvetra.business.company.refresh"));
					}
					act.finish();
				} else if (url.equals("app:login")) {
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

					Intent loginIntent = new Intent(act,
							LoginActivity.class);
					startActivity(loginIntent);
					act.finish();

				} else if (url.equals("app:shareWarrantyinfo")) {
					// Shares the URL of the page currently shown, not the intercepted link.
					Intent intent = new Intent(act, ShareActivity.class);
					intent.putExtra("title", "星河电池保修单");
					intent.putExtra("content", "可凭此保修单享受电池质保服务，请妥善保管！");
					intent.putExtra("url", webView.getUrl());
					startActivity(intent);
				} else if (url.equals("www.app-vendor.example")) {
					// This link only reveals the top bar layout and does not navigate.
					findViewById(R.id.include_top).setVisibility(View.VISIBLE);
				} else if (url.equals("app:qrcodeForApp")) {
					// The rule query with 46 returns ruleValue1, which is compared with the app
					// version, and ruleValue2, where 1 forces the binding check. Example: app
					// version 30, ruleValue1 25 and ruleValue2 1 lead to scan(); ruleValue2 0 goes
					// straight to scanWarranty(). A failed request, a returnCode other than 1 or a
					// missing data object does nothing.
					OperateRequest.queryStoreOrderRuleById(act, 46,
							new HttpCompleteListener() {

								@Override
								public void onHttpComplete(int what,
										Object response) {
									if (what == 1 && response != null) {
										JSONObject retObject = (JSONObject) response;
										if (retObject.optInt("returnCode", 0) == 1) {
											JSONObject tempObject = retObject
													.optJSONObject("data");
											if (tempObject != null) {
												int version = tempObject
														.optInt("ruleValue1");// 版本号
												int force = tempObject
														.optInt("ruleValue2");// 是否强制
												if (BaseApplication.version > version
														&& force == 1) {
													// 强制并弹框
													scan();
												} else {
													// 不强制，直接跳转
													scanWarranty();
												}
											}
										}
									}
								}
							});

				} else if (url.equals("app:integralForApp") || url.equals("app:myWalletForApp")||"app:warrantyStatistics".equals(url)) {
					act.finish();
				} else if (url.contains("app/electronicWarranty/warranty.statistics")) {

					// Returning false lets the WebView load this URL itself, unchanged and without
					// the pic_version_status suffix.
					return false;
				} else if (url.contains("app/electronicWarranty/warranty_index.jsp?s=&did=")) {
					// Kept in a field so the async callback and later authorization steps can load
					// it; the WebView does not navigate now because true is returned.
					handUrl = url;
					OperateRequest.queryStoreOrderRuleById(act, 46,
							new HttpCompleteListener() {

								@Override
								public void onHttpComplete(int what,
										Object response) {
									if (what == 1 && response != null) {
										JSONObject retObject = (JSONObject) response;
										if (retObject.optInt("returnCode", 0) == 1) {
											JSONObject tempObject = retObject
													.optJSONObject("data");
											if (tempObject != null) {
												int version = tempObject
														.optInt("ruleValue1");// 版本号
												int force = tempObject
														.optInt("ruleValue2");// 是否强制
												if (BaseApplication.version > version
														&& force == 1) {
													// 强制并弹框
													handScan();
												} else {
													// 不强制，直接跳转
													webView.loadUrl(handUrl);
												}
											}
										}
									}
								}
							});
					
					return true;
				} else {
					// Any other link gets pic_version_status=1 appended with & or ? and passes
					// through HttpSetting.server before loading; e.g. a.jsp?id=3 becomes
					// a.jsp?id=3&pic_version_status=1 and a.jsp becomes
					// a.jsp?pic_version_status=1.
					if (url.contains("?")) {
						url += "&pic_version_status=1";
					} else {
						url += "?pic_version_status=1";
					}
					view.loadUrl(HttpSetting.server(url));
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);// 页面加载完毕后回调
				// Pairs with onPageStarted: each load shows the progress dialog and its end hides
				// it.
				ProgressDialog.dismissProgressDialog(act);
			}

			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {
				super.onPageStarted(view, url, favicon);// 页面开始加载时回调
				ProgressDialog.showProgressDialog(act, null);
			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The WebView is stopped, blanked and swapped for the error page, and the failing
				// URL is kept for the retry button.
				view.stopLoading();
				view.clearView();
				errorPage.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				path = failingUrl;
			}

		});

		// The path extra is used without a null check, so callers must supply it; it gets the same
		// pic_version_status suffix as intercepted links.
		String url = getIntent().getStringExtra("path");
		if (url.contains("?")) {
			url += "&pic_version_status=1";
		} else {
			url += "?pic_version_status=1";
		}
		loadUrl = url;
		webView.loadUrl(HttpSetting.server(url));
		// One receiver is registered three times, once per authorization action; onDestroy
		// unregisters it.
		mineRevice = new MineRevice();
		registerReceiver(mineRevice, new IntentFilter(
				"scan_weixin_operate_granted"));
		registerReceiver(mineRevice, new IntentFilter(
				"scan_weixin_operate_ungranted"));
		registerReceiver(mineRevice, new IntentFilter(
				"scan_weixin_operate_unagree"));

	}

	// 扫码
	private void scan() {
		// Looks up the logged-in user. An empty, missing or literal "null" userWeixin counts as
		// unbound and sends an authorization request if WeChat is installed, or else shows a
		// dialog. A bound user goes straight to the scan. A failed lookup or a missing data object
		// does nothing.
		SPUtil.putInt("scan_weixin_grand_type", 1);
		// 判断用户是否绑定了微信，已绑定直接调用原生
		MineRequest.queryUserInfoByUserId(act,
				SPUtil.getString(Constants.SP_LOGIN_USERID),
				new HttpCompleteListener() {

					@Override
					public void onHttpComplete(int what, Object response) {
						if (what == 1 && response != null) {
							JSONObject retObject = (JSONObject) response;
							if (retObject.optInt("returnCode", 0) == 1) {
								JSONObject tempObject = retObject
										.optJSONObject("data");
								Log.i("debug_user",
										tempObject == null ? "" : tempObject
												.toString());
								if (tempObject == null) { return; }
								String userWeixin = tempObject
										.optString("userWeixin");
								if (userWeixin == null
										|| "".equals(userWeixin)
										|| "null".equals(userWeixin)) {
									final IWXAPI api = WXAPIFactory
											.createWXAPI(act, Common.WX_APPID);
									if (api.isWXAppInstalled()) {

										// Marks the scan flow so the receiver's cancel paths scan
										// rather than reload handUrl.
										type = 0;
										// 未绑定微信，调起微信授权
										SendAuth.Req req = new SendAuth.Req();
										req.scope = "snsapi_userinfo";
										req.state = "none";
										// The authorization result arrives later as one of the
										// broadcasts registered in onCreate and is handled by
										// MineRevice.
										api.sendReq(req);
									} else {
										ConfirmDialog dialog = new ConfirmDialog(
												act,
												R.id.ll_operate,
												"抱歉，您尚未安装微信，安装微信后生成电子保修单抢现金红包",
												"去安装", "无视红包",
												new ConfirmDialog.Confirm() {

													@Override
													public void sure() {
														// Confirm continues to the camera scan; cancel
														// leaves the page as it is.
														scanWarranty();
													}

													@Override
													public void cancel() {
													}
												});
										dialog.show();

									}

								} else {
									scanWarranty();
								}
							}
						}
					}
				});
	}
	
	/**
	 * Same binding check as scan, but availability is tested through WeiXinUtil, type is set to 1,
	 * and each outcome that does not request authorization loads handUrl instead of scanning.
	 */
	private void handScan() {
		SPUtil.putInt("scan_weixin_grand_type", 1);
		// 判断用户是否绑定了微信，已绑定直接调用原生
		MineRequest.queryUserInfoByUserId(act,
				SPUtil.getString(Constants.SP_LOGIN_USERID),
				new HttpCompleteListener() {

					@Override
					public void onHttpComplete(int what, Object response) {
						if (what == 1 && response != null) {
							JSONObject retObject = (JSONObject) response;
							if (retObject.optInt("returnCode", 0) == 1) {
								JSONObject tempObject = retObject
										.optJSONObject("data");
								Log.i("debug_user",
										tempObject == null ? "" : tempObject
												.toString());
								if (tempObject == null) { return; }
								String userWeixin = tempObject
										.optString("userWeixin");
								if (userWeixin == null
										|| "".equals(userWeixin)
										|| "null".equals(userWeixin)) {
									if (WeiXinUtil.isWeixinAvilible(act)) {
										type = 1;
										final IWXAPI api = WXAPIFactory
												.createWXAPI(act, Common.WX_APPID);

										// 未绑定微信，调起微信授权
										SendAuth.Req req = new SendAuth.Req();
										req.scope = "snsapi_userinfo";
										req.state = "none";
										api.sendReq(req);
									} else {
										ConfirmDialog dialog = new ConfirmDialog(
												act,
												R.id.ll_operate,
												"抱歉，您尚未安装微信，安装微信后生成电子保修单抢现金红包",
												"去安装", "无视红包",
												new ConfirmDialog.Confirm() {

													@Override
													public void sure() {
														webView.loadUrl(handUrl);
													}

													@Override
													public void cancel() {
													}
												});
										dialog.show();
									}

								} else {
									webView.loadUrl(handUrl);
								}
							}
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks WebView history. With no history and loadUrl on the registerSec page
		// with typeFlag=1, it opens LoginActivity, clears the saved password and finishes. Every
		// other key uses the default handling.
		boolean rt = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			rt = true;
			webView.goBack();// 返回上个页面
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& loadUrl.contains("app/registerSec.jsp?dId=")
				&& loadUrl.contains("typeFlag=1")) {
			Intent intent = new Intent(act, LoginActivity.class);
			startActivity(intent);
			SPUtil.putString(Constants.SP_REMEMBER_LOGIN_PASSWORD, "");
			act.finish();
			rt = super.onKeyDown(keyCode, event);
		}else {
			rt = super.onKeyDown(keyCode, event);
		}
		return rt;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored before the request code is looked at.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_CODE_SCAN:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						String content = data.getStringExtra(DECODED_CONTENT_KEY);
						Intent intent = new Intent(act, OperateActivity.class);
						if (content != null && !"".equals(content)) {
							// Scans that point at either of the two warranty hosts keep only their
							// query string, moved onto the warranty_index page with the stored
							// dealer did and businessType=3; e.g. text carrying ?s=abc becomes the
							// warranty_index URL with s=abc&did=<did>&businessType=3.
							if ((content.contains("http://") || content
									.contains("https://"))
									&& (content.contains(".warranty-vendor.example/?s=") || content
											.contains("app-vendor-cn.example"))) {
								String path = "http://203.0.113.10:8080/app/electronicWarranty/warranty_index.jsp?";
								// Takes the segment between the first and any second ?, so text
								// after a second ? is dropped.
								path += content.contains("?") ? content.split("\\?")[1] : "";
								path += "&did=" + SPUtil.getString(Constants.SP_DEALER_DID);
								path += "&businessType=3";
								content = path;
							} else {
								// Other text gets did and businessType appended. Text without ?
								// gets them as a new query unless it contains the WeChat address
								// checked below.
								if (content.contains("?")) {
									content += "&did="
											+ SPUtil.getString(Constants.SP_DEALER_DID) + "&businessType=3";
								} else {
									if (!content.contains("http://weixin.qq.com")) {
										content += "?did=" + SPUtil.getString(Constants.SP_DEALER_DID) + "&businessType=3";
									}
								}
							}
							// Only results that start with the app's own server path prefixes open
							// in a new OperateActivity. Anything else goes to QrcodeFailedActivity
							// with the text and the stored decode type, -1 if unset.
							if (content.startsWith("http://203.0.113.10:8080/app") || content.startsWith("http://203.0.113.10:8080/cshop")) {
								intent.putExtra("path", content);
								startActivity(intent);
							} else {
								Intent intent2 = new Intent(act, QrcodeFailedActivity.class);
								intent2.putExtra("failmsg", "(有用的反馈信息:"
										+ content
										+ ","
										+ SPUtil.getInt(
												Constants.DECODE_TYPE, -1) + ")");
								startActivity(intent2);

							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Log.i("tag", "url=" + url);
			Log.i("tag", "userAgent=" + userAgent);
			Log.i("tag", "contentDisposition=" + contentDisposition);
			Log.i("tag", "mimetype=" + mimetype);
			Log.i("tag", "contentLength=" + contentLength);

			// The download URL is opened with ACTION_VIEW, so another app decides how to fetch it.
			Uri uri = Uri.parse(url);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			startActivity(intent);

		}
	}



	// 广播处理微信授权结果的回调
	private class MineRevice extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// When WeChat is not available, all three authorization broadcasts are ignored.
			if (WeiXinUtil.isWeixinAvilible(act)) {// 安装了微信
				// A granted result opens the camera scan in both flows, without reading type.
				if (intent.getAction().equals("scan_weixin_operate_granted")) {
					// 已经给app微信权限 跳转扫码界面
					scanWarranty();
				} else if (intent.getAction().equals(
						"scan_weixin_operate_ungranted")) {// 未給微信授权
					// 授权登录微信
					final ConfirmDialog dialog = new ConfirmDialog(
							act, R.id.ll_operate,
							"授权微信扫码生成联保卡可领取微信现金红包，请点击授权。", "无视红包", "授权微信",
							new ConfirmDialog.Confirm() {
								@Override
								public void sure() {
									// Confirm sends the authorization request again. Cancel
									// resumes the flow recorded in type: 1 reloads handUrl if set,
									// 0 scans.
									IWXAPI api = WXAPIFactory.createWXAPI(act,
											com.evvetra.cloudorder.base.Common.WX_APPID);
									SendAuth.Req req = new SendAuth.Req();
									req.scope = "snsapi_userinfo";
									req.state = "none";
									api.sendReq(req);
								}

								@Override
								public void cancel() {
									if (type == 1) {
										if (handUrl != null) {
											webView.loadUrl(handUrl);
										}
									} else {
										scanWarranty();
									}
								}
							});
					dialog.show();
				} else if (intent.getAction().equals(
						"scan_weixin_operate_unagree")) {// 未關注公衆號，跳轉
					// 提示关注公众号弹框
					WeiXinWarnView view = new WeiXinWarnView(act,
							R.id.ll_operate, new WeiXinWarnView.WeiXinWarnListener() {

								@Override
								public void sure() {
									final IWXAPI api = WXAPIFactory.createWXAPI(
											act, Common.WX_APPID);
									api.openWXApp();
								}

								@Override
								public void cancel() {
									if (type == 1) {
										if (handUrl != null) {
											webView.loadUrl(handUrl);
										}
									} else {
										scanWarranty();
									}
								}
							}, 1);
					view.show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the onCreate registration, which covered all three actions with this single
		// receiver.
		unregisterReceiver(mineRevice);
	}
	
	public void scanWarranty() {
		// From API 23 the camera permission is checked at runtime. If it is denied, request code 8
		// routes the answer to onRequestPermissionsResult, which opens the scanner. Earlier
		// versions open the scanner directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 如果版本号大于6.0//api
			// Check whether the camera permission is granted.
			if (act.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
				ActivityCompat.requestPermissions(act,
						new String[] { Manifest.permission.CAMERA },
						8);
			} else {
				Intent recode = new Intent(act, CaptureActivity.class);
				startActivityForResult(recode, REQUEST_CODE_SCAN);
			}
		} else {
			Intent recode = new Intent(act, CaptureActivity.class);
			startActivityForResult(recode, REQUEST_CODE_SCAN);
		}
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Only the camera request with code 8 is handled. A result of 0 equals PERMISSION_GRANTED,
        // and a denial does nothing, so the user must start the scan again.
        switch (requestCode) {
            case 8:
                // 权限请求被取消时结果数组为空
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    Intent recode = new Intent(act, CaptureActivity.class);
                    startActivityForResult(recode, REQUEST_CODE_SCAN);
                }
                break;
            default:
                break;
        }
    }
	
}
