// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/**
 * Dealers (table "dealer": dId, dUserId = owner userId, dPid = parent dealer or "0", dLevel = dealerLevel.dlId,
 * dAuditStatus 1 to fill / 2 submitted / 3 approved, dModifyAuditStatus 1 = a modification pending, company,
 * contact, store and bank fields) and levels (table "dealerLevel": dlId, dlLevelName, dlTopDealerStatus "1" = top).
 */
public final class DealerOps {
    private DealerOps() {}

    public static void register(Registry r) {
        r.add("dealer.frame.dealer", "selectDealerInfoByUserId", DealerOps::selectDealerInfoByUserId);
    }

    /** The dealer a user belongs to: the employing dealer (userPid) for staff, else the dealer the user owns. */
    public static JSONObject dealerOf(Call c, JSONObject user) {
        if (Call.toInt(user.opt("userType"), 0) == 3) return c.store.find("dealer", "dId", user.opt("userPid"));
        return c.store.find("dealer", "dUserId", user.opt("userId"));
    }

    /** A dealer row as replies show it, with its level's name and top-dealer flag. */
    public static JSONObject view(Call c, JSONObject dealer) throws Exception {
        JSONObject d = Call.copy(dealer);
        JSONObject level = c.store.find("dealerLevel", "dlId", dealer.opt("dLevel"));
        d.put("dlLevelName", level == null ? "" : Call.text(level.opt("dlLevelName")));
        d.put("dlTopDealerStatus", level == null ? "0" : Call.text(level.opt("dlTopDealerStatus")));
        return d;
    }

    /** The post-login bootstrap: userInfo, dealerDto and the dealer's audit states. */
    static JSONObject selectDealerInfoByUserId(Call c) throws Exception {
        JSONObject user = c.store.find("user", "userId", c.userId());
        if (user == null) return Call.fail(-1, "用户不存在");
        JSONObject dealer = dealerOf(c, user);
        JSONObject userInfo = UserOps.view(user);
        userInfo.put("userType", Call.toInt(user.opt("userType"), 0));
        userInfo.put("tLevel", Call.text(user.opt("tLevel")).isEmpty() ? "1" : Call.text(user.opt("tLevel")));
        JSONObject data = new JSONObject()
                .put("userInfo", userInfo)
                .put("dealerDto", dealer == null ? new JSONObject() : view(c, dealer))
                .put("dAuditStatus", dealer == null ? 0 : Call.toInt(dealer.opt("dAuditStatus"), 0))
                .put("dModifyAuditStatus", dealer == null ? 0 : Call.toInt(dealer.opt("dModifyAuditStatus"), 0));
        return Call.ok(data);
    }
}
