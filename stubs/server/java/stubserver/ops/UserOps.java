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
