/*
 * Runs the order confirmation screen in both entry modes: a list of cart row ids, or a single
 * buy-now item with type 1. The tests follow each sub-screen it opens (address picker, invoice,
 * coupon page) by launching the started intent by hand, then pass the result back with
 * Screens.back. confirm waits until the total and the default receiver are shown, since both come
 * from server requests. After submitting, a test finds the new order in the stub store by the id
 * the next screen receives, then checks its prices, receiver, invoice, stock and what is left in
 * the cart.
 */
package com.evvetra.cloudorder.cart;

import static com.evvetra.cloudorder.cart.Screens.back;
import static com.evvetra.cloudorder.cart.Screens.popup;
import static com.evvetra.cloudorder.cart.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.FireOrderActivity;
import com.evvetra.cloudorder.business.mall.activity.OrderSubmitActivity;
import com.evvetra.cloudorder.business.mall.activity.PayOnlineActivity;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import stubserver.Store;

/** Order confirmation (FireOrderActivity) from the purchase list and from "buy now". */
public class OrderConfirmTest extends AppTestSupport {
    private Store store;

    @Before
    public void login() {
        store = server.store();
        logIn(DEALER_PHONE, DEALER_PASSWORD);
    }

    /**
     * The target class is set here, so callers supply only extras; waiting on both texts means
     * goods and the default address have loaded before any click.
     */
    private static FireOrderActivity confirm(Intent in, String total) {
        FireOrderActivity f = launch(in.setClass(RuntimeEnvironment.getApplication(), FireOrderActivity.class));
        waitFor(() -> text(f, R.id.tv_total_price).equals(total) && text(f, R.id.tv_recive_person).equals("收货人:张伟"));
        return f;
    }

    @Test
    public void fromTheCartWithAddressDateInvoiceCouponsAndMessageByRemittance() throws Exception {
        // Cart rows 4001 and 4002: 2 x 78.00 plus 1 x 268.00 gives the 424.00 total.
        FireOrderActivity f = confirm(new Intent().putStringArrayListExtra("goodsSkus", new ArrayList<>(Arrays.asList("4001", "4002"))), "￥424.00");
        assertEquals("1张可用", text(f, R.id.tv_coupon));
        String shown = texts(f.findViewById(R.id.ll_goodslist));
        assertTrue(shown, shown.contains("驰远全合成机油 5W-30|1L 单瓶|￥78.00|x2|4L 4瓶/箱|￥268.00|x1"));

        // The address list opens in select mode, and clicking its second row picks the other
        // seeded address.
        f.findViewById(R.id.ll_addr).performClick();
        Intent started = nextStarted();
        assertTrue(started.getBooleanExtra("forselect", false));
        Activity pick = launch(started);
        ListView lv = pick.findViewById(R.id.lv_addr);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        back(f, started, pick);
        assertEquals("收货人:刘洋", text(f, R.id.tv_recive_person));

        // Confirming the date popup without turning it keeps the date it offers; the shown text is
        // split on - so it can be compared with the saved receiver time later.
        f.findViewById(R.id.rl_wishtime).performClick();
        popup(R.id.btn_choose);
        String[] wish = text(f, R.id.tv_wishtime).split("-");

        f.findViewById(R.id.rl_invoice).performClick();
        started = nextStarted();
        Activity invoice = launch(started);
        invoice.findViewById(R.id.ll_common_invoice).performClick();
        ((EditText) invoice.findViewById(R.id.et_invoice_title)).setText("广州天河汽配商行");
        invoice.findViewById(R.id.tv_sure).performClick();
        back(f, started, invoice);
        assertEquals("广州天河汽配商行", text(f, R.id.tv_invoice));

        f.findViewById(R.id.rl_coupon).performClick();
        started = nextStarted();
        // The coupon page's path carries the dealer, the cart's SKU codes and their counts (each
        // followed by a comma), and the user id.
        assertTrue(started.getStringExtra("path").contains("dealerId=2001&goodsIds=CY5W30L1,CY5W30L4,&goodsNums=2,1,&userId=1001"));
        Activity coupons = launch(started);
        WebView page = coupons.findViewById(R.id.wv_operate);
        // Calling the web client's URL hook directly delivers the page's answer; the 20 in it is
        // the discount the screen then shows.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app:searchDealerCoupon_20_[7001]"); // what the page answers
        back(f, started, coupons);
        assertEquals("已减免￥20", text(f, R.id.tv_coupon_choose));

        ((EditText) f.findViewById(R.id.et_memo)).setText("周末送货");
        f.findViewById(R.id.rl_payment).performClick();
        // tv_money in the payment popup selects remittance, which the server stores as pay type 3.
        popup(R.id.tv_money);
        assertEquals("汇款", text(f, R.id.tv_payment));
        // Submitting opens the order-submitted screen; the price to pay is 424 less the 20 coupon,
        // which gives 404.
        f.findViewById(R.id.tv_submit).performClick();
        Intent next = nextStarted();
        assertEquals(OrderSubmitActivity.class.getName(), next.getComponent().getClassName());
        JSONObject o = store.find("order", "dOrderId", next.getStringExtra("orderId"));
        assertEquals(3, o.getInt("dPayType"));
        assertEquals(404.0, o.getDouble("dOrderNeedPrice"), 0.001);
        JSONObject to = o.getJSONObject("derlerOrderReceiver");
        assertEquals("刘洋", to.getString("dReceiverName"));
        assertEquals("周末送货", to.getString("dReceiverRemark"));
        // The receiver time is stored with the month and day zero-padded and a midnight time, so
        // month 3 and day 7 become 03 and 07.
        assertEquals(String.format("%s-%02d-%02d 00:00:00", wish[0], Integer.parseInt(wish[1]), Integer.parseInt(wish[2])), to.getString("dReceiverTime"));
        assertEquals("广州天河汽配商行", o.getJSONObject("dealerOrderInvoice").getString("dInvoiceInfo"));
        // Only the two ordered rows leave the cart; of the four seeded rows, two remain.
        assertNull(store.find("cart", "dskId", "4001"));
        assertNull(store.find("cart", "dskId", "4002"));
        assertEquals(2, store.table("cart").size());
        assertTrue(f.isFinishing());
    }

    @Test
    public void buyNowPaysOnlineAndLeavesTheCartAlone() throws Exception {
        // A buy-now item is the SKU row id, count and SKU code joined by -, and 2 x 380.00 gives
        // the 760.00 total.
        FireOrderActivity f = confirm(new Intent().putExtra("type", 1).putStringArrayListExtra("goodsSkus",
                new ArrayList<>(Arrays.asList("4008-2-MG60AH"))), "￥760.00");
        // Back asks for confirmation first, and cancelling keeps the screen open.
        f.findViewById(R.id.layout_back).performClick();
        assertEquals("确定要离开当前页面吗？", text(Screens.popupView(), R.id.confirm_text));
        popup(R.id.confirm_cancel);
        assertFalse(f.isFinishing());
        JSONObject battery = store.find("goods", "goodsId", 3006);
        int stock = battery.getInt("inventory");
        // With stock at 0 the submit is refused; the button must become clickable again with the
        // background colour the assert names.
        battery.put("inventory", 0);
        f.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> f.findViewById(R.id.tv_submit).isClickable());
        assertEquals("a refused order can be sent again", 0xffed1236, ((ColorDrawable) f.findViewById(R.id.tv_submit).getBackground()).getColor());
        // With stock restored, the same screen submits again and online payment leads to the pay
        // screen; stock drops by the 2 ordered, to 88.
        battery.put("inventory", stock);
        f.findViewById(R.id.tv_submit).performClick();
        Intent next = nextStarted();
        assertEquals(PayOnlineActivity.class.getName(), next.getComponent().getClassName());
        JSONObject o = store.find("order", "dOrderId", next.getStringExtra("orderId"));
        assertEquals(1, o.getInt("dPayType"));
        assertEquals(10, o.getInt("dOrderStatus"));
        assertEquals(88, store.find("goods", "goodsId", 3006).getInt("inventory"));
        // Buying now leaves the cart untouched, so all four seeded rows are still there.
        assertEquals(4, store.table("cart").size());
    }
}
