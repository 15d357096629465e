// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One decoded request: sid, optCode, biz (never null), the envelope (bid, uid, cid, sid, ..., empty for PLAIN),
 * the store, and lenient readers (the app sends numbers and numeric strings interchangeably).
 */
public final class Call {
    public final String sid;
    public final String optCode;
    public final JSONObject biz;
    public final JSONObject envelope;
    public final Store store;
    /** true for the PLAIN login servlets (bare biz, no envelope, plain reply). */
    public final boolean plain;

    public Call(String sid, String optCode, JSONObject biz, JSONObject envelope, Store store, boolean plain) {
        this.sid = sid == null ? "" : sid;
        this.optCode = optCode == null ? "" : optCode;
        this.biz = biz == null ? new JSONObject() : biz;
        this.envelope = envelope == null ? new JSONObject() : envelope;
        this.store = store;
        this.plain = plain;
    }

    // ---- lenient reading of biz ----

    /** biz[key] as text: "" when absent or null; integral numbers without ".0". */
    public String str(String key) {
        return text(biz.opt(key));
    }

    public String str(String key, String def) {
        String s = str(key);
        return s.isEmpty() ? def : s;
    }

    /** biz[key] as int from a number or a numeric string; def otherwise. */
    public int num(String key, int def) {
        return toInt(biz.opt(key), def);
    }

    public long lng(String key, long def) {
        return toLong(biz.opt(key), def);
    }

    public double dbl(String key, double def) {
        Object v = biz.opt(key);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try { return Double.parseDouble(text(v)); } catch (NumberFormatException e) { return def; }
    }

    /** biz[key] as an array: a real JSON array, or a string holding JSON array text ("[\"12\"]" or "[12]"); never null. */
    public JSONArray arr(String key) {
        Object v = biz.opt(key);
        if (v instanceof JSONArray) return (JSONArray) v;
        String s = text(v).trim();
        if (s.startsWith("[")) {
            try { return new JSONArray(s); } catch (Exception ignored) { }
        }
        JSONArray a = new JSONArray();
        if (!s.isEmpty()) for (String part : s.split(",")) if (!part.trim().isEmpty()) a.put(part.trim());
        return a;
    }

    /** biz[key] as an object (also from JSON text); never null. */
    public JSONObject obj(String key) {
        Object v = biz.opt(key);
        if (v instanceof JSONObject) return (JSONObject) v;
        try { return new JSONObject(text(v)); } catch (Exception e) { return new JSONObject(); }
    }

    /** The envelope's uid (logged-in user id; "" before login and during registration). */
    public String uid() {
        return text(envelope.opt("uid"));
    }

    /** biz.userId, or the envelope uid when biz has none. */
    public String userId() {
        String u = str("userId");
        return u.isEmpty() ? uid() : u;
    }

    // ---- paging ----

    public int pageNo() {
        return Math.max(1, num("pageNo", 1));
    }

    public int pageSize() {
        int n = num("pageSize", 10);
        return n < 1 ? 10 : n;
    }

    /** The rows of page pageNo() (size pageSize()), as a JSON array; empty past the end. */
    public JSONArray page(List<?> rows) {
        JSONArray out = new JSONArray();
        int from = (pageNo() - 1) * pageSize();
        for (int i = from; i < rows.size() && i < from + pageSize(); i++) out.put(rows.get(i));
        return out;
    }

    // ---- replies ----

    /** {"returnCode":1,"rmk":"操作成功","data":data}; data null leaves "data" out. */
    public static JSONObject ok(Object data) {
        JSONObject r = reply(1, "操作成功");
        try { r.put("data", data); } catch (Exception e) { throw new IllegalStateException(e); }
        return r;
    }

    public static JSONObject ok() {
        return ok(null);
    }

    public static JSONObject fail(int code, String rmk) {
        return reply(code, rmk);
    }

    private static JSONObject reply(int code, String rmk) {
        try {
            return new JSONObject().put("returnCode", code).put("rmk", rmk == null ? "" : rmk);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- value helpers, also for store rows ----

    /** Any JSON value as text: null/NULL → "", integral numbers without ".0". */
    public static String text(Object v) {
        if (v == null || v == JSONObject.NULL) return "";
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
        }
        return String.valueOf(v);
    }

    public static int toInt(Object v, int def) {
        return (int) toLong(v, def);
    }

    public static long toLong(Object v, long def) {
        if (v instanceof Number) return ((Number) v).longValue();
        String s = text(v).trim();
        try { return Long.parseLong(s); } catch (NumberFormatException e) {
            try { return (long) Double.parseDouble(s); } catch (NumberFormatException e2) { return def; }
        }
    }

    /** Shallow copy of a row (so replies never share objects with the store). */
    public static JSONObject copy(JSONObject row, String... without) {
        JSONObject c = new JSONObject();
        try {
            for (java.util.Iterator<String> it = row.keys(); it.hasNext(); ) {
                String k = it.next();
                c.put(k, row.opt(k));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (String k : without) c.remove(k);
        return c;
    }
}
