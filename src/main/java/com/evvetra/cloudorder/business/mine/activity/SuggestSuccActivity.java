/*
 * Shows the feedback success screen, tells the feedback page to refresh as soon as it opens, and
 * closes when either back control is tapped.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;

/**
 * 意见反馈提交成功
 */
public class SuggestSuccActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_succ);
        ((TextView) findViewById(R.id.title_txt)).setText("意见反馈");
        // 反馈页据此刷新反馈条数
        sendBroadcast(new Intent("com.evvetra.business.mine.suggest.refresh"));
        // One listener is shared by both back views; each simply finishes this screen and returns
        // to the previous one.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.layout_back).setOnClickListener(back);
        findViewById(R.id.tv_back).setOnClickListener(back);
    }
}
