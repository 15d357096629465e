// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Op;
import stubserver.Registry;

/**
 * A dealer's staff ("network users": table "user" rows with userType 3 and userPid = the dealer's dId) and its
 * sub-dealers (table "dealer" rows with dPid = the dealer's dId, named by the parent with dNameRemark).
 */
public final class StaffOps {
    private StaffOps() {}

    static final String SID = "dealer.frame.dealer";
    /** Password of a staff member added by the app (upper-case MD5 of "123456"). */
    static final String NEW_STAFF_PASSWORD = "E10ADC3949BA59ABBE56E057F20F883E";

    public static void register(Registry r) {
        r.add(SID, "getNetWorkUserListByPidNoPage", StaffOps::staffList);
        r.add(SID, "addNetworkUser", StaffOps::addStaff);
        r.add(SID, "updateNetworkUser", StaffOps::updateStaff);
        r.add(SID, "deleteNetworkUser", StaffOps::deleteStaff);
        r.add(SID, "updateDealerNameRemarkByDid", StaffOps::remark);
        r.add("member.info.app", "saveUserHeadPic", StaffOps::headPic);
        // Shared with registration (a top dealer by phone): registered here only if no one else did.
        addIfAbsent(r, "queryDealerListNoPage", StaffOps::dealerList);
    }

    private static void addIfAbsent(Registry r, String optCode, Op op) {
        if (r.find(SID, optCode) == null) r.add(SID, optCode, op);
    }

    /** The staff of dealer dId, by userId. */
    static List<JSONObject> staffOf(Call c, String dId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : c.store.findAll("user", "userPid", dId))
            if (Call.toInt(u.opt("userType"), 0) == 3) out.add(u);
        out.sort((a, b) -> Long.compare(Call.toLong(a.opt("userId"), 0), Call.toLong(b.opt("userId"), 0)));
        return out;
    }

    /** getNetWorkUserListByPidNoPage: uPid's staff whose name contains userName ("" = all). */
    static JSONObject staffList(Call c) throws Exception {
        String key = c.str("userName").trim();
        JSONArray data = new JSONArray();
        for (JSONObject u : staffOf(c, c.str("uPid"))) {
            if (!Call.text(u.opt("userTrueName")).contains(key)) continue;
            data.put(new JSONObject().put("userId", Call.text(u.opt("userId")))
                    .put("userTrueName", Call.text(u.opt("userTrueName")))
                    .put("userMobile", Call.text(u.opt("userMobile")))
                    .put("userStatus", Call.text(u.opt("userStatus")))
                    .put("userImgId", Call.text(u.opt("userImgId"))));
        }
        return Call.ok(data);
    }

    /** The one entry of userArray. */
    private static JSONObject entry(Call c) {
        JSONObject u = c.arr("userArray").optJSONObject(0);
        return u == null ? new JSONObject() : u;
    }

    private static String imgId(JSONObject u) {
        String id = Call.text(u.opt("userImgId"));
        return id.isEmpty() || "null".equals(id) ? "0" : id;
    }

    /** addNetworkUser: a new staff member of dId; -1 when name or mobile is missing or the mobile is taken. */
    static JSONObject addStaff(Call c) throws Exception {
        String dId = c.str("dId");
        JSONObject in = entry(c);
        String name = Call.text(in.opt("userName")).trim(), mobile = Call.text(in.opt("userMobile")).trim();
        if (c.store.find("dealer", "dId", dId) == null) return Call.fail(-1, "经销商不存在");
        if (name.isEmpty() || !mobile.matches("\\d{11}")) return Call.fail(-1, "请填写姓名和十一位手机号");
        if (UserOps.byMobile(c, mobile) != null) return Call.fail(-1, "该手机号已注册");
        JSONObject u = new JSONObject().put("userMobile", mobile).put("userName", mobile).put("userTrueName", name)
                .put("password", NEW_STAFF_PASSWORD).put("userType", 3)
                .put("userSex", "1".equals(Call.text(in.opt("userSex"))) ? "1" : "2")
                .put("userStatus", "-1".equals(Call.text(in.opt("userStatus"))) ? "-1" : "1")
                .put("userImgId", imgId(in)).put("userPid", dId).put("userRegStatus", "1").put("tLevel", "1");
        c.store.insert("user", "userId", u);
        return Call.ok(new JSONObject().put("userId", Call.text(u.opt("userId"))));
    }

    /** A user the caller may change: a staff member of dId, or the logged-in user himself. */
    private static JSONObject editable(Call c, String userId) {
        JSONObject u = c.store.find("user", "userId", userId);
        if (u == null) return null;
        boolean staff = Call.toInt(u.opt("userType"), 0) == 3 && Call.text(u.opt("userPid")).equals(c.str("dId"));
        return staff || userId.equals(c.uid()) ? u : null;
    }

    /** updateNetworkUser: name, sex, status and picture of a staff member (or of the user himself). */
    static JSONObject updateStaff(Call c) throws Exception {
        JSONObject in = entry(c);
        JSONObject u = editable(c, Call.text(in.opt("userId")));
        if (u == null) return Call.fail(-1, "员工不存在");
        String name = Call.text(in.opt("userName")).trim();
        if (!name.isEmpty()) u.put("userTrueName", name);
        u.put("userSex", "1".equals(Call.text(in.opt("userSex"))) ? "1" : "2");
        u.put("userImgId", imgId(in));
        // A user does not lock himself out: only a staff member's own dealer changes the status.
        if (!Call.text(u.opt("userId")).equals(c.uid()))
            u.put("userStatus", "-1".equals(Call.text(in.opt("userStatus"))) ? "-1" : "1");
        return Call.ok();
    }

    /** deleteNetworkUser: removes the staff members of dId named in userArray. */
    static JSONObject deleteStaff(Call c) throws Exception {
        int n = 0;
        JSONArray users = c.arr("userArray");
        for (int i = 0; i < users.length(); i++) {
            JSONObject in = users.optJSONObject(i);
            JSONObject u = in == null ? null : c.store.find("user", "userId", in.opt("userId"));
            if (u != null && Call.toInt(u.opt("userType"), 0) == 3 && Call.text(u.opt("userPid")).equals(c.str("dId")))
                n += c.store.delete("user", "userId", u.opt("userId"));
        }
        return n == 0 ? Call.fail(-1, "员工不存在") : Call.ok();
    }

    /** saveUserHeadPic: the logged-in user's picture. */
    static JSONObject headPic(Call c) throws Exception {
        JSONObject u = c.store.find("user", "userId", c.userId());
        if (u == null) return Call.fail(-1, "用户不存在");
        u.put("userImgId", c.str("userHeadPic", "0"));
        return Call.ok();
    }

    /** updateDealerNameRemarkByDid: the parent's own name for a sub-dealer (only the parent may set it). */
    static JSONObject remark(Call c) throws Exception {
        JSONObject d = c.store.find("dealer", "dId", c.str("dId"));
        JSONObject caller = c.store.find("user", "userId", c.uid());
        JSONObject parent = caller == null ? null : DealerOps.dealerOf(c, caller);
        if (d == null || parent == null || !Call.text(d.opt("dPid")).equals(Call.text(parent.opt("dId"))))
            return Call.fail(-1, "无权修改该服务商备注");
        d.put("dNameRemark", c.str("dNameRemark").trim());
        return Call.ok();
    }

    /**
     * queryDealerListNoPage: with dPid, that dealer's sub-dealers whose remark, shop, company or contact contains
     * keyWords; with dContactMobile (and dlTopDealerStatus "1"), the top-level dealers with that contact phone.
     */
    static JSONObject dealerList(Call c) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        if (!c.str("dPid").isEmpty()) {
            String key = c.str("keyWords").trim();
            for (JSONObject d : c.store.findAll("dealer", "dPid", c.str("dPid"))) {
                String text = Call.text(d.opt("dNameRemark")) + "|" + Call.text(d.opt("dShopName")) + "|"
                        + Call.text(d.opt("dCompanyName")) + "|" + Call.text(d.opt("dContactName"));
                if (text.contains(key)) rows.add(d);
            }
        } else if (!c.str("dContactMobile").isEmpty()) {
            for (JSONObject d : c.store.findAll("dealer", "dContactMobile", c.str("dContactMobile").trim()))
                if (!"1".equals(c.str("dlTopDealerStatus")) || "1".equals(DealerOps.view(c, d).optString("dlTopDealerStatus")))
                    rows.add(d);
        }
        JSONArray data = new JSONArray();
        for (JSONObject d : rows) {
            JSONObject v = DealerOps.view(c, d);
            JSONObject owner = c.store.find("user", "userId", d.opt("dUserId"));
            v.put("userStatus", owner == null ? "1" : Call.text(owner.opt("userStatus")));
            v.put("userImgId", owner == null ? "0" : Call.text(owner.opt("userImgId")));
            data.put(v);
        }
        return Call.ok(data);
    }
}
