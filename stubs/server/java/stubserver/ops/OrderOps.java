// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Op;
import stubserver.Registry;

/**
 * Orders, deliveries and delivery-task counts.
 * <p>
 * Table "order" (made by CartOps when an order is placed, and by seed/order.json), one row per order:
 * dOrderId (number), dOrderNo (text), dUserId, dDealerId, dOrderStatus (10 to pay; 20/30/50 to stock out; 40 to ship;
 * 70 shipped; 80 done; 1 closed; 2 suspended), dPayStatus (1 unpaid, 2 paid), dPayType (1 online, 2 cash on delivery,
 * 3 remittance), dStartTime and dEndTime ("yyyy-MM-dd HH:mm:ss", dEndTime "" until done), dOrderTotalPrice,
 * dOrderNeedPrice, dOrderAdjustFee, dSellerDiscount (numbers), dDeleteStatus (0, or 1 once the user deleted it),
 * dealerOrderInvoice {dInvoiceKind 1/2/3, dInvoiceInfo, dInvoiceCompany}, derlerOrderReceiver {dReceiverName,
 * dReceiverMobile, dReceiverProvince, dReceiverCity, dReceiverDistrict, dReceiverAddress, dReceiverTime ("" or
 * "yyyy-MM-dd HH:mm:ss": the detail screen shows 11 characters), dReceiverRemark}, lines [{goodsId, dskId, dskSku,
 * dogGoodsName, dealerGoodsMainPhotoId, specValStr, dogSalesPrice (per pack), dogGoodsCount (packs)}]. (Rows holding
 * the reply's grouped dealerOrderGoodsList instead of lines are read too.)
 * <p>
 * Table "delivery" (seed only: the supplier stocks out and ships): deliveryId, deliveryNo, orderId, deliveryAddTime,
 * deliveryType (1 group, 2 outlet, 3 express), deliveryGoodsStatus (types 1/3: 10 not shipped; type 2: 60/70/80
 * shipped), dLogisticsNumber, dLogisticsCompany, transportCompanyName, dNo, deliverySentGoodsTime,
 * deliveryArriveTime, lines [{dskId, dogGoodsCount}], records [{dDetailRecord, dDetailAddTime}] (oldest first).
 * <p>
 * Table "distribute" (delivery tasks, seeded by seed/distribute.json; read only here): see {@link #distributeTotal}.
 */
public final class OrderOps {
    private OrderOps() {}

    static final String S = "dealer.order.service";
    private static Registry all;

    public static void register(Registry r) {
        r.add(S, "queryAllDealerOrderForApp", OrderOps::list);
        r.add(S, "queryDealerOrderDetail", OrderOps::detail);
        r.add(S, "closeDealerOrderByOrderId", OrderOps::close);
        r.add(S, "insertDealerOrderAgain", OrderOps::again);
        if (r.find(S, "queryDealerOrderGoodsStatus") == null) r.add(S, "queryDealerOrderGoodsStatus", OrderOps::goodsStatus);
        r.add(S, "queryDealerOrderDeliveryStatistics", OrderOps::deliveryStatistics);
        r.add(S, "outAndSendRecord", OrderOps::deliveries);
        r.add(S, "queryDealerOrderDeliveryDetailInfo", OrderOps::deliveryDetail);
        r.add("distribute.frame.service", "queryDistributeTotalNumByCategory", OrderOps::distributeTotal);
        r.add("dealerorder.faultOrder.service", "queryFaultOrderCountByParentForApp", OrderOps::faultCount);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The order's SKU lines: [{goodsId, dskId, dskSku, dogGoodsName, dealerGoodsMainPhotoId, specValStr, dogSalesPrice, dogGoodsCount}]. */
    static JSONArray lines(JSONObject o) {
        if (o != null && o.optJSONArray("lines") != null) return o.optJSONArray("lines");
        JSONArray out = new JSONArray(), gl = o == null ? null : o.optJSONArray("dealerOrderGoodsList");
        for (int i = 0; gl != null && i < gl.length(); i++) {
            JSONObject head = gl.optJSONObject(i).optJSONObject("dealerOrderGoods");
            JSONArray specs = gl.optJSONObject(i).optJSONArray("dealerOrderGoodsSpecList");
            for (int k = 0; head != null && specs != null && k < specs.length(); k++)
                try {
                    out.put(Call.copy(specs.getJSONObject(k)).put("goodsId", head.opt("dogOrderGoodsId"))
                            .put("dogGoodsName", head.opt("dogGoodsName")).put("dealerGoodsMainPhotoId", head.opt("dealerGoodsMainPhotoId")));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
        }
        return out;
    }

    static int status(JSONObject order) {
        return Call.toInt(order.opt("dOrderStatus"), 0);
    }

    /** The tab filter of queryAllDealerOrderForApp. */
    static boolean inTab(String tab, int st) {
        switch (tab) {
            case "ORDER_WAITPAY": return st == 10;
            case "ORDER_SHIP": return st == 20 || st == 30 || st == 40 || st == 50;
            case "ORDER_RECEIVE": return st == 70;
            case "ORDER_DONE": return st == 80;
            default: return true;
        }
    }

    /** The user's orders (not deleted) in the tab given by status, newest first, one page. */
    static JSONObject list(Call c) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : c.store.findAll("order", "dUserId", c.userId()))
            if (Call.toInt(o.opt("dDeleteStatus"), 0) != 1 && inTab(c.str("status"), status(o))) rows.add(o);
        rows.sort((a, b) -> Call.text(b.opt("dStartTime")).compareTo(Call.text(a.opt("dStartTime"))) != 0
                ? Call.text(b.opt("dStartTime")).compareTo(Call.text(a.opt("dStartTime")))
                : Long.compare(Call.toLong(b.opt("dOrderId"), 0), Call.toLong(a.opt("dOrderId"), 0)));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows)
            out.add(new JSONObject().put("dealerOrder", head(o)).put("dealerOrderTotalGoodsCount", count(lines(o)))
                    .put("dealerOrderGoodsList", goods(lines(o), o, "dogSalesPrice")));
        return Call.ok(c.page(out));
    }

    static JSONObject head(JSONObject o) {
        return Call.copy(o, "lines", "dealerOrderGoodsList", "dealerOrderInvoice", "derlerOrderReceiver");
    }

    static int count(JSONArray lines) {
        int n = 0;
        for (int i = 0; lines != null && i < lines.length(); i++) n += Call.toInt(lines.optJSONObject(i).opt("dogGoodsCount"), 0);
        return n;
    }

    /** The order line of a SKU (for names, pictures, specs and prices of delivery and refund lines). */
    static JSONObject line(JSONObject order, Object dskId) {
        JSONArray lines = lines(order);
        for (int i = 0; lines != null && i < lines.length(); i++)
            if (Call.text(lines.optJSONObject(i).opt("dskId")).equals(Call.text(dskId))) return lines.optJSONObject(i);
        return new JSONObject();
    }

    /**
     * Lines [{dskId, dogGoodsCount, ...}] grouped by goods: [{dealerOrderGoods {dogOrderGoodsId = goodsId, goodsId,
     * dogGoodsName, dealerGoodsMainPhotoId}, dealerOrderGoodsSpecList [{specValStr, priceKey, dogGoodsCount}]}];
     * what a line lacks is taken from the order's line of the same SKU.
     */
    static JSONArray goods(JSONArray lines, JSONObject order, String priceKey) throws Exception {
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject l = lines.optJSONObject(i), ol = line(order, l.opt("dskId"));
            String goodsId = Call.text(ol.has("goodsId") ? ol.opt("goodsId") : l.opt("goodsId"));
            JSONObject g = groups.get(goodsId);
            if (g == null) {
                g = new JSONObject().put("dealerOrderGoods", new JSONObject().put("dogOrderGoodsId", goodsId).put("goodsId", goodsId)
                        .put("dogGoodsName", ol.opt("dogGoodsName")).put("dealerGoodsMainPhotoId", ol.opt("dealerGoodsMainPhotoId")))
                        .put("dealerOrderGoodsSpecList", new JSONArray());
                groups.put(goodsId, g);
            }
            g.getJSONArray("dealerOrderGoodsSpecList").put(new JSONObject().put("dskId", l.opt("dskId"))
                    .put("specValStr", ol.opt("specValStr")).put(priceKey, ol.opt("dogSalesPrice")).put("dogGoodsCount", l.opt("dogGoodsCount")));
        }
        return new JSONArray(groups.values());
    }

    static JSONObject own(Call c, String idKey) {
        JSONObject o = c.store.find("order", "dOrderId", c.str(idKey));
        return o == null || Call.toInt(o.opt("dDeleteStatus"), 0) == 1 ? null : o;
    }

    static JSONObject detail(Call c) throws Exception {
        JSONObject o = own(c, "dOrderId");
        if (o == null) return Call.fail(-1, "订单不存在");
        JSONArray refunds = new JSONArray();
        for (JSONObject r : c.store.findAll("refund", "reOrderId", o.opt("dOrderId")))
            refunds.put(Call.copy(r, "lines"));
        return Call.ok(new JSONObject().put("refundInfoList", refunds).put("dealerOrder", head(o))
                .put("dealerOrderInvoice", o.optJSONObject("dealerOrderInvoice") == null ? new JSONObject() : o.getJSONObject("dealerOrderInvoice"))
                .put("derlerOrderReceiver", receiver(o))
                .put("dealerOrderGoodsList", goods(lines(o), o, "dogSalesPrice"))
                .put("dealerOrderTotalNum", count(lines(o))));
    }

    /** The receiver, its wished date as "yyyy-MM-dd HH:mm:ss" (the app sends "yyyy-M-d"; the screen shows 11 characters). */
    static JSONObject receiver(JSONObject o) throws Exception {
        JSONObject r = o.optJSONObject("derlerOrderReceiver") == null ? new JSONObject() : Call.copy(o.getJSONObject("derlerOrderReceiver"));
        String t = Call.text(r.opt("dReceiverTime")).trim();
        if (!t.isEmpty() && t.length() < 19)
            try {
                r.put("dReceiverTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyy-M-d").parse(t)));
            } catch (java.text.ParseException ignored) {
            }
        return r;
    }

    /** A refund still being handled (not rejected 30, completed 60 or closed 70). */
    static boolean openRefund(JSONObject r) {
        int st = Call.toInt(r.opt("reRefundStatus"), 0);
        return st != 30 && st != 60 && st != 70;
    }

    /** CLOSE an unpaid order (10, or 20 unpaid by remittance) → 1; CONFIRM receipt of a shipped order (70) → 80; DELETE a closed or done order. */
    static JSONObject close(Call c) throws Exception {
        JSONObject o = own(c, "dOrderId");
        if (o == null || !Call.text(o.opt("dUserId")).equals(c.str("dUserId", c.uid()))) return Call.fail(-1, "订单不存在");
        int st = status(o);
        boolean unpaid = Call.toInt(o.opt("dPayStatus"), 1) == 1;
        switch (c.str("type")) {
            case "CLOSE":
                if (!(st == 10 || st == 20 && unpaid)) return Call.fail(-1, "订单当前状态不能取消");
                o.put("dOrderStatus", 1).put("dEndTime", now());
                return Call.ok();
            case "CONFIRM":
                if (st != 70) return Call.fail(-1, "订单当前状态不能确认收货");
                for (JSONObject r : c.store.findAll("refund", "reOrderId", o.opt("dOrderId")))
                    if (openRefund(r)) return Call.fail(-1, "该订单有商品正在申请售后，无法确认收货!");
                String t = now();
                o.put("dOrderStatus", 80).put("dEndTime", t);
                for (JSONObject d : c.store.findAll("delivery", "orderId", o.opt("dOrderId"))) {
                    if (Call.toInt(d.opt("deliveryType"), 0) == 2) d.put("deliveryGoodsStatus", 80);
                    if (d.optJSONArray("records") == null) d.put("records", new JSONArray());
                    d.getJSONArray("records").put(new JSONObject().put("dDetailRecord", "已签收，感谢使用").put("dDetailAddTime", t));
                }
                return Call.ok();
            case "DELETE":
                if (st != 1 && st != 80) return Call.fail(-1, "订单当前状态不能删除");
                o.put("dDeleteStatus", 1);
                return Call.ok();
            default:
                return Call.fail(-1, "参数错误");
        }
    }

    /** Buy again: the order's SKUs and counts go into the user's cart through the cart's own "add". */
    static JSONObject again(Call c) throws Exception {
        JSONObject o = own(c, "dOrderId");
        if (o == null) return Call.fail(-1, "订单不存在");
        synchronized (OrderOps.class) {
            if (all == null) all = Registry.standard();
        }
        Op add = all.find("dealer.goodsCart.service", "updateGoodsSkuCart");
        if (add == null) return Call.fail(-1, "进货单暂不可用");
        JSONArray items = new JSONArray();
        JSONArray lines = lines(o);
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            items.put(new JSONObject().put("goodsSkuId", Call.text(l.opt("dskId"))).put("goodsSku", Call.text(l.opt("dskSku")))
                    .put("goodsCount", Call.toInt(l.opt("dogGoodsCount"), 0)));
        }
        JSONObject biz = new JSONObject().put("optCode", "updateGoodsSkuCart").put("userId", Call.text(o.opt("dUserId")))
                .put("goodsInfoArray", items).put("type", "add");
        JSONObject r = add.handle(new Call("dealer.goodsCart.service", "updateGoodsSkuCart", biz, c.envelope, c.store, false));
        return r.optInt("returnCode") == 1 ? Call.ok() : Call.fail(r.optInt("returnCode"), r.optString("rmk"));
    }

    /** Before paying: 1 when every SKU of the order is still on sale and in stock. */
    static JSONObject goodsStatus(Call c) throws Exception {
        JSONObject o = own(c, "dOrderId");
        if (o == null) return Call.fail(-1, "订单不存在");
        if (status(o) != 10) return Call.fail(-1, "订单当前状态不能支付");
        JSONArray lines = lines(o);
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            JSONObject sku = c.store.find("goodsSku", "dskId", l.opt("dskId"));
            JSONObject g = sku == null ? null : c.store.find("goods", "goodsId", sku.opt("goodsId"));
            if (g == null || Call.toInt(sku.opt("dskStatus"), 0) != 2 || Call.toInt(g.opt("goodsIdStatus"), 0) != 2
                    || Call.toInt(g.opt("dsStatus"), 0) == 4)
                return Call.fail(-1, "商品“" + Call.text(l.opt("dogGoodsName")) + "”已失效，无法支付");
            if (Call.toInt(l.opt("dogGoodsCount"), 0) * Math.max(1, Call.toInt(sku.opt("dskExt2"), 1)) > Call.toInt(g.opt("inventory"), 0))
                return Call.fail(-1, "商品“" + Call.text(l.opt("dogGoodsName")) + "”库存不足");
        }
        return Call.ok();
    }

    static boolean shipped(JSONObject d) {
        int st = Call.toInt(d.opt("deliveryGoodsStatus"), 0);
        return Call.toInt(d.opt("deliveryType"), 0) == 2 ? st == 60 || st == 70 || st == 80 : st != 10;
    }

    /** Ordered packs, packs stocked out (every delivery) and packs shipped. */
    static JSONObject deliveryStatistics(Call c) throws Exception {
        JSONObject o = own(c, "dOrderId");
        if (o == null) return Call.fail(-1, "订单不存在");
        int out = 0, sent = 0;
        for (JSONObject d : c.store.findAll("delivery", "orderId", o.opt("dOrderId"))) {
            int n = count(d.optJSONArray("lines"));
            out += n;
            if (shipped(d)) sent += n;
        }
        return Call.ok(new JSONObject().put("goodsTotal", count(lines(o))).put("outGoodsByNoSend", out).put("outGoodsBySend", sent));
    }

    /** The deliveries (stock-outs) of an order, newest first. */
    static JSONObject deliveries(Call c) throws Exception {
        JSONObject o = c.store.find("order", "dOrderId", c.str("orderId"));
        if (o == null) return Call.fail(-1, "订单不存在");
        List<JSONObject> ds = c.store.findAll("delivery", "orderId", o.opt("dOrderId"));
        ds.sort((a, b) -> Call.text(b.opt("deliveryAddTime")).compareTo(Call.text(a.opt("deliveryAddTime"))));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : ds)
            out.add(new JSONObject().put("dealerOrderDelivery", Call.copy(d, "lines", "records"))
                    .put("dealerOrderGoodsList", goods(d.optJSONArray("lines"), o, "dogGoodsPrice")));
        return Call.ok(c.page(out));
    }

    /** One delivery with its tracking records, newest first. */
    static JSONObject deliveryDetail(Call c) throws Exception {
        JSONObject d = c.store.find("delivery", "deliveryId", c.str("deliveryId"));
        if (d == null) return Call.fail(-1, "物流信息不存在");
        JSONArray rec = d.optJSONArray("records"), out = new JSONArray();
        for (int i = rec == null ? -1 : rec.length() - 1; i >= 0; i--) out.put(rec.get(i));
        return Call.ok(new JSONObject().put("deliveryInfo", Call.copy(d, "lines", "records")).put("deliveryDetailList", out));
    }

    /** Tasks of the dealer still to handle; a staff member (userType 3) counts only the tasks given to him. */
    static List<JSONObject> tasks(Call c, String dealerId) {
        List<JSONObject> out = new ArrayList<>();
        boolean staff = c.num("userType", 0) == 3;
        for (JSONObject t : c.store.findAll("distribute", "dDealerId", dealerId)) {
            int st = Call.toInt(t.opt("dStatus"), 0);
            if (st == 70 || st == 80) continue; // closed, done
            if (staff && !Call.text(t.opt("dDistributeUserId")).equals(c.userId())) continue;
            out.add(t);
        }
        return out;
    }

    /**
     * Open delivery tasks by category. Table "distribute": dId, dDealerId, dDistributeUserId (the staff member it is
     * given to, "" while unassigned), category (c_peisong, c_daodian, c_shouhou, b_peisong, b_shouhou), dStatus
     * (20 to confirm, 50 to deliver, 60 delivering, 70 closed, 80 done).
     */
    static JSONObject distributeTotal(Call c) throws Exception {
        JSONObject data = new JSONObject();
        for (String k : new String[]{"c_daodian", "c_peisong", "c_shouhou", "b_shouhou", "b_peisong"}) data.put(k, 0);
        for (JSONObject t : tasks(c, c.str("dealerId"))) {
            String k = Call.text(t.opt("category"));
            if (data.has(k)) data.put(k, data.getInt(k) + 1);
        }
        return Call.ok(data);
    }

    /** After-sales (fault) tasks of the dealer and of its sub-dealers still to handle. */
    static JSONObject faultCount(Call c) throws Exception {
        List<String> dealers = new ArrayList<>();
        dealers.add(c.str("dDealerId"));
        for (JSONObject d : c.store.findAll("dealer", "dPid", c.str("dDealerId"))) dealers.add(Call.text(d.opt("dId")));
        int n = 0;
        for (String id : dealers)
            for (JSONObject t : tasks(c, id)) if (Call.text(t.opt("category")).endsWith("_shouhou")) n++;
        return Call.ok(new JSONObject().put("waitService", n));
    }
}
