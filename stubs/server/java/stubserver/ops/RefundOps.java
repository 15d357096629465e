// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/**
 * Refunds / after-sales (seed only: made on the supplier's side). Table "refund": reId, reNo, reOrderId, reUserId,
 * reType (1 return, 2 refund, 3 both), reShipType (1 pickup, 2 logistics, 3 no return), reRefundStatus (10 to review,
 * 20 approved, 30 rejected, 40 goods received, 50 refunded, 60 completed, 70 closed), reRefundMoney, reDicCode
 * (reason / review text), reCreateTime, reAddrProvince, reAddrCity, reAddrDistrict, reAddrDetail,
 * lines [{dskId, dogGoodsCount}] (names, pictures, specs and prices come from the order's line of that SKU).
 */
public final class RefundOps {
    private RefundOps() {}

    public static void register(Registry r) {
        r.add("dealer.refund.service", "queryDealerRefundListApp", RefundOps::list);
        r.add("dealer.refund.service", "queryDealerRefundInfoApp", RefundOps::detail);
    }

    /** A refund as the app reads it: refundInfo and goodsInfoList [{goodsId, dogGoodsName, dealerGoodsMainPhotoId, goodsSkuInfo}]. */
    static JSONObject view(Call c, JSONObject r) throws Exception {
        JSONArray groups = OrderOps.goods(r.optJSONArray("lines"), c.store.find("order", "dOrderId", r.opt("reOrderId")), "dogGoodsPrice");
        JSONArray goods = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i).getJSONObject("dealerOrderGoods");
            goods.put(Call.copy(g, "dogOrderGoodsId").put("goodsSkuInfo", groups.getJSONObject(i).getJSONArray("dealerOrderGoodsSpecList")));
        }
        return new JSONObject().put("refundInfo", Call.copy(r, "lines")).put("goodsInfoList", goods);
    }

    /** The user's refunds, all or one order's, newest first, one page. */
    static JSONObject list(Call c) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : c.store.findAll("refund", "reUserId", c.userId()))
            if (c.str("orderId").isEmpty() || c.str("orderId").equals(Call.text(r.opt("reOrderId")))) rows.add(r);
        rows.sort((a, b) -> Call.text(b.opt("reCreateTime")).compareTo(Call.text(a.opt("reCreateTime"))));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) out.add(view(c, r));
        return Call.ok(c.page(out));
    }

    static JSONObject detail(Call c) throws Exception {
        JSONObject r = c.store.find("refund", "reId", c.str("refundId"));
        return r == null ? Call.fail(-1, "售后单不存在") : Call.ok(view(c, r));
    }
}
