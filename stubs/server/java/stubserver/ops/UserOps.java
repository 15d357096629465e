// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/**
 * Users (table "user": userId, userMobile, userName, userTrueName, password = upper-case MD5 hex, userType
 * 0 system / 1 dealer owner / 2 dealer / 3 staff, userSex, userStatus "1" normal / "-1" locked, userImgId,
 * userPid (the employing dealer's dId for staff, "0" otherwise), userRegStatus "1" = has entered the app, tLevel).
 */
public final class UserOps {
    private UserOps() {}

    public static void register(Registry r) {
        r.plain("userLogin", UserOps::userLogin);
        r.add("auto.frame.base", "getMobileverifyCode", UserOps::smsCode);
        r.add("auto.frame.base", "updatePasswordByVerifyCode", UserOps::resetPassword);
    }

    /**
     * getMobileverifyCode: issues a code for (mobile, type), kept in the store and sent nowhere.
     * checkMobile "1" = the mobile must be registered, "-1" = it must not be, "2" = no check.
     */
    static JSONObject smsCode(Call c) {
        String mobile = c.str("mobile").trim(), check = c.str("checkMobile");
        if (!mobile.matches("1\\d{10}")) return Call.fail(-1, "手机号格式不正确");
        boolean known = byMobile(c, mobile) != null;
        if ("1".equals(check) && !known) return Call.fail(-1, "该手机号码尚未注册，请先进行注册");
        if ("-1".equals(check) && known) return Call.fail(-1, "该手机号码已经注册");
        c.store.issueSmsCode(mobile, c.str("type"));
        return Call.ok();
    }

    /** updatePasswordByVerifyCode: 101 unknown user; the code issued for (mobile, type) must match; newPass = MD5. */
    static JSONObject resetPassword(Call c) throws Exception {
        String mobile = c.str("mobile").trim();
        JSONObject u = byMobile(c, mobile);
        if (u == null) return Call.fail(101, "用户不存在");
        if (!c.store.checkSmsCode(mobile, c.str("type"), c.str("verifyCode"))) return Call.fail(-1, "短信验证码输入错误");
        if (!c.str("newPass").matches("[0-9A-Fa-f]{32}")) return Call.fail(-1, "新密码格式不正确");
        u.put("password", c.str("newPass").toUpperCase());
        c.store.clearSmsCode(mobile, c.str("type"));
        return Call.ok();
    }

    /** The user with this login mobile (userMobile, or userName as login name); null if none. */
    public static JSONObject byMobile(Call c, String mobile) {
        if (mobile == null || mobile.trim().isEmpty()) return null;
        JSONObject u = c.store.find("user", "userMobile", mobile.trim());
        return u != null ? u : c.store.find("user", "userName", mobile.trim());
    }

    /** A user row as replies show it: everything but the password. */
    public static JSONObject view(JSONObject user) {
        return Call.copy(user, "password");
    }

    /**
     * userLogin (PLAIN, BusinessLoginServlet): username = mobile, password = upper-case MD5 hex.
     * 203 not registered, 204 wrong password, 205 locked; else data = the user.
     */
    static JSONObject userLogin(Call c) {
        JSONObject u = byMobile(c, c.str("username"));
        if (u == null) return Call.fail(203, "该手机号码尚未注册，请先进行注册");
        if (!Call.text(u.opt("password")).equalsIgnoreCase(c.str("password"))) return Call.fail(204, "手机号码或密码输入错误");
        if ("-1".equals(Call.text(u.opt("userStatus")))) return Call.fail(205, "用户已锁定");
        return Call.ok(view(u));
    }
}
