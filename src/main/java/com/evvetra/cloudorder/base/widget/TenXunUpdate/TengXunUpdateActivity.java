/*
 * Shows the tengxun_update_dialog layout as an activity. It tints the root ll_tengxun with a
 * translucent dark colour and looks up the confirm, close and feature-text views. onDestroy only
 * defers to the base class.
 */
package com.evvetra.cloudorder.base.widget.TenXunUpdate;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;

public class TengXunUpdateActivity extends BaseActivity {
    private TextView close;
    private TextView start;
    private TextView tv_feature;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tengxun_update_dialog);
        findViewById(R.id.ll_tengxun).setBackgroundColor(Color.parseColor("#a0000000"));
        start = (TextView) findViewById(R.id.tv_sure);
        close = (TextView) findViewById(R.id.tv_close);
        tv_feature= (TextView) findViewById(R.id.tv_feature);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
