/*
 * Shows an order-confirmation screen and places the order once the user submits it. onCreate reads
 * the chosen items from the launching Intent into goodsInfoArray, and `way` records how the screen
 * was opened. initGoods sends those items to the server through either the cart request or the
 * buy-now request, and fillIn renders the priced reply into ll_goodslist. The address, invoice and
 * coupon are picked in child activities whose results arrive in onActivityResult and set
 * receiverId, invoiceId and couponArray; the date and pay type come from in-page pickers. On
 * submit, these values go into one of two order calls, again chosen by `way`.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.widget.DatePickerView;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mall.request.AddressRequest;
import com.evvetra.cloudorder.business.mall.view.PayTypeView;
import com.evvetra.cloudorder.business.operate.activity.CouponWebActivity;
import com.evvetra.cloudorder.business.order.request.CartRequest;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FireOrderActivity extends BaseActivity {
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private ImageView iv_default;
    private ImageView iv_invoice;
    private TextView tv_invoice;
    private TextView tv_wishtime;
    private RelativeLayout rl_addr_dfault;
    private RelativeLayout rl_coupon;
    private TextView tv_total_price;
    private TextView tv_coupon;
    private TextView tv_coupon_choose;
    private TextView tv_payment;
    private TextView tv_submit;
    /**
     * Receiver address being shown, taken from the first entry of the default-address query or
     * from the JSON string AddressActivity returns; initAddr reads it and fills receiverId from
     * it.
     */
    private JSONObject addressInfo;
    private RelativeLayout ll_addr;
    private TextView tv_recive_person;
    private TextView tv_phone;
    private TextView tv_addr;
    PayTypeView payTypeView;
    DatePickerView datePickerView;
    /**
     * Set by the PayTypeView callback; when the order is placed, 2 is sent as "3" and every other
     * value as "1", and the success handler chooses the next screen by 1 or 2.
     */
    int paytype = 1; // 1在线支付(默认) 2汇款
    private LinearLayout ll_goodslist;
    /**
     * Stays null until initAddr runs; submit refuses to send while it is null or empty.
     */
    private String receiverId;

    /**
     * The three request codes only need to differ from one another, so onActivityResult can tell
     * which child activity is answering.
     */
    private static final int ADDRESS_RETURN_FLAG = 234;// 地址Flag
    private static final int INVOICE_RETURN_FLAG = 123;// 发票Flag
    private static final int COUPON_RETURN_FLAG = 7;// 优惠券Flag

    /**
     * Set only when the Intent carries "type"; otherwise it stays 0. It decides both which load
     * request initGoods sends and which order call submit uses.
     */
    int way = 0; // 订单进行方式，0：购物车结算进入，1：立即购买进入
    /**
     * Holds JSON objects on the buy-now path but the raw Intent strings on the cart path, until
     * fillIn replaces it with objects built from the server reply.
     */
    private JSONArray goodsInfoArray = new JSONArray();

    /**
     * Comma-terminated lists that fillIn appends to, one entry per SKU row; two rows with SKU A
     * count 2 and SKU B count 1 give goodsIds "A,B," and goodsNums "2,1,". Only the coupon page
     * URL uses them.
     */
    private String goodsIds = "";
    private String goodsNums = "";
    /**
     * Empty until the coupon page returns; its value is both passed back to the coupon page and
     * sent with the order.
     */
    private String couponArray = "";
    private String dReceiverRemark;
    /**
     * This activity, kept so the anonymous listeners below can use it as the Context and finish
     * it.
     */
    private Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.activity_fire_order);
        ScrollView scrollview = (ScrollView) findViewById(R.id.sv_main);
        scrollview.smoothScrollTo(0, 20);
        Intent intent = getIntent();
        if (intent != null) {
            // The presence of "type" marks entry from the mall; its value becomes way, so the
            // default of 1 in getIntExtra is never used.
            if (intent.hasExtra("type")) {//商城结算进入
                way = intent.getIntExtra("type", 1);
                Log.e("!!!way",way+"");
                if (way == 1 && intent.hasExtra("goodsSkus")) {//立即购买进入
                    List<String> list = intent.getStringArrayListExtra("goodsSkus");
                    for (String goodsSku : list) {
                        // Each buy-now entry is split on dashes into id, count and SKU, in that
                        // order; "12-3-AB" gives goodsSkuId "12", goodsCount "3", goodsSku "AB",
                        // and any part after the third is dropped.
                        String[] infos = goodsSku.split("-");
                        JSONObject tempJSONO = new JSONObject();
                        try {
                            tempJSONO.put("goodsSkuId", infos[0]);
                            tempJSONO.put("goodsCount", infos[1]);
                            tempJSONO.put("goodsSku", infos[2]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        goodsInfoArray.put(tempJSONO);
                    }
                }
            } else {//购物车结算进入
                // On the cart path the strings are stored as they arrive, without parsing, and way
                // stays 0.
                if (intent.hasExtra("goodsSkus")) {
                    List<String> list = intent.getStringArrayListExtra("goodsSkus");
                    for (String goodsSku : list) {
                        goodsInfoArray.put(goodsSku);
                    }
                }
            }
        }

        // Must run after goodsInfoArray is filled, because initView calls initGoods, which sends
        // that array to the server.
        initView();
    }

    /**
     * One listener serves every clickable row on the page and dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back: {
                    // The header back button asks for confirmation first; cancel leaves the page
                    // as it is, and only sure() finishes the activity.
                    ConfirmDialog confirmDialog = new ConfirmDialog(act,
                            R.id.rl_fire_order, "确定要离开当前页面吗？",
                            new ConfirmDialog.Confirm() {
                                @Override
                                public void sure() {
                                    act.finish();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                    confirmDialog.show();
                }
                break;
                case R.id.rl_wishtime:
                    datePickerView.show();
                    break;
                case R.id.rl_payment:
                    payTypeView.show();
                    break;
                case R.id.rl_invoice: {
                    Intent invoiceIntent = new Intent(act,
                            InvoiceActivity.class);
                    // Passes the invoice type last returned by InvoiceActivity, or 0 if none has
                    // returned yet.
                    invoiceIntent.putExtra("type", type);
                    startActivityForResult(invoiceIntent, INVOICE_RETURN_FLAG);
                }
                break;
                case R.id.rl_addr_dfault:
                // Both the "choose address" row and the filled address card open the same picker,
                // with forselect set so it returns a choice.
                case R.id.ll_addr: {
                    Intent intent = new Intent(act, AddressActivity.class);
                    intent.putExtra("forselect", true);
                    startActivityForResult(intent, ADDRESS_RETURN_FLAG);
                }
                break;
                case R.id.tv_submit:
                    // Both checks use break before the button is disabled, so a rejected submit
                    // leaves the button usable.
                    if (StringUtil.isEmpty(receiverId)) {
                        Toast.makeText(act, "请选择收货地址", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    dReceiverRemark = ((TextView) findViewById(R.id.et_memo)).getText().toString();
                    // The 45 limit is compared against String.length(), which counts UTF-16 units.
                    if (dReceiverRemark != null && dReceiverRemark.length() > 45) {
                        Toast.makeText(act, "给卖家留言不超过45个字", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    //点击后屏蔽提交点击，防止重复提交
                    tv_submit.setClickable(false);
                    // Submit stays unclickable and recoloured until enableSubmit runs on a failure
                    // path; on success the activity finishes, so the button is never restored.
                    tv_submit.setBackgroundColor(Color.parseColor("#b3b3b3"));

                    // Both order calls take the same arguments in the same order and differ only
                    // in the endpoint and in what happens after success.
                    if (way == 0)//购物车进行生成订单操作
                        OrderRequset.insertDealerOrder(paytype == 2 ? "3" : "1", dReceiverTime, dReceiverRemark, invoiceId, receiverId, goodsInfoArray, couponArray, act, new HttpCompleteListener() {
                            @Override
                            public void onHttpComplete(int what, Object obj) {
                                // Only what == 1 with a non-null body counts as an answer; any
                                // other outcome re-enables submit without showing a message.
                                if (what == 1 && obj != null) {
                                    JSONObject jsonObject = (JSONObject) obj;
                                    int returnCode = jsonObject.optInt("returnCode");
                                    if (returnCode == 1) {
                                        // The new order's id comes back in "data" and is the only
                                        // value handed to the next screen.
                                        String id = jsonObject.optString("data");
                                        if (paytype == 1) {//在线支付跳转页面
                                            Intent intent = new Intent(act, PayOnlineActivity.class);
                                            intent.putExtra("orderId", id);
                                            startActivity(intent);
                                            act.finish();
                                        }
                                        if (paytype == 2) {//汇款
                                            Intent paymentIntent = new Intent(act, OrderSubmitActivity.class);
                                            paymentIntent.putExtra("orderId", id);
                                            startActivity(paymentIntent);
                                            act.finish();
                                        }
                                        // The broadcasts still go out even though finish() was
                                        // called above, because finish() does not stop the rest of
                                        // this method; the cart path also sends the cart-count
                                        // action.
                                        Intent intentCleanData = new Intent("com.evvetra.business.mall.cart");
                                        sendBroadcast(intentCleanData);
                                        Intent intentCartNum = new Intent("com.evvetra.business.mall.cartnum");
                                        sendBroadcast(intentCartNum);
                                    } else {
                                        enableSubmit();
                                        // The server's "rmk" text is shown in a one-button dialog
                                        // whose callback does nothing, so the user stays on this
                                        // page with submit re-enabled.
                                        ConfirmSingleBtnDialog confirmSingleBtnDialog = new ConfirmSingleBtnDialog(act, jsonObject.optString("rmk"), "我知道了", new ConfirmSingleBtnDialog.PriorityListener() {
                                            @Override
                                            public void refreshPriorityUI() {
                                            }
                                        });
                                        confirmSingleBtnDialog.show();
                                    }
                                } else {
                                    enableSubmit();
                                }
                            }
                        });
                    else//点击立即购买后生成订单
                        OrderRequset.insertDealerOrderImmediately(paytype == 2 ? "3" : "1", dReceiverTime, dReceiverRemark, invoiceId, receiverId, goodsInfoArray, couponArray, act, new HttpCompleteListener() {
                            @Override
                            public void onHttpComplete(int what, Object obj) {
                                if (what == 1 && obj != null) {
                                    JSONObject jsonObject = (JSONObject) obj;
                                    int returnCode = jsonObject.optInt("returnCode");
                                    if (returnCode == 1) {
                                        String id = jsonObject.optString("data");
                                        if (paytype == 1) {//在线支付跳转页面
                                            Intent intent = new Intent(act, PayOnlineActivity.class);
                                            intent.putExtra("orderId", id);
                                            startActivity(intent);
                                            act.finish();
                                        }
                                        if (paytype == 2) {//汇款
                                            Intent paymentIntent = new Intent(act, OrderSubmitActivity.class);
                                            paymentIntent.putExtra("orderId", id);
                                            // Only the buy-now path adds payment=2 to the
                                            // remittance screen's extras.
                                            paymentIntent.putExtra("payment", 2);
                                            startActivity(paymentIntent);
                                            act.finish();
                                        }
                                        // The buy-now path sends only the cart action, not the
                                        // cart-count one.
                                        Intent intentCleanData = new Intent("com.evvetra.business.mall.cart");
                                        sendBroadcast(intentCleanData);
                                    } else {
                                        enableSubmit();
                                        ConfirmSingleBtnDialog confirmSingleBtnDialog = new ConfirmSingleBtnDialog(act, jsonObject.optString("rmk"), "我知道了", new ConfirmSingleBtnDialog.PriorityListener() {
                                            @Override
                                            public void refreshPriorityUI() {
                                            }
                                        });
                                        confirmSingleBtnDialog.show();
                                    }
                                } else {
                                    enableSubmit();
                                }
                            }
                        });

                    break;
                case R.id.rl_coupon:
                    Intent intentCoupon = new Intent(act, CouponWebActivity.class);
                    // The coupon page gets the dealer and user ids from SPUtil, the goodsIds and
                    // goodsNums lists built by fillIn, and the current couponArray, so coupons can
                    // be checked against the displayed goods; its answer returns under
                    // COUPON_RETURN_FLAG.
                    intentCoupon.putExtra("path", "http://203.0.113.10:8080/app/coupons/use_coupon.jsp?dealerId=" + SPUtil.getString(Constants.SP_DEALER_DID) + "&goodsIds=" + goodsIds + "&goodsNums=" + goodsNums + "&userId=" + SPUtil.getString(Constants.SP_LOGIN_USERID) + "&couponInfo=" + couponArray);
                    startActivityForResult(intentCoupon, COUPON_RETURN_FLAG);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Null until the invoice screen returns; it is sent with the order as it is.
     */
    private String invoiceId;

    private void initView() {

        // The rows are fetched by id here only to attach the shared listener; the fields below
        // keep references to the views that change later.
        findViewById(R.id.layout_back).setOnClickListener(clickListener);
        TextView tvTitle = (TextView) findViewById(R.id.title_txt);
        tvTitle.setText("确认订单");

        findViewById(R.id.rl_wishtime).setOnClickListener(clickListener);
        findViewById(R.id.rl_invoice).setOnClickListener(clickListener);
        findViewById(R.id.rl_payment).setOnClickListener(clickListener);
        findViewById(R.id.ll_addr).setOnClickListener(clickListener);
        findViewById(R.id.rl_addr_dfault).setOnClickListener(clickListener);
        findViewById(R.id.tv_submit).setOnClickListener(clickListener);
        findViewById(R.id.rl_coupon).setOnClickListener(clickListener);

        tv_wishtime = (TextView) findViewById(R.id.tv_wishtime);
        iv_invoice = (ImageView) findViewById(R.id.iv_invoice);
        tv_invoice = (TextView) findViewById(R.id.tv_invoice);

        rl_addr_dfault = (RelativeLayout) findViewById(R.id.rl_addr_dfault);
        rl_addr_dfault.setOnClickListener(clickListener);

        ll_addr = (RelativeLayout) findViewById(R.id.ll_addr);
        ll_addr.setOnClickListener(clickListener);
        tv_recive_person = (TextView) findViewById(R.id.tv_recive_person);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_addr = (TextView) findViewById(R.id.tv_addr);

        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_payment = (TextView) findViewById(R.id.tv_payment);

        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_coupon_choose = (TextView) findViewById(R.id.tv_coupon_choose);

        iv_default = (ImageView) findViewById(R.id.iv_default);

        tv_total_price = (TextView) findViewById(R.id.tv_total_price);

        ll_goodslist = (LinearLayout) findViewById(R.id.ll_goodslist);

        // A choice of 1 is labelled online payment and any other value is labelled remittance,
        // while paytype keeps the raw value.
        payTypeView = new PayTypeView(act, R.id.rl_fire_order,
                new PayTypeView.PaymentSelectListener() {
                    @Override
                    public void photoSelected(int potion) {
                        paytype = potion;
                        if (paytype == 1) {
                            tv_payment.setText("在线支付");
                        } else {
                            tv_payment.setText("汇款");
                        }
                    }
                });
        // The year, month and day strings are joined with dashes exactly as the picker gives them;
        // the same string is shown and sent as dReceiverTime, which stays null until a date is
        // picked.
        datePickerView = new DatePickerView(act, R.id.rl_fire_order, new DatePickerView.DateChooseListener() {
            @Override
            public void OnDateChoose(String year, String month, String day) {
                tv_wishtime.setText(year + "-" + month + "-" + day);
                dReceiverTime = year + "-" + month + "-" + day;
            }
        });

        //获取默认地址
        AddressRequest.queryDealerReceiverAddress("", "2", act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1 && obj != null) {
                    JSONObject jsonObject = (JSONObject) obj;
                    int returnCode = jsonObject.optInt("returnCode");
                    if (returnCode == 1) {
                        try {
                            // Only the first entry of data is used; an empty array shows the
                            // choose-address row instead, and a missing data key throws a
                            // JSONException that is caught, leaving both rows as the layout set
                            // them.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                addressInfo = jsonArray.getJSONObject(0);
                                if (addressInfo != null) {
                                    initAddr();
                                }
                            } else {
                                //隐藏地址栏，显示选择
                                rl_addr_dfault.setVisibility(View.VISIBLE);
                                ll_addr.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });

        // Runs right after the address query is sent; the two requests are asynchronous, and their
        // callbacks touch different views.
        initGoods();
    }

    private void initGoods() {
        // way 0 loads the goods through the cart request and way 1 through the buy-now request;
        // both replies go to fillIn, and any other value of way sends no request.
        if (way == 0)
            CartRequest.queryGoodsCartListByUserIdForGoodsSku(goodsInfoArray, act, new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int what, Object obj) {
                    if (what == 1 && obj != null) {
                        JSONObject jsonObject = (JSONObject) obj;
                        int returnCode = jsonObject.optInt("returnCode");
                        if (returnCode == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                fillIn(data);
                            }
                        }
                    }
                }
            });

        if (way == 1) {
            //立即购买后基础信息操作
            CartRequest.insertDealerOrderNow(goodsInfoArray, act, new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int what, Object obj) {
                    if (what == 1 && obj != null) {
                        JSONObject jsonObject = (JSONObject) obj;
                        int returnCode = jsonObject.optInt("returnCode");
                        if (returnCode == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                fillIn(data);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Expects the reply's data object with goodsCart, goodsList and couponCount; if goodsCart or
     * goodsList is missing, it shows a toast and renders nothing.
     */
    private void fillIn(JSONObject jsonObject) {
        JSONObject goodsCart = jsonObject.optJSONObject("goodsCart");
        if (goodsCart == null) {
            Toast.makeText(act, "网络请求失败", Toast.LENGTH_SHORT).show();
        } else {
            // The total is shown as the server's string with a currency sign in front; no
            // arithmetic is done on it here.
            tv_total_price.setText("￥" + goodsCart.optString("cTotalPrice"));
            JSONArray goodsArrays = jsonObject.optJSONArray("goodsList");
            if (goodsArrays == null) {
                Toast.makeText(act, "网络请求失败", Toast.LENGTH_SHORT).show();
            } else {
                //可使用优惠券数量显示
                int couponCount = jsonObject.optInt("couponCount");
                // optInt yields 0 when couponCount is missing or not a number, which shows the
                // no-coupons text.
                if (couponCount == 0) {
                    tv_coupon.setText("无可用");
                } else {
                    tv_coupon.setText(couponCount + "张可用");
                }
                int goodsCountTotal = 0;
                // The rebuilt array has one object per SKU row of the reply, with goodsSkuId taken
                // from cgDskId, so the order sends this shape whichever way the Intent delivered
                // the items.
                goodsInfoArray = new JSONArray();//先初始化配件列表用于生成订单
                // Each goods item is caught on its own, so a JSONException skips the rest of that
                // item and its layout, and the loop goes on; rows already appended to
                // goodsInfoArray for that item remain.
                for (int i = 0; i < goodsArrays.length(); i++) {
                    try {
                        JSONObject itemjsonObject = goodsArrays.getJSONObject(i);
                        LinearLayout layout = (LinearLayout) LayoutInflater.from(act)
                                .inflate(R.layout.fire_order_goods_item, null);
                        ImageView iv_goodspic = (ImageView) layout.findViewById(R.id.iv_goodspic);
                        TextView tv_goodsname = (TextView) layout.findViewById(R.id.tv_goodsname);
                        LinearLayout ll_speclist = (LinearLayout) layout.findViewById(R.id.ll_speclist);
                        ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="
                                + itemjsonObject.optString("goodsImgId"), iv_goodspic,
                                ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.bg_hot_pro);
                        tv_goodsname.setText(itemjsonObject.optString("goodsSpuName"));
                        // getJSONArray throws if goodsSkuInfo is missing, which drops the whole
                        // item through the catch below.
                        JSONArray goodsSkuInfos = itemjsonObject.getJSONArray("goodsSkuInfo");
                        for (int j = 0; j < goodsSkuInfos.length(); j++) {
                            JSONObject itemGoodsSkuInfoJSONO = goodsSkuInfos.getJSONObject(j);
                            LinearLayout layoutItem = (LinearLayout) LayoutInflater.from(act)
                                    .inflate(R.layout.fire_order_goods_spec_item, null);
                            TextView tv_spec = (TextView) layoutItem.findViewById(R.id.tv_spec);
                            TextView tv_price = (TextView) layoutItem.findViewById(R.id.tv_price);
                            TextView tv_num = (TextView) layoutItem.findViewById(R.id.tv_num);
                            tv_spec.setText(itemGoodsSkuInfoJSONO.optString("cgSpecInfo"));
                            tv_price.setText("￥" + itemGoodsSkuInfoJSONO.optString("cgPrice"));
                            tv_num.setText("x" + itemGoodsSkuInfoJSONO.optString("cgCount"));
                            ll_speclist.addView(layoutItem);
                            //分割线
                            if (j != goodsSkuInfos.length() - 1) {
                                LinearLayout ll_divide = (LinearLayout) LayoutInflater.from(act)
                                        .inflate(R.layout.divide_layout, null);
                                ll_speclist.addView(ll_divide);
                            }

                            //生成订单需要
                            goodsCountTotal += itemGoodsSkuInfoJSONO.optString("cgCount")==null ? 0 : itemGoodsSkuInfoJSONO.optInt("cgCount");
                            goodsIds += itemGoodsSkuInfoJSONO.optString("cgGoodsSku") + ",";
                            goodsNums += itemGoodsSkuInfoJSONO.optString("cgCount") + ",";//配件数拼接
                            JSONObject itemjSON = new JSONObject();
                            itemjSON.put("goodsSkuId", itemGoodsSkuInfoJSONO.optString("cgDskId"));
                            itemjSON.put("goodsSku", itemGoodsSkuInfoJSONO.optString("cgGoodsSku"));
                            itemjSON.put("goodsCount", itemGoodsSkuInfoJSONO.optString("cgCount"));
                            goodsInfoArray.put(itemjSON);
                        }
                        // Each goods layout is added only after all its SKU rows are inside it.
                        ll_goodslist.addView(layout);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Swaps the choose-address row for the filled address card; both callers set addressInfo
     * before calling it.
     */
    private void initAddr() {
        rl_addr_dfault.setVisibility(View.GONE);
        ll_addr.setVisibility(View.VISIBLE);
        // Only dIsDefault equal to 2 shows the default badge; a missing key reads as 0 and hides
        // it.
        if (addressInfo.optInt("dIsDefault", 0) != 2) {
            iv_default.setVisibility(View.GONE);
        } else {
            iv_default.setVisibility(View.VISIBLE);
        }
        tv_phone.setText(addressInfo.optString("dReceiverMobile"));
        tv_recive_person.setText("收货人:" + addressInfo.optString("dReceiverName"));

        // Province, city, district and street are joined with no separator between them.
        tv_addr.setText(addressInfo.optString("dReceiverProvince") + addressInfo.optString("dReceiverCity") + addressInfo.optString("dReceiverDistrict") + addressInfo.optString("dReceiverAddress"));
        // Setting receiverId is what lets submit get past its address check.
        receiverId = addressInfo.optString("dOrderReceiverId");
    }

    /**
     * Undoes the disabling done on submit; every failure path of both order calls calls it.
     */
    private void enableSubmit() {
        tv_submit.setClickable(true);
        tv_submit.setBackgroundColor(Color.parseColor("#ed1236"));
    }

    /**
     * Invoice type last returned by InvoiceActivity, read by checkInvoice; 0 until one returns.
     */
    int type = 0;
    private String dReceiverTime;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INVOICE_RETURN_FLAG && resultCode == RESULT_OK) {
            ScrollView scrollView = (ScrollView) findViewById(R.id.sv_main);
            scrollView.smoothScrollTo(0, 20);
            Bundle bundle = data.getExtras();
            // getInt returns 0 when "type" is absent, which sends the empty-title branch and hides
            // the invoice icon.
            type = bundle.getInt("type");
            if (type != 0) {
                checkInvoice(bundle.getString("title"));
            } else {
                checkInvoice("");
            }
            // May be null if the invoice screen sent no invoiceId; it is stored as it is.
            invoiceId = bundle.getString("invoiceId");
        } else if (requestCode == ADDRESS_RETURN_FLAG && resultCode == RESULT_OK) {
            try {
                ScrollView scrollView = (ScrollView) findViewById(R.id.sv_main);
                scrollView.smoothScrollTo(0, 20);
                // Malformed address JSON is caught and the address on screen stays unchanged.
                addressInfo = new JSONObject(data.getStringExtra("addressinfo"));
                initAddr();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == COUPON_RETURN_FLAG && resultCode == 291) {
            String totalPrice = data.getStringExtra("totalPrice") ;
            // couponArray is replaced even when the returned total resets the coupon row.
            couponArray = data.getStringExtra("couponArray");
            // An empty or "0" total restores the "选择" label and shows the available count again;
            // any other total shows the reduction and hides the count.
            if (!"".equals(totalPrice) && !"0".equals(totalPrice)) {
                tv_coupon_choose.setText("已减免￥" + totalPrice);
                tv_coupon.setVisibility(View.INVISIBLE);
            } else {
                tv_coupon_choose.setText("选择");
                tv_coupon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 选择发票后的显示选择
     *
     * @param title 发票抬头
     */
    private void checkInvoice(String title) {
        // Type 1 and type 2 differ only in their icon. Any other type hides the icon and shows
        // the given title.
        if (type == 1) {//普通发票
            iv_invoice.setVisibility(View.VISIBLE);
            iv_invoice.setImageResource(R.drawable.icon_ticket_ordinary);
            tv_invoice.setText(title);
        } else if (type == 2) {//增值税发票
            iv_invoice.setVisibility(View.VISIBLE);
            iv_invoice.setImageResource(R.drawable.icon_ticket_add);
            tv_invoice.setText(title);
        } else {//不选发票
            iv_invoice.setVisibility(View.GONE);
            tv_invoice.setText(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ConfirmDialog confirmDialog = new ConfirmDialog(act,
                    R.id.rl_fire_order, "确定要离开当前页面吗？",
                    new ConfirmDialog.Confirm() {
                        @Override
                        public void sure() {
                            act.finish();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
            confirmDialog.show();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }
}
