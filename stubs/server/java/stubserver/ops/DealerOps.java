// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Crypto;
import stubserver.Registry;

/**
 * Dealers (table "dealer": dId, dUserId = owner userId, dPid = parent dealer or "0", dLevel = dealerLevel.dlId,
 * dAuditStatus 1 to fill / 2 submitted / 3 approved, dModifyAuditStatus 1 = a modification pending, company,
 * contact, store and bank fields, dExt3 = brand codes "A,B,", dealerAreaIds = delivery area ids "p,c,d,...") and levels
 * (table "dealerLevel": dlId, dlLevelName, dlTopDealerStatus "1" = top). A modification submitted for review is kept in
 * table "dealerModify" (one row per dId) until approved. Dictionaries: table "dict" (dicTypeCode, dCode, dName).
 */
public final class DealerOps {
    private DealerOps() {}

    public static void register(Registry r) {
        r.add("dealer.frame.dealer", "selectDealerInfoByUserId", DealerOps::selectDealerInfoByUserId);
        r.add("dealer.frame.dealer", "getDealerUserInfoByMobile", DealerOps::mobileUser);
        r.add("dealer.frame.dealer", "dealeRegister", DealerOps::register);
        r.add("dealer.frame.dealer", "getDealerInfoByDealerId", c -> info(c, false));
        r.add("dealer.frame.dealer", "getDealerInfoByDealerIdForModifyAduit", c -> info(c, true));
        r.add("dealer.frame.dealer", "submitDealerInfoForApp", DealerOps::submit);
        r.add("dealer.frame.dealer", "getDealerAreaListByDealerId", DealerOps::areaList);
        r.add("dealer.frame.dealer", "updateDealerRegLoginStatus", DealerOps::startUsing);
        if (r.find("auto.frame.base", "queryBaseDictList") == null)
            r.add("auto.frame.base", "queryBaseDictList", DealerOps::dictionary);
    }

    /** Fields the dealer form sends and stores as they are. */
    static final List<String> FORM = Arrays.asList("dPid", "dBusinessLicenseImgId", "dCompanyName", "dBankName",
            "dBankUserName", "dBankCard", "dContactName", "dShopName", "dAreaId", "dAddress", "dBusinessUserName",
            "dBusinessUserMobile", "dStoreTie", "dStoreSize", "dStoreLight", "dStoreHeight", "dStoreWidth", "dealerAreaIds");

    /** getDealerUserInfoByMobile: rmk "-1" when a user has this mobile, else "0". */
    static JSONObject mobileUser(Call c) {
        return Call.fail(1, UserOps.byMobile(c, c.str("mobile")) != null ? "-1" : "0");
    }

    /**
     * dealeRegister: checks the SMS code issued for (mobile, "register"), creates the user (dealer owner, password
     * stored as upper-case MD5 of the plain one sent, not yet started) and its dealer (data to fill, no parent).
     */
    static JSONObject register(Call c) throws Exception {
        String mobile = c.str("mobile").trim(), password = c.str("password");
        if (!c.store.checkSmsCode(mobile, "register", c.str("code"))) return Call.fail(-1, "短信验证码输入错误");
        if (UserOps.byMobile(c, mobile) != null) return Call.fail(-1, "该手机号码已经注册");
        if (password.length() < 6 || password.length() > 20) return Call.fail(-1, "密码位数错误");
        JSONObject user = c.store.insert("user", "userId", new JSONObject().put("userMobile", mobile)
                .put("userName", mobile).put("userTrueName", "").put("password", Crypto.md5(password).toUpperCase())
                .put("userType", 1).put("userSex", "1").put("userStatus", "1").put("userImgId", 0).put("userPid", "0")
                .put("userRegStatus", "0").put("tLevel", "1"));
        JSONObject dealer = new JSONObject().put("dUserId", user.opt("userId")).put("dLevel", 2)
                .put("dContactMobile", mobile).put("dNameRemark", "").put("dLat", 0).put("dLon", 0).put("dExt3", "")
                .put("dStoreNo", "").put("dStoreImg1", "0").put("dStoreImg2", "0").put("dStoreImg3", "0")
                .put("dBusinessRange", "").put("dBusinessRangeDesc", "").put("dAuditStatus", 1).put("dAuditContent", "")
                .put("dModifyAuditStatus", 0).put("dModifyAuditContent", "");
        for (String f : FORM) dealer.put(f, "");
        dealer.put("dPid", "0").put("dAreaId", "0");
        c.store.insert("dealer", "dId", dealer);
        c.store.clearSmsCode(mobile, "register");
        return Call.ok(new JSONObject().put("userId", Call.text(user.opt("userId"))).put("dId", Call.text(dealer.opt("dId"))));
    }

    /** getDealerInfoByDealerId (modify: ...ForModifyAduit, the copy under review laid over the dealer). */
    static JSONObject info(Call c, boolean modify) throws Exception {
        JSONObject d = c.store.find("dealer", "dId", c.str("dId"));
        if (d == null) return Call.fail(-1, "经销商不存在");
        JSONObject v = view(c, d);
        JSONObject m = modify ? c.store.find("dealerModify", "dId", d.opt("dId")) : null;
        if (m != null) for (java.util.Iterator<String> it = m.keys(); it.hasNext(); ) { String k = it.next(); v.put(k, m.opt(k)); }
        return Call.ok(v);
    }

    /**
     * submitDealerInfoForApp: type "save" stores the form, "saveAndAudit" stores it and puts it up for review
     * (dAuditStatus 2), "update" keeps it as a modification under review (dModifyAuditStatus 1).
     * dBrand is kept as dExt3, contactMobile as dContactMobile.
     */
    static JSONObject submit(Call c) throws Exception {
        JSONObject d = c.store.find("dealer", "dId", c.str("dId"));
        if (d == null) return Call.fail(-1, "经销商不存在");
        String type = c.str("type");
        String pid = c.str("dPid", "0");
        if (!"0".equals(pid) && c.store.find("dealer", "dId", pid) == null) return Call.fail(-1, "上级经销商不存在");
        if (!"save".equals(type) && (c.str("dCompanyName").isEmpty() || c.str("dBusinessLicenseImgId").isEmpty()))
            return Call.fail(-1, "资料不完整");
        JSONObject form = new JSONObject();
        for (String f : FORM) form.put(f, c.str(f));
        form.put("dPid", pid).put("dExt3", c.str("dBrand")).put("dContactMobile", c.str("contactMobile"));
        for (String f : new String[] {"dLat", "dLon"}) {
            double v = c.dbl(f, Double.NaN);
            if (!Double.isNaN(v)) form.put(f, v);
        }
        if ("update".equals(type)) {
            c.store.delete("dealerModify", "dId", d.opt("dId"));
            c.store.table("dealerModify").add(form.put("dId", d.opt("dId")));
            d.put("dModifyAuditStatus", 1).put("dModifyAuditContent", "");
            return Call.ok();
        }
        if (!"save".equals(type) && !"saveAndAudit".equals(type)) return Call.fail(-1, "参数错误");
        for (java.util.Iterator<String> it = form.keys(); it.hasNext(); ) { String k = it.next(); d.put(k, form.opt(k)); }
        if ("saveAndAudit".equals(type)) d.put("dAuditStatus", 2);
        return Call.ok();
    }

    /**
     * getDealerAreaListByDealerId: the dealer's delivery area from its dealerAreaIds: each city (aLevel "1", allArea "1"
     * when every district of it is covered) and each district (aLevel "2", aParentId = its city).
     */
    static JSONObject areaList(Call c) throws Exception {
        JSONObject d = c.store.find("dealer", "dId", c.str("dId"));
        if (d == null) return Call.fail(-1, "经销商不存在");
        Set<String> ids = new LinkedHashSet<>();
        for (String id : Call.text(d.opt("dealerAreaIds")).split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        JSONArray data = new JSONArray();
        for (String id : ids) {
            JSONObject a = c.store.find("area", "areaId", id);
            int level = a == null ? -1 : Call.toInt(a.opt("areaLevel"), 0);
            if (level != 1 && level != 2) continue;
            JSONObject row = new JSONObject().put("aId", id).put("aParentId", Call.text(a.opt("areaParentId")))
                    .put("aAreaName", Call.text(a.opt("areaName"))).put("aLevel", String.valueOf(level));
            if (level == 1) {
                boolean all = true;
                for (JSONObject dist : c.store.findAll("area", "areaParentId", id))
                    all &= ids.contains(Call.text(dist.opt("areaId")));
                row.put("allArea", all ? "1" : "0");
            }
            data.put(row);
        }
        return Call.ok(data);
    }

    /** updateDealerRegLoginStatus: an approved dealer owner starts using the app (userRegStatus "1"). */
    static JSONObject startUsing(Call c) throws Exception {
        JSONObject user = c.store.find("user", "userId", c.userId());
        JSONObject dealer = user == null ? null : dealerOf(c, user);
        if (dealer == null) return Call.fail(-1, "用户不存在");
        if (Call.toInt(dealer.opt("dAuditStatus"), 0) != 3) return Call.fail(-1, "资料尚未审核通过");
        user.put("userRegStatus", "1");
        return Call.ok();
    }

    /** queryBaseDictList: data.dataKey = the entries of dictionary dicTypeCode [{dCode, DCode, dName, DName}]. */
    static JSONObject dictionary(Call c) throws Exception {
        List<JSONObject> rows = new ArrayList<>(c.store.findAll("dict", "dicTypeCode", c.str("dicTypeCode")));
        JSONArray out = new JSONArray();
        for (JSONObject d : rows)
            out.put(Call.copy(d).put("DCode", Call.text(d.opt("dCode"))).put("DName", Call.text(d.opt("dName"))));
        return Call.ok(new JSONObject().put("dataKey", out).put("totalCountKey", out.length()));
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
