/*
 * Checks the mall order detail screen, its refund lists and the dealer hub's after-sale page
 * against seeded orders, as dealer user 1001. detailFieldsAndConfirm reads the fields of shipped
 * order 5005 and confirms receipt through the shared popup helper. It then follows the shipping
 * row to the shipment list, and a second order covers the wish time, memo and invoice. refundLists
 * goes from order 5007's refunds to its full refund list, a refund detail, and then every refund.
 * hubAndRefundService follows the fault badge to the web page and feeds it a picked photo.
 */
package com.evvetra.cloudorder.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.LogisticsListActivity;
import com.evvetra.cloudorder.business.mall.activity.OrderDetailActivity;
import com.evvetra.cloudorder.business.mall.activity.RefundDetailActivity;
import com.evvetra.cloudorder.business.mall.activity.RefundListActivity;
import com.evvetra.cloudorder.business.mine.activity.RefundServiceActivity;
import com.evvetra.cloudorder.business.order.activity.OrderMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest extends OrdersTestBase {

    /** Number, status, times, shipping summary, receiver, goods, invoice, pay type, message, amounts, refunds; confirm receipt. */
    @Test
    public void detailFieldsAndConfirm() {
        OrderDetailActivity a = start(OrderDetailActivity.class, "orderId", "5005");
        // The wait covers both the order number and the shipping status, so all fields read below
        // are filled.
        waitFor(() -> text(a, R.id.tv_order_id).equals("订单号：DD202610105005") && text(a, R.id.tv_sent_status).length() > 0);
        assertEquals("待收货", text(a, R.id.tv_order_status));
        assertEquals("下单时间：2026-10-10 10:00:00", text(a, R.id.tv_order_time));
        assertEquals("已发货", text(a, R.id.tv_sent_status));
        assertEquals("订购5 已出库5 已发货5", text(a, R.id.tv_sent_detail));
        assertEquals("收货人：张伟", text(a, R.id.tv_recive_person));
        assertEquals("广东省广州市天河区天河路100号", text(a, R.id.tv_addr));
        assertEquals("在线支付", text(a, R.id.tv_payment));
        // The amounts agree: 660 ordered, less a 20 coupon, leaves the 640 to pay.
        assertEquals("￥660", text(a, R.id.tv_order_sum));
        assertEquals("￥20", text(a, R.id.tv_coupon));
        assertEquals("￥640", text(a, R.id.tv_pay_sum));
        // texts joins a view tree's texts with |, so this matches one goods row: name, spec, price
        // and quantity.
        assertTrue(texts(a.findViewById(R.id.ll_goodslist)).contains("驰远半合成机油 10W-40|4L 4瓶/箱|￥168|x3|"));
        a.findViewById(R.id.tv_sure).performClick();
        // OrderListTest.sure clicks the confirm button of the latest popup, which the confirm
        // button has just opened.
        OrderListTest.sure();
        waitFor(() -> text(a, R.id.tv_order_status).equals("已完成"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_delete).getVisibility());
        a.findViewById(R.id.rl_sent_message).performClick();
        Intent next = next(a);
        while (next != null && !LogisticsListActivity.class.getName().equals(next.getComponent().getClassName())) next = next(a);
        assertEquals("5005", next.getStringExtra("orderId"));

        OrderDetailActivity b = start(OrderDetailActivity.class, "orderId", "5001");
        waitFor(() -> text(b, R.id.tv_wishtime).length() > 0);
        // The trailing space belongs to the expected wish-time text.
        assertEquals("2026-10-25 ", text(b, R.id.tv_wishtime));
        assertEquals("请工作日送货", text(b, R.id.et_memo));
        assertEquals("广州天河汽配商行", text(b, R.id.tv_invoice));
        assertEquals("应付金额", text(b, R.id.tv_pay_sum_name));
    }

    /** Refunds of one order from its detail, all refunds, and a row opening its detail. */
    @Test
    public void refundLists() {
        OrderDetailActivity a = start(OrderDetailActivity.class, "orderId", "5007");
        // The refund block becomes visible once its data arrives, so its visibility is the load
        // signal.
        waitFor(() -> a.findViewById(R.id.ll_refund).getVisibility() == View.VISIBLE);
        assertTrue(texts(a.findViewById(R.id.ll_refund_list)).contains("TK202609250001|无需退货|已完成|"));
        a.findViewById(R.id.ll_refund_all).performClick();
        Intent next = next(a);
        RefundListActivity one = org.robolectric.Robolectric.buildActivity(RefundListActivity.class, next).setup().get();
        ListView lv = (ListView) one.findViewById(R.id.lv_refund);
        // Order 5007's list holds two refunds, and the full list below holds three.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        View row = lv.getAdapter().getView(1, null, lv);
        assertTrue(texts(row), texts(row).contains("TK202609250001|已完成|") && texts(row).contains("退款金额：￥268"));
        row.findViewById(R.id.ll_top).performClick();
        Intent d = next(one);
        assertEquals(RefundDetailActivity.class.getName(), d.getComponent().getClassName());
        // The row passes refund id 7002 as refundNo, not the TK number it displays.
        assertEquals("7002", d.getStringExtra("refundNo"));
        RefundListActivity all = start(RefundListActivity.class);
        ListView lv2 = (ListView) all.findViewById(R.id.lv_refund);
        waitFor(() -> lv2.getAdapter().getCount() == 3);
    }

    /** The dealer hub's fault badge, and the after-sale web page with its photo upload hook. */
    @Test
    public void hubAndRefundService() throws Exception {
        OrderMainActivity hub = start(OrderMainActivity.class);
        // The fault badge stays hidden until loaded, and then reads 2.
        waitFor(() -> hub.findViewById(R.id.tv_refund_service).getVisibility() == View.VISIBLE);
        assertEquals("2", text(hub, R.id.tv_refund_service));
        hub.findViewById(R.id.rl_refund_service).performClick();
        Intent next = next(hub);
        RefundServiceActivity rs = org.robolectric.Robolectric.buildActivity(RefundServiceActivity.class, next).setup().get();
        WebView wv = (WebView) rs.findViewById(R.id.order_view);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith(server.baseUrl() + "/app/fault/fault.list.app.jsp?userid=1001"));
        // The three permissions are granted before the album hook fires. The picker intent is then
        // taken as the next started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "app:localAlbumForDistribute=55");
        java.io.File f = jpeg("DCIM/p" + System.nanoTime() + ".jpg");
        shadowOf(rs).receiveResult(shadowOf(rs).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(f)));
        waitFor(() -> shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));
        // Slot 55 from the hook comes back as the second argument, beside the uploaded image's
        // numeric id, inside a one-second setTimeout.
        assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().matches("javascript:setTimeout\\(function\\(\\)\\{initUploadImgForApp\\('\\d+','55'\\)\\},1000\\)"));
    }
}
