/*
 * Online payment screen for one order. It reads orderId from the intent and fetches the order to
 * show its number, start time, item count and amount. It starts an Alipay payment through DoAlipay
 * when the submit button is pressed. The payment result is forwarded to OrderSubmitActivity as
 * type 0 for success or 1 for failure, always with payment 1 so that screen uses payment wording.
 * Pressing back asks for confirmation through ConfirmDialog, and its cancel callback leaves for
 * the order detail screen. Both of these forward paths start the next activity and then finish
 * this one.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.business.mall.pay.DoAlipay;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线支付页面
 */
public class PayOnlineActivity extends BaseActivity {
    /**
     * Set to this in onCreate before initView, so the listener and callbacks can use it as their
     * context.
     */
    private Activity act;
    private String orderId;
    private TextView tv_order_id, tv_order_time, tv_order_num, tv_order_money;
    private ImageView iv_wechat, iv_alpay;
    /**
     * One listener for all clickable views on this screen, dispatching on view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back://返回
                    // R.id.ll_pay is passed to the dialog along with the prompt and two button
                    // labels; which button maps to sure or cancel is decided inside ConfirmDialog.
                    ConfirmDialog saveDialog = new ConfirmDialog(act,
                            R.id.ll_pay, "好不容易挑好的商品，确定要放弃吗？",
                            "放弃", "去付款",
                            new ConfirmDialog.Confirm() {

                                @Override
                                public void sure() {
                                }

                                @Override
                                public void cancel() {
                                    // Opens the detail screen for the same order and finishes this
                                    // one, so the payment page is not left on the back stack.
                                    Intent intent = new Intent(act,
                                            OrderDetailActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    startActivity(intent);
                                    act.finish();
                                }
                            });
                    saveDialog.show();
                    break;
                case R.id.tv_submit://立即支付
                    // DoAlipay reports a single boolean; the callback turns it into the type extra
                    // expected by OrderSubmitActivity.
                    new DoAlipay().doAlipay(orderId, act, new DoAlipay.OnPayCompleteResyltListener(){

                        @Override
                        public void OnResult(boolean result) {
                            Intent intent=new Intent(act,OrderSubmitActivity.class);
                            intent.putExtra("orderId",orderId);
                            if(result){
                                intent.putExtra("type",0);
                            }else{
                                intent.putExtra("type",1);
                            }
                            // payment 1 makes OrderSubmitActivity show payment wording instead of
                            // order wording.
                            intent.putExtra("payment",1);
                            startActivity(intent);
                            act.finish();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.activity_pay_online);
        // orderId must be read before initView, because initView immediately starts the order
        // query with it.
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        initView();
    }

    private void initView() {
        this.findViewById(R.id.layout_back).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.title_txt)).setText("在线支付");
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
        iv_alpay = (ImageView) findViewById(R.id.iv_alpay);
        this.findViewById(R.id.ll_wechat).setOnClickListener(clickListener);
        this.findViewById(R.id.ll_alpay).setOnClickListener(clickListener);
        this.findViewById(R.id.tv_submit).setOnClickListener(clickListener);

        // The query is started last, once all label fields are bound, so the callback never finds
        // them null.
        initOrder(orderId);
    }

    /**
     * 订单信息
     */
    private void initOrder(final String orderId) {
        // The parameter shadows the field of the same name; both hold the intent value.
        OrderRequset.queryOrderByOrderId(orderId, act, new HttpCompleteListener() {

            @Override
            public void onHttpComplete(int what, Object obj) {
                // Responses with what other than 1, a null body or no data object are ignored, and
                // the labels keep their layout text.
                if (what == 1) {
                    if (obj != null) {
                        JSONObject json = (JSONObject) obj;
                        JSONObject ojson = json.optJSONObject("data");

                        if (ojson != null) {
                            try {
                                // A missing dealerOrder throws here and skips all four labels.
                                JSONObject djson = ojson.getJSONObject("dealerOrder");

                                tv_order_time
                                        .setText(djson.optString("dStartTime"));
                                tv_order_id.setText(djson
                                        .optString("dOrderNo"));
                                tv_order_num.setText(ojson
                                        .optString("dealerOrderTotalNum"));
                                // Uses dOrderNeedPrice, whereas the result screen shows
                                // dOrderTotalPrice; a value of 99.00 displays as ￥99.00.
                                tv_order_money.setText("￥"
                                        + djson
                                        .optString("dOrderNeedPrice")
                                );
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        });
    }

}
