/*
 * Shows the detail screen for one dealer order. onCreate reads the order id from the launching
 * intent, binds the views, then fires two independent requests: one for the full order (header,
 * amounts, invoice, receiver, payment type, goods rows and refund rows) and one for delivery
 * counts. Each request fills its own views from its callback. initButton picks the visible action
 * buttons from the order and pay status, and the single clickListener handles every tap. After a
 * successful cancel or receipt confirmation it re-runs both requests, and it broadcasts refreshes
 * so list screens reload.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mall.request.MallRequest;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.order.request.CartRequest;
import com.evvetra.cloudorder.business.order.request.OrderRequset;
import com.evvetra.cloudorder.business.order.request.RefundRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {
    private TextView tv_order_id;
    private TextView tv_order_status;
    private TextView tv_recive_person;
    private TextView tv_phone;
    private TextView tv_addr;
    private RelativeLayout rl_wishtime;
    private TextView tv_cancle;
    private TextView tv_pay_order;
    private TextView tv_sure;
    private TextView tv_again;
    private RelativeLayout rl_sent_message;
    private TextView tv_payment;
    private TextView tv_paymessage;
    private TextView tv_wishtime;
    private RelativeLayout rl_coupon;
    private TextView tv_invoice;
    private TextView tv_succ_time;
    private LinearLayout ll_memo;
    private TextView et_memo;
    private TextView tv_order_sum;
    private TextView tv_coupon;
    private TextView tv_order_coupon;
    private TextView tv_pay_sum;
    private TextView tv_order_time;
    private LinearLayout ll_addr;
    /**
     * Read once in onCreate from the "orderId" extra, and null if the intent lacks it. The same
     * value is passed to every request and to every child screen opened from here.
     */
    private String orderId;
    private ImageView iv_default;
    private TextView tv_delete;
    private LinearLayout ll_goodslist;
    /**
     * Holds this activity so anonymous listeners and HTTP callbacks can use it as a Context. It is
     * set first in onCreate, before any request starts.
     */
    private Activity act;
    private LinearLayout ll_service;
    private TextView tv_sent_status;
    private TextView tv_sent_text;
    private TextView tv_sent_detail;
    private ImageView iv_invoice_pic;
    private LinearLayout ll_refund_list;
    private LinearLayout ll_refund;
    private LinearLayout ll_refund_all;
    /**
     * Filled only by queryDealerShopGoodsAreaStatusForApp, mapping each goodsId to its
     * goodsIdStatus. It is never cleared, so entries build up across calls, and a repeated id
     * overwrites its earlier value.
     */
    private Map<String, Integer> goodsStatusMap = new HashMap<String, Integer>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the requests below, which pass act as their Context and use it again in
        // their callbacks.
        act = this;
        // Must come before initView, because findViewById searches the inflated content, and every
        // lookup would return null without it.
        setContentView(R.layout.activity_orderdetail);
        orderId = getIntent().getStringExtra("orderId");
        initView();
        // The two requests are independent and their callbacks may arrive in either order. This is
        // harmless because each callback writes only its own views.
        initOrderDetail();
        initSentDetail();
    }

    /**
     * Asks for the order's delivery counts and sets the delivery status label and detail text. The
     * views change only when the callback has what == 1, a non-null result and returnCode 1;
     * otherwise they keep the text from the layout.
     */
    private void initSentDetail() {
        OrderRequset.queryDealerOrderDeliveryStatistics(act, orderId, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1 && obj != null) {
                    JSONObject result = (JSONObject) obj;
                    if (result.optInt("returnCode") == 1) {
                        JSONObject date = result.optJSONObject("data");
                        int goodsTotal = date.optInt("goodsTotal", 0);
                        int outGoodsByNoSend = date.optInt("outGoodsByNoSend", 0);
                        int outGoodsBySend = date.optInt("outGoodsBySend", 0);
                        // Both counts zero means nothing has left yet. A zero send count with a
                        // nonzero out count is partial. A send count below the total is partial
                        // with both counts shown. Anything else counts as shipped. Example: total
                        // 10, out 4, sent 0 takes the partial branch and shows 10 ordered and 4
                        // out.
                        if (outGoodsByNoSend == 0 && outGoodsBySend == 0) {
                            tv_sent_status.setText("未出库");
                            tv_sent_detail.setText("订购:" + goodsTotal);
                        } else {
                            if (outGoodsBySend == 0) {
                                tv_sent_status.setText("部分出库/发货");
                                tv_sent_detail.setText("订购" + goodsTotal + " 已出库:" + outGoodsByNoSend);
                            } else {
                                // A send count equal to or above the total, for example 10 of 10
                                // or 12 of 10, falls through to the shipped branch below.
                                if (outGoodsBySend < goodsTotal) {
                                    tv_sent_status.setText("部分出库/发货");
                                    tv_sent_detail.setText("订购" + goodsTotal + " 已出库" + outGoodsByNoSend
                                            + " 已发货" + outGoodsBySend);
                                } else {
                                    tv_sent_status.setText("已发货");
                                    tv_sent_detail.setText("订购" + goodsTotal + " 已出库" + outGoodsByNoSend
                                            + " 已发货" + outGoodsBySend);
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Fetches the full order and fills the screen. It runs from onCreate and again after a
     * successful cancel or confirm, so each step overwrites the views it touches. removeAllViews
     * on the goods container keeps a re-run from duplicating goods rows.
     */
    private void initOrderDetail() {
        OrderRequset.queryOrderByOrderId(orderId, act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1 && obj != null) {
                    JSONObject data = ((JSONObject) obj).optJSONObject("data");
                    if (data != null) {
                        // getJSONObject and getJSONArray throw JSONException when a key is
                        // missing. The catch then stops filling at that point, so views set
                        // earlier keep their new values and later views keep their old content.
                        // Example: a missing dealerOrderInvoice leaves the receiver, payment and
                        // goods views unchanged.
                        try {
                            JSONArray refundInfoList = data.optJSONArray("refundInfoList");
                            // The refund section is rebuilt only when the array is present and
                            // non-empty; otherwise it is left as it was.
                            if (refundInfoList != null && refundInfoList.length() > 0) {
                                initRefundList(refundInfoList);
                            }
                            // Required; if it is missing, nothing after this line is filled.
                            JSONObject dealerOrder = data.getJSONObject("dealerOrder");
                            tv_order_id.setText("订单号：" + dealerOrder.optString("dOrderNo"));
                            tv_order_time.setText("下单时间：" + dealerOrder.optString("dStartTime"));
                            // optString returns an empty string for a missing key, so an absent
                            // dEndTime hides the completion-time row.
                            if (!StringUtil.isEmpty(dealerOrder.optString("dEndTime"))) {
                                tv_succ_time.setVisibility(View.VISIBLE);
                                tv_succ_time.setText("完成时间：" + dealerOrder.optString("dEndTime"));
                            } else {
                                tv_succ_time.setVisibility(View.GONE);
                            }
                            // optInt gives 0 for a missing status, and changeStatusToString turns
                            // the number into the display text.
                            tv_order_status.setText(OrderRequset.changeStatusToString(dealerOrder.optInt("dOrderStatus")));
                            tv_order_sum.setText("￥" + dealerOrder.optString("dOrderTotalPrice"));
                            tv_pay_sum.setText("￥" + dealerOrder.optString("dOrderNeedPrice"));
                            tv_order_coupon.setText("￥" + dealerOrder.optString("dOrderAdjustFee"));
                            // optDouble yields 0 for a missing or non-numeric value, so an absent
                            // discount hides the coupon row just like a zero one.
                            if (dealerOrder.optDouble("dSellerDiscount", 0) == 0) {
                                rl_coupon.setVisibility(View.GONE);
                            } else {
                                tv_coupon.setText("￥" + dealerOrder.optString("dSellerDiscount"));
                            }

                            // Runs before the invoice, receiver and goods parsing, so button
                            // visibility is already set even if a later getJSONObject throws.
                            initButton(dealerOrder.optInt("dOrderStatus"), dealerOrder.optInt("dPayStatus"));
                            // Status 10 is also the only status for which initButton shows the pay
                            // button. Here it chooses the payable-amount label; every other status
                            // gets the paid-amount label.
                            if (dealerOrder.optInt("dOrderStatus") == 10) {
                                ((TextView) findViewById(R.id.tv_pay_sum_name)).setText("应付金额");
                            } else {
                                ((TextView) findViewById(R.id.tv_pay_sum_name)).setText("实付金额");
                            }
                            JSONObject dealerOrderInvoice = data.getJSONObject("dealerOrderInvoice");
                            // Invoice kind 1 shows the ordinary icon and dInvoiceInfo. Kind 2
                            // shows the other icon and the company name. Any other value,
                            // including 0 from a missing key, hides the icon and shows the
                            // fallback text.
                            if (dealerOrderInvoice.optInt("dInvoiceKind") == 1) {
                                iv_invoice_pic.setVisibility(View.VISIBLE);
                                iv_invoice_pic.setImageResource(R.drawable.icon_ticket_ordinary);
                                tv_invoice.setText(dealerOrderInvoice.optString("dInvoiceInfo"));
                            } else if (dealerOrderInvoice.optInt("dInvoiceKind") == 2) {
                                iv_invoice_pic.setVisibility(View.VISIBLE);
                                iv_invoice_pic.setImageResource(R.drawable.icon_ticket_add);
                                tv_invoice.setText(dealerOrderInvoice.optString("dInvoiceCompany"));
                            } else {
                                iv_invoice_pic.setVisibility(View.GONE);
                                tv_invoice.setText("无");
                            }
                            // Required like dealerOrder. The address text below joins province,
                            // city, district and street with no separator between them.
                            JSONObject derlerOrderReceiver = data.getJSONObject("derlerOrderReceiver");
                            tv_recive_person.setText("收货人：" + derlerOrderReceiver.optString("dReceiverName"));
                            tv_phone.setText(derlerOrderReceiver.optString("dReceiverMobile"));
                            tv_addr.setText(derlerOrderReceiver.optString("dReceiverProvince") + derlerOrderReceiver.optString("dReceiverCity") + derlerOrderReceiver.optString("dReceiverDistrict") + derlerOrderReceiver.optString("dReceiverAddress"));
                            if (!StringUtil.isEmpty(derlerOrderReceiver.optString("dReceiverTime"))) {
                                if (derlerOrderReceiver.optString("dReceiverTime").length() > 0) {
                                    String receiverTime = derlerOrderReceiver.optString("dReceiverTime");
                                    // Keeps at most the first 11 characters. Math.min avoids a
                                    // StringIndexOutOfBoundsException on shorter values: a
                                    // 16-character value shows characters 0 to 10, and an
                                    // 8-character value is shown whole.
                                    tv_wishtime.setText(receiverTime.substring(0, Math.min(11, receiverTime.length())));
                                }
                            } else {
                                tv_wishtime.setText("无");
                            }
                            if (!StringUtil.isEmpty(derlerOrderReceiver.optString("dReceiverRemark"))) {
                                ll_memo.setVisibility(View.VISIBLE);
                                et_memo.setText(derlerOrderReceiver.optString("dReceiverRemark"));
                            } else {
                                ll_memo.setVisibility(View.GONE);
                            }

                            // initPayType returns an empty string for unknown codes, so the
                            // payment view can end up blank.
                            String payment = initPayType(dealerOrder.optInt("dPayType"));
                            tv_payment.setText(payment);

                            // Each goods element must hold both a dealerOrderGoods object and a
                            // spec array. If one is missing, the loop ends through the
                            // JSONException catch, and only the rows added before it remain.
                            JSONArray dealerOrderGoodsList = data.getJSONArray("dealerOrderGoodsList");
                            ll_goodslist.removeAllViews();
                            for (int i = 0; i < dealerOrderGoodsList.length(); i++) {
                                JSONObject goods = dealerOrderGoodsList.getJSONObject(i);
                                JSONObject dealerOrderGoods = goods.getJSONObject("dealerOrderGoods");
                                JSONArray dealerOrderGoodsSpecList = goods.getJSONArray("dealerOrderGoodsSpecList");
                                LinearLayout linearLayout = initGoodsList(dealerOrderGoods, dealerOrderGoodsSpecList);
                                ll_goodslist.addView(linearLayout);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });

    }

    /**
     * Shows the refund section and adds one inflated row per refund, with its number, ship type
     * and refund status. Tapping a row opens that refund's detail screen.
     */
    private void initRefundList(JSONArray refundInfoList) {
        ll_refund.setVisibility(View.VISIBLE);
        // Clears earlier rows so a reload does not show duplicates.
        ll_refund_list.removeAllViews();
        for (int i = 0; i < refundInfoList.length();i++){
            // Declared final so the anonymous click listener below can capture it; each row's
            // listener keeps its own element.
            final JSONObject object = refundInfoList.optJSONObject(i);
            LinearLayout relativeLayout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.order_refund_detail_item, null);
            TextView tv_sent_text = (TextView) relativeLayout.findViewById(R.id.tv_sent_text);
            tv_sent_text.setText(object.optString("reNo"));
            TextView tv_ship_type = (TextView) relativeLayout.findViewById(R.id.tv_ship_type);
            // A missing ship type is passed to reShipToString as 0.
            tv_ship_type.setText(RefundRequest.reShipToString(object.optInt("reShipType", 0)));
            TextView tv_refund_status = (TextView) relativeLayout.findViewById(R.id.tv_refund_status);
            tv_refund_status.setText(RefundRequest.refundStatusToString(object.optInt("reRefundStatus")));

            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act,RefundDetailActivity.class);
                    // The extra named refundNo carries the reId field, not the reNo value shown in
                    // the row.
                    intent.putExtra("refundNo",object.optString("reId"));
                    startActivity(intent);
                }
            });
            ll_refund_list.addView(relativeLayout);

        }

    }

    /**
     * Maps pay types 1, 2 and 3 to their labels. Any other value, including 0 from a missing key,
     * yields an empty string.
     */
    private String initPayType(int dPayType) {
        return dPayType == 1 ? "在线支付" : dPayType == 2 ? "货到付款" : dPayType == 3 ? "汇款" : "";
    }

    /**
     * Inflates one goods card, shows its photo and name, then appends one spec row per entry with
     * spec text, price and count. It throws JSONException when a spec entry is not an object, and
     * initOrderDetail catches it.
     */
    private LinearLayout initGoodsList(JSONObject dealerOrderGoods, JSONArray dealerOrderGoodsSpecList) throws JSONException {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.fire_order_goods_item, null);
        // The goods JSON is stored as the tag so the shared clickListener can cast it back on tap
        // and read the goods id. The tag must therefore stay a JSONObject.
        linearLayout.findViewById(R.id.ll_goods_top).setTag(dealerOrderGoods);
        linearLayout.findViewById(R.id.ll_goods_top).setOnClickListener(clickListener);
        ImageView iv_goodspic = (ImageView) linearLayout.findViewById(R.id.iv_goodspic);
        TextView tv_goodsname = (TextView) linearLayout.findViewById(R.id.tv_goodsname);
        // The image URL is a fixed download endpoint with the photo id appended; a missing id
        // appends an empty string. The bg_hot_pro drawable is passed in along with the URL.
        ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + dealerOrderGoods.optString("dealerGoodsMainPhotoId"), iv_goodspic, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.bg_hot_pro);
        tv_goodsname.setText(dealerOrderGoods.optString("dogGoodsName"));
        for (int i = 0; i < dealerOrderGoodsSpecList.length(); i++) {
            JSONObject spec = dealerOrderGoodsSpecList.getJSONObject(i);
            LinearLayout specLayout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.fire_order_goods_spec_item, null);
            TextView tv_spec = (TextView) specLayout.findViewById(R.id.tv_spec);
            TextView tv_price = (TextView) specLayout.findViewById(R.id.tv_price);
            TextView tv_num = (TextView) specLayout.findViewById(R.id.tv_num);
            tv_spec.setText(spec.optString("specValStr"));
            tv_price.setText("￥" + spec.optString("dogSalesPrice"));
            // Price gets the currency prefix and count gets an "x" prefix; both use the server
            // text unchanged.
            tv_num.setText("x" + spec.optString("dogGoodsCount"));

            linearLayout.addView(specLayout);
        }
        return linearLayout;
    }

    /**
     * Binds every field and attaches the shared clickListener to each tappable view. It must run
     * after setContentView and before any request callback reads these fields. Goods-card tops are
     * wired later, in initGoodsList, as each card is created.
     */
    private void initView() {
        findViewById(R.id.layout_back).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.title_txt)).setText("订单详情");
        rl_wishtime = (RelativeLayout) findViewById(R.id.rl_wishtime);
        rl_sent_message = (RelativeLayout) findViewById(R.id.rl_sent_message);
        rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
        rl_sent_message.setOnClickListener(clickListener);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_sent_detail = (TextView) findViewById(R.id.tv_sent_detail);
        tv_sent_status = (TextView) findViewById(R.id.tv_sent_status);
        // initRefundList declares its own local tv_sent_text for each row, which hides this field
        // inside that method.
        tv_sent_text = (TextView) findViewById(R.id.tv_sent_text);
        tv_order_status = (TextView) findViewById(R.id.tv_order_status);
        tv_recive_person = (TextView) findViewById(R.id.tv_recive_person);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_pay_order = (TextView) findViewById(R.id.tv_pay_order);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_again = (TextView) findViewById(R.id.tv_again);
        tv_payment = (TextView) findViewById(R.id.tv_payment);
        tv_paymessage = (TextView) findViewById(R.id.tv_paymessage);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        // All buttons share one listener, which tells them apart by view id.
        tv_cancle.setOnClickListener(clickListener);
        tv_pay_order.setOnClickListener(clickListener);
        tv_sure.setOnClickListener(clickListener);
        tv_again.setOnClickListener(clickListener);
        tv_delete.setOnClickListener(clickListener);
        tv_paymessage.setOnClickListener(clickListener);
        tv_wishtime = (TextView) findViewById(R.id.tv_wishtime);
        tv_invoice = (TextView) findViewById(R.id.tv_invoice);
        tv_payment = (TextView) findViewById(R.id.tv_payment);
        tv_succ_time = (TextView) findViewById(R.id.tv_succ_time);
        et_memo = (TextView) findViewById(R.id.et_memo);
        tv_order_sum = (TextView) findViewById(R.id.tv_order_sum);
        tv_order_coupon = (TextView) findViewById(R.id.tv_order_coupon);
        tv_pay_sum = (TextView) findViewById(R.id.tv_pay_sum);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        ll_addr = (LinearLayout) findViewById(R.id.ll_addr);
        ll_refund_list = (LinearLayout) findViewById(R.id.ll_refund_list);
        ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
        ll_refund_all = (LinearLayout) findViewById(R.id.ll_refund_all);
        ll_refund_all.setOnClickListener(clickListener);
        ll_memo = (LinearLayout) findViewById(R.id.ll_memo);
        ll_addr.setOnClickListener(clickListener);
        ll_service = (LinearLayout) findViewById(R.id.ll_service);
        ll_service.setOnClickListener(clickListener);
        iv_default = (ImageView) findViewById(R.id.iv_default);
        ll_goodslist = (LinearLayout) findViewById(R.id.ll_goodslist);
        iv_invoice_pic = (ImageView) findViewById(R.id.iv_invoice_pic);
    }

    /**
     * Hides all six action buttons first so a re-call after a refresh cannot keep buttons from the
     * old status, then shows a set per status. Statuses not listed, including 0 from a missing
     * key, leave every button hidden.
     */
    private void initButton(int dOrderStatus, int dPayStatus) {
        tv_cancle.setVisibility(View.GONE);
        tv_pay_order.setVisibility(View.GONE);
        tv_sure.setVisibility(View.GONE);
        tv_again.setVisibility(View.GONE);
        tv_paymessage.setVisibility(View.GONE);
        tv_delete.setVisibility(View.GONE);
        if (dOrderStatus == 1 || dOrderStatus == 80) {
            tv_again.setVisibility(View.VISIBLE);
            tv_delete.setVisibility(View.VISIBLE);
        } else if (dOrderStatus == 20 || dOrderStatus == 30 || dOrderStatus == 50) {
            tv_again.setVisibility(View.VISIBLE);
            // Within this branch, only statuses 20 and 50 with pay status 1 get the
            // payment-message and cancel buttons. Example: status 30 with pay status 1 shows only
            // the reorder button.
            if (dPayStatus == 1 && dOrderStatus != 30) {
                tv_paymessage.setVisibility(View.VISIBLE);
                tv_cancle.setVisibility(View.VISIBLE);
            }
        } else if (dOrderStatus == 70) {
            tv_sure.setVisibility(View.VISIBLE);
            tv_again.setVisibility(View.VISIBLE);
        } else if (dOrderStatus == 10) {
            tv_cancle.setVisibility(View.VISIBLE);
            tv_pay_order.setVisibility(View.VISIBLE);
        } else if (dOrderStatus == 40) {
            tv_again.setVisibility(View.VISIBLE);
        } else if (dOrderStatus == 2){
            tv_again.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Dispatches on the tapped view's id: back, the action buttons, the delivery, address, service
     * and refund rows, and each goods-card top. After the switch, every click sends the statistics
     * refresh broadcast, including back and ids with no case.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
                case R.id.tv_cancle:
                    // The close request is sent only from sure(); cancel() does nothing, so
                    // dismissing the dialog leaves the order untouched.
                    ConfirmDialog dialog = new ConfirmDialog(act, R.id.rl_fire_order, "确定要取消订单吗？", new ConfirmDialog.Confirm() {
                        @Override
                        public void sure() {
                            // The same endpoint handles the CLOSE, CONFIRM and DELETE actions,
                            // told apart by this first argument.
                            OrderRequset.closeDealerOrderByOrderId("CLOSE", orderId, act, new HttpCompleteListener() {
                                @Override
                                public void onHttpComplete(int what, Object obj) {
                                    if (what == 1) {
                                        if(obj !=null){
                                            JSONObject result = (JSONObject) obj;
                                            if(result.optInt("returnCode")==1){
                                                // On success, both loads run again so status,
                                                // buttons and delivery counts reflect the closed
                                                // order, and list screens are told to reload. A
                                                // callback with what != 1 or a null result gives no
                                                // feedback.
                                                initOrderDetail();
                                                initSentDetail();
                                                Intent intent = new Intent("com.evvetra.business.orderList.refresh");
                                                sendBroadcast(intent);
                                            }else{
                                                Toast.makeText(act,"取消订单失败!",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    dialog.show();
                    break;
                case R.id.tv_pay_order:
                    // Checks the goods status before payment. returnCode 1 opens the online
                    // payment screen with orderId; any other code shows the server's rmk text in a
                    // single-button dialog.
                    OrderRequset.queryDealerOrderGoodsStatus(act, orderId, new HttpCompleteListener() {
                        @Override
                        public void onHttpComplete(int what, Object obj) {
                            if (what == 1 && obj != null) {
                                JSONObject result = (JSONObject) obj;
                                if (result.optInt("returnCode") == 1) {
                                    Intent payorder = new Intent(act, PayOnlineActivity.class);
                                    payorder.putExtra("orderId", orderId);
                                    startActivity(payorder);
                                    // Sent as the payment screen opens, so the list refresh
                                    // happens before payment has finished.
                                    Intent intent = new Intent("com.evvetra.business.orderList.refresh");
                                    sendBroadcast(intent);
                                } else {
                                    ConfirmSingleBtnDialog dialog = new ConfirmSingleBtnDialog(act, result.optString("rmk"), "我知道了", new ConfirmSingleBtnDialog.PriorityListener() {
                                        @Override
                                        public void refreshPriorityUI() {

                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }
                    });
                    break;
                case R.id.tv_sure:
                    // Reuses the dialog variable declared in the cancel case. A switch body is a
                    // single scope in Java, so the variable is assigned here, not declared again.
                    dialog = new ConfirmDialog(act, R.id.rl_fire_order, "确认收货后，全部商品都确认收货，确定要继续操作吗？", new ConfirmDialog.Confirm() {
                        @Override
                        public void sure() {
                            OrderRequset.closeDealerOrderByOrderId("CONFIRM", orderId, act, new HttpCompleteListener() {
                                @Override
                                public void onHttpComplete(int what, Object obj) {
                                    if (what == 1 && obj != null) {
                                        JSONObject result = (JSONObject) obj;
                                        if (result.optInt("returnCode") != 1) {
                                            // On failure, the server's rmk text is shown when
                                            // present; otherwise a fixed message about goods under
                                            // after-sales service is shown.
                                            if(!StringUtil.isEmpty(result.optString("rmk"))){
                                                Toast.makeText(act, result.optString("rmk"), Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(act, "该订单有商品正在申请售后，无法确认收货!", Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            initOrderDetail();
                                            initSentDetail();
                                            Intent intent = new Intent("com.evvetra.business.orderList.refresh");
                                            sendBroadcast(intent);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    dialog.show();
                    break;
                case R.id.tv_delete:
                    dialog = new ConfirmDialog(act, R.id.rl_fire_order, "确定要删除订单吗？", new ConfirmDialog.Confirm() {
                        @Override
                        public void sure() {
                            OrderRequset.closeDealerOrderByOrderId("DELETE", orderId, act, new HttpCompleteListener() {
                                @Override
                                public void onHttpComplete(int what, Object obj) {
                                    if (what == 1 && obj != null) {
                                        JSONObject result = (JSONObject) obj;
                                        if (result.optInt("returnCode") != 1) {
                                            Toast.makeText(act, "删除订单失败!", Toast.LENGTH_SHORT).show();
                                        }else{
                                            // A deleted order has nothing left to show, so the
                                            // screen closes. finish() does not stop the method, so
                                            // the broadcast below is still sent.
                                            act.finish();
                                            Intent intent = new Intent("com.evvetra.business.orderList.refresh");
                                            sendBroadcast(intent);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    dialog.show();
                    break;
                // Opens the logistics list for this order.
                case R.id.rl_sent_message:
                    Intent sentMessageIntent = new Intent(act, LogisticsListActivity.class);
                    sentMessageIntent.putExtra("orderId", orderId);
                    startActivity(sentMessageIntent);
                    break;
                case R.id.tv_paymessage:
                    Intent paymessage = new Intent(act, ConfirmRemitActivity.class);
                    paymessage.putExtra("orderId", orderId);
                    startActivity(paymessage);
                    break;
                case R.id.tv_again:
                    //再次进货
                    CartRequest.insertDealerOrderAgain(orderId,act,new HttpCompleteListener() {
                        @Override
                        public void onHttpComplete(int what, Object obj) {
                            if(what ==1){
                                if(obj !=null){
                                    JSONObject result = (JSONObject) obj;
                                    if(result.optInt("returnCode") ==1){
                                        Intent intent = new Intent(act,MineMainActivity.class);
                                        intent.putExtra("fragmentIndex",3);
                                        startActivity(intent);
                                        act.finish();
                                    }else{
                                        ConfirmSingleBtnDialog dialog = new ConfirmSingleBtnDialog(act, result.optString("rmk"), "我知道了", new ConfirmSingleBtnDialog.PriorityListener() {
                                            @Override
                                            public void refreshPriorityUI() {

                                            }
                                        });
                                        dialog.show();
                                    }
                                }else{
                                    Toast.makeText(act,"再次进货失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                    break;
                case R.id.ll_service:
                    // ACTION_DIAL only fills in the dialer, so the user still places the call and
                    // no call permission is needed.
                    Intent intentTele = new Intent("android.intent.action.DIAL", Uri.parse("tel:400-000-0000"));
                    intentTele.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentTele);
                    break;
                case R.id.ll_refund_all:
                    Intent refundIntent = new Intent(act,RefundListActivity.class);
                    refundIntent.putExtra("orderId",orderId);
                    startActivity(refundIntent);
                    break;
                case R.id.ll_goods_top:
                    // Reads back the tag set in initGoodsList and passes its dogOrderGoodsId as
                    // the goodsId extra.
                    JSONObject object = (JSONObject) v.getTag();
                    Intent goodsTop = new Intent(act,MallGoodsInfoActivity.class);
                    goodsTop.putExtra("goodsId",object.optString("dogOrderGoodsId"));
                    startActivity(goodsTop);
                    break;
                default:
                    break;
            }

            // Runs after the switch for every tap.
            Intent intent = new Intent("com.evvetra.business.orders.statistics.refresh");
            sendBroadcast(intent);
        }
    };
        /**
         * Requests area status for the given goods ids, stores each goodsId with its goodsIdStatus
         * in goodsStatusMap, then calls complete(). The callback fires only for returnCode 1,
         * where a missing code counts as 0, so the caller is not told about a failed request.
         */
        private void queryDealerShopGoodsAreaStatusForApp(String goodsIds,final GoodsStatusQueryCompleteInterface goodsStatusQueryCompleteInterface){
            MallRequest.queryDealerShopGoodsAreaStatusForApp(goodsIds,act,new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int what, Object obj) {
                    if(what == 1 && obj!=null){
                        JSONObject result = (JSONObject) obj;
                        if(result.optInt("returnCode",0)==1){
                            JSONArray data = result.optJSONArray("data");
                            for (int i = 0;i < data.length(); i++){
                                JSONObject item = data.optJSONObject(i);
                                goodsStatusMap.put(item.optString("goodsId"),item.optInt("goodsIdStatus"));
                            }
                            goodsStatusQueryCompleteInterface.complete();
                        }
                    }
                }
            });
        }

    /**
     * Callback run once goodsStatusMap has been updated from a successful status query.
     */
    private interface GoodsStatusQueryCompleteInterface{
        public void complete();
    }
}
