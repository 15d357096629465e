// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/**
 * Receiver addresses (table "receiverAddress": dOrderReceiverId, dUserId, dDealerId, dReceiverName, dReceiverMobile,
 * dReceiverProvince, dReceiverCity, dReceiverDistrict, dReceiverAddress, dIsDefault 2 = default / 1 = not,
 * dExt1 = the district's areaId). A user with addresses has exactly one default.
 */
public final class AddressOps {
    private AddressOps() {}

    private static final String T = "receiverAddress";
    private static final String[] TEXT = {"dReceiverName", "dReceiverMobile", "dReceiverProvince", "dReceiverCity",
            "dReceiverDistrict", "dReceiverAddress"};

    public static void register(Registry r) {
        r.add("dealer.order.service", "queryDealerReceiverAddress", AddressOps::query);
        r.add("dealer.order.service", "insertDealerReceiverAddress", AddressOps::insert);
        r.add("dealer.order.service", "updateDealerReceiverAddress", AddressOps::update);
    }

    private static String user(Call c) {
        String u = c.str("dUserId");
        return u.isEmpty() ? c.uid() : u;
    }

    /** The user's addresses, the default first; dIsDefault "2" = the default only; dOrderReceiverId = that one. */
    static JSONObject query(Call c) {
        String id = c.str("dOrderReceiverId");
        boolean onlyDefault = "2".equals(c.str("dIsDefault"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : c.store.findAll(T, "dUserId", user(c))) {
            if (!id.isEmpty() && !id.equals(Call.text(a.opt("dOrderReceiverId")))) continue;
            if (onlyDefault && Call.toInt(a.opt("dIsDefault"), 1) != 2) continue;
            if (Call.toInt(a.opt("dIsDefault"), 1) == 2) rows.add(0, a); else rows.add(a);
        }
        JSONArray data = new JSONArray();
        for (JSONObject a : rows) data.put(Call.copy(a));
        return Call.ok(data);
    }

    /** A new address; it becomes the default when asked (dIsDefault "2") or when the user has no default yet. */
    static JSONObject insert(Call c) throws Exception {
        String user = user(c);
        if (user.isEmpty()) return Call.fail(-1, "用户不存在");
        if (c.str("dReceiverName").isEmpty() || c.str("dReceiverMobile").isEmpty() || c.str("dReceiverAddress").isEmpty())
            return Call.fail(-1, "收货地址信息不完整");
        JSONObject a = new JSONObject().put("dUserId", user).put("dDealerId", c.str("dDealerId"))
                .put("dExt1", c.str("areaId")).put("dIsDefault", 1);
        for (String k : TEXT) a.put(k, c.str(k));
        c.store.insert(T, "dOrderReceiverId", a);
        if ("2".equals(c.str("dIsDefault")) || defaultOf(c, user) == null) makeDefault(c, user, a);
        return Call.ok(Call.text(a.opt("dOrderReceiverId")));
    }

    /**
     * deleteStatus "-1" deletes (the first remaining address becomes the default if the default went); else the
     * non-empty fields are updated (areaId into dExt1) and dIsDefault "2" makes it the only default.
     */
    static JSONObject update(Call c) throws Exception {
        String user = user(c);
        JSONObject a = c.store.find(T, "dOrderReceiverId", c.str("dOrderReceiverId"));
        if (a == null || !Call.text(a.opt("dUserId")).equals(user)) return Call.fail(-1, "收货地址不存在");
        if ("-1".equals(c.str("deleteStatus"))) {
            c.store.table(T).remove(a);
            List<JSONObject> rest = c.store.findAll(T, "dUserId", user);
            if (defaultOf(c, user) == null && !rest.isEmpty()) makeDefault(c, user, rest.get(0));
            return Call.ok();
        }
        for (String k : TEXT) if (!c.str(k).isEmpty()) a.put(k, c.str(k));
        if (!c.str("areaId").isEmpty()) a.put("dExt1", c.str("areaId"));
        if ("2".equals(c.str("dIsDefault"))) makeDefault(c, user, a);
        return Call.ok();
    }

    private static JSONObject defaultOf(Call c, String user) {
        for (JSONObject a : c.store.findAll(T, "dUserId", user)) if (Call.toInt(a.opt("dIsDefault"), 1) == 2) return a;
        return null;
    }

    private static void makeDefault(Call c, String user, JSONObject def) throws Exception {
        for (JSONObject a : c.store.findAll(T, "dUserId", user)) a.put("dIsDefault", a == def ? 2 : 1);
    }
}
