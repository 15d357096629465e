/*
 * Shows the WeChat account currently bound to the user. onCreate inflates the layout, wires the
 * back and unbind controls, then asks MineRequest for the binding and fills in the nickname and
 * avatar when the reply reports success. Tapping unbind hands over to BindWeiXinActivity and
 * closes this screen, so going back from there does not return to the old binding details.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mine.request.MineRequest;

import org.json.JSONObject;

public class WeiXinDetailActivity extends BaseActivity {

    /**
     * Kept so the anonymous listeners can reach the activity as a Context and call finish on it.
     */
    private Activity act;
    
    private ImageView iv_img;
    private TextView tv_name, tv_unbind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_weixin_detail);
        // Must be set before initView and initData, because both pass act on to listeners and to
        // the request.
        act = this;
        initView();
        initData();
    }

    private void initView() {
        ((TextView) this.findViewById(R.id.title_txt)).setText("当前绑定微信号");
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_unbind = (TextView) findViewById(R.id.tv_unbind);
        
        findViewById(R.id.layout_back).setOnClickListener(listener);
        tv_unbind.setOnClickListener(listener);
    }

    /**
     * One listener serves the back layout and the unbind text, choosing by the clicked view's id;
     * any other id falls through with no effect.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.layout_back:
                act.finish();
                break;
            case R.id.tv_unbind:
                Intent intent = new Intent(act, BindWeiXinActivity.class);
                // Extra type 1 is passed to BindWeiXinActivity. Finishing right after
                // startActivity removes this screen from the back stack.
                intent.putExtra("type", 1);
                startActivity(intent);
                act.finish();
                break;
            }
        }
    };

    private void initData() {
        MineRequest.queryUserWeixinByUserId(act, new HttpCompleteListener() {
            
            @Override
            public void onHttpComplete(int op, Object result) {
                // The views change only when op is 1, a result exists and its returnCode is 1; any
                // other reply leaves the layout defaults in place.
                if (op == 1 && result != null) {
                    JSONObject json = (JSONObject)result;
                    if (json.optInt("returnCode", 0) == 1) {
                        JSONObject data = json.optJSONObject("data");
                        tv_name.setText(data.optString("userWxNickName"));
                        // The avatar uses the options from getRoundedImageOptions(0), with
                        // bg_weixin_head_default passed as the default drawable.
                        ImageLoaderHelper.displayImage(data.optString("userWxHeadImageUrl"), iv_img, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.bg_weixin_head_default);
                    }
                }
            }
        });
    }
}
