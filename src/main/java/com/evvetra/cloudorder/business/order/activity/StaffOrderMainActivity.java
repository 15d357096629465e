/*
 * Shows the delivery order menu screen as four tiles. Each tile opens SentActivity on a server
 * page chosen by the tile and the stored user type, and carries a badge with the pending count for
 * its category. onCreate registers a refresh receiver, sizes the tiles from the screen width,
 * binds the views and then requests the counts. Each later refresh broadcast requests the counts
 * again, and onDestroy unregisters the receiver. Login and dealer values from SPUtil pick the page
 * and fill its query string, and the dealer top flag decides whether the wholesale row is shown.
 */
package com.evvetra.cloudorder.business.order.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import org.json.JSONObject;

/**
 * 配送单
 */
public class StaffOrderMainActivity extends BaseActivity {

    private RelativeLayout rl_send_service;
    private RelativeLayout rl_shop_service;
    private RelativeLayout rl_psend_service;
    private RelativeLayout rl_pmend_service;
    private TextView tv_send_service;
    private TextView tv_shop_service;
    private TextView tv_psend_service;
    private TextView tv_pmend_service;
    /**
     * Registered in onCreate and unregistered in onDestroy, so both calls must use this same
     * instance.
     */
    private MineReceive mineReceive;
    private Activity act;
    private LinearLayout ll_pifa;
    /**
     * Tile width in pixels, set by measureWidth and read by initView.
     */
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.staff_order_main_fragment);
        mineReceive = new MineReceive();
        act.registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.order.send.num.refresh"));
        // Order matters here: measureWidth fills width before initView builds the tile sizes, and
        // initView assigns the badge TextViews that the initSendTotal callback writes to.
        measureWidth();
        initView();
        initSendTotal();
    }

    private void measureWidth() {
        WindowManager wm = (WindowManager) getSystemService(act.WINDOW_SERVICE);
        int totalWidth = wm.getDefaultDisplay().getWidth();
        // Each row holds two tiles, and 38dp is the sum of the horizontal margins set in initView
        // (15 + 8 on the left tile, 15 on the right). The rest of the width is split in half.
        // Example: a 1080px display at density 3 gives dip2px 38 = 114, so width = (1080 - 114) /
        // 2 = 483.
        width = (totalWidth - dip2px(act, 38)) / 2;
    }

    private void initView() {
        // Tiles are 3:2, so a width of 483 gives a height of 483 * 2 / 3 = 322 px by integer
        // division. Both tiles in a column share one params object.
        final LinearLayout.LayoutParams layoutParamsLeft = new LinearLayout.LayoutParams(width, width * 2 / 3);
        layoutParamsLeft.setMargins(dip2px(act, 15), 0, dip2px(act, 8), 0);
        final LinearLayout.LayoutParams layoutParamsRigth = new LinearLayout.LayoutParams(width, width * 2 / 3);
        // The right tile gets only its 15dp outer margin, because the 8dp gap between tiles comes
        // from the left tile's right margin.
        layoutParamsRigth.setMargins(0, 0, dip2px(act, 15), 0);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });
        ((TextView) findViewById(R.id.title_txt)).setText("配送单");
        rl_send_service = (RelativeLayout) findViewById(R.id.rl_send_service);
        rl_send_service.setLayoutParams(layoutParamsLeft);
        rl_send_service.setOnClickListener(clickListener);
        rl_shop_service = (RelativeLayout) findViewById(R.id.rl_shop_service);
        rl_shop_service.setLayoutParams(layoutParamsRigth);
        rl_shop_service.setOnClickListener(clickListener);

        rl_psend_service = (RelativeLayout) findViewById(R.id.rl_psend_service);
        rl_psend_service.setLayoutParams(layoutParamsLeft);
        rl_psend_service.setOnClickListener(clickListener);
        rl_pmend_service = (RelativeLayout) findViewById(R.id.rl_pmend_service);
        rl_pmend_service.setLayoutParams(layoutParamsRigth);
        rl_pmend_service.setOnClickListener(clickListener);
        ll_pifa = (LinearLayout) findViewById(R.id.ll_pifa);
        tv_send_service = (TextView) findViewById(R.id.tv_send_service);
        tv_shop_service = (TextView) findViewById(R.id.tv_shop_service);
        tv_psend_service = (TextView) findViewById(R.id.tv_psend_service);
        tv_pmend_service = (TextView) findViewById(R.id.tv_pmend_service);

        // The wholesale row is shown only when the stored dealer top flag is exactly "1". Its
        // right tile and badge are then made INVISIBLE rather than GONE, so they still take up
        // their space. Any other stored value hides the whole row with GONE.
        if ("1".equals(SPUtil.getString(Constants.SP_DEALER_TOP))) {
            tv_pmend_service.setVisibility(View.INVISIBLE);
            ll_pifa.setVisibility(View.VISIBLE);
            rl_pmend_service.setVisibility(View.INVISIBLE);
        } else {
            ll_pifa.setVisibility(View.GONE);
        }

    }

    /**
     * All four tiles share this listener. The tapped view's id picks the page, and the stored user
     * type picks the variant, with types 1 and 2 getting the same page. Example: user type 3
     * tapping rl_send_service gets the base address plus app/delivery/delivery.c.ps.psy.jsp,
     * followed by the four query parameters below.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(act, SentActivity.class);
            StringBuffer buffer = new StringBuffer("http://203.0.113.10:8080/");
            switch (view.getId()) {
                case R.id.rl_send_service://零售单配送
                    if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1 || SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
                        buffer.append("app/delivery/delivery.c.ps.jxs.jsp");
                    } else if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
                        buffer.append("app/delivery/delivery.c.ps.psy.jsp");
                    }
                    break;
                case R.id.rl_shop_service: //零售单到店
                    if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1 || SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
                        buffer.append("app/delivery/delivery.c.dd.jxs.jsp");
                    } else if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
                        buffer.append("app/delivery/delivery.c.dd.psy.jsp");
                    }
                    break;
                // This tile gets a page only for user types 1 and 2.
                case R.id.rl_pmend_service:
                    if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1 || SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
                        buffer.append("app/delivery/delivery.b.sh.jxs.jsp");
                    }
                    break;
                case R.id.rl_psend_service: //批发单配送
                    if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1 || SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
                        buffer.append("app/delivery/delivery.b.ps.jxs.jsp");
                    } else if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
                        buffer.append("app/delivery/delivery.b.ps.psy.jsp");
                    }
                    break;
            }
            // The query parameters come from SPUtil and are appended after whichever path was
            // chosen, the first one opening with "?". The finished address reaches SentActivity
            // under the "path" extra.
            buffer.append("?userid=" + SPUtil.getString(Constants.SP_LOGIN_USERID));
            buffer.append("&dealerid=" + SPUtil.getString(Constants.SP_DEALER_DID));
            buffer.append("&dealerlvl=" + SPUtil.getString(Constants.SP_DEALER_LEVEL));
            buffer.append("&dlTopDealerStatus=" + SPUtil.getString(Constants.SP_DEALER_TOP));
            intent.putExtra("path", buffer.toString());
            startActivity(intent);
        }
    };

    /**
     * Requests the per-category counts and updates the badges from the callback. The callback acts
     * only when what is 1, data is non-null and the JSON returnCode is 1; otherwise the badges
     * keep their current state.
     */
    private void initSendTotal() {
        OrderRequset.queryDistributeTotalNumByCategory(act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object data) {
                if (what == 1) {
                    if (data != null) {
                        JSONObject reslut = (JSONObject) data;
                        if (reslut.optInt("returnCode") == 1) {
                            JSONObject jsonObject = reslut.optJSONObject("data");
                            // Each count is read with optInt defaulting to 0, so a missing or
                            // non-numeric count hides its badge. A positive count is shown in its
                            // string form. Example: {"c_daodian":3} shows "3" on the shop tile,
                            // while {"c_daodian":0} hides that badge.
                            if (jsonObject.optInt("c_daodian", 0) > 0) {
                                tv_shop_service.setText(jsonObject.optString("c_daodian"));
                                tv_shop_service.setVisibility(View.VISIBLE);
                            } else {
                                tv_shop_service.setVisibility(View.GONE);
                            }
                            if (jsonObject.optInt("c_peisong", 0) > 0) {
                                tv_send_service.setText(jsonObject.optString("c_peisong"));
                                tv_send_service.setVisibility(View.VISIBLE);
                            } else {
                                tv_send_service.setVisibility(View.GONE);
                            }
                            // The b_shouhou count feeds the badge on rl_pmend_service.
                            if (jsonObject.optInt("b_shouhou", 0) > 0) {
                                tv_pmend_service.setText(jsonObject.optString("b_shouhou"));
                                tv_pmend_service.setVisibility(View.VISIBLE);
                            } else {
                                tv_pmend_service.setVisibility(View.GONE);
                            }
                            if (jsonObject.optInt("b_peisong", 0) > 0) {
                                tv_psend_service.setText(jsonObject.optString("b_peisong"));
                                tv_psend_service.setVisibility(View.VISIBLE);
                            } else {
                                tv_psend_service.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Requests the counts again whenever the refresh action arrives.
     */
    public class MineReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.evvetra.business.order.send.num.refresh".equals(intent.getAction())) {
                initSendTotal();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        act.unregisterReceiver(mineReceive);
    }

    /**
     * Converts dp to pixels, rounding to the nearest value by adding 0.5 before the int cast
     * truncates. Example: 15dp at density 1.5 gives 22.5 + 0.5 = 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
