// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/**
 * Notices and messages (seeded by seed/message.json; the supplier's side makes them).
 * Table "notice": announcements to every user {nId, nTitle, nMessage, nSendDept, nAddTime, nStartTime, nEndTime,
 * nLastUpdateTime}; table "noticeUser": one user's flags on one notice {nId, userId, noReadStatus,
 * noReadDeleteStatus, updateTime}, absent = unread and shown. Table "userMessage": messages to one user {umId,
 * umUserId, umMessageContent, umMessageType 1 order delivery / 2 after-sale delivery / 3 system, umDistributeId
 * (a "distribute" task), umAddTime, umLastUpdateTime, umReadStatus, umReadDeleteStatus}. Flags: read 1 / unread 2,
 * deleted 1 / shown 2. Times "yyyy-MM-dd HH:mm:ss"; a change moves the last-update time to now, so the app's
 * sync "since startTime" brings it back.
 */
public final class MessageOps {
    private MessageOps() {}

    static final String SID = "message.dealer.service";

    public static void register(Registry r) {
        r.add(SID, "queryNoticeList", MessageOps::notices);
        r.add(SID, "queryMessageList", MessageOps::messages);
        r.add(SID, "updateNoticeUserDeleteStatusByNoticeId", MessageOps::noticeFlags);
        r.add(SID, "updateMessageDeleteStatusById", MessageOps::messageFlags);
        r.add(SID, "distributeMessageJumpStatus", MessageOps::jumpStatus);
    }

    private static JSONObject flags(Call c, Object nId, String userId) {
        for (JSONObject f : c.store.findAll("noticeUser", "nId", nId))
            if (Call.text(f.opt("userId")).equals(userId)) return f;
        return null;
    }

    /** queryNoticeList: the notices changed (for this user) after startTime (absent = all), oldest first. */
    static JSONObject notices(Call c) throws Exception {
        String userId = c.userId(), since = c.str("startTime");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : c.store.table("notice")) {
            JSONObject f = flags(c, n.opt("nId"), userId);
            String last = Call.text(n.opt("nLastUpdateTime"));
            if (f != null && Call.text(f.opt("updateTime")).compareTo(last) > 0) last = Call.text(f.opt("updateTime"));
            if (last.compareTo(since) <= 0) continue;
            JSONObject v = Call.copy(n).put("nLastUpdateTime", last)
                    .put("noReadStatus", f == null ? "2" : Call.text(f.opt("noReadStatus")))
                    .put("noReadDeleteStatus", f == null ? "2" : Call.text(f.opt("noReadDeleteStatus")));
            for (String k : new String[]{"nId", "nAddTime", "nStartTime", "nEndTime"}) v.put(k, Call.text(n.opt(k)));
            rows.add(v);
        }
        rows.sort((a, b) -> a.optString("nLastUpdateTime").compareTo(b.optString("nLastUpdateTime")));
        return Call.ok(new JSONArray(rows));
    }

    /** queryMessageList: the user's messages changed after startTime (absent = all), oldest first. */
    static JSONObject messages(Call c) throws Exception {
        String since = c.str("startTime");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : c.store.findAll("userMessage", "umUserId", c.userId()))
            if (Call.text(m.opt("umLastUpdateTime")).compareTo(since) > 0) {
                JSONObject v = Call.copy(m);
                for (String k : new String[]{"umId", "umMessageType", "umDistributeId", "umReadStatus",
                        "umReadDeleteStatus"}) v.put(k, Call.text(m.opt(k)));
                rows.add(v);
            }
        rows.sort((a, b) -> a.optString("umLastUpdateTime").compareTo(b.optString("umLastUpdateTime")));
        return Call.ok(new JSONArray(rows));
    }

    /** updateNoticeUserDeleteStatusByNoticeId: the user's read/delete flags on the notices noNoticeIds. */
    static JSONObject noticeFlags(Call c) throws Exception {
        String userId = c.userId(), now = DistributeOps.now();
        JSONArray ids = c.arr("noNoticeIds");
        for (int i = 0; i < ids.length(); i++) {
            Object nId = ids.opt(i);
            if (c.store.find("notice", "nId", nId) == null) continue;
            JSONObject f = flags(c, nId, userId);
            if (f == null) f = c.store.insert("noticeUser", "id",
                    new JSONObject().put("nId", Call.text(nId)).put("userId", userId).put("noReadDeleteStatus", "2"));
            f.put("noReadStatus", c.str("noReadStatus", "1")).put("updateTime", now);
            // A notice once deleted stays deleted.
            if ("1".equals(c.str("noReadDeleteStatus"))) f.put("noReadDeleteStatus", "1");
        }
        return Call.ok();
    }

    /** updateMessageDeleteStatusById: read/delete flags of the messages messageIds (of the calling user). */
    static JSONObject messageFlags(Call c) throws Exception {
        String now = DistributeOps.now();
        JSONArray ids = c.arr("messageIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject m = c.store.find("userMessage", "umId", ids.opt(i));
            if (m == null || (!c.uid().isEmpty() && !Call.text(m.opt("umUserId")).equals(c.uid()))) continue;
            m.put("umReadStatus", c.str("umReadStatus", "1")).put("umLastUpdateTime", now);
            if ("1".equals(c.str("umReadDeleteStatus"))) m.put("umReadDeleteStatus", "1");
        }
        return Call.ok();
    }

    /**
     * distributeMessageJumpStatus: whether the task dId of a delivery message is still this user's to handle
     * (jumpStatus 1: his dealer's, or given to him when staff, and not closed or done), with what its page needs.
     */
    static JSONObject jumpStatus(Call c) throws Exception {
        JSONObject t = c.store.find("distribute", "dId", c.str("dId"));
        if (t == null) return Call.ok(new JSONObject().put("jumpStatus", 0));
        boolean mine = c.num("userType", 0) == 3
                ? Call.text(t.opt("dDistributeUserId")).equals(c.str("userId"))
                : Call.text(t.opt("dDealerId")).equals(c.str("dealerId"));
        boolean open = Call.toInt(t.opt("dStatus"), 0) < 70;
        List<String> categories = List.of("c_peisong", "c_daodian", "c_shouhou", "b_peisong", "b_shouhou");
        return Call.ok(new JSONObject().put("jumpStatus", mine && open ? 1 : 0).put("dId", Call.text(t.opt("dId")))
                .put("orderType", Call.text(t.opt("type")))
                .put("deliveryType", String.valueOf(categories.indexOf(Call.text(t.opt("category"))) + 1)));
    }
}
