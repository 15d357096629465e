// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/**
 * Feedback (table "suggestion": sId, sUserId, sUserMobile, sSuggestionConten, sImgId1..3 (file ids, "0" = none),
 * sAddTime, sReplyContent and sReplyTime (the supplier's reply, "" until given), device fields).
 */
public final class SuggestOps {
    private SuggestOps() {}

    static final String SID = "suggestion.frame.suggestion";

    public static void register(Registry r) {
        r.add(SID, "querySuggestionByPage", SuggestOps::page);
        r.add(SID, "addBaseSuggestion", SuggestOps::add);
        r.add(SID, "selectBaseSuggestionByPrimaryKey", SuggestOps::one);
    }

    /** querySuggestionByPage: the user's feedback, newest first: {dataKey: page, totalCountKey}. */
    static JSONObject page(Call c) throws Exception {
        List<JSONObject> rows = new ArrayList<>(c.store.findAll("suggestion", "sUserId", c.userId()));
        rows.sort((a, b) -> Call.text(b.opt("sAddTime")).compareTo(Call.text(a.opt("sAddTime"))));
        return Call.ok(new JSONObject().put("dataKey", c.page(rows)).put("totalCountKey", rows.size()));
    }

    /** addBaseSuggestion: text of 1..500 characters with up to three picture ids. */
    static JSONObject add(Call c) throws Exception {
        String text = c.str("sSuggestionConten");
        if (text.trim().isEmpty() || text.length() > 500) return Call.fail(-1, "反馈内容为1到500字");
        if (c.store.find("user", "userId", c.str("sUserId")) == null) return Call.fail(-1, "用户不存在");
        JSONObject s = new JSONObject().put("sUserId", c.str("sUserId")).put("sUserMobile", c.str("sUserMobile"))
                .put("sSuggestionConten", text).put("sAddTime", DistributeOps.now())
                .put("sReplyContent", "").put("sReplyTime", "");
        for (String k : new String[]{"sImgId1", "sImgId2", "sImgId3"}) s.put(k, c.str(k, "0"));
        for (String k : new String[]{"sPhoneModel", "sPhoneSystem", "sPhoneSystemVer", "sAppVersion"}) s.put(k, c.str(k));
        c.store.insert("suggestion", "sId", s);
        return Call.ok(new JSONObject().put("sId", Call.text(s.opt("sId"))));
    }

    /** selectBaseSuggestionByPrimaryKey: one feedback by sId. */
    static JSONObject one(Call c) throws Exception {
        JSONObject s = c.store.find("suggestion", "sId", c.str("sId"));
        return s == null ? Call.fail(-1, "反馈不存在") : Call.ok(Call.copy(s));
    }
}
