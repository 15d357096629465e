/*
 * Shows the failmsg extra under a fixed title and closes when back is tapped.
 */
package com.evvetra.cloudorder.business.operate.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;

/**
 * 扫码失败：显示扫到的内容（extra failmsg）
 */
public class QrcodeFailedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_failed);
        ((TextView) findViewById(R.id.title_txt)).setText("扫描结果");
        // A missing extra shows an empty line rather than "null".
        String failmsg = getIntent().getStringExtra("failmsg");
        ((TextView) findViewById(R.id.tv_failmsg)).setText(failmsg == null ? "" : failmsg);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
