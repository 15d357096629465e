// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/**
 * Delivery tasks (table "distribute", seeded by seed/distribute.json; the supplier's side makes them): dId,
 * dDealerId (the dealer who handles it), dDistributeUserId (the staff member it is given to, "" while unassigned),
 * type "1" order / "2" after-sale, category c_peisong / c_daodian / c_shouhou / b_peisong / b_shouhou, dStatus
 * 20 to confirm / 50 to deliver / 60 delivering / 70 closed / 80 done, dOrderOutId, dAcceptTime,
 * dDistributeFinishTime, dOverTime (deadline of the delivery), dOverTimeUser (deadline of the confirmation);
 * times as "yyyy-MM-dd HH:mm:ss". The sent centre counts them per staff member or sub-dealer.
 */
public final class DistributeOps {
    private DistributeOps() {}

    public static void register(Registry r) {
        r.add("dealer.frame.dealer", "queryNetWorkUserList", DistributeOps::staffCounts);
        r.add("dealer.frame.dealer", "queryDealerUserList", DistributeOps::dealerCounts);
        r.add("dealer.frame.dealer", "queryTradeDistributeList", DistributeOps::taskList);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The tasks whose field equals value, of the given type ("1"/"2"; "" = both). */
    static List<JSONObject> tasks(Call c, String field, Object value, String type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : c.store.findAll("distribute", field, value))
            if (type.isEmpty() || type.equals(Call.text(t.opt("type")))) out.add(t);
        return out;
    }

    /** One counted row: {userId, userTrueName, orderCount, refundCount}. */
    private static JSONObject row(Call c, String userId, String name, String field, Object value) throws Exception {
        return new JSONObject().put("userId", userId).put("userTrueName", name)
                .put("orderCount", tasks(c, field, value, "1").size())
                .put("refundCount", tasks(c, field, value, "2").size());
    }

    /** The page of rows plus the totals both tabs show. */
    private static JSONObject counts(Call c, List<JSONObject> rows) throws Exception {
        String dId = c.str("dId");
        int orders = 0, refunds = 0;
        for (JSONObject r : rows) {
            orders += r.getInt("orderCount");
            refunds += r.getInt("refundCount");
        }
        return Call.ok(new JSONObject().put("list", c.page(rows))
                .put("networkTotal", StaffOps.staffOf(c, dId).size())
                .put("dealerTotal", c.store.findAll("dealer", "dPid", dId).size())
                .put("orderTotalCount", orders).put("refundTotalCount", refunds));
    }

    /** queryNetWorkUserList: dealer dId's staff with the tasks given to each. */
    static JSONObject staffCounts(Call c) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : StaffOps.staffOf(c, c.str("dId"))) {
            String id = Call.text(u.opt("userId"));
            rows.add(row(c, id, Call.text(u.opt("userTrueName")), "dDistributeUserId", id));
        }
        return counts(c, rows);
    }

    /** queryDealerUserList: dealer dId's sub-dealers (by owner userId) with the tasks each handles. */
    static JSONObject dealerCounts(Call c) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : c.store.findAll("dealer", "dPid", c.str("dId"))) {
            String name = Call.text(d.opt("dNameRemark"));
            rows.add(row(c, Call.text(d.opt("dUserId")), name.isEmpty() ? Call.text(d.opt("dShopName")) : name,
                    "dDealerId", d.opt("dId")));
        }
        return counts(c, rows);
    }

    /**
     * queryTradeDistributeList: the tasks of one person, newest first: userType "2" a staff member (the tasks given
     * to him), "1" a dealer owner (the tasks of his dealer); absent, by the user's own type. type "1"/"2" picks
     * orders or after-sales; the counts of both and the server's time come along.
     */
    static JSONObject taskList(Call c) throws Exception {
        JSONObject u = c.store.find("user", "userId", c.str("userId"));
        if (u == null) return Call.fail(-1, "用户不存在");
        String userType = c.str("userType");
        boolean staff = userType.isEmpty() ? Call.toInt(u.opt("userType"), 0) == 3 : "2".equals(userType);
        String field = staff ? "dDistributeUserId" : "dDealerId";
        Object value = u.opt("userId");
        if (!staff) {
            JSONObject d = DealerOps.dealerOf(c, u);
            value = d == null ? "" : d.opt("dId");
        }
        List<JSONObject> rows = tasks(c, field, value, c.str("type", "1"));
        rows.sort((a, b) -> Call.text(b.opt("dAcceptTime")).compareTo(Call.text(a.opt("dAcceptTime"))));
        JSONArray list = new JSONArray();
        JSONArray page = c.page(rows);
        for (int i = 0; i < page.length(); i++) {
            JSONObject t = page.getJSONObject(i);
            JSONObject v = new JSONObject();
            for (String k : new String[]{"dId", "dStatus", "dOverTime", "dOverTimeUser", "dOrderOutId", "dAcceptTime",
                    "dDistributeFinishTime"}) v.put(k, Call.text(t.opt(k)));
            list.put(v);
        }
        return Call.ok(new JSONObject().put("nowTime", now()).put("list", list)
                .put("orderTotalCount", tasks(c, field, value, "1").size())
                .put("refundTotalCount", tasks(c, field, value, "2").size()));
    }
}
