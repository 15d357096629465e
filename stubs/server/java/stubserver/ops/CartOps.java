// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;
import stubserver.Store;

/**
 * The purchase list (table "cart": userId, dskId, count in packs) over the catalogue of seed/goods.json (table
 * "goods": goodsId, goodsName, goodsMainPhotoId, inventory = stock in single units shared by the goods' SKUs,
 * goodsIdStatus 2 = sellable; table "goodsSku": dskId, goodsId, dskSku, dskSalePrice per pack, dskExt2 = pack size,
 * dskStatus 2 = on sale, specValStr), the buy-now preview and the making of orders.
 * <p>An order is a row of table "order" in the shape OrderOps reads: the dealerOrder fields (dOrderId, dOrderNo,
 * dUserId, dDealerId, dOrderStatus 10 to pay / 20 to stock out, dPayStatus 1 unpaid, dPayType 1 online / 3 remittance,
 * dStartTime, dEndTime, dOrderTotalPrice, dOrderNeedPrice, dOrderAdjustFee, dSellerDiscount, dDeleteStatus), the
 * snapshots dealerOrderInvoice and derlerOrderReceiver, and lines [{goodsId, dskId, dskSku, dogGoodsName,
 * dealerGoodsMainPhotoId, specValStr, dogSalesPrice per pack, dogGoodsCount in packs}].
 * Making an order takes its units from the goods' stock.
 */
public final class CartOps {
    private CartOps() {}

    public static void register(Registry r) {
        String s = "dealer.goodsCart.service";
        r.add(s, "queryGoodsCartListByUserId", CartOps::list);
        r.add(s, "queryGoodsCartCountByUserId", CartOps::count);
        r.add(s, "updateGoodsSkuCart", CartOps::update);
        r.add(s, "deleteGoodsSkuCart", CartOps::delete);
        r.add(s, "calcGoodsPrice", CartOps::calc);
        r.add(s, "queryGoodsCartListByUserIdForGoodsSku", CartOps::preview);
        r.add("dealer.order.service", "insertDealerOrderNow", CartOps::previewNow);
        r.add("dealer.order.service", "insertDealerOrder", c -> order(c, "goodsInfoArray", true));
        r.add("dealer.order.service", "insertDealerOrderImmediately", c -> order(c, "goodsSkuArray", false));
    }

    // ---- catalogue ----

    static JSONObject sku(Store s, Object dskId) {
        return s.find("goodsSku", "dskId", dskId);
    }

    static JSONObject goodsOf(Store s, JSONObject sku) {
        return s.find("goods", "goodsId", sku.opt("goodsId"));
    }

    static int pack(JSONObject sku) {
        return Math.max(1, Call.toInt(sku.opt("dskExt2"), 1));
    }

    static boolean sellable(Store s, JSONObject sku) {
        JSONObject g = goodsOf(s, sku);
        return g != null && Call.toInt(sku.opt("dskStatus"), 0) == 2 && Call.toInt(g.opt("goodsIdStatus"), 0) == 2
                && Call.toInt(g.opt("inventory"), 0) > 0;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    // ---- cart lines ----

    static List<JSONObject> lines(Store s, String user) {
        return s.findAll("cart", "userId", user);
    }

    static JSONObject line(Store s, String user, Object dskId) {
        for (JSONObject l : lines(s, user)) if (Call.text(l.opt("dskId")).equals(Call.text(dskId))) return l;
        return null;
    }

    /** Adds count packs of a SKU to a user's purchase list. */
    public static void add(Store s, String user, Object dskId, int count) throws Exception {
        JSONObject l = line(s, user, dskId);
        if (l == null) s.table("cart").add(new JSONObject().put("userId", user).put("dskId", Call.text(dskId)).put("count", count));
        else l.put("count", Call.toInt(l.opt("count"), 0) + count);
    }

    /** Packs of the SKU the user may hold: the goods' stock less the units the user's other lines of it hold. */
    static int max(Store s, String user, JSONObject sku) {
        JSONObject g = goodsOf(s, sku);
        int left = g == null ? 0 : Call.toInt(g.opt("inventory"), 0);
        for (JSONObject l : lines(s, user)) {
            JSONObject o = sku(s, l.opt("dskId"));
            if (o != null && o != sku && Call.text(o.opt("goodsId")).equals(Call.text(sku.opt("goodsId"))))
                left -= Call.toInt(l.opt("count"), 0) * pack(o);
        }
        return Math.max(0, left) / pack(sku);
    }

    /** A cart line as the purchase list shows it. */
    static JSONObject cg(Store s, JSONObject sku, int count) throws Exception {
        JSONObject g = goodsOf(s, sku);
        return new JSONObject().put("cgGoodsId", Call.text(sku.opt("goodsId"))).put("cgDskId", Call.text(sku.opt("dskId")))
                .put("cgGoodsSku", Call.text(sku.opt("dskSku"))).put("cgSpecInfo", Call.text(sku.opt("specValStr")))
                .put("cgPrice", money(price(sku))).put("cgCount", count)
                .put("goodsSpuMainImgId", g == null ? "" : Call.text(g.opt("goodsMainPhotoId")))
                .put("goodsSkuInventory", g == null ? 0 : Call.toInt(g.opt("inventory"), 0))
                .put("goodsStatus", Call.toInt(sku.opt("dskStatus"), 0)).put("dskExt2", pack(sku));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The app's wished date "yyyy-M-d" as "yyyy-MM-dd 00:00:00"; "" when none was picked. */
    static String day(String ymd) {
        String[] p = ymd.split("-");
        if (p.length != 3) return "";
        return String.format(Locale.ROOT, "%s-%02d-%02d 00:00:00", p[0], Call.toInt(p[1], 1), Call.toInt(p[2], 1));
    }

    static double price(JSONObject sku) {
        Object p = sku.opt("dskSalePrice");
        return p instanceof Number ? ((Number) p).doubleValue() : Double.parseDouble(Call.text(p).isEmpty() ? "0" : Call.text(p));
    }

    /** Lines grouped by goods, in the order first met: [{goodsSpuId, goodsSpuName, goodsImgId, goodsSkuInfo:[cg...]}]. */
    static JSONArray group(Store s, List<JSONObject[]> skuCounts) throws Exception {
        Map<String, JSONObject> byGoods = new LinkedHashMap<>();
        for (JSONObject[] sc : skuCounts) {
            JSONObject sku = sc[0];
            String gid = Call.text(sku.opt("goodsId"));
            JSONObject item = byGoods.get(gid);
            if (item == null) {
                JSONObject g = goodsOf(s, sku);
                item = new JSONObject().put("goodsSpuId", gid).put("goodsSpuName", g == null ? "" : Call.text(g.opt("goodsName")))
                        .put("goodsImgId", g == null ? "" : Call.text(g.opt("goodsMainPhotoId"))).put("goodsSkuInfo", new JSONArray());
                byGoods.put(gid, item);
            }
            item.getJSONArray("goodsSkuInfo").put(cg(s, sku, Call.toInt(sc[1].opt("count"), 0)));
        }
        JSONArray out = new JSONArray();
        for (JSONObject item : byGoods.values()) out.put(item);
        return out;
    }

    /** The user's lines whose dskId is among ids (all lines when ids is null), with their SKUs. */
    static List<JSONObject[]> chosen(Store s, String user, JSONArray ids) {
        List<String> want = new ArrayList<>();
        if (ids != null) for (int i = 0; i < ids.length(); i++) want.add(Call.text(ids.opt(i)));
        List<JSONObject[]> out = new ArrayList<>();
        for (JSONObject l : lines(s, user)) {
            JSONObject sku = sku(s, l.opt("dskId"));
            if (sku != null && (ids == null || want.contains(Call.text(l.opt("dskId"))))) out.add(new JSONObject[]{sku, l});
        }
        return out;
    }

    // ---- operations ----

    static JSONObject list(Call c) throws Exception {
        return Call.ok(new JSONObject().put("goodsList", group(c.store, chosen(c.store, c.userId(), null))));
    }

    static JSONObject count(Call c) throws Exception {
        return Call.ok(new JSONObject().put("goodsTotalCount", lines(c.store, c.userId()).size()));
    }

    /** add: adds packs; update: sets the count (≥ 1). Refused beyond the stock; data = the packs allowed. */
    static JSONObject update(Call c) throws Exception {
        String user = c.userId();
        boolean add = "add".equals(c.str("type"));
        JSONArray items = c.arr("goodsInfoArray");
        if (items.length() == 0) return Call.fail(-1, "请选择商品");
        int allowed = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.optJSONObject(i);
            JSONObject sku = it == null ? null : sku(c.store, it.opt("goodsSkuId"));
            if (sku == null || !sellable(c.store, sku)) return Call.fail(-1, "商品已失效").put("data", 0);
            int n = Call.toInt(it.opt("goodsCount"), 0);
            JSONObject l = line(c.store, user, sku.opt("dskId"));
            int want = add ? n + (l == null ? 0 : Call.toInt(l.opt("count"), 0)) : n;
            allowed = max(c.store, user, sku);
            if (n < 1) return Call.fail(-1, "商品数量不能小于1").put("data", allowed);
            if (want > allowed) return Call.fail(-1, "库存不足，最多可购买" + allowed + "个").put("data", allowed);
            if (l == null) add(c.store, user, sku.opt("dskId"), want); else l.put("count", want);
        }
        return Call.ok(allowed);
    }

    static JSONObject delete(Call c) {
        String user = c.userId();
        JSONArray ids = c.arr("goodsSku");
        List<String> del = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) del.add(Call.text(ids.opt(i)));
        c.store.table("cart").removeIf(l -> Call.text(l.opt("userId")).equals(user) && del.contains(Call.text(l.opt("dskId"))));
        return Call.ok();
    }

    static JSONObject calc(Call c) throws Exception {
        double total = 0;
        int n = 0;
        for (JSONObject[] sc : chosen(c.store, c.userId(), c.arr("goodsSkus"))) {
            int count = Call.toInt(sc[1].opt("count"), 0);
            total += price(sc[0]) * count;
            n += count;
        }
        return Call.ok(new JSONObject().put("totalPrice", money(total)).put("totalCout", n));
    }

    /** Checkout preview of the chosen cart lines. */
    static JSONObject preview(Call c) throws Exception {
        return Call.ok(previewOf(c, chosen(c.store, c.userId(), c.arr("goodsSkus"))));
    }

    /** Buy-now preview of the given SKUs and counts; the cart stays as it is. */
    static JSONObject previewNow(Call c) throws Exception {
        List<JSONObject[]> given = given(c, c.arr("goodsSkuArray"));
        if (given == null) return Call.fail(-1, "商品已失效");
        return Call.ok(previewOf(c, given));
    }

    static JSONObject previewOf(Call c, List<JSONObject[]> scs) throws Exception {
        double total = 0;
        for (JSONObject[] sc : scs) total += price(sc[0]) * Call.toInt(sc[1].opt("count"), 0);
        return new JSONObject().put("goodsCart", new JSONObject().put("cTotalPrice", money(total)))
                .put("goodsList", group(c.store, scs))
                .put("couponCount", CouponOps.usable(c.store, dealer(c), total).size());
    }

    /** [{goodsSkuId, goodsCount}] (or plain dskId strings meaning count 1) as (sku, {count}) pairs; null if a SKU is unknown. */
    static List<JSONObject[]> given(Call c, JSONArray items) throws Exception {
        List<JSONObject[]> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.optJSONObject(i);
            JSONObject sku = sku(c.store, it == null ? items.opt(i) : it.opt("goodsSkuId"));
            if (sku == null) return null;
            int n = it == null ? 1 : Call.toInt(it.opt("goodsCount"), 0);
            if (n > 0) out.add(new JSONObject[]{sku, new JSONObject().put("count", n)});
        }
        return out;
    }

    static String dealer(Call c) {
        String d = c.str("dDealerId", c.str("dealerId"));
        if (!d.isEmpty()) return d;
        JSONObject u = c.store.find("user", "userId", c.str("dUserId", c.userId()));
        JSONObject dl = u == null ? null : DealerOps.dealerOf(c, u);
        return dl == null ? "" : Call.text(dl.opt("dId"));
    }

    /** insertDealerOrder (fromCart: lines from the cart, which then leave it) / insertDealerOrderImmediately. */
    static JSONObject order(Call c, String key, boolean fromCart) throws Exception {
        Store s = c.store;
        String user = c.str("dUserId", c.userId());
        JSONObject addr = s.find("receiverAddress", "dOrderReceiverId", c.str("receiverId"));
        if (addr == null || !Call.text(addr.opt("dUserId")).equals(user)) return Call.fail(-1, "请选择收货地址");
        List<JSONObject[]> items = given(c, c.arr(key));
        if (items == null || items.isEmpty()) return Call.fail(-1, "请选择要购买的商品");
        if (fromCart) for (JSONObject[] sc : items) {
            JSONObject l = line(s, user, sc[0].opt("dskId"));
            if (l == null) return Call.fail(-1, "商品已不在进货单中");
            sc[1].put("count", Call.toInt(l.opt("count"), 0));
        }
        Map<String, Integer> units = new LinkedHashMap<>();
        double total = 0;
        for (JSONObject[] sc : items) {
            if (!sellable(s, sc[0])) return Call.fail(-1, Call.text(sc[0].opt("specValStr")) + " 已失效或库存不足");
            int n = Call.toInt(sc[1].opt("count"), 0);
            units.merge(Call.text(sc[0].opt("goodsId")), n * pack(sc[0]), Integer::sum);
            total += price(sc[0]) * n;
        }
        for (Map.Entry<String, Integer> e : units.entrySet()) {
            JSONObject g = s.find("goods", "goodsId", e.getKey());
            if (Call.toInt(g.opt("inventory"), 0) < e.getValue()) return Call.fail(-1, Call.text(g.opt("goodsName")) + " 库存不足");
        }
        String dealer = dealer(c);
        double discount = CouponOps.redeem(s, dealer, c.arr("couponArray"), total);
        for (Map.Entry<String, Integer> e : units.entrySet()) {
            JSONObject g = s.find("goods", "goodsId", e.getKey());
            g.put("inventory", Call.toInt(g.opt("inventory"), 0) - e.getValue());
        }
        JSONArray lines = new JSONArray();
        for (JSONObject[] sc : items) {
            JSONObject g = goodsOf(s, sc[0]);
            lines.put(new JSONObject().put("goodsId", Call.text(sc[0].opt("goodsId"))).put("dskId", Call.text(sc[0].opt("dskId")))
                    .put("dskSku", Call.text(sc[0].opt("dskSku"))).put("dogGoodsName", Call.text(g.opt("goodsName")))
                    .put("dealerGoodsMainPhotoId", Call.text(g.opt("goodsMainPhotoId"))).put("specValStr", Call.text(sc[0].opt("specValStr")))
                    .put("dogSalesPrice", price(sc[0])).put("dogGoodsCount", Call.toInt(sc[1].opt("count"), 0)));
        }
        JSONObject receiver = new JSONObject().put("dReceiverTime", day(c.str("dReceiverTime"))).put("dReceiverRemark", c.str("dReceiverRemark"));
        for (String k : new String[]{"dReceiverName", "dReceiverMobile", "dReceiverProvince", "dReceiverCity", "dReceiverDistrict", "dReceiverAddress"})
            receiver.put(k, Call.text(addr.opt(k)));
        JSONObject inv = s.find("invoice", "dOrderInvoiceId", c.str("invoiceId"));
        JSONObject invoice = inv != null && Call.text(inv.opt("dUserId")).equals(user) ? Call.copy(inv) : new JSONObject().put("dInvoiceKind", 3);
        boolean remit = "3".equals(c.str("dPayType"));
        long id = s.nextId("order", "dOrderId");
        Date now = new Date();
        JSONObject o = new JSONObject().put("dOrderId", id)
                .put("dOrderNo", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(now) + id)
                .put("dUserId", user).put("dDealerId", dealer).put("dUserName", c.str("dUserName"))
                .put("dOrderStatus", remit ? 20 : 10).put("dPayStatus", 1).put("dPayType", remit ? 3 : 1)
                .put("dStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(now)).put("dEndTime", "")
                .put("dOrderTotalPrice", round(total)).put("dOrderNeedPrice", round(total - discount))
                .put("dOrderAdjustFee", 0).put("dSellerDiscount", round(discount)).put("dDeleteStatus", 0)
                .put("dealerOrderInvoice", invoice).put("derlerOrderReceiver", receiver).put("lines", lines);
        s.table("order").add(o);
        if (fromCart) for (JSONObject[] sc : items) s.table("cart").remove(line(s, user, sc[0].opt("dskId")));
        return Call.ok(String.valueOf(id));
    }
}
