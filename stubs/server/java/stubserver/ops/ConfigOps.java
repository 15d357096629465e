// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/**
 * Configuration. Table "appVersion": one row per appType with nextVersionNum (latest version code), nextVersionName,
 * minVersionNum (older codes must update), versionSwitch (2 = update prompts on), androidDownLoadURL, title,
 * updateDsc [lines], buttonTitle.
 */
public final class ConfigOps {
    private ConfigOps() {}

    public static void register(Registry r) {
        r.add("auto.base.appui", "queryAppUpdateVersionInfo", ConfigOps::queryAppUpdateVersionInfo);
    }

    /**
     * Compares the version code the app sends (appVersion; appVersionNum is the name) with the record for its
     * appType: versionSwitch 2 only when a newer version exists and prompts are on, mustStatus 1 when the app is
     * older than minVersionNum. No record → no data (the app then sees no update).
     */
    static JSONObject queryAppUpdateVersionInfo(Call c) throws Exception {
        JSONObject v = c.store.find("appVersion", "appType", c.str("appType", "android"));
        if (v == null) return Call.ok();
        int current = c.num("appVersion", 0);
        int next = Call.toInt(v.opt("nextVersionNum"), 0);
        boolean newer = next > current;
        boolean on = Call.toInt(v.opt("versionSwitch"), 1) == 2;
        JSONObject data = Call.copy(v, "minVersionNum")
                .put("versionSwitch", newer && on ? 2 : 1)
                .put("nextVersionNum", next)
                .put("mustStatus", newer && current < Call.toInt(v.opt("minVersionNum"), 0) ? 1 : 0);
        return Call.ok(data);
    }
}
