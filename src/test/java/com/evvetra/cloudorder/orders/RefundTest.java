/*
 * Opens the refund detail screen for refund 7001 and checks each field it fills against that
 * refund's data. It then taps the goods header and expects the started screen to carry goods id
 * 3007.
 */
package com.evvetra.cloudorder.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.RefundDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefundTest extends OrdersTestBase {

    /** One refund's number, status, kinds, money, address, review text, time and goods. */
    @Test
    public void refundDetail() {
        RefundDetailActivity a = start(RefundDetailActivity.class, "refundNo", "7001");
        // The refund number appears only once the loaded data is bound. Waiting on it makes every
        // later assertion read loaded values rather than layout defaults.
        waitFor(() -> text(a, R.id.tv_refund_num).equals("TK202610120001"));
        assertEquals("待审核", text(a, R.id.tv_refund_status));
        assertEquals("退货退款", text(a, R.id.tv_refund_type));
        assertEquals("第三方物流", text(a, R.id.tv_ship_type));
        assertEquals("150", text(a, R.id.tv_refund_money));
        assertEquals("广东省广州市天河区天河路100号", text(a, R.id.tv_refund_addr));
        assertEquals("商品破损，待审核", text(a, R.id.tv_refund_result));
        assertEquals("2026-10-12 10:00:00", text(a, R.id.tv_refund_time));
        String goods = texts(a.findViewById(R.id.ll_refund_goods_list));
        // The expected string lists name, spec, price and quantity, each followed by a bar.
        // Passing goods as the message shows the actual string on failure.
        assertTrue(goods, goods.equals("明光LED大灯 H7|6000K 2只/对|￥150|x1|"));
        a.findViewById(R.id.ll_goods_top).performClick();
        assertEquals("3007", next(a).getStringExtra("goodsId"));
    }
}
