/*
 * Registers a new account from a phone number, SMS code and password. getCode checks the number's
 * format, asks the server whether it is already registered, then requests a code and starts a
 * 59-second countdown on the code button. Registering validates the three inputs and submits them.
 * It then looks up dealer info for the returned userId, saves the dealer id and phone in SPUtil,
 * and moves on to RegisterDateActivity. The agree toggle enables or disables the register button,
 * and the countdown is cancelled when the screen is destroyed.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.HidenKeyBoardUtil;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.order.activity.ProtocolActivity;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {
    private Activity act;//上下文
    private TextView tv_register, tv_protocol,btn_code;
    private EditText et_phone, et_code, et_password;
    private ImageView iv_agree;//单选的勾
    private TimeCount timer;
    /**
     * Starts at 0 (agreed), so registering is allowed by default; at 1 the register button is
     * greyed and made unclickable.
     */
    private int agree = 0;// 0 同意 1 不同意

    /**
     * One listener serves all clickable views wired in initView and dispatches on view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back://返回
                    act.finish();
                    break;
                case R.id.tv_protocol://商家入驻协议
                    Intent intent = new Intent(act, ProtocolActivity.class);
                    // Picks the protocol type from the label's current text; if the text matches
                    // neither label, no type extra is sent.
                    if("商家入驻协议".equals(tv_protocol.getText().toString())){
                        intent.putExtra("type", 1);
                    }else if("商家网签协议".equals(tv_protocol.getText().toString())){
                        intent.putExtra("type", 2);
                    }
                    startActivity(intent);
                    break;
                case R.id.iv_agree://单选的勾
                    // Flips agree and updates the checkmark image, the register button background
                    // and its clickability together, so they stay in step.
                    if(agree==0){
                        agree = 1;
                        iv_agree.setImageResource(R.drawable.addr_default_none);
                        tv_register.setBackgroundResource(R.drawable.base_round_button_shape_darkgray);
                        tv_register.setClickable(false);
                    }else{
                        agree = 0;
                        iv_agree.setImageResource(R.drawable.addr_default);
                        tv_register.setBackgroundResource(R.drawable.login_button_shape_red);
                        tv_register.setClickable(true);
                    }

                    break;
                case R.id.btn_code:// 获取验证码
                    getCode();
                    break;

                case R.id.tv_register:
                    // Checks in order: phone empty, phone format, code empty, then password length
                    // 6 to 20 inclusive. For example, a 5-character password is rejected and a
                    // 20-character one is accepted. Unlike getCode, the phone is not trimmed here.
                    final String phone = et_phone.getText().toString();
                    if (StringUtil.isEmpty(phone)) {
                        ToastUtil.showMessage(act, "请输入手机号码");
                        return;
                    }else if(!StringUtil.isMobileNO(phone)){
                        ToastUtil.showMessage(act, "请输入正确的手机号码");
                        return;
                    }
                    String smsCode = et_code.getText().toString();
                    if (StringUtil.isEmpty(smsCode)) {
                        ToastUtil.showMessage(act, "请输入短信验证码");
                        return;
                    }
                    String password = et_password.getText().toString();

                    if(StringUtil.isEmpty(password) || password.length()<6|| password.length()>20){
                        ToastUtil.showMessage(act, "密码位数错误，请输入6~20位密码");
                        return;
                    }

                    // Chains two requests: the registration, then a dealer lookup by the returned
                    // userId; only the second one's success leads to the next screen.
                    MineRequest.dealeRegister(phone, password,smsCode,act, new HttpCompleteListener() {
                        @Override
                        public void onHttpComplete(int what, Object content) {
                            if (what == 1 && content != null) {
                                JSONObject reponseJson = (JSONObject) content;
                                if (reponseJson.optInt("returnCode") == 1) {
                                    // Expects a "data" object in a successful response and reads
                                    // userId from it.
                                    final String userId = reponseJson.optJSONObject("data").optString("userId");
                                    MineRequest.selectDealerInfoByUserId(userId, act, new HttpCompleteListener() {
                                        @Override
                                        public void onHttpComplete(int what, Object content) {
                                            if(what==1 && content!=null){
                                                JSONObject json = (JSONObject) content;
                                                if (json.optInt("returnCode") == 1) {
                                                    JSONObject obj = json.optJSONObject("data");
                                                    if (obj != null) {
                                                        JSONObject dealerJson = obj.optJSONObject("dealerDto");
                                                        // A missing dealerDto is replaced with an empty
                                                        // object, so optString stores an empty dealer id
                                                        // instead of failing.
                                                        if (dealerJson == null) {
                                                            dealerJson = new JSONObject();
                                                        }
                                                        SPUtil.putString(Constants.SP_DEALER_DID,
                                                                dealerJson.optString("dId"));
                                                        // Saves the phone as the remembered login so the
                                                        // login screen can prefill it.
                                                        SPUtil.putString(Constants.SP_REMEMBER_LOGIN,phone);

                                                        Intent intent2 = new Intent(act, RegisterDateActivity.class);
                                                        startActivity(intent2);
                                                        // Finishes so that Back from the next screen does
                                                        // not return to this form.
                                                        act.finish();
                                                    }
                                                } else {
                                                    // Shows the server's rmk message when the dealer
                                                    // lookup reports failure.
                                                    ToastUtil.showMessage(act, json.optString("rmk"));
                                                }
                                            }
                                        }
                                    });

                                } else {
                                    ToastUtil.showMessage(act, "注册失败");
                                }
                            }
                        }
                    });

                    break;
            }
        }
    };

    private void getCode() {

        // Trimmed before the format check, so surrounding spaces do not block sending a code.
        final String phone = et_phone.getText().toString().trim();
        if (StringUtil.isMobileNO(phone)) {

            MineRequest.getDealerUserInfoByMobile(phone, act, new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int what, Object content) {
                    if (what == 1 && content != null) {
                        JSONObject reponseJson = (JSONObject) content;
                        // An rmk of -1 means the number is already registered. Any other value,
                        // including a missing rmk (optInt then returns 0), proceeds to send the
                        // code.
                        if(reponseJson.optInt("rmk")!=-1){ //注册手机号，不做后台判断
                            MineRequest.smsCodeNoCheck(phone, "register", act, new HttpCompleteListener() {
                                @Override
                                public void onHttpComplete(int what, Object content) {
                                    if (what == 1) {
                                        try {
                                            JSONObject result = (JSONObject) content;
                                            if (result.optInt("returnCode") == 1) {
                                                // The countdown starts only after the server
                                                // confirms the code was sent.
                                                timer.start();
                                            } else {
                                                ToastUtil.showMessage(act, result.optString("rmk"));
                                            }
                                        } catch (Exception e) {
                                            // A reply that is not a JSONObject fails the cast and
                                            // is only logged.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }else{
                            Toast.makeText(act,"该手机号码已经注册，可直接登陆",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            ToastUtil.showMessage(act, "手机号格式不正确");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        act = this;
        initView();
        // Counts 59 seconds in 1-second ticks. onTick shows the whole seconds left, for example
        // 30500 ms gives 30s.
        timer = new TimeCount(59000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its callbacks do not touch the button after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, hides the soft keyboard when HidenKeyBoardUtil.isShouldHideInput
        // says the touch falls outside the focused input, then dispatches the touch normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HidenKeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            0); // 隐藏键盘
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    private void initView() {
        // Wires the shared click listener to the back, code, protocol, register and agree views
        // and caches the three input fields.
        findViewById(R.id.layout_back).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.title_txt)).setText("注册");

        btn_code = (TextView)findViewById(R.id.btn_code);
        btn_code.setOnClickListener(clickListener);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tv_protocol.setOnClickListener(clickListener);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_register.setOnClickListener(clickListener);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_agree = (ImageView)findViewById(R.id.iv_agree);
        iv_agree.setOnClickListener(clickListener);
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the code button's label, clickability and red text once the countdown ends.
            btn_code.setText("获取验证码");
            btn_code.setClickable(true);
            btn_code.setTextColor(Color.parseColor("#ed1236"));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Keeps the button unclickable during the countdown and shows the remaining whole
            // seconds in grey.
            btn_code.setClickable(false);
            btn_code.setText("剩" + millisUntilFinished / 1000 + "s");
            btn_code.setTextColor(Color.parseColor("#999999"));
        }
    }
}
