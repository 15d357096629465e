/*
 * Shows the bank remittance details for an order and lets the user request the remittance SMS code
 * again, with a 59-second cooldown. On creation it reads the order id from the launching intent,
 * binds the views and fetches a store order rule. That rule's values fill the bank fields, and the
 * phone field shows the stored login username. Tapping the code view asks the server to resend the
 * code for that order. Only a successful reply starts the shared timer, which disables the view
 * while it counts down and restores it when done. The timer is cancelled when the activity is
 * destroyed.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import org.json.JSONObject;

/***
 * 确认汇款成功 获取验证码倒计时
 */
public class ConfirmRemitActivity extends BaseActivity {
    private TextView tv_bank_name;
    private TextView tv_bank_addr;
    private TextView tv_bank_account;
    private TextView tv_remit_phone;
    private Activity act;
    private String orderId;
    private TextView tv_verify_code;
    private TimeCount timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.activity_confirm_remit);
        // The id is passed unchecked to the resend request, so a missing extra reaches it as null.
        orderId = getIntent().getStringExtra("orderId");
        initView();
    }

    private void initView() {
        findViewById(R.id.layout_back).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.title_txt)).setText("汇款信息");
        tv_verify_code = (TextView) findViewById(R.id.tv_verify_code);
        tv_verify_code.setOnClickListener(clickListener);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        tv_bank_addr = (TextView) findViewById(R.id.tv_bank_addr);
        tv_bank_account = (TextView) findViewById(R.id.tv_bank_account);
        tv_remit_phone = (TextView) findViewById(R.id.tv_remit_phone);
        // Ticks every 1000 ms over 59000 ms. The timer is built here, before any tap, so onDestroy
        // always has a timer to cancel.
        timer = new TimeCount(59 * 1000, 1000);
        initData();
    }

    private void initData() {
        OrderRequset.queryStoreOrderRuleById(act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int type, Object result) {
                // The fields are filled only when type is 1, the result is non-null, returnCode is
                // 1 and a data object exists. Any other reply leaves the views as laid out.
                if (type == 1 && result != null) {
                    JSONObject obj = (JSONObject) result;
                    if (obj.optInt("returnCode") == 1) {
                        JSONObject data = obj.optJSONObject("data");
                        if (data != null) {
                            // The rule values do not map in number order: ruleValue2 is the bank
                            // name, ruleValue3 the account and ruleValue1 the address.
                            tv_bank_name.setText(data.optString("ruleValue2"));
                            tv_bank_account.setText(data.optString("ruleValue3"));
                            tv_bank_addr.setText(data.optString("ruleValue1"));
                            tv_remit_phone.setText(SPUtil.getString(Constants.SP_LOGIN_USERNAME));
                        }
                    }
                }

            }
        });

    }


    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks, so onTick and onFinish do not touch the views after the
        // activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
                case R.id.tv_verify_code:
                    OrderRequset.sendRemitSmsCodeAgain(orderId, act, new HttpCompleteListener() {
                        @Override
                        public void onHttpComplete(int type, Object result) {
                            // The cast assumes a type-1 result is a JSONObject.
                            if (type == 1 && result != null && ((JSONObject) result).optInt("returnCode") == 1) {
                                timer.start();
                            }
                        }
                    });
                    break;
            }
        }
    };


    /**
     * Inner, not static, so its callbacks can reach tv_verify_code.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_verify_code.setText("获取验证码");
            tv_verify_code.setClickable(true);
            tv_verify_code.setTextColor(Color.parseColor("#ffffff"));
            tv_verify_code.setBackgroundResource(R.drawable.login_button_shape_red);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is cleared on every tick. Only onFinish turns it back on.
            tv_verify_code.setClickable(false);
            // Integer division drops the fraction: for example, 58400 ms left gives 58400 / 1000 =
            // 58, shown as "剩58s".
            tv_verify_code.setText("剩" + millisUntilFinished / 1000 + "s");
            tv_verify_code.setTextColor(Color.parseColor("#666666"));
            tv_verify_code.setBackgroundResource(R.drawable.base_oval_rect_button);
        }
    }

}
