// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;
import stubserver.Store;

/**
 * The goods catalogue of seed/goods.json: search with sort, filters and paging, class tree, goods detail (both
 * shapes its callers read), SKUs, availability, services, spec prices, activities and their goods, and the
 * dictionary lists (hot search words). Tables: shopClass, goodsBrand, goodsAttr, goodsService, goods, goodsSku,
 * discount, dict (see the seed's comment). A goods' stock ("inventory", single units) is shared by its SKUs.
 */
public final class GoodsOps {
    private GoodsOps() {}

    public static void register(Registry r) {
        String g = "dealer.frame.dealerGoods";
        r.add(g, "dealerGoodsSearch", GoodsOps::search);
        r.add(g, "queryDealerGoodsInfoByGoodsId", GoodsOps::detail);
        r.add(g, "queryDealerShopGoodsAreaStatusForApp", GoodsOps::areaStatus);
        r.add(g, "queryDealerGoodsListByNoPage", GoodsOps::listByIds);
        r.add(g, "queryGoodsSkuListByGoodsId", GoodsOps::skus);
        r.add("dealer.frame.shopClass", "getAllShopClassForRecomendByApp", GoodsOps::classTree);
        r.add("serviceModel.frame.serviceModel", "queryServiceModelListNoPage", c -> Call.ok(services(c.store, goods(c.store, c.str("goodsId")))));
        r.add("goods.detail.query", "goodsInventory", GoodsOps::specPrice);
        r.add("discount.web.service", "selectAllDiscount", GoodsOps::activities);
        r.add("discount.web.service", "getDiscountGoodsById", GoodsOps::activityGoods);
        if (r.find("auto.frame.base", "queryBaseDictList") == null) r.add("auto.frame.base", "queryBaseDictList", GoodsOps::dict);
    }

    // ---- catalogue helpers ----

    static JSONObject goods(Store s, Object goodsId) {
        return s.find("goods", "goodsId", goodsId);
    }

    static boolean sellable(JSONObject g) {
        return g != null && Call.toInt(g.opt("goodsIdStatus"), 0) == 2;
    }

    /** The goods' SKUs that are on sale (dskStatus 2). */
    static List<JSONObject> onSale(Store s, JSONObject g) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject k : s.findAll("goodsSku", "goodsId", g.opt("goodsId"))) if (Call.toInt(k.opt("dskStatus"), 0) == 2) out.add(k);
        return out;
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    /** "low-high" (or one price) of field over the SKUs on sale; min in [0]. */
    static String scope(List<JSONObject> skus, String field, double[] min) {
        double lo = Double.MAX_VALUE, hi = 0;
        for (JSONObject k : skus) {
            double p = k.optDouble(field, 0);
            lo = Math.min(lo, p);
            hi = Math.max(hi, p);
        }
        if (skus.isEmpty()) lo = 0;
        if (min != null) min[0] = lo;
        return lo == hi ? money(lo) : money(lo) + "-" + money(hi);
    }

    /** Spec names of the first SKU's specVal ("容量:4L;包装:箱" gives "容量,包装"). */
    static String specNames(List<JSONObject> skus) {
        if (skus.isEmpty()) return "";
        StringBuilder b = new StringBuilder();
        for (String seg : skus.get(0).optString("specVal").split(";")) {
            int i = seg.indexOf(':');
            if (i > 0) b.append(b.length() > 0 ? "," : "").append(seg.substring(0, i));
        }
        return b.toString();
    }

    /** The class and its ancestors' ids. */
    static Set<String> classPath(Store s, Object dscId) {
        Set<String> out = new HashSet<>();
        JSONObject c = s.find("shopClass", "dscId", dscId);
        while (c != null && out.add(Call.text(c.opt("dscId")))) c = s.find("shopClass", "dscId", c.opt("dscPid"));
        return out;
    }

    static JSONObject brand(Store s, JSONObject g) {
        return s.find("goodsBrand", "brandId", g.opt("brandId"));
    }

    static Set<String> texts(JSONArray a) {
        Set<String> out = new HashSet<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(Call.text(a.opt(i)));
        return out;
    }

    /** The list row of a goods: the fields the goods lists read. */
    static JSONObject row(Store s, JSONObject g) throws Exception {
        List<JSONObject> skus = onSale(s, g);
        double[] min = new double[1];
        scope(skus, "dskSalePrice", min);
        StringBuilder spec = new StringBuilder();
        for (JSONObject k : skus) spec.append(spec.length() > 0 ? " / " : "").append(k.optString("specValStr"));
        return new JSONObject().put("goodsId", Call.text(g.opt("goodsId"))).put("goodsName", g.optString("goodsName"))
                .put("goodsMainPhotoId", Call.text(g.opt("goodsMainPhotoId"))).put("goodsDiscountPrice", money(min[0]))
                .put("goodsSalenum", Call.text(g.opt("goodsSalenum"))).put("goodsSkuName", spec.toString())
                .put("goodsInventory", Call.toInt(g.opt("inventory"), 0));
    }

    // ---- search ----

    static JSONObject search(Call c) throws Exception {
        Store s = c.store;
        String key = c.str("key").trim().toLowerCase(Locale.ROOT);
        Set<String> classes = texts(c.arr("shopClassList")), brands = texts(c.arr("brandList")), tags = texts(c.arr("goodsTagCodeList"));
        JSONArray props = c.arr("propertyList");
        JSONObject price = c.obj("price");
        List<JSONObject> base = new ArrayList<>(), hits = new ArrayList<>();
        for (JSONObject g : s.table("goods")) {
            if (!sellable(g)) continue;
            Set<String> path = classPath(s, g.opt("dscId"));
            if (!key.isEmpty()) {
                StringBuilder text = new StringBuilder(g.optString("goodsName"));
                JSONObject b = brand(s, g);
                if (b != null) text.append(' ').append(b.optString("brandName"));
                for (String id : path) text.append(' ').append(s.find("shopClass", "dscId", id).optString("dscClassName"));
                if (!text.toString().toLowerCase(Locale.ROOT).contains(key)) continue;
            }
            if (!tags.isEmpty() && texts(g.optJSONArray("goodsTagCodes")).stream().noneMatch(tags::contains)) continue;
            Set<String> inPath = new HashSet<>(path);
            inPath.retainAll(classes);
            if (!classes.isEmpty() && inPath.isEmpty()) continue;
            base.add(g);
            if (!brands.isEmpty() && !brands.contains(Call.text(g.opt("brandId")))) continue;
            Set<String> vals = texts(g.optJSONArray("attrValIds"));
            boolean ok = true;
            for (int i = 0; i < props.length() && ok; i++) {
                Set<String> want = texts(props.optJSONObject(i) == null ? null : props.optJSONObject(i).optJSONArray("attrValIds"));
                want.retainAll(vals);
                ok = !want.isEmpty();
            }
            if (!ok) continue;
            double p = Double.parseDouble(row(s, g).getString("goodsDiscountPrice"));
            if (price.has("lowPrice") && p < price.optDouble("lowPrice", 0)) continue;
            if (price.has("higPrice") && price.optDouble("higPrice", 0) > 0 && p > price.optDouble("higPrice", 0)) continue;
            hits.add(g);
        }
        JSONObject sort = c.obj("sort");
        int by = Call.toInt(sort.opt("sortTypeName"), 0);
        boolean up = Call.toInt(sort.opt("sortTypeValue"), 0) == 1;
        Comparator<JSONObject> order = Comparator.comparingLong(g -> Call.toLong(g.opt("goodsId"), 0));
        if (by == 1 || by == 2) order = Comparator.comparingLong((JSONObject g) -> -Call.toLong(g.opt("goodsSalenum"), 0)).thenComparing(order);
        if (by == 4) order = Comparator.comparing((JSONObject g) -> g.optString("goodsAddTime")).reversed().thenComparing(order);
        if (by == 3) {
            Comparator<JSONObject> byPrice = Comparator.comparingDouble(g -> {
                double[] min = new double[1];
                scope(onSale(s, g), "dskSalePrice", min);
                return min[0];
            });
            order = (up ? byPrice : byPrice.reversed()).thenComparing(order);
        }
        hits.sort(order);
        JSONArray list = new JSONArray();
        JSONArray page = c.page(hits);
        for (int i = 0; i < page.length(); i++) list.put(row(s, page.getJSONObject(i)));
        JSONObject data = new JSONObject().put("goodsList", list).put("totalCount", hits.size());
        facets(s, base, data);
        return Call.ok(data).put("ReturnCode", 1);
    }

    /** Filter choices over the goods found by key, class and tag: brands, leaf classes, properties. */
    static void facets(Store s, List<JSONObject> base, JSONObject data) throws Exception {
        Map<String, JSONObject> brands = new LinkedHashMap<>(), classes = new LinkedHashMap<>();
        Set<String> vals = new HashSet<>();
        for (JSONObject g : base) {
            JSONObject b = brand(s, g), k = s.find("shopClass", "dscId", g.opt("dscId"));
            if (b != null) brands.put(Call.text(b.opt("brandId")), new JSONObject().put("effectName", b.optString("brandName")).put("effectID", Call.text(b.opt("brandId"))));
            if (k != null) classes.put(Call.text(k.opt("dscId")), new JSONObject().put("effectName", k.optString("dscClassName")).put("effectID", Call.text(k.opt("dscId"))));
            vals.addAll(texts(g.optJSONArray("attrValIds")));
        }
        JSONArray props = new JSONArray();
        for (JSONObject a : s.table("goodsAttr")) {
            JSONArray items = new JSONArray();
            JSONArray values = a.optJSONArray("values");
            for (int i = 0; values != null && i < values.length(); i++) {
                JSONObject v = values.getJSONObject(i);
                if (vals.contains(Call.text(v.opt("attrValId"))))
                    items.put(new JSONObject().put("effectName", v.optString("attrValName")).put("effectID", Call.text(v.opt("attrValId"))).put("groupId", Call.text(a.opt("attrId"))));
            }
            if (items.length() > 0) props.put(new JSONObject().put(a.optString("attrName"), items));
        }
        data.put("goodsBrandName", new JSONArray(brands.values())).put("goodsShopClassName", new JSONArray(classes.values())).put("propertyArray", props);
    }

    // ---- detail ----

    static JSONArray services(Store s, JSONObject g) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ids = g == null ? null : g.optJSONArray("serviceIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject v = s.find("goodsService", "dsServiceId", ids.opt(i));
            if (v != null) out.put(Call.copy(v));
        }
        return out;
    }

    static JSONObject detail(Call c) throws Exception {
        Store s = c.store;
        JSONObject g = goods(s, c.str("goodsId"));
        if (g == null) return Call.fail(0, "商品不存在");
        List<JSONObject> skus = onSale(s, g);
        int stock = Call.toInt(g.opt("inventory"), 0);
        JSONObject info = new JSONObject().put("goodsId", Call.text(g.opt("goodsId"))).put("dsGoodsName", g.optString("goodsName"))
                .put("salePriceScope", scope(skus, "dskSalePrice", null)).put("marketPriceScope", scope(skus, "dskMarketPrice", null))
                .put("specName", specNames(skus)).put("inventory", stock).put("dsGoodsFeatures", g.optString("dsGoodsFeatures"))
                .put("dsGoodsDetail", g.optString("goodsDetail")).put("serviceList", services(s, g)).put("specArray", legacySpecs(skus));
        for (int i = 1; i <= 5; i++) info.put("dsImg" + i + "Id", Call.text(g.opt("dsImg" + i + "Id")));
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        JSONArray params = g.optJSONArray("params");
        for (int i = 0; params != null && i < params.length(); i++) {
            JSONObject p = params.getJSONObject(i);
            groups.computeIfAbsent(p.optString("gpGoodsParamGroupName"), k -> new JSONArray()).put(Call.copy(p));
        }
        JSONArray relas = new JSONArray();
        for (Map.Entry<String, JSONArray> e : groups.entrySet()) relas.put(new JSONObject().put("groupName", e.getKey()).put("groupValue", e.getValue()));
        double[] min = new double[1];
        scope(skus, "dskSalePrice", min);
        JSONObject legacy = new JSONObject().put("id", Call.text(g.opt("goodsId"))).put("goodsName", g.optString("goodsName"))
                .put("goodsMainPhoto", Call.text(g.opt("goodsMainPhotoId"))).put("goodsInventory", stock)
                .put("storePrice", money(min[0])).put("goodsPrice", money(min[0])).put("goodsStatus", sellable(g) ? "0" : "1");
        return Call.ok(new JSONObject().put("dealerGoodsInfo", info).put("dealerGoodsParamRelas", relas)
                .put("goodsInfo", legacy).put("specArray", legacySpecs(skus)));
    }

    /** The older spec shape: one group "规格" whose values are the SKUs (gsId = dskId). */
    static JSONArray legacySpecs(List<JSONObject> skus) throws Exception {
        JSONArray pro = new JSONArray();
        for (JSONObject k : skus) pro.put(new JSONObject().put("gsId", Call.text(k.opt("dskId"))).put("value", k.optString("specValStr")).put("specimagepath", ""));
        JSONArray out = new JSONArray();
        if (pro.length() > 0) out.put(new JSONObject().put("specId", "1").put("specName", "规格").put("specType", "text").put("specPro", pro));
        return out;
    }

    /** Price and stock in packs of the chosen SKU (gsp = its dskId). */
    static JSONObject specPrice(Call c) throws Exception {
        JSONObject g = goods(c.store, c.str("goodsId"));
        JSONObject k = c.store.find("goodsSku", "dskId", c.str("gsp").split(",")[0]);
        if (g == null || k == null || !Call.text(k.opt("goodsId")).equals(Call.text(g.opt("goodsId")))) return Call.fail(0, "规格不存在");
        int packs = Call.toInt(g.opt("inventory"), 0) / Math.max(1, Call.toInt(k.opt("dskExt2"), 1));
        return Call.ok(new JSONObject().put("goodsInventory", packs).put("goodsPrice", money(k.optDouble("dskSalePrice", 0))));
    }

    // ---- statuses, goods by id, specs ----

    static JSONObject areaStatus(Call c) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ids = c.arr("goodsIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject g = goods(c.store, ids.opt(i));
            if (g != null) out.put(new JSONObject().put("goodsId", Call.text(g.opt("goodsId"))).put("goodsIdStatus", Call.toInt(g.opt("goodsIdStatus"), 1)));
        }
        return Call.ok(out);
    }

    static JSONObject listByIds(Call c) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ids = c.arr("goodsIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject g = goods(c.store, ids.opt(i));
            if (g != null) out.put(row(c.store, g).put("dsStatus", Call.toInt(g.opt("dsStatus"), 2)));
        }
        return Call.ok(out);
    }

    static JSONObject skus(Call c) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ids = c.arr("goodsIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject g = goods(c.store, ids.opt(i));
            if (g == null) continue;
            for (JSONObject k : c.store.findAll("goodsSku", "goodsId", g.opt("goodsId")))
                out.put(Call.copy(k, "dskMarketPrice").put("dskInventory", Call.toInt(g.opt("inventory"), 0)));
        }
        return Call.ok(out);
    }

    // ---- class tree ----

    static JSONObject classTree(Call c) throws Exception {
        return Call.ok(new JSONObject().put("children", children(c.store, "0")));
    }

    static JSONArray children(Store s, String pid) throws Exception {
        List<JSONObject> kids = s.findAll("shopClass", "dscPid", pid);
        kids.sort(Comparator.comparingInt(k -> Call.toInt(k.opt("dscSort"), 0)));
        JSONArray out = new JSONArray();
        for (JSONObject k : kids) {
            JSONObject n = Call.copy(k);
            for (String f : new String[]{"dscId", "dscPid", "dscImgId"}) n.put(f, Call.text(k.opt(f)));
            JSONArray sub = children(s, Call.text(k.opt("dscId")));
            if (sub.length() > 0) n.put("children", sub);
            out.put(n);
        }
        return out;
    }

    // ---- activities ----

    /** 2 = not started, 1 = running, 3 = ended, from the activity's times and now. */
    static String status(JSONObject a) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        if (now.compareTo(a.optString("starttime")) < 0) return "2";
        return now.compareTo(a.optString("endtime")) > 0 ? "3" : "1";
    }

    static JSONObject activities(Call c) throws Exception {
        List<JSONObject> all = new ArrayList<>(c.store.table("discount"));
        all.sort(Comparator.comparing((JSONObject a) -> a.optString("starttime")).reversed());
        JSONArray out = new JSONArray();
        JSONArray page = c.page(all);
        for (int i = 0; i < page.length(); i++) {
            JSONObject a = page.getJSONObject(i);
            out.put(Call.copy(a, "goods").put("id", Call.text(a.opt("id"))).put("discountImgPath", Call.text(a.opt("discountImgPath"))).put("infoStatus", status(a)));
        }
        return Call.ok(new JSONObject().put("dataKey", out).put("totalCountKey", all.size()));
    }

    static JSONObject activityGoods(Call c) throws Exception {
        JSONObject a = c.store.find("discount", "id", c.str("id"));
        if (a == null) return Call.fail(0, "活动不存在");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray goods = a.optJSONArray("goods");
        for (int i = 0; goods != null && i < goods.length(); i++) {
            JSONObject ag = goods.getJSONObject(i), g = goods(c.store, ag.opt("goodsId"));
            if (!sellable(g)) continue;
            JSONObject r = row(c.store, g);
            double price = r.getDouble("goodsDiscountPrice"), rate = ag.optDouble("goodsDiscount", 1);
            rows.add(r.put("goodsPic", r.getString("goodsMainPhotoId")).put("goodsPrice", money(price))
                    .put("storePrice", money(Math.round(price * rate * 100) / 100.0)).put("goodsDiscount", rate));
        }
        return Call.ok(new JSONObject().put("dataKey", c.page(rows)).put("totalCountKey", rows.size()));
    }

    // ---- dictionaries ----

    static JSONObject dict(Call c) throws Exception {
        List<JSONObject> rows = c.store.findAll("dict", "dicTypeCode", c.str("dicTypeCode"));
        rows.sort(Comparator.comparingInt(d -> Call.toInt(d.opt("dSort"), 0)));
        JSONArray out = new JSONArray();
        for (JSONObject d : rows) out.put(Call.copy(d).put("DName", d.optString("dName")).put("DCode", Call.text(d.opt("dCode"))));
        return Call.ok(new JSONObject().put("dataKey", out).put("totalCountKey", out.length()));
    }
}
