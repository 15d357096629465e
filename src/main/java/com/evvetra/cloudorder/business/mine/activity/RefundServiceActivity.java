/*
 * Shows a web page whose path arrives in the launching intent and turns the page's special "app:"
 * links into native actions: pick a photo from the album, take one with the camera, close the
 * screen, or open staff editing. A photo request stores the value after '=' in initId. The chosen
 * image then comes back through onActivityResult to getImageToView, which compresses and uploads
 * it. On success, uploadSucc calls a JavaScript function on the page with the uploaded image
 * reference and that initId. The camera file is kept both in the static tempFilepath and in SPUtil
 * so the result handler can find it, and a failed load is remembered in path so the reload button
 * can retry it.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpFileRequest;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.util.FileUtil;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.UtilMethod;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;

import java.io.File;

@SuppressLint("NewApi")
public class RefundServiceActivity extends BaseActivity {
    /**
     * Holds the URL that last failed to load, set in onReceivedError and reloaded by the reload
     * button; it stays null until an error occurs, and onCreate's local path variable of the same
     * name does not touch it.
     */
    private String path;
    private Activity act;
    public WebView webView;
    private TextView reload;
    LinearLayout errorPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_service);
        act = this;

        webView = (WebView) findViewById(R.id.order_view);
        webView.getSettings().setDomStorageEnabled(true);
        // Caps the application cache at 8 MB (1024 * 1024 * 8 = 8,388,608 bytes), stored under the
        // app's cache directory.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setDownloadListener(new MyWebViewDownLoadListener());

        errorPage = (LinearLayout) findViewById(R.id.error_page);
        reload = (TextView) findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the swap done in onReceivedError: it hides the error page, shows the
                // WebView again and retries the remembered failing URL.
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
                // Every branch ends in returning true, so the WebView never follows a link by
                // itself; ordinary pages load only through the explicit view.loadUrl in the final
                // else.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.contains("app:localAlbumForDistribute")) {
                    // Takes the text between the first and second '='. For example,
                    // "app:localAlbumForDistribute?id=42" yields "42". The URL must contain '=' or
                    // index 1 is out of range.
                    initId = url.split("=")[1];

                    if (Build.VERSION.SDK_INT >= 23) {
                        int checkCameraPermission = act.checkCallingOrSelfPermission("android.permission.CAMERA");
                        int checkWritePermission = act.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                        int checkReadPermission = act.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
                        if (checkCameraPermission == PackageManager.PERMISSION_DENIED || checkWritePermission == PackageManager.PERMISSION_DENIED || checkReadPermission == PackageManager.PERMISSION_DENIED) {
                            // Request code 6 is matched in onRequestPermissionsResult, which opens
                            // the album once storage write is granted.
                            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                        } else {
                            // Stamps the pick with the current time in milliseconds before handing
                            // off to the system gallery; the result returns under
                            // IMAGE_REQUEST_CODE.
                            picName = System.currentTimeMillis();
                            Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(openAlbumIntent, IMAGE_REQUEST_CODE);
                        }
                    } else {
                        picName = System.currentTimeMillis();
                        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(openAlbumIntent, IMAGE_REQUEST_CODE);
                    }
                } else if (url.contains("app:captureForDistribute")) {
                    initId = url.split("=")[1];

                    if (Build.VERSION.SDK_INT >= 23) {
                        int checkCameraPermission = act.checkCallingOrSelfPermission("android.permission.CAMERA");
                        int checkWritePermission = act.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                        int checkReadPermission = act.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
                        if (checkCameraPermission == PackageManager.PERMISSION_DENIED || checkWritePermission == PackageManager.PERMISSION_DENIED || checkReadPermission == PackageManager.PERMISSION_DENIED) {
                            // Request code 5 is matched in onRequestPermissionsResult, which
                            // starts the camera only when both camera and storage write are
                            // granted.
                            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            String path = FileUtil.getTempFilePath();
                            // Saves the temp file path in preferences as well as in the static
                            // field, so onActivityResult can rebuild the file when tempFilepath is
                            // null.
                            SPUtil.putString(Constants.FILE_PATH, path);
                            tempFilepath = new File(path);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFilepath));
                            startActivityForResult(intent, CAMERA_REQUEST_CODE);
                        }
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String path = FileUtil.getTempFilePath();
                        SPUtil.putString(Constants.FILE_PATH, path);
                        tempFilepath = new File(path);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFilepath));
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    }
                } else if (url.equals("app:loadDistribute")) {
                    // Notifies listeners of the refresh action before closing this screen.
                    sendBroadcast(new Intent("com.evvetra.business.order.send.num.refresh"));
                    act.finish();
                } else if (url.equals("app:addNetWorkUser")) {
                    Intent intent = new Intent(act, StaffEditActivity.class);
                    intent.putExtra("type", "add");
                    intent.putExtra("channel", 1);
                    // Request code 7 has no case in onActivityResult, so the staff editor's result
                    // is not acted on here.
                    RefundServiceActivity.this.startActivityForResult(intent, 7);
                } else if (url.equals("app:protocolBack")) {
                    act.finish();
                } else if (url.equals("app:distributeList")) {
                } else {
                    // Tags every navigated URL with pic_version_status=1, choosing the separator
                    // by whether a query exists. For example, "a.html?x=1" becomes
                    // "a.html?x=1&pic_version_status=1" and "a.html" becomes
                    // "a.html?pic_version_status=1".
                    if (url.contains("?")) {
                        url = url + "&pic_version_status=1";
                    } else {
                        url = url + "?pic_version_status=1";
                    }
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Stops and blanks the WebView, swaps in the error page, and records failingUrl so
                // the reload button can retry it.
                view.stopLoading();
                view.clearView();
                errorPage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                path = failingUrl;
            }
        });

        // The "path" extra must be supplied, because contains is called on it directly; the same
        // pic_version_status tag is added here for the first page.
        String path = getIntent().getStringExtra("path");
        if (path.contains("?")) {
            path += "&pic_version_status=1";
        } else {
            path += "?pic_version_status=1";
        }
        webView.loadUrl(HttpSetting.server(path));
    }

    /**
     * Runs initUploadImgForApp on the page after a 1000 ms timeout, passing both values as
     * single-quoted JavaScript strings. For example, "a.jpg" and initId "42" give
     * initUploadImgForApp('a.jpg','42').
     */
    public void uploadSucc(String imgPathLocal) {
        webView.loadUrl("javascript:setTimeout(function(){initUploadImgForApp('" + imgPathLocal + "','" + initId + "')},1000)");
    }

    /**
     * Set by the most recent album or camera link and read later in uploadSucc, so it ties the
     * uploaded image back to the page element that asked for it.
     */
    private String initId;
    /*  使用照相机拍照获取图片  */
    private static final int CAMERA_REQUEST_CODE = 2;
    /*  使用相册中的图片  */
    private static final int IMAGE_REQUEST_CODE = 1;
    /*  裁剪图片返回  */
    private static final int RESULT_REQUEST_CODE = 0;

    private static final String shotPath = Environment.getExternalStorageDirectory() + "/cloudOrder";

    /**
     * Static, so the camera target file is shared by all instances of this activity.
     */
    static File tempFilepath;
    long picName;

    /*  待上传图片的地址  */
    static Uri uritempFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // A cancelled or failed capture is ignored and nothing is uploaded.
                if (resultCode != RESULT_OK) {
                    break;
                }
            /*  判断存储卡是否可以用，可用进行存储  */
                if (FileUtil.checkSDCard()) {
                    // Falls back to the path saved in SPUtil when the static field has been
                    // cleared.
                    if (tempFilepath == null) {
                        tempFilepath = new File(SPUtil.getString(Constants.FILE_PATH));
                    }
                    uritempFile = Uri.fromFile(tempFilepath);
                    getImageToView();
                } else {
                    Toast.makeText(act, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                }
                break;

            case IMAGE_REQUEST_CODE:
                // A null data intent, as on cancel, skips the upload; otherwise the gallery's
                // content URI is uploaded.
                if (data != null) {
                    uritempFile = data.getData();
                    getImageToView();
                }
                break;
        /*  接收从剪切图片的返回值，并设置在视图中  */
            case RESULT_REQUEST_CODE:
                // Uploads whatever uritempFile currently holds; startPhotoZoom points it at the
                // crop output before launching.
                if (FileUtil.checkSDCard()) {
                    getImageToView();
                } else {
                    Toast.makeText(act, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5:
                // The indexes follow the request array order (camera, then write storage), so both
                // must be granted before the camera opens.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    //调用相机拍照
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String path = FileUtil.getTempFilePath();
                    SPUtil.putString(Constants.FILE_PATH, path);
                    tempFilepath = new File(path);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFilepath));
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                } else {
                }
                break;
            case 6:
                // Index 1 is the write-storage result from the code-6 request; only that grant is
                // needed to open the album.
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    picName = System.currentTimeMillis();
                    Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(openAlbumIntent, IMAGE_REQUEST_CODE);
                } else {
                }
                break;
            default:
                break;
        }
    }

    /**
     * 裁剪图片方法实现
     *
     */
    public void startPhotoZoom(Uri uri) {
        // Starts the system crop action with a 1:1 aspect ratio and 200x200 output in JPEG,
        // written to small.jpg at the external storage root. The result returns as
        // RESULT_REQUEST_CODE, which uploads that file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "false");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");
        Log.i("appdev","图片路径"+uritempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 压缩并上传图片
     *
     */
    @SuppressWarnings("null")
    public void getImageToView() {
        try {
            // Resolves the content or file URI to a real file path, writes a compressed copy
            // tagged "register", and uploads that single file.
            File file = new File(UtilMethod.comPressNewPath(UtilMethod.getRealFilePath(act, uritempFile), "register"));
            File imgs[] = {file};
            ProgressDialog.showProgressDialog(act, null);
            // Shows a progress dialog, then uploads under "baseUser" with type 1. A null or "0"
            // reply counts as failure; any other value goes to the page through uploadSucc.
            HttpFileRequest.uploadFile("baseUser", 1, imgs, new HttpFileRequest.FileRequestListener() {
                @Override
                public void onComplete(String imgLocal) {
                    if (imgLocal == null || "0".equals(imgLocal)) {
                        Toast.makeText(act, "照片上传失败", Toast.LENGTH_SHORT).show();
                    } else {
                        uploadSucc(imgLocal);
                    }
                }
            }, act);
        } catch (Exception e) {
            // Any error while resolving, compressing or starting the upload shows the same failure
            // toast as a failed upload.
            e.printStackTrace();
            Toast.makeText(act, "照片上传失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends every download URL from the page to an external app via ACTION_VIEW, after logging its
     * metadata.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first and leaves the screen only when there is
        // no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
