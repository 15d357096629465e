// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Op;
import stubserver.Registry;

/**
 * The user's own profile and the mine tab: user info with the dealer and its delivery area, dealer update, remark,
 * mobile and password change, staff / sub-dealer counts, order badges, an area's parents. Reads the tables of
 * UserOps / DealerOps ("user", "dealer", "dealerLevel"), "area", "order" and "refund".
 */
public final class ProfileOps {
    private ProfileOps() {}

    private static final String D = "dealer.frame.dealer", B = "auto.frame.base";

    public static void register(Registry r) {
        add(r, D, "getNetworkUserInfoByUserId", ProfileOps::userInfo);
        add(r, D, "updateDealerInfoForApp", ProfileOps::updateDealer);
        add(r, D, "updateDealerNameRemarkByDid", ProfileOps::remark);
        add(r, D, "getSubDealerCountAndSubUserCount", ProfileOps::counts);
        add(r, B, "updateMobile", ProfileOps::updateMobile);
        add(r, B, "updatePassword", ProfileOps::updatePassword);
        add(r, B, "queryAreaParentByAreaId", ProfileOps::areaParents);
        add(r, "dealer.order.service", "queryDealerOrderCountByUserId", ProfileOps::orderCounts);
        // also used by the log-in area (registration, password reset); whoever registers first serves them
        add(r, D, "getDealerUserInfoByMobile", ProfileOps::mobileUser);
        add(r, B, "getMobileverifyCode", ProfileOps::smsCode);
    }

    /** rmk -1 when a user has this mobile, else 0. */
    static JSONObject mobileUser(Call c) throws Exception {
        return Call.fail(1, UserOps.byMobile(c, c.str("mobile")) != null ? "-1" : "0");
    }

    /** A code for (mobile, type): checkMobile "1" = mobile must be registered, "-1" = must not be, "2" = no check. */
    static JSONObject smsCode(Call c) {
        String mobile = c.str("mobile"), check = c.str("checkMobile");
        if (!mobile.matches("1\\d{10}")) return Call.fail(-1, "手机号格式不正确");
        boolean known = UserOps.byMobile(c, mobile) != null;
        if ("1".equals(check) && !known) return Call.fail(-1, "该手机号未注册");
        if ("-1".equals(check) && known) return Call.fail(-1, "该手机号已被注册");
        c.store.issueSmsCode(mobile, c.str("type"));
        return Call.ok();
    }

    /** Registers op unless another area class already has (sid, optCode). */
    static void add(Registry r, String sid, String optCode, Op op) {
        if (r.find(sid, optCode) == null) r.add(sid, optCode, op);
    }

    static JSONObject user(Call c, Object userId) {
        return c.store.find("user", "userId", userId);
    }

    /** data {userInfo, dealerInfo (the user's dealer with its level name), dealerAreaInfoStr}. */
    static JSONObject userInfo(Call c) throws Exception {
        JSONObject u = user(c, c.userId());
        if (u == null) return Call.fail(-1, "用户不存在");
        JSONObject dealer = DealerOps.dealerOf(c, u);
        JSONObject dealerInfo = dealer == null ? new JSONObject() : DealerOps.view(c, dealer);
        return Call.ok(new JSONObject().put("userInfo", UserOps.view(u)).put("dealerInfo", dealerInfo)
                .put("dealerAreaInfoStr", areaInfo(c, dealer == null ? "" : Call.text(dealer.opt("dealerAreaIds")))));
    }

    /** The delivery area ids (provinces, cities, districts) as one group of {maxArea, pro, city [names]} per province. */
    static JSONArray areaInfo(Call c, String ids) throws Exception {
        Map<String, List<String>> byProvince = new LinkedHashMap<>();
        for (String id : ids.split(",")) {
            JSONObject a = c.store.find("area", "areaId", id.trim());
            if (a == null || id.trim().isEmpty()) continue;
            int level = Call.toInt(a.opt("areaLevel"), 0);
            JSONObject city = level == 2 ? c.store.find("area", "areaId", a.opt("areaParentId")) : a;
            JSONObject pro = level == 0 ? a : c.store.find("area", "areaId", city == null ? null : city.opt("areaParentId"));
            if (pro == null) continue;
            List<String> cities = byProvince.computeIfAbsent(Call.text(pro.opt("areaName")), k -> new ArrayList<>());
            String name = level == 0 ? "" : Call.text(city.opt("areaName"));
            if (!name.isEmpty() && !cities.contains(name)) cities.add(name);
        }
        JSONArray group = new JSONArray();
        for (Map.Entry<String, List<String>> e : byProvince.entrySet())
            group.put(new JSONObject().put("maxArea", "配送区域").put("pro", e.getKey()).put("city", new JSONArray(e.getValue())));
        JSONArray out = new JSONArray();
        if (group.length() > 0) out.put(group);
        return out;
    }

    /** Updates the dealer's shop, contact, business range, store photos and number, and the owner's avatar. */
    static JSONObject updateDealer(Call c) throws Exception {
        JSONObject d = c.store.find("dealer", "dId", c.str("dId"));
        if (d == null) return Call.fail(-1, "网点不存在");
        if (c.str("dShopName").isEmpty() || c.str("dContactName").isEmpty()) return Call.fail(-1, "负责人和网点名称不能为空");
        for (String k : new String[]{"dShopName", "dContactName", "dBusinessRange", "dBusinessRangeDesc", "dStoreNo"})
            d.put(k, c.str(k));
        for (String k : new String[]{"dStoreImg1", "dStoreImg2", "dStoreImg3"}) d.put(k, c.str(k, "0"));
        JSONObject owner = user(c, d.opt("dUserId"));
        if (owner != null && !c.str("userImgId").isEmpty()) owner.put("userImgId", c.str("userImgId"));
        if (owner != null) owner.put("userTrueName", c.str("dContactName"));
        return Call.ok();
    }

    /** The parent's private name for a dealer under it. */
    static JSONObject remark(Call c) throws Exception {
        JSONObject d = c.store.find("dealer", "dId", c.str("dId"));
        if (d == null) return Call.fail(-1, "网点不存在");
        d.put("dNameRemark", c.str("dNameRemark"));
        return Call.ok();
    }

    /** userCount = staff employed by the dealer, dealerCount = dealers whose parent it is. */
    static JSONObject counts(Call c) throws Exception {
        String dId = c.str("dId");
        int staff = 0;
        for (JSONObject u : c.store.findAll("user", "userPid", dId)) if (Call.toInt(u.opt("userType"), 0) == 3) staff++;
        return Call.ok(new JSONObject().put("userCount", staff).put("dealerCount", c.store.findAll("dealer", "dPid", dId).size()));
    }

    /** New login mobile with the SMS code issued for (new mobile, type); the dealer's contact mobile follows. */
    static JSONObject updateMobile(Call c) throws Exception {
        JSONObject u = user(c, c.userId());
        String mobile = c.str("userMobile"), type = c.str("type", "forget");
        if (u == null) return Call.fail(-1, "用户不存在");
        if (!mobile.matches("1\\d{10}")) return Call.fail(-1, "手机号格式不正确");
        JSONObject other = UserOps.byMobile(c, mobile);
        if (other != null && other != u) return Call.fail(-1, "手机号已被注册");
        if (!c.store.checkSmsCode(mobile, type, c.str("code"))) return Call.fail(-1, "验证码错误");
        c.store.clearSmsCode(mobile, type);
        String old = Call.text(u.opt("userMobile"));
        u.put("userMobile", mobile).put("userName", mobile);
        for (JSONObject d : c.store.findAll("dealer", "dUserId", u.opt("userId")))
            if (old.equals(Call.text(d.opt("dContactMobile")))) d.put("dContactMobile", mobile);
        return Call.ok();
    }

    /** Checks the old password (upper-case MD5) and stores the new one. */
    static JSONObject updatePassword(Call c) throws Exception {
        JSONObject u = user(c, c.userId());
        if (u == null) return Call.fail(-1, "用户不存在");
        if (!Call.text(u.opt("password")).equalsIgnoreCase(c.str("oldPass"))) return Call.fail(-1, "旧密码错误");
        if (!c.str("newPass").matches("[0-9A-Fa-f]{32}")) return Call.fail(-1, "新密码格式不正确");
        u.put("password", c.str("newPass").toUpperCase());
        return Call.ok();
    }

    /** data {provinceName, cityName, areaName, province, city, area} of a district (or city / province). */
    static JSONObject areaParents(Call c) throws Exception {
        List<JSONObject> chain = new ArrayList<>();
        for (JSONObject a = c.store.find("area", "areaId", c.str("areaId")); a != null && chain.size() < 3;
             a = c.store.find("area", "areaId", a.opt("areaParentId")))
            chain.add(0, a);
        if (chain.isEmpty()) return Call.fail(-1, "地区不存在");
        String[] names = {"provinceName", "cityName", "areaName"}, ids = {"province", "city", "area"};
        JSONObject data = new JSONObject();
        for (int i = 0; i < 3; i++) {
            JSONObject a = i < chain.size() ? chain.get(i) : null;
            data.put(names[i], a == null ? "" : Call.text(a.opt("areaName"))).put(ids[i], a == null ? "" : Call.text(a.opt("areaId")));
        }
        return Call.ok(data);
    }

    /** Badges: the user's orders to pay (10), to ship (20-50), to receive (70), done (80), and refunds under way. */
    static JSONObject orderCounts(Call c) throws Exception {
        String userId = c.str("dUserId", c.userId());
        int pay = 0, send = 0, receive = 0, done = 0, refund = 0;
        for (JSONObject o : c.store.findAll("order", "dUserId", userId)) {
            if (Call.toInt(o.opt("dDeleteStatus"), 0) == 1) continue;
            int st = Call.toInt(o.opt("dOrderStatus"), 0);
            if (st == 10) pay++;
            else if (st >= 20 && st <= 50) send++;
            else if (st == 70) receive++;
            else if (st == 80) done++;
        }
        for (JSONObject r : c.store.findAll("refund", "reUserId", userId)) {
            int st = Call.toInt(r.opt("reRefundStatus"), 0);
            if (st == 10 || st == 20 || st == 40 || st == 50) refund++;
        }
        return Call.ok(new JSONObject().put("noPayOrder", pay).put("noSendOrder", send).put("noReceiverOrder", receive)
                .put("successOrder", done).put("refundOrder", refund));
    }
}
