/*
 * Verifies the account's stored phone number by SMS code and then either binds or unbinds WeChat
 * for it, chosen by the intent's "type" extra (0 bind, 1 unbind). A code request from getSmsCode
 * starts the shared TimeCount, which locks btn_code for the countdown. The next-step click then
 * has the server check the code (bind) or clear the stored openid (unbind), and on success either
 * path can lead to a WeChat SendAuth request when WeChat is installed. Authorisation outcomes
 * arrive as broadcasts, which MineRevice turns into dialogs, a finish with a tab switch, or a
 * refresh broadcast; the receiver is only registered between onCreate and onDestroy.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Common;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog1;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.operate.view.WeiXinWarnView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class BindWeiXinActivity extends BaseActivity {

    /**
     * This activity, kept so the anonymous listeners, dialogs and receiver can use it as a Context
     * and call finish on it.
     */
    private Activity act;

    //获取验证码按钮
    private TextView btn_code;
    //用户电话
    private TextView tv_phone;
    //提示文字
    private TextView tv_tip;
    //下一步
    private TextView tv_next_step;
    private EditText et_code;
    private MineRevice mineRevice;
    /**
     * Created once in onCreate, started on each successful code request and cancelled in
     * onDestroy.
     */
    private TimeCount timer;
    //区分是解绑微信还是绑定微信操作
    private int type = 0;
    /**
     * Starts at 2, but onCreate overwrites it from the "isGrand" extra, giving 0 when the extra is
     * missing.
     */
    private int isGrand = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_weixin);
        act = this;
        // initView has to run first, because it loads type from the intent and attaches the click
        // listeners that the rest of the screen depends on.
        initView();
        isGrand = getIntent().getIntExtra("isGrand", 0);
        // 59 s in total with 1 s ticks; the label shows the remaining milliseconds divided by
        // 1000, so it starts near 59 and counts down.
        timer = new TimeCount(59000, 1000);
        mineRevice = new MineRevice();
        // One receiver instance is registered under four separate filters, one per action, and
        // onReceive tells them apart by the action string.
        act.registerReceiver(mineRevice, new IntentFilter("scan_weixin_bind_ungranted"));
        act.registerReceiver(mineRevice, new IntentFilter("scan_weixin_bind_unagree"));
        act.registerReceiver(mineRevice, new IntentFilter("scan_weixin_bind_granted"));
        act.registerReceiver(mineRevice, new IntentFilter("scan_weixin_code_binded"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating btn_code once the screen is being torn
        // down.
        if (timer != null) {
            timer.cancel();
        }
        if (mineRevice != null) {
            // Pairs with the registrations in onCreate; broadcasts sent after this point no longer
            // reach this screen.
            act.unregisterReceiver(mineRevice);
        }
    }

    private void initView() {
        // 0, which is also the default when the extra is absent, selects the bind texts; any other
        // value selects the unbind texts. The request and click logic test for exactly 1 or 0, so
        // any other value shows unbind texts but takes the bind code request and does nothing on
        // next step.
        type = getIntent().getIntExtra("type", 0);
        btn_code = (TextView) findViewById(R.id.btn_code);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_next_step = (TextView) findViewById(R.id.tv_next_step);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_code.setOnClickListener(listen);
        tv_next_step.setOnClickListener(listen);
        findViewById(R.id.layout_back).setOnClickListener(listen);
        // The phone shown here, and later sent with every request, is the login username stored in
        // preferences, so the code always targets the account's own number.
        tv_phone.setText(SPUtil.getString(Constants.SP_LOGIN_USERNAME));

        if (type == 0) {
            tv_tip.setText("验证企业联系人手机号，进行微信号绑定");
            ((TextView) findViewById(R.id.title_txt)).setText("绑定验证");
        } else {
            tv_tip.setText("验证企业联系人手机号，完成解绑");
            ((TextView) findViewById(R.id.title_txt)).setText("解绑验证");
        }
    }

    /**
     * Picks the unbind or bind code request by type. On returnCode 1 the countdown starts and
     * disables btn_code; otherwise the server's rmk text is toasted. Responses whose requestType
     * is not 1 are ignored.
     */
    private void getSmsCode() {
        String phone = tv_phone.getText().toString();
        if (type == 1) {
            MineRequest.getDealerRemoveWxVerifyCode(phone, act, new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int requestType, Object data) {
                    if (requestType == 1 && data != null) {
                        JSONObject response = (JSONObject) data;
                        int returnCode = response.optInt("returnCode", 0);
                        if (returnCode == 1) {
                            timer.start();
                        } else {
                            ToastUtil.showMessage(act, response.optString("rmk"));
                        }
                    }
                }
            });
        } else {
            MineRequest.getDealerBindingWxVerifyCode(phone, act, new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int requestType, Object data) {
                    if (requestType == 1) {
                        JSONObject response = (JSONObject) data;
                        int returnCode = response.optInt("returnCode", 0);
                        if (returnCode == 1) {
                            timer.start();
                        } else {
                            ToastUtil.showMessage(act, response.optString("rmk"));
                        }
                    }
                }
            });
        }
    }

    /**
     * One click handler for the code button, the back layout and the next-step button, dispatched
     * by view id.
     */
    View.OnClickListener listen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_code:
                    getSmsCode();
                    break;
                case R.id.layout_back:
                    // In unbind mode, back opens WeiXinDetailActivity with a slide animation
                    // before closing, instead of only closing.
                    if (type == 1) {
                        Intent intent = new Intent(act, WeiXinDetailActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left);
                        act.finish();
                    } else {
                        act.finish();
                    }
                    break;
                case R.id.tv_next_step:
                    String code = et_code.getText().toString();
                    // An empty code stops here with a toast, before any request is made.
                    if (code == null || "".equals(code)) {
                        ToastUtil.showMessage(act, "请填写验证码");
                        return;
                    }
                    // type 1 unbinds directly with the code. type 0 first has the server validate
                    // the code and calls init only on returnCode 1. Any other type does nothing.
                    if (type == 1) {
                        unbingWeixin();
                    } else if (type == 0) {
                        // The bind path checks the SMS code with the server before authorising.
                        MineRequest.checkDealerBindingWxVerifyCode(tv_phone.getText().toString(), code, act, new HttpCompleteListener() {
                            @Override
                            public void onHttpComplete(int requestType, Object data) {
                                if (requestType == 1 && data != null) {
                                    JSONObject response = (JSONObject) data;
                                    if (response.optInt("returnCode", 0) == 1) {
                                        init();
                                    } else {
                                        ToastUtil.showMessage(act, response.optString("rmk"));
                                    }
                                }
                            }
                        });
                    }
                    break;
            }

        }
    };

    /**
     * Runs after a bind code has been accepted. If WeChat is installed, the dialog's confirm
     * button sends the auth request and its cancel closes the screen; otherwise a dialog about
     * installing WeChat is shown instead.
     */
    private void init() {
        final IWXAPI api = WXAPIFactory.createWXAPI(act, Common.WX_APPID);
        if (api.isWXAppInstalled()) {
            //是否授权
            ConfirmDialog dialog = new ConfirmDialog(act, R.id.ll_bind_weixin_main, "授权微信扫码生成联保卡可领取微信现金红包，请点击授权。",
                    "无视红包", "授权微信", new ConfirmDialog.Confirm() {

                @Override
                public void sure() {
                    // Stores 2 under scan_weixin_grand_type in preferences before sending; every
                    // auth path in this class writes this same value.
                    SPUtil.putInt("scan_weixin_grand_type", 2);
                    final SendAuth.Req req = new SendAuth.Req();
                    // The snsapi_userinfo scope asks WeChat for the user's profile as well as the
                    // openid; the state is the fixed string "none".
                    req.scope = "snsapi_userinfo";
                    req.state = "none";
                    api.sendReq(req);
                }

                @Override
                public void cancel() {
                    act.finish();
                }
            });
            dialog.show();
        } else {
            //如果没有安装
            ConfirmDialog dialog = new ConfirmDialog(act, R.id.ll_bind_weixin_main, "抱歉，您尚未安装微信，安装微信后生成电子保修单抢现金红包",
                    "无视红包", "去安装", new ConfirmDialog.Confirm() {

                @Override
                public void sure() {
                }

                @Override
                public void cancel() {

                }
            });
            dialog.show();
        }
    }

    /**
     * Sends the login username and SMS code to clear the stored WeChat openid. On returnCode 1 it
     * starts a new WeChat authorisation right away if WeChat is installed; otherwise it shows the
     * install dialog, whose cancel switches the main screen to tab 4. Failures toast the server's
     * rmk.
     */
    private void unbingWeixin() {
        String code = et_code.getText().toString();
        // Repeats the click handler's empty check, so the method rejects an empty code on any call
        // path.
        if (code == null || "".equals(code)) {
            ToastUtil.showMessage(act, "请输入验证码");
            return;
        }
        MineRequest.clearBaseUserWeiXinOpenIdInfoByUserId(act,
                SPUtil.getString(Constants.SP_LOGIN_USERNAME), code, new HttpCompleteListener() {
                    @Override
                    public void onHttpComplete(int requestType, Object data) {
                        if (requestType == 1 && data != null) {
                            JSONObject response = (JSONObject) data;
                            int returnCode = response.optInt("returnCode", 0);
                            if (returnCode == 1) {
                                final IWXAPI api = WXAPIFactory.createWXAPI(act, Common.WX_APPID);
                                if (api.isWXAppInstalled()) {
                                    SPUtil.putInt("scan_weixin_grand_type", 2);
                                    final SendAuth.Req req = new SendAuth.Req();
                                    req.scope = "snsapi_userinfo";
                                    req.state = "none";
                                    api.sendReq(req);
                                }else {
                                    //如果没有安装
                                    ConfirmDialog dialog = new ConfirmDialog(act, R.id.ll_bind_weixin_main, "抱歉，您尚未安装微信，安装微信后生成电子保修单抢现金红包",
                                            "无视红包", "去安装", new ConfirmDialog.Confirm() {

                                        @Override
                                        public void sure() {
                                        }

                                        @Override
                                        public void cancel() {
                                            // mTabHost is a static field on MineMainActivity, so
                                            // this changes the main screen's tab without holding a
                                            // reference to that activity.
                                            MineMainActivity.mTabHost.setCurrentTab(4);
                                        }
                                    });
                                    dialog.show();
                                }

                            } else {
                                ToastUtil.showMessage(act, response.optString("rmk"));
                            }
                        }
                    }
                });

    }

    //广播更新提示框
    private class MineRevice extends BroadcastReceiver {
        /**
         * Maps each of the four registered actions to a reaction. ungranted offers authorisation
         * again; unagree shows WeiXinWarnView, whose button opens WeChat; granted closes this
         * screen and selects tab 4; code_binded shows the intent's warn text. In unbind mode (type
         * 1) the first two cases also broadcast com.evvetra.business.weixin.refresh.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("scan_weixin_bind_ungranted")) {
                //未授权
                ConfirmDialog dialog = new ConfirmDialog(act, R.id.ll_bind_weixin_main, "授权微信扫码生成联保卡可领取微信现金红包，请点击授权。",
                        "无视红包", "授权微信", new ConfirmDialog.Confirm() {

                    @Override
                    public void sure() {
                        SPUtil.putInt("scan_weixin_grand_type", 2);
                        // Unlike init, this path builds and sends the request without checking
                        // whether WeChat is installed.
                        final IWXAPI api = WXAPIFactory.createWXAPI(act, Common.WX_APPID);
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "none";
                        api.sendReq(req);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog.show();
                if (type == 1) {
                    sendBroadcast(new Intent("com.evvetra.business.weixin.refresh"));
                }
            } else if (intent.getAction().equals("scan_weixin_bind_unagree")) {
                //未同意
                WeiXinWarnView view = new WeiXinWarnView(act, R.id.ll_bind_weixin_main,
                        new WeiXinWarnView.WeiXinWarnListener() {

                            @Override
                            public void sure() {
                                final IWXAPI api = WXAPIFactory.createWXAPI(act, Common.WX_APPID);
                                api.openWXApp();
                            }

                            @Override
                            public void cancel() {

                            }
                        }, 2);
                view.show();
                if (type == 1) {
                    sendBroadcast(new Intent("com.evvetra.business.weixin.refresh"));
                }
            } else if (intent.getAction().equals("scan_weixin_bind_granted")) {
                //同意
                act.finish();
                // finish only schedules the close, so selecting tab 4 afterwards still runs within
                // this call.
                MineMainActivity.mTabHost.setCurrentTab(4);
            } else if (intent.getAction().equals("scan_weixin_code_binded")) {
                //tips
                String warn = intent.getStringExtra("warn");
                // Shows the broadcast's warn extra as it was given, in a dialog with one button.
                ConfirmSingleBtnDialog1 dialog = new ConfirmSingleBtnDialog1(act,
                        R.id.ll_bind_weixin_main, warn, "我知道了", new ConfirmSingleBtnDialog1.Confirm() {

                    @Override
                    public void sure() {

                    }
                });
                dialog.show();

            }
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Countdown that disables btn_code and shows the remaining seconds while it runs, then
         * restores the button's label, clickability and colour in onFinish.
         */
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
            // Integer division floors the seconds: with 58400 ms left, the label shows 剩58s.
            btn_code.setText("剩" + millisUntilFinished / 1000 + "s");
            btn_code.setTextColor(Color.parseColor("#999999"));
        }
    }
}
