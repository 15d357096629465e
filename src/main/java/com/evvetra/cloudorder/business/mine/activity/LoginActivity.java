/*
 * Shows the login screen and runs sign-in in two chained requests. The screen is prefilled with
 * the last stored username, and its buttons lead to login, password recovery, registration, a
 * dialer or an embedded web page. doLogin checks both fields and sends the hashed password. On
 * success it fetches dealer details by user id, writes user and dealer values to shared
 * preferences, and picks the next screen from user type and audit status. Back presses need a
 * second press within two seconds to close, and analytics sessions follow onResume and onPause.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.mine.view.UserNoRegisterView;
import com.evvetra.cloudorder.business.operate.activity.OperateActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Login activity; every navigation away from it after a successful login also finishes it, so Back
 * from the next screen does not return here.
 */
public class LoginActivity extends BaseActivity {

    private UserNoRegisterView userNoRegisterView;
    /**
     * Keeps a reference to this activity so the anonymous listeners and callbacks below can use it
     * as a Context, where a bare this would mean the listener.
     */
    private Activity act;
    private EditText et_username;
    private EditText et_password;

    /**
     * Stores the activity reference before any other setup, turns on analytics debug mode on each
     * creation, inflates the layout and wires the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.act = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_login);
        MobclickAgent.setDebugMode(true);
        setTitleTop();
    }

    /**
     * Binds the two input fields and attaches the shared click listener to all five clickable
     * views; it must run after setContentView or findViewById has nothing to search.
     */
    private void setTitleTop() {
        et_username = (EditText) findViewById(R.id.et_username);
        // Prefills the username with the value written as SP_LOGIN_USERNAME after the last
        // successful login, which the success path sets to the user's mobile number.
        et_username.setText(SPUtil.getString(Constants.SP_LOGIN_USERNAME));
        // Moves the cursor to the end of the prefilled text; the stored string is read a second
        // time to get its length, so both reads must agree.
        et_username.setSelection(SPUtil.getString(Constants.SP_LOGIN_USERNAME).length());
        et_password = (EditText) findViewById(R.id.et_password);
        userNoRegisterView = new UserNoRegisterView(act, R.id.login_main);


        findViewById(R.id.btn_login).setOnClickListener(clicklistener);
        findViewById(R.id.tv_forget).setOnClickListener(clicklistener);
        findViewById(R.id.layout_logintele).setOnClickListener(clicklistener);
        findViewById(R.id.tv_register).setOnClickListener(clicklistener);
        findViewById(R.id.layout_loginweb).setOnClickListener(clicklistener);
    }

    /**
     * Hides the soft keyboard when a touch starts outside the focused input, as decided by
     * HidenKeyBoardUtil, and otherwise passes events on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keyboard hiding is checked only on ACTION_DOWN, so one gesture triggers it at most once;
        // moves and lifts skip the check.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HidenKeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The focused view's window token tells the input method manager which
                    // window's keyboard to close.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // For events other than ACTION_DOWN, the window's view tree gets the event first, and this
        // activity's onTouchEvent runs only if no view consumed it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * One listener serves all five clickable views and branches on view id; ids not listed fall
     * through to the empty default.
     */
    View.OnClickListener clicklistener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    doLogin();
                    break;
                case R.id.tv_forget:
                    startActivity(new Intent(act, ForgetActivity.class));
                    break;
                case R.id.layout_logintele:
                    // DIAL opens the dialer prefilled with the number shown in tv_tele without
                    // placing the call; the number is read from the label at click time.
                    Intent intentTele = new Intent("android.intent.action.DIAL", Uri.parse("tel:"
                            + ((TextView)findViewById(R.id.tv_tele)).getText().toString()));
                    intentTele.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentTele);
                    break;
                case R.id.layout_loginweb:
                    // Opens the in-app web screen with a "path" extra built by putting the http
                    // scheme in front of the text shown in tv_web.
                    Intent refundIntent = new Intent(act,OperateActivity.class);
                    String path= ((TextView)findViewById(R.id.tv_web)).getText().toString();
                    refundIntent.putExtra("path","http://"+path);
                    startActivity(refundIntent);
                    break;
                case R.id.tv_register:
                    Intent intent = new Intent(act, RegisterActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @description 登录
     */
    private void doLogin() {
        // IMEI starts empty, so if reading the device id throws, for example without the
        // phone-state permission, the login request still goes out with an empty value.
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {

        }

        // Checks run in order, username then password, both after trimming. Only the first empty
        // field is reported, and no request is sent until both have text.
        if (StringUtil.isEmpty(et_username.getText().toString().trim())) {
            Toast.makeText(act, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isEmpty(et_password.getText().toString().trim())) {
            Toast.makeText(act, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            // The password is trimmed, MD5-hashed and upper-cased before sending. The same
            // transformation is repeated when the remembered password is stored, so the two values
            // match.
            MineRequest.doLogin((et_username.getText().toString().trim()),
                    Md5Util.md5(et_password.getText().toString().trim()).toUpperCase(), "1", imei,
                    new HttpCompleteListener() {

                        @Override
                        public void onHttpComplete(int what, Object obj) {
                            // Only what == 1 is handled; any other callback code leaves the screen
                            // as it is, with no message shown.
                            if (what == 1) {
                                try {
                                    JSONObject result = (JSONObject) obj;
                                    if (result != null) {
                                        String returnCode = result
                                                .optString("returnCode");
                                        // A returnCode of "1" means success. 203, 204 and 205 each
                                        // show a fixed message (not registered, wrong number or
                                        // password, account locked), and any other code shows the
                                        // server's rmk text.
                                        if ("1".equals(returnCode)) {
                                            JSONObject data = result
                                                    .optJSONObject("data");
                                            if (data != null) {
                                                // A userType of 0, or a missing userType because
                                                // optInt defaults to 0, is refused with the
                                                // system-user message. Any other value goes on to
                                                // the dealer lookup by userId.
                                                if (data.optInt("userType") != 0) {
                                                    MineRequest.selectDealerInfoByUserId(
                                                            data.optString("userId"), act,
                                                            new HttpCompleteListener() {

                                                                @Override
                                                                public void onHttpComplete(
                                                                        int what, Object obj) {
                                                                    // This second callback does not check what. It
                                                                    // relies on obj being a JSONObject or null; a
                                                                    // non-JSON obj throws ClassCastException here,
                                                                    // outside the outer try.
                                                                    JSONObject result = (JSONObject) obj;
                                                                    if (result != null) {
                                                                        String returnCode = result
                                                                                .optString("returnCode");
                                                                        if ("1".equals(returnCode)) {
                                                                            JSONObject data = result
                                                                                    .optJSONObject("data");
                                                                            if (data != null) {
                                                                                // Reports the sign-in to analytics using the mobile
                                                                                // number from the userInfo object in the dealer-info
                                                                                // response.
                                                                                MobclickAgent
                                                                                        .onProfileSignIn(data.optJSONObject("userInfo").optString("userMobile"));
                                                                                JSONObject user = data
                                                                                        .optJSONObject("userInfo");
                                                                                int dAuditStatus = data
                                                                                        .optInt("dAuditStatus");
                                                                                int dModifyAuditStatus = data
                                                                                        .optInt("dModifyAuditStatus");
                                                                                JSONObject dealer = data
                                                                                        .optJSONObject("dealerDto");
                                                                                // A missing dealerDto is replaced by an empty
                                                                                // object, so each dealer optString below stores an
                                                                                // empty string instead of failing.
                                                                                if (dealer == null) {
                                                                                    dealer = new JSONObject();
                                                                                }

                                                                                // Both audit statuses are stored here and also drive
                                                                                // the routing below; optInt gives 0 when a key is
                                                                                // absent.
                                                                                SPUtil.putInt(
                                                                                        Constants.SP_DEALER_AUDIT_STATUS,
                                                                                        dAuditStatus);
                                                                                SPUtil.putInt(
                                                                                        Constants.SP_DEALER_MODIFY_AUDIT_STATUS,
                                                                                        dModifyAuditStatus);

                                                                                SPUtil.putString(
                                                                                        Constants.SP_REMEMBER_LOGIN,
                                                                                        user.optString("userMobile"));
                                                                                // The password is read from the field again when
                                                                                // this response arrives, so the stored hash reflects
                                                                                // the field's text at that moment.
                                                                                SPUtil.putString(
                                                                                        Constants.SP_REMEMBER_LOGIN_PASSWORD,
                                                                                        Md5Util.md5(
                                                                                                et_password
                                                                                                        .getText()
                                                                                                        .toString()
                                                                                                        .trim())
                                                                                                .toUpperCase());

                                                                                SPUtil.putString(
                                                                                        Constants.SP_LOGIN_USERID,
                                                                                        user.optString("userId"));
                                                                                // SP_LOGIN_USERNAME gets the server's mobile number,
                                                                                // not the typed text; this is the value that
                                                                                // prefills the username field on the next visit.
                                                                                SPUtil.putString(
                                                                                        Constants.SP_LOGIN_USERNAME,
                                                                                        user.optString("userMobile"));
                                                                                SPUtil.putInt(
                                                                                        Constants.SP_USER_TYPE,
                                                                                        user.optInt("userType"));
                                                                                SPUtil.putString(
                                                                                        Constants.SP_LOGIN_USERTRUENAME,
                                                                                        user.optString("userTrueName"));
                                                                                SPUtil.putString(
                                                                                        Constants.SP_USER_PID,
                                                                                        user.optString("userPid"));
                                                                                SPUtil.putString(
                                                                                        Constants.SP_USER_PHONE,
                                                                                        user.optString("userMobile"));
                                                                                SPUtil.putString(
                                                                                        Constants.SP_USER_PIC,
                                                                                        user.optString("userImgId"));
                                                                                // The UUID token is reset to an empty string on
                                                                                // every successful login.
                                                                                SPUtil.putString(
                                                                                        Constants.SP_LOGIN_UUIDTOKEN,
                                                                                        "");
                                                                                // dealer

                                                                                SPUtil.putString(
                                                                                        Constants.SP_USER_LEVEL,
                                                                                        dealer.optString("dlLevelName"));
                                                                                // Dealer level, id and top-dealer status are stored
                                                                                // as strings even where the server sends numbers,
                                                                                // because optString converts them.
                                                                                SPUtil.putString(
                                                                                        Constants.SP_DEALER_LEVEL,
                                                                                        dealer.optString("dLevel"));
                                                                                SPUtil.putString(
                                                                                        Constants.SP_DEALER_DID,
                                                                                        dealer.optString("dId"));
                                                                                SPUtil.putString(
                                                                                        Constants.SP_DEALER_TOP,
                                                                                        dealer.optString("dlTopDealerStatus"));

                                                                                // The team level defaults to "1" when userInfo has
                                                                                // no tLevel key.
                                                                                SPUtil.putString(
                                                                                        Constants.SP_TEAM_LEVEL,
                                                                                        user.optString("tLevel"
                                                                                                ,"1"));
                                                                                // Marks the user as logged in through MineHelper
                                                                                // before leaving this screen.
                                                                                MineHelper
                                                                                        .setUserLoginSp(true);
                                                                                // Routing uses userType from the dealer response,
                                                                                // not from the first login response. Type 3 goes
                                                                                // straight to the main screen; every other type is
                                                                                // routed by audit status.
                                                                                if (3 != user
                                                                                        .optInt("userType")) {
                                                                                    // dAuditStatus 3: userRegStatus "1" opens the main
                                                                                    // screen and any other value opens
                                                                                    // RegisterSuccActivity. For example, dAuditStatus 3
                                                                                    // with userRegStatus "0" lands on
                                                                                    // RegisterSuccActivity.
                                                                                    if (3 == dAuditStatus) {
                                                                                        if ("1".equals(user.optString("userRegStatus"))) {
                                                                                            startActivity(new Intent(act,
                                                                                                    MineMainActivity.class));
                                                                                            act.finish();
                                                                                        }else{
                                                                                            Intent register = new Intent(act, RegisterSuccActivity.class);
                                                                                            startActivity(register);
                                                                                            act.finish();
                                                                                        }
                                                                                    } else {
                                                                                        // dAuditStatus 1, or dModifyAuditStatus 1 when
                                                                                        // dAuditStatus is not 1, opens RegisterDateActivity
                                                                                        // with type 1. For example, dAuditStatus 0 with
                                                                                        // dModifyAuditStatus 1 takes the second branch to
                                                                                        // the same screen.
                                                                                        if (1 == dAuditStatus) {
                                                                                            Intent register = new Intent(
                                                                                                    act,
                                                                                                    RegisterDateActivity.class);
                                                                                            register.putExtra(
                                                                                                    "type",
                                                                                                    1);
                                                                                            startActivity(register);
                                                                                            act.finish();
                                                                                        } else if (1 == dModifyAuditStatus) {
                                                                                            Intent register = new Intent(
                                                                                                    act,
                                                                                                    RegisterDateActivity.class);
                                                                                            register.putExtra(
                                                                                                    "type",
                                                                                                    1);
                                                                                            startActivity(register);
                                                                                            act.finish();
                                                                                        } else {
                                                                                            // 跳转到资料提交成功页面
                                                                                            Intent register = new Intent(
                                                                                                    act,
                                                                                                    RegisterSubmitSuccActivity.class);
                                                                                            // Any other combination, such as both statuses 0,
                                                                                            // opens RegisterSubmitSuccActivity.
                                                                                            startActivity(register);
                                                                                            act.finish();
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    // Only type-3 users cause this login broadcast, and
                                                                                    // it is sent before the main screen starts so
                                                                                    // receivers see it first.
                                                                                    act.sendBroadcast(new Intent("com.evvetra.core.mine.login"));
                                                                                    startActivity(new Intent(act,
                                                                                            MineMainActivity.class));
                                                                                    act.finish();
                                                                                }

                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                } else {
                                                    Toast.makeText(act, "系统用户不能登录", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(act, "用户不存在", Toast.LENGTH_SHORT).show();
                                            }
                                        } else if ("203".equals(returnCode)) {
                                            Toast.makeText(act, "该手机号码尚未注册，请先进行注册", Toast.LENGTH_SHORT).show();
                                        } else if ("204".equals(returnCode)) {
                                            Toast.makeText(act, "手机号码或密码输入错误", Toast.LENGTH_SHORT).show();
                                        } else if ("205".equals(returnCode)) {
                                            Toast.makeText(act, "用户已锁定", Toast.LENGTH_SHORT).show();
                                        } else {
                                            ToastUtil.showMessage(act, result.optString("rmk"));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, act, true);
        }
    }

    /**
     * Uses two back presses to exit. The first press, or any press more than 2000 ms after the
     * last prompt, shows a prompt and records the time; a press within 2000 ms finishes the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 两次返回键间隔超过2秒时只提示，否则退出
            try {
                // Example: with exitTime at 0, a press at 10000 ms gives 10000 > 2000, so the
                // prompt shows and exitTime becomes 10000. A press at 11500 gives 1500, so the
                // activity finishes. A press at 12500 instead gives 2500, which prompts again and
                // resets the time.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    ToastUtil.showMessage(this, "再按一次退出骆驼优配");
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.gc();
                }
                // Returning true consumes the press, so the default Back handling does not also
                // close the screen.
                return true;
            } catch (Exception e) {

            }
        }
        // Other keys, and back events whose handling threw, fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time in milliseconds of the last back prompt; 0 makes the first press always prompt, since
     * the current time is far above 2000.
     */
    private long exitTime = 0;

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so the analytics agent can mark when this screen's session starts
        // and stops.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
