/*
 * Calls the app's cart and order request classes directly, without screens, then checks the
 * server's answers and the stub store. call turns each callback request into a blocking one by
 * waiting until the listener has fired and the app is quiet. item and update build the one-item
 * JSON array those requests take, and count reads the dealer's cart rows from the store. The
 * seeded cart, stock and prices the asserts rely on come from the store reset before each test.
 * logIn must run first so the requests go out as the dealer.
 */
package com.evvetra.cloudorder.cart;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.evvetra.cloudorder.AppTestSupport;
import org.robolectric.RuntimeEnvironment;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.business.order.request.CartRequest;
import com.evvetra.cloudorder.business.order.request.OrderRequset;
import java.util.function.Consumer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import stubserver.Store;

/** The rules the purchase list and the order rest on, through the app's request classes. */
public class CartRulesTest extends AppTestSupport {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private Store store;

    @Before
    public void setUp() {
        store = server.store();
        logIn(DEALER_PHONE, DEALER_PASSWORD);
    }

    /**
     * The one-element array lets the lambda hand out the result; a null result becomes an empty
     * JSONObject so the wait still ends, and optInt then reads its returnCode as 0.
     */
    private static JSONObject call(Consumer<HttpCompleteListener> request) {
        JSONObject[] out = new JSONObject[1];
        request.accept((what, result) -> out[0] = result == null ? new JSONObject() : (JSONObject) result);
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /**
     * Builds the items array the requests take, holding one entry with the SKU row id, SKU code
     * and count.
     */
    private static JSONArray item(String dskId, String sku, int count) throws Exception {
        return new JSONArray().put(new JSONObject().put("goodsSkuId", dskId).put("goodsSku", sku).put("goodsCount", count));
    }

    private JSONObject update(String dskId, String sku, int count, String type) throws Exception {
        JSONArray a = item(dskId, sku, count);
        return call(l -> CartRequest.updateGoodsSkuCart(a, type, ctx, l));
    }

    /**
     * Scans user 1001's cart rows for that SKU row id and keeps the last match; returns 0 when
     * there is none.
     */
    private int count(String dskId) {
        JSONObject l = null;
        for (JSONObject row : store.findAll("cart", "userId", "1001")) if (row.optString("dskId").equals(dskId)) l = row;
        return l == null ? 0 : l.optInt("count");
    }

    @Test
    public void countsStayWithinTheSharedStockCountedInPacks() throws Exception {
        // goods 3001 holds 480 units; the cart holds 2 x 4001 (1 unit each) and 1 x 4002 (4 units each)
        JSONObject r = update("4002", "CY5W30L4", 200, "update");
        assertEquals(-1, r.optInt("returnCode"));
        assertEquals(119, r.optInt("data")); // (480 - 2) / 4
        assertEquals(1, count("4002"));
        // Exactly the maximum is accepted and ties up 119 x 4 = 476 units.
        r = update("4002", "CY5W30L4", 119, "update");
        assertEquals(1, r.optInt("returnCode"));
        assertEquals(119, count("4002"));
        // Only 4 units remain for 4001, so asking for 5 is refused and its count stays at 2.
        r = update("4001", "CY5W30L1", 5, "update");
        assertEquals(4, r.optInt("data")); // 480 - 476
        assertEquals(2, count("4001"));
        // With type add, the sent count is added to the existing row rather than replacing it, so
        // 3 and then 2 give 5.
        r = update("4008", "MG60AH", 3, "add");
        assertEquals(1, r.optInt("returnCode"));
        r = update("4008", "MG60AH", 2, "add");
        assertEquals(5, count("4008"));
        r = update("4012", "CY15W40L4", 1, "add");
        assertEquals("off-shelf goods cannot be added", -1, r.optInt("returnCode"));
    }

    @Test
    public void anOrderTakesServerCountsPricesStockAndCoupons() throws Exception {
        // The request sends 99 of 4001, coupon 7001 and a null invoice. The server prices from the
        // cart's own count instead: 156 less the 20 coupon gives 136. Stock falls from 480 to 478,
        // the ordered cart row goes, the coupon's status becomes 2, and the invoice kind is 3.
        JSONArray one = item("4001", "CY5W30L1", 99);
        JSONObject r = call(l -> OrderRequset.insertDealerOrder("1", "2027-1-5", "周末送货", null, "8001", one, "[7001]", ctx, l));
        assertEquals(1, r.optInt("returnCode"));
        JSONObject o = store.find("order", "dOrderId", r.optString("data"));
        assertEquals(156.0, o.getDouble("dOrderTotalPrice"), 0.001); // the cart's 2 x 78.00, not the 99 sent
        assertEquals(136.0, o.getDouble("dOrderNeedPrice"), 0.001);
        assertEquals(10, o.getInt("dOrderStatus"));
        assertEquals(3, o.getJSONObject("dealerOrderInvoice").getInt("dInvoiceKind"));
        assertEquals(0, count("4001"));
        assertEquals(1, count("4002"));
        assertEquals(478, store.find("goods", "goodsId", 3001).getInt("inventory"));
        assertEquals(2, store.find("coupon", "couponId", 7001).getInt("cpStatus"));

        // 65 of 4005 is beyond its stock, so the immediate order is refused; 2 fit, and the new
        // order records pay type 3.
        JSONArray tooMany = item("4005", "GL2055516", 65);
        r = call(l -> OrderRequset.insertDealerOrderImmediately("3", null, "", null, "8002", tooMany, "", ctx, l));
        assertEquals("beyond the stock", -1, r.optInt("returnCode"));
        JSONArray two = item("4005", "GL2055516", 2);
        r = call(l -> OrderRequset.insertDealerOrderImmediately("3", null, "", null, "8002", two, "", ctx, l));
        o = store.find("order", "dOrderId", r.optString("data"));
        assertEquals("a remittance order waits for stock-out, not for payment", 20, o.getInt("dOrderStatus"));
        assertEquals(3, o.getInt("dPayType"));
    }
}
