/*
 * Shows a share screen in one of two modes, chosen by whether the path extra is present: with a
 * path it previews the image and the second button saves it; without one it shows title and
 * content and the second button copies the link. The WeChat button sends plain text to the WeChat
 * app, either the image's server URL in image mode or the title and url joined by a space.
 */
package com.evvetra.cloudorder.base.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.util.DownLoadAndSavePicUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.base.util.WeiXinUtil;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;

/**
 * 分享：链接（title、content、url）或图片（path、fileName、type）分享到微信，也可复制链接或保存图片
 */
public class ShareActivity extends BaseActivity {

    private Activity act;
    private String title, content, url, path, fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        act = this;
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        url = intent.getStringExtra("url");
        path = intent.getStringExtra("path");
        fileName = intent.getStringExtra("fileName");
        ((TextView) findViewById(R.id.title_txt)).setText("分享");
        ((TextView) findViewById(R.id.tv_share_title)).setText(title == null ? "" : title);
        ((TextView) findViewById(R.id.tv_share_content)).setText(content == null ? (url == null ? "" : url) : content);
        // A non-null path switches to image mode even when title and url were also passed.
        if (path != null) {
            ImageView image = (ImageView) findViewById(R.id.iv_share);
            image.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(HttpSetting.server(path), image);
            ((TextView) findViewById(R.id.tv_share_copy)).setText("保存图片");
        }
        findViewById(R.id.layout_back).setOnClickListener(listener);
        findViewById(R.id.tv_share_weixin).setOnClickListener(listener);
        findViewById(R.id.tv_share_copy).setOnClickListener(listener);
    }

    /**
     * Built when the activity object is constructed, before onCreate; it reads act only at click
     * time, by which point onCreate has set it.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
                case R.id.tv_share_weixin:
                    // Without WeChat installed only a toast is shown and no intent is sent.
                    if (!WeiXinUtil.isWeixinAvilible(act)) {
                        ToastUtil.showMessage(act, "您尚未安装微信");
                        break;
                    }
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    // Restricting the intent to the WeChat package delivers it straight there
                    // instead of showing a system chooser.
                    send.setPackage("com.tencent.mm");
                    send.putExtra(Intent.EXTRA_TEXT, path != null ? HttpSetting.server(path) : title + " " + url);
                    startActivity(send);
                    break;
                case R.id.tv_share_copy:
                    if (path != null) {
                        // A missing fileName becomes "share", which the download helper saves as
                        // share.jpg in the pictures directory.
                        DownLoadAndSavePicUtil.downLoad(path, fileName == null ? "share" : fileName, act);
                    } else {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip label is the title, and the copied text is the url alone.
                        cm.setPrimaryClip(ClipData.newPlainText(title, url));
                        ToastUtil.showMessage(act, "链接已复制");
                    }
                    break;
            }
        }
    };
}
