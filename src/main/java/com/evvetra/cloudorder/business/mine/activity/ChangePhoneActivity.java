/*
 * Moves the logged-in account to a new phone number. The code button first asks the server whether
 * that number is already registered, and only requests an SMS code if it is not, which starts the
 * 59-second TimeCount. The next-step button sends the number and code to updateMobile. On success
 * all stored login and user preferences are blanked, the login flag is cleared, MineMainActivity
 * is finished if it exists, and LoginActivity is opened so the user signs in again. A touch
 * override hides the keyboard when a press lands outside the focused input.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.HidenKeyBoardUtil;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.request.MineRequest;

import org.json.JSONObject;

/**
 * 修改号码
 */
public class ChangePhoneActivity extends BaseActivity {

    /**
     * This activity, kept for use as a Context and for finish inside the anonymous callbacks.
     */
    private Activity act;

    // 新手机号
    private EditText newPhone;
    // 新手机号验证码
    private EditText etCode;
    // 新手机号
    private String nphone;
    // 验证码
    private String eCode;

    private TextView btn_code;
    /**
     * Created in onCreate; onDestroy cancels it without a null check, so it must be set before the
     * activity can be destroyed.
     */
    private TimeCount timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        act = this;
        // 新手机号
        newPhone = (EditText) findViewById(R.id.new_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.next_step).setOnClickListener(clickListener);

        btn_code = (TextView) findViewById(R.id.btn_code);
        btn_code.setOnClickListener(clickListener);
        findViewById(R.id.layout_back).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.title_txt)).setText("绑定新手机号");
        // 59 s countdown with 1 s ticks.
        timer = new TimeCount(59000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks before teardown, so onTick and onFinish no longer touch btn_code.
        timer.cancel();
        super.onDestroy();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_code: {//获取验证码
                    // Trimmed so stray spaces do not fail the mobile-number check.
                    final String phone = newPhone.getText().toString().trim();
                    // Only a number that passes StringUtil.isMobileNO reaches the server; anything
                    // else gets the format toast.
                    if (StringUtil.isMobileNO(phone)) {
                        MineRequest.getDealerUserInfoByMobile(phone, act, new HttpCompleteListener() {
                            @Override
                            public void onHttpComplete(int requestType, Object data) {
                                if (requestType == 1) {
                                    JSONObject response = (JSONObject) data;
                                    // returnCode 1 means the lookup ran. Its rmk is then read as
                                    // an int, and -1 marks the number as already registered, which
                                    // blocks sending a code.
                                    if (response.optInt("returnCode") == 1) {
                                        if ((response.optInt("rmk") == -1)) {
                                            ToastUtil.showMessage(act, "手机号已被注册");
                                        } else {
                                            // The code is requested with type "forget" and "-1";
                                            // updateMobile is later called with the same "forget"
                                            // type.
                                            MineRequest.smsCode(phone, "forget", "-1", act, new HttpCompleteListener() {
                                                @Override
                                                public void onHttpComplete(int requestType, Object data) {
                                                    if (requestType == 1) {
                                                        // Failures while handling the response, such as null
                                                        // or non-JSON data, are printed rather than thrown,
                                                        // and leave the timer stopped.
                                                        try {
                                                            JSONObject response = (JSONObject) data;
                                                            int returnCode = response.optInt("returnCode");
                                                            if (returnCode == 1) {
                                                                timer.start();
                                                            } else {
                                                                ToastUtil.showMessage(act, response.optString("rmk"));
                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        ToastUtil.showMessage(act, response.optString("rmk"));
                                    }
                                }
                            }
                        });
                    } else {
                        ToastUtil.showMessage(act, "手机号格式不正确");
                    }
                }
                break;
                case R.id.layout_back:
                    act.finish();
                    break;
                // 下一步
                case R.id.next_step:
                    // Both values are read from the fields again at click time.
                    nphone = newPhone.getText().toString().trim();
                    eCode = etCode.getText().toString().trim();

                    if (nphone == null) {
                        ToastUtil.showMessage(act, "请输入手机号");
                        return;
                    }
                    // Only the length is checked here, not the isMobileNO rule used for the code
                    // button. For example, a 10-digit entry is rejected here, while any
                    // 11-character entry goes on to the server.
                    if (nphone.length() != 11) {
                        ToastUtil.showMessage(act, "请输入正确手机号");
                        return;
                    }

                    if (StringUtil.isEmpty(eCode)) {
                        ToastUtil.showMessage(act, "请输入验证码");
                        return;
                    }

                    // On returnCode 1 the session ends: every login-related preference is reset
                    // before LoginActivity starts. Other results toast the server's rmk and keep
                    // the user on this screen.
                    MineRequest.updateMobile("forget", nphone, eCode, act, new HttpCompleteListener() {
                        @Override
                        public void onHttpComplete(int requestType, Object data) {
                            if (requestType == 1 && data != null) {
                                JSONObject response = (JSONObject) data;
                                int returnCode = response.optInt("returnCode");
                                if (returnCode == 1) {
                                    // Remembered credentials are blanked along with the session
                                    // keys. SP_USER_TYPE is set to -1 rather than an empty string
                                    // because it is stored as an int.
                                    SPUtil.putString(Constants.SP_REMEMBER_LOGIN, "");
                                    SPUtil.putString(Constants.SP_REMEMBER_LOGIN_PASSWORD, "");
                                    SPUtil.putString(Constants.SP_LOGIN_USERID, "");
                                    SPUtil.putString(Constants.SP_LOGIN_USERNAME, "");
                                    SPUtil.putInt(Constants.SP_USER_TYPE, -1);
                                    SPUtil.putString(Constants.SP_USER_PID, "");
                                    SPUtil.putString(Constants.SP_USER_PHONE, "");
                                    SPUtil.putString(Constants.SP_USER_PIC, "");
                                    SPUtil.putString(Constants.SP_USER_LEVEL, "");
                                    SPUtil.putString(Constants.SP_DEALER_LEVEL, "");
                                    SPUtil.putString(Constants.SP_DEALER_DID, "");
                                    // Clears the flag that MineHelper.isUserLogin reads, so
                                    // MineHelper.startLoginActivity opens the login screen from
                                    // now on.
                                    MineHelper.setUserLoginSp(false);
                                    // The static instanceActivity may be null; when it is set,
                                    // finishing it keeps the old main screen from staying under
                                    // LoginActivity.
                                    if (MineMainActivity.instanceActivity != null) {
                                        MineMainActivity.instanceActivity.finish();
                                    }
                                    startActivity(new Intent(act, LoginActivity.class));
                                    act.finish();
                                } else {
                                    ToastUtil.showMessage(act, response.optString("rmk"));
                                }
                            }
                        }
                    });

                    break;
            }
        }
    };

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_code.setText("获取验证码");
            btn_code.setClickable(true);
            btn_code.setTextColor(Color.parseColor("#ed1236"));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_code.setClickable(false);
            btn_code.setText("剩" + millisUntilFinished / 1000 + "s");
            btn_code.setTextColor(Color.parseColor("#999999"));

        }
    }

    /**
     * 点击edittext之外的地方 隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, hide the keyboard when HidenKeyBoardUtil judges the touch to be outside the
        // focused view, then dispatch the event as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HidenKeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go straight to the window and fall back to onTouchEvent when no view
        // consumes them, the same order the base dispatch uses.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

}
