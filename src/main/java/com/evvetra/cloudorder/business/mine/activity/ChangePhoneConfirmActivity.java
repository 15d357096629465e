/*
 * Confirms the user's identity before a phone number change by re-running the login request with
 * the stored username and the typed password. The password is trimmed, MD5-hashed and upper-cased
 * before MineRequest.doLogin sends it. A returnCode of "1" whose data object carries userName
 * opens ChangePhoneActivity; any other returnCode, or a success reply without userName, shows a
 * wrong-password toast. Touches outside the focused field hide the soft keyboard through
 * dispatchTouchEvent.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.HidenKeyBoardUtil;
import com.evvetra.cloudorder.base.util.Md5Util;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.request.MineRequest;

import org.json.JSONObject;

/**
 * 更换手机验证身份
 */
public class ChangePhoneConfirmActivity extends BaseActivity {

    private RelativeLayout layoutBack;
    private EditText loginPwd;
    /**
     * Kept as the Context for the toast and Intent built inside the anonymous listeners, where
     * this would refer to the listener instead.
     */
    private Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_confim);
        act = this;
        ((TextView) findViewById(R.id.title_txt)).setText("身份验证");
        layoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(clickListener);
        findViewById(R.id.next_step).setOnClickListener(clickListener);
        loginPwd = (EditText) findViewById(R.id.login_pwd);
    }

    /**
     * Shared by the back layout and the next-step button; it branches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layout_back:
                    finish();
                    break;
                case R.id.next_step:
                    // The username is read from SPUtil under SP_LOGIN_USERNAME, so it is whatever
                    // login was last stored; the trailing act and true are passed straight through
                    // to doLogin.
                    MineRequest.doLogin(SPUtil.getString(Constants.SP_LOGIN_USERNAME), Md5Util.md5(loginPwd.getText().toString().trim()).toUpperCase(), "1", "", new HttpCompleteListener() {
                        @Override
                        public void onHttpComplete(int what, Object obj) {
                            // A what other than 1, or a null obj, ends here without any message to
                            // the user.
                            if (what == 1) {
                                if (obj != null) {
                                    JSONObject objData = (JSONObject) obj;
                                    String returnCode = objData.optString("returnCode");
                                    if ("1".equals(returnCode)) {
                                        // 登录成功
                                        JSONObject data = objData.optJSONObject("data");
                                        // A success code alone is not enough: the reply must also
                                        // hold a data object with a userName key.
                                        if (data != null && data.has("userName")) {

                                            Intent intent = new Intent(act,ChangePhoneActivity.class);
                                            // This screen is not finished, so returning from
                                            // ChangePhoneActivity lands here again.
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(act, "密码错误", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(act, "密码错误", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            }
                        }
                    }, act, true);
                    break;
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a press-down decides whether to hide the keyboard;
        // HidenKeyBoardUtil.isShouldHideInput judges the focused view against the touch, and the
        // event is then dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HidenKeyBoardUtil.isShouldHideInput(v, event)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }
}
