// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;
import stubserver.Store;

/**
 * Dealer coupons (table "coupon": couponId, dealerId, cpName, cpMoney = amount off, cpLimit = least order amount,
 * cpStatus 1 usable / 2 used). An order names its coupons by couponId in couponArray.
 */
public final class CouponOps {
    private CouponOps() {}

    public static void register(Registry r) {
        r.add("dealer.sale.service", "queryMyDealerCouponInfoCountForApp", CouponOps::countOf);
    }

    /** The dealer's usable coupons for an order of this amount. */
    static List<JSONObject> usable(Store s, String dealer, double amount) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject cp : s.findAll("coupon", "dealerId", dealer))
            if (Call.toInt(cp.opt("cpStatus"), 0) == 1 && Call.toLong(cp.opt("cpLimit"), 0) <= amount) out.add(cp);
        return out;
    }

    /** Marks the named usable coupons used (together at most the amount); returns the amount they take off. */
    static double redeem(Store s, String dealer, JSONArray ids, double amount) throws Exception {
        double off = 0;
        List<JSONObject> ok = usable(s, dealer, amount);
        for (int i = 0; i < ids.length(); i++) {
            Object id = ids.opt(i) instanceof JSONObject ? ((JSONObject) ids.opt(i)).opt("couponId") : ids.opt(i);
            for (JSONObject cp : ok) {
                if (Call.toInt(cp.opt("cpStatus"), 0) != 1 || !Call.text(cp.opt("couponId")).equals(Call.text(id))) continue;
                double m = Math.min(amount - off, Call.toLong(cp.opt("cpMoney"), 0));
                if (m <= 0) continue;
                off += m;
                cp.put("cpStatus", 2);
            }
        }
        return off;
    }

    /** data = the number of the dealer's usable coupons. */
    static JSONObject countOf(Call c) {
        return Call.ok(usable(c.store, c.str("dealerId"), Double.MAX_VALUE).size());
    }
}
