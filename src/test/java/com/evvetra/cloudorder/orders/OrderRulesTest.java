/*
 * Calls the app's OrderRequset methods directly and checks their replies and the stored order
 * rows. close and tab turn the callback into a return value: they keep the reply in an
 * AtomicReference and wait until it is set. status reads the stored dOrderStatus, with 0 as the
 * default passed to Call.toInt. cancelConfirmDeleteRules changes the store step by step, and its
 * last line counts the orders left after a delete.
 */
package com.evvetra.cloudorder.orders;

import static org.junit.Assert.assertEquals;

import com.evvetra.cloudorder.business.order.request.OrderRequset;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Call;

/** The order rules the list and detail actions rest on, through the app's own request class. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest extends OrdersTestBase {

    static JSONObject close(String type, String orderId) {
        AtomicReference<Object> r = new AtomicReference<>();
        // Only the reply object is kept and the what argument is ignored. The wait ends as soon as
        // any reply is set.
        OrderRequset.closeDealerOrderByOrderId(type, orderId, RuntimeEnvironment.getApplication(), (what, obj) -> r.set(obj));
        waitFor(() -> r.get() != null);
        return (JSONObject) r.get();
    }

    static int status(String orderId) {
        return Call.toInt(server.store().find("order", "dOrderId", orderId).opt("dOrderStatus"), 0);
    }

    static JSONArray tab(String status, int page) {
        AtomicReference<Object> r = new AtomicReference<>();
        // Page size 6 matches the list screen's first page.
        OrderRequset.queryAllDealerOrderForApp(page, 6, status, RuntimeEnvironment.getApplication(), (what, obj) -> r.set(obj));
        waitFor(() -> r.get() != null);
        return ((JSONObject) r.get()).optJSONArray("data");
    }

    @Test
    public void cancelConfirmDeleteRules() {
        // Each rule is read from returnCode, where 1 means done and -1 means refused.
        assertEquals(-1, close("CLOSE", "5003").optInt("returnCode"));   // paid: no cancel
        assertEquals(1, close("CLOSE", "5002").optInt("returnCode"));    // unpaid remittance
        assertEquals(1, status("5002"));
        assertEquals("该订单有商品正在申请售后，无法确认收货!", close("CONFIRM", "5006").optString("rmk"));
        // The refused confirm leaves order 5006 at status 70.
        assertEquals(70, status("5006"));
        assertEquals(-1, close("CONFIRM", "5004").optInt("returnCode")); // not shipped yet
        assertEquals(-1, close("DELETE", "5005").optInt("returnCode"));  // shipped, not done
        assertEquals(1, close("DELETE", "5008").optInt("returnCode"));
        // Nine orders page as 6 + 3 in tabsAndPaging. Deleting 5008 leaves 8 across the first two
        // pages.
        assertEquals(8, tab("ORDER_ALL", 1).length() + tab("ORDER_ALL", 2).length());
    }

    @Test
    public void tabsAndPaging() {
        assertEquals(6, tab("ORDER_ALL", 1).length());
        assertEquals(3, tab("ORDER_ALL", 2).length());
        // Page 3 is past the end and yields an empty data array.
        assertEquals(0, tab("ORDER_ALL", 3).length());
        assertEquals(1, tab("ORDER_WAITPAY", 1).length());
        assertEquals(3, tab("ORDER_SHIP", 1).length());
        assertEquals(2, tab("ORDER_RECEIVE", 1).length());
        assertEquals(2, tab("ORDER_DONE", 1).length());
        JSONObject first = tab("ORDER_ALL", 1).optJSONObject(0);
        // Order 5001 comes first, with 3 goods in all and 2 specs on its first goods entry.
        assertEquals("5001", first.optJSONObject("dealerOrder").optString("dOrderId"));
        assertEquals(3, first.optInt("dealerOrderTotalGoodsCount"));
        assertEquals(2, first.optJSONArray("dealerOrderGoodsList").optJSONObject(0).optJSONArray("dealerOrderGoodsSpecList").length());
    }
}
