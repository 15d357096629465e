/*
 * Fetches an agreement from the server by the type extra and shows its title and HTML body,
 * replacing the placeholder title once the response arrives. Any failed or empty response only
 * shows a toast and leaves the placeholder title.
 */
package com.evvetra.cloudorder.business.order.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家协议（type 1/2，由注册页传入）：显示服务器返回的协议标题和正文
 */
public class ProtocolActivity extends BaseActivity {

    /**
     * Activity reference kept so the anonymous listeners can finish the screen and show toasts.
     */
    private Activity act;
    private TextView title;
    private WebView wv_protocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.activity_protocol);
        title = (TextView) findViewById(R.id.title_txt);
        title.setText("商家协议");
        wv_protocol = (WebView) findViewById(R.id.wv_protocol);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        // A missing type extra is sent as 0.
        OrderRequset.queryBaseAgreementByNoPage(act, getIntent().getIntExtra("type", 0), new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                JSONObject result = (JSONObject) obj;
                JSONArray data = result == null ? null : result.optJSONArray("data");
                // Success needs what == 1, returnCode 1 and a non-empty data array; only the first
                // agreement in it is shown.
                if (what == 1 && result.optInt("returnCode") == 1 && data != null && data.length() > 0) {
                    JSONObject agreement = data.optJSONObject(0);
                    title.setText(agreement.optString("aTitle"));
                    // A null base URL loads the text as an HTML document in UTF-8, so relative
                    // links in it have no base to resolve against.
                    wv_protocol.loadDataWithBaseURL(null, agreement.optString("aContent"), "text/html", "utf-8", null);
                } else {
                    ToastUtil.showMessage(act, "协议加载失败");
                }
            }
        });
    }
}
