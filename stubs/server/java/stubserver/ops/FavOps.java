// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/** Favourites (table "favorite": dgcId, userId, dgcGoodsId, dgcGoodsName, dgcAddTime) over the goods catalogue. */
public final class FavOps {
    private FavOps() {}

    public static void register(Registry r) {
        String s = "dealer.frame.dealerGoods";
        r.add(s, "queryCollectionInfoByPage", FavOps::list);
        r.add(s, "insertCollection", FavOps::add);
        r.add(s, "cancleCollection", FavOps::remove);
    }

    static List<JSONObject> mine(Call c) {
        List<JSONObject> out = new ArrayList<>();
        String goodsId = c.str("goodsId");
        for (JSONObject f : c.store.findAll("favorite", "userId", c.userId()))
            if (goodsId.isEmpty() || Call.text(f.opt("dgcGoodsId")).equals(goodsId)) out.add(f);
        return out;
    }

    /** The user's favourites, newest first, each with the goods' picture and lowest price. */
    static JSONObject list(Call c) throws Exception {
        List<JSONObject> rows = mine(c);
        rows.sort((a, b) -> b.optString("dgcAddTime").compareTo(a.optString("dgcAddTime")) != 0
                ? b.optString("dgcAddTime").compareTo(a.optString("dgcAddTime")) : Long.compare(Call.toLong(b.opt("dgcId"), 0), Call.toLong(a.opt("dgcId"), 0)));
        JSONArray page = c.page(rows), out = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            JSONObject f = Call.copy(page.getJSONObject(i));
            JSONObject g = GoodsOps.goods(c.store, f.opt("dgcGoodsId"));
            f.put("dgcGoodsId", Call.text(f.opt("dgcGoodsId")));
            if (g != null) {
                JSONObject row = GoodsOps.row(c.store, g);
                f.put("goodsMainPhotoId", row.getString("goodsMainPhotoId")).put("goodsDiscountPrice", row.getString("goodsDiscountPrice"))
                        .put("goodsIdStatus", Call.toInt(g.opt("goodsIdStatus"), 1));
            }
            out.put(f);
        }
        return Call.ok(new JSONObject().put("dataKey", out).put("totalCountKey", rows.size()));
    }

    static JSONObject add(Call c) throws Exception {
        JSONObject g = GoodsOps.goods(c.store, c.str("goodsId"));
        if (g == null || c.userId().isEmpty()) return Call.fail(0, "收藏失败");
        if (mine(c).isEmpty()) {
            String name = c.str("goodsName", g.optString("goodsName"));
            c.store.insert("favorite", "dgcId", new JSONObject().put("userId", c.userId()).put("dgcGoodsId", c.str("goodsId"))
                    .put("dgcGoodsName", name).put("dgcAddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date())));
        }
        return Call.ok();
    }

    static JSONObject remove(Call c) throws Exception {
        List<JSONObject> rows = mine(c);
        if (c.str("goodsId").isEmpty() || rows.isEmpty()) return Call.fail(0, "该商品未收藏");
        c.store.table("favorite").removeAll(rows);
        return Call.ok();
    }
}
