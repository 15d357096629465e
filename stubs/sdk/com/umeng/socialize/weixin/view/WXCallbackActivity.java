// Stand-in in stubs/ for Umeng social share's WeChat callback activity (base of the app's
// base/share/WXEntryActivity): a plain Activity. WeChat is not on this device, so there is never a
// share result to hand on: it shows nothing and finishes as soon as it is created.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
