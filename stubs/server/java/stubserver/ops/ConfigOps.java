// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/**
 * Configuration. Table "appVersion": one row per appType with nextVersionNum (latest version code), nextVersionName,
 * minVersionNum (older codes must update), versionSwitch (2 = update prompts on), androidDownLoadURL, title,
 * updateDsc [lines], buttonTitle. Table "dict": dicTypeCode, dCode, dName (dictionaries). Table "agreement":
 * aId, aModuels (which agreement), aTitle, aContent. Table "orderRule" (also fed by other seeds): orderRuleId,
 * ruleValue1..3.
 */
public final class ConfigOps {
    private ConfigOps() {}

    public static void register(Registry r) {
        r.add("auto.base.appui", "queryAppUpdateVersionInfo", ConfigOps::queryAppUpdateVersionInfo);
        ProfileOps.add(r, "auto.frame.base", "queryBaseDictListByDicTypeCode", ConfigOps::dictionary);
        ProfileOps.add(r, "auto.frame.base", "queryBaseAgreementByNoPage", ConfigOps::agreements);
    }

    /** The entries of dictionary dicTypeCode as a plain array [{dCode, DCode, dName, DName}]. */
    static JSONObject dictionary(Call c) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject d : c.store.findAll("dict", "dicTypeCode", c.str("dicTypeCode")))
            data.put(Call.copy(d).put("DCode", Call.text(d.opt("dCode"))).put("DName", Call.text(d.opt("dName"))));
        return Call.ok(data);
    }

    /** The agreements of module aModuels, as an array. */
    static JSONObject agreements(Call c) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject a : c.store.findAll("agreement", "aModuels", c.str("aModuels"))) data.put(Call.copy(a));
        return Call.ok(data);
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
