// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/** Areas (table "area": areaId, areaParentId 0 for provinces, areaName, areaLevel 0 province / 1 city / 2 district). */
public final class AreaOps {
    private AreaOps() {}

    public static void register(Registry r) {
        r.add("auto.frame.base", "queryAreaInfoForApp", AreaOps::queryAreaInfoForApp);
    }

    /** The whole area tree, flat, in the store's order (the app numbers children in arrival order). */
    static JSONObject queryAreaInfoForApp(Call c) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject a : c.store.table("area")) {
            data.put(new JSONObject()
                    .put("areaId", Call.text(a.opt("areaId")))
                    .put("areaParentId", Call.text(a.opt("areaParentId")).isEmpty() ? "0" : Call.text(a.opt("areaParentId")))
                    .put("areaName", Call.text(a.opt("areaName")))
                    .put("areaLevel", Call.toInt(a.opt("areaLevel"), 0)));
        }
        return Call.ok(data);
    }
}
