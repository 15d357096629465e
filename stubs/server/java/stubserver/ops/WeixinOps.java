// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/**
 * WeChat binding of a user. Table "weixin": wxId, userId, userWxOpenId ("" once unbound), userUnionId,
 * userWxNickName, userWxHeadImageUrl. SMS codes for binding ("bindWx") and unbinding ("removeWx") go to the
 * user's own login mobile (kept in the store, sent nowhere).
 */
public final class WeixinOps {
    private WeixinOps() {}

    private static final String B = "auto.frame.base";

    public static void register(Registry r) {
        ProfileOps.add(r, "member.service", "queryUserWeixinByUserId", WeixinOps::query);
        ProfileOps.add(r, B, "getDealerBindingWxVerifyCode", c -> code(c, "bindWx"));
        ProfileOps.add(r, B, "getDealerRemoveWxVerifyCode", c -> code(c, "removeWx"));
        ProfileOps.add(r, B, "checkDealerBindingWxVerifyCode", WeixinOps::check);
        ProfileOps.add(r, B, "clearBaseUserWeiXinOpenIdInfoByUserId", WeixinOps::unbind);
        ProfileOps.add(r, B, "updateBaseUserWeiXinOpenIdInfoByUserId", WeixinOps::bind);
        ProfileOps.add(r, B, "getBaseUserInfoByUserId", WeixinOps::userInfo);
    }

    static JSONObject binding(Call c, Object userId) {
        return c.store.find("weixin", "userId", userId);
    }

    /** data {wxId (0 = never bound), userWxOpenId ("" = not bound now), userUnionId, userWxNickName, userWxHeadImageUrl}. */
    static JSONObject query(Call c) throws Exception {
        JSONObject w = binding(c, c.userId());
        if (w == null) return Call.ok(new JSONObject().put("wxId", 0).put("userWxOpenId", "").put("userUnionId", "")
                .put("userWxNickName", "").put("userWxHeadImageUrl", ""));
        return Call.ok(Call.copy(w));
    }

    /** A code for the mobile of a registered user (unbinding: only while a WeChat is bound). */
    static JSONObject code(Call c, String type) throws Exception {
        JSONObject u = UserOps.byMobile(c, c.str("userMobile"));
        if (u == null) return Call.fail(-1, "该手机号未注册");
        JSONObject w = binding(c, u.opt("userId"));
        if ("removeWx".equals(type) && (w == null || Call.text(w.opt("userWxOpenId")).isEmpty()))
            return Call.fail(-1, "尚未绑定微信");
        c.store.issueSmsCode(Call.text(u.opt("userMobile")), type);
        return Call.ok();
    }

    static JSONObject check(Call c) {
        return c.store.checkSmsCode(c.str("userMobile"), "bindWx", c.str("logincode")) ? Call.ok() : Call.fail(-1, "验证码错误");
    }

    /** Clears the openid of the user with this mobile when the unbinding code matches. */
    static JSONObject unbind(Call c) throws Exception {
        JSONObject u = UserOps.byMobile(c, c.str("userMobile"));
        if (u == null) return Call.fail(-1, "用户不存在");
        String mobile = Call.text(u.opt("userMobile"));
        if (!c.store.checkSmsCode(mobile, "removeWx", c.str("logincode"))) return Call.fail(-1, "验证码错误");
        c.store.clearSmsCode(mobile, "removeWx");
        JSONObject w = binding(c, u.opt("userId"));
        if (w != null) w.put("userWxOpenId", "").put("userUnionId", "");
        return Call.ok();
    }

    /** Binds the openid to the user: -1 without user or openid, 102 when another user holds it. */
    static JSONObject bind(Call c) throws Exception {
        String openId = c.str("userWeixin");
        JSONObject u = ProfileOps.user(c, c.userId());
        if (u == null || openId.isEmpty()) return Call.fail(-1, "参数错误");
        JSONObject holder = c.store.find("weixin", "userWxOpenId", openId);
        if (holder != null && !Call.text(holder.opt("userId")).equals(Call.text(u.opt("userId"))))
            return Call.fail(102, "该微信号已绑定其他账号，请更换微信号");
        JSONObject w = binding(c, u.opt("userId"));
        if (w == null) w = c.store.insert("weixin", "wxId", new JSONObject().put("userId", u.opt("userId")));
        w.put("userWxOpenId", openId).put("userUnionId", c.str("weiXinUnionId"))
                .put("userWxNickName", "微信用户" + openId.substring(Math.max(0, openId.length() - 4)))
                .put("userWxHeadImageUrl", "");
        return Call.ok();
    }

    /** The user with userWeixin = the bound openid ("" when none). */
    static JSONObject userInfo(Call c) throws Exception {
        JSONObject u = ProfileOps.user(c, c.userId());
        if (u == null) return Call.fail(-1, "用户不存在");
        JSONObject w = binding(c, u.opt("userId"));
        return Call.ok(UserOps.view(u).put("userWeixin", w == null ? "" : Call.text(w.opt("userWxOpenId"))));
    }
}
