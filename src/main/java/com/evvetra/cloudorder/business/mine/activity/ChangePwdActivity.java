/*
 * Changes the login password after local checks, then signs the user out on success. The old
 * password is verified on the device by comparing its upper-case MD5 with the value stored under
 * SP_REMEMBER_LOGIN_PASSWORD; the new one must be 6 to 20 characters after trimming and match the
 * confirmation. Only then is MineRequest.updatePassword called. A returnCode of 1 clears the
 * stored password, marks the user logged out, closes MineMainActivity if an instance is held and
 * opens LoginActivity; any other outcome shows a failure toast.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.HidenKeyBoardUtil;
import com.evvetra.cloudorder.base.util.Md5Util;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.request.MineRequest;

import org.json.JSONObject;

/**
 * 修改登录密码
 */
public class ChangePwdActivity extends BaseActivity {
    private Button btn_reset;
    private EditText et_old_pass;
    private EditText et_new_pass;
    private EditText et_confirm_pass;
    /**
     * Kept as the Context for toasts, Intents and finish calls made from inside the anonymous
     * listeners.
     */
    private Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        act = this;
        ((TextView) findViewById(R.id.title_txt)).setText("修改登录密码");
        findViewById(R.id.layout_back).setOnClickListener(clickListener);

        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(clickListener);
        et_old_pass = (EditText) findViewById(R.id.et_old_pass);
        et_new_pass = (EditText) findViewById(R.id.et_new_pass);
        et_confirm_pass = (EditText) findViewById(R.id.et_confirm_pass);
    }

    /**
     * 点击事件监听器
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each failed check shows its toast and breaks out of the switch, so the request is
            // sent only when every check passes, in this order: old password, new password
            // present, length, confirmation present, match.
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
                case R.id.btn_reset:
                    final String oldPass = et_old_pass.getText().toString().trim();
                    // The stored value must have been saved as an upper-case MD5 hex string for
                    // this comparison to pass; the typed old password is trimmed before hashing.
                    if(!SPUtil.getString(Constants.SP_REMEMBER_LOGIN_PASSWORD).equals(Md5Util.md5(oldPass).toUpperCase())){
                        Toast.makeText(act,"旧密码输入错误",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    String newPass = et_new_pass.getText().toString().trim();
                    if (newPass == null || newPass.length() == 0) {
                        Toast.makeText(act, "请输入新密码", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Length is counted on the trimmed string: "abc12" (5) fails, "abc123" (6) and
                    // any 20-character value pass, 21 characters fail.
                    if (newPass.length() > 20 || newPass.length() < 6) {
                        Toast.makeText(act, "新密码格式不正确", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    String confirmPass = et_confirm_pass.getText().toString().trim();
                    if (confirmPass == null || confirmPass.length() == 0) {
                        Toast.makeText(act, "请输入确认密码", Toast.LENGTH_SHORT).show();

                        break;
                    }
                    // Compared exactly, case included, after both values are trimmed.
                    if (newPass != null && !newPass.equals(confirmPass)) {
                        Toast.makeText(act, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The old and new passwords are sent as typed, not hashed, unlike the local
                    // comparison above.
                    MineRequest.updatePassword(oldPass, newPass, act, new HttpCompleteListener() {
                        @Override
                        public void onHttpComplete(int what, Object obj) {
                            if (what == 1) {
                                if (obj != null) {
                                    JSONObject jsonObject = (JSONObject) obj;
                                    // optInt gives 0 when returnCode is missing or not a number,
                                    // which falls through to the failure toast.
                                    int returnCode = jsonObject.optInt("returnCode");
                                    if (returnCode == 1) {
                                        // 修改密码成功 退出登录
                                        SPUtil.putString(Constants.SP_REMEMBER_LOGIN_PASSWORD,"");
                                        MineHelper.setUserLoginSp(false);

                                        // MineMainActivity exposes a static instanceActivity;
                                        // finishing it keeps that screen from sitting under the
                                        // login screen.
                                        if (MineMainActivity.instanceActivity != null) {
                                            MineMainActivity.instanceActivity.finish();
                                        }
                                        startActivity(new Intent(act, LoginActivity.class));
                                        act.finish();
                                        // Returning skips the failure toast below, which every
                                        // other path reaches, including what != 1 and a null
                                        // reply.
                                        return;
                                    }
                                }
                            }
                            Toast.makeText(act, "修改密码失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;

            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press-down the keyboard is hidden when HidenKeyBoardUtil.isShouldHideInput says the
        // touch falls outside the focused input, then normal dispatch follows.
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
