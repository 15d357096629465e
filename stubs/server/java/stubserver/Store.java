// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-memory store: tables of JSON rows loaded from seed/&lt;area&gt;.json, SMS codes issued, uploaded files.
 * The server runs each operation while holding this object's lock, so an op may read and change tables freely.
 */
public final class Store {
    /** Seed files loaded, in this order; absent ones are skipped. Each is {"tableName": [rows...], ...}. */
    public static final String[] SEED_AREAS = {"base", "user", "dealer", "staff", "goods", "cart", "order", "refund",
            "message", "suggest", "fav", "coupon", "config", "distribute"};

    /** A stored upload. */
    public static final class StoredFile {
        public final String id, name, contentType;
        public final byte[] bytes;

        StoredFile(String id, String name, String contentType, byte[] bytes) {
            this.id = id; this.name = name; this.contentType = contentType; this.bytes = bytes;
        }
    }

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Long> counters = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Set<Long> seedImages = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private long nextFileId;

    /** A store filled from the seed files (class path seed/, else the directory stubs/server/resources/seed). */
    public Store() {
        reset();
    }

    /** Drops everything held and loads the seed files again. */
    public synchronized void reset() {
        tables.clear(); counters.clear(); smsCodes.clear(); lastSms.clear(); files.clear(); seedImages.clear();
        for (String area : SEED_AREAS) {
            String text = readSeed(area);
            if (text == null) continue;
            try {
                JSONObject seed = new JSONObject(text);
                for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                    String name = it.next();
                    JSONArray rows = seed.optJSONArray(name);
                    if (rows == null) continue; // "_comment" and the like
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.optJSONObject(i);
                        if (row != null) table(name).add(row);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("bad seed file seed/" + area + ".json: " + e.getMessage(), e);
            }
        }
        for (List<JSONObject> rows : tables.values()) for (JSONObject row : rows) collectImages(row, "");
        long max = 9000;
        for (long id : seedImages) max = Math.max(max, id);
        nextFileId = max + 1;
    }

    private static String readSeed(String area) {
        try (InputStream in = Store.class.getResourceAsStream("/seed/" + area + ".json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        File f = new File(System.getProperty("stubserver.seed", "stubs/server/resources/seed"), area + ".json");
        if (!f.isFile()) return null;
        try (InputStream in = new FileInputStream(f)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Numeric ids under fields that name a picture (…Img…, …Photo…, …Pic…) anywhere in a seed row. */
    private void collectImages(Object v, String field) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                collectImages(o.opt(k), k);
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) collectImages(a.opt(i), field);
        } else {
            String f = field.toLowerCase();
            if (f.contains("img") || f.contains("photo") || f.contains("pic")) {
                long id = Call.toLong(v, 0);
                if (id > 0) seedImages.add(id);
            }
        }
    }

    // ---- tables ----

    /** The live rows of a table (created empty when unknown). */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** First row whose field equals value (compared as text, so 5, "5" and 5.0 match); null if none. */
    public synchronized JSONObject find(String table, String field, Object value) {
        String v = Call.text(value);
        for (JSONObject row : table(table)) if (Call.text(row.opt(field)).equals(v)) return row;
        return null;
    }

    /** All rows whose field equals value (as text). */
    public synchronized List<JSONObject> findAll(String table, String field, Object value) {
        String v = Call.text(value);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) if (Call.text(row.opt(field)).equals(v)) out.add(row);
        return out;
    }

    /** Next numeric id for a table: above every idField value present and every id handed out before. */
    public synchronized long nextId(String table, String idField) {
        long next = counters.getOrDefault(table, 1L);
        for (JSONObject row : table(table)) next = Math.max(next, Call.toLong(row.opt(idField), 0) + 1);
        counters.put(table, next + 1);
        return next;
    }

    /** Appends row to table, giving it idField = nextId when it has none; returns the row. */
    public synchronized JSONObject insert(String table, String idField, JSONObject row) {
        try {
            if (Call.text(row.opt(idField)).isEmpty()) row.put(idField, nextId(table, idField));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        table(table).add(row);
        return row;
    }

    /** Removes the rows whose field equals value; returns how many. */
    public synchronized int delete(String table, String field, Object value) {
        String v = Call.text(value);
        List<JSONObject> rows = table(table);
        int before = rows.size();
        rows.removeIf(row -> Call.text(row.opt(field)).equals(v));
        return before - rows.size();
    }

    // ---- SMS codes (sent nowhere) ----

    /** Issues a new random 6-digit code for (phone, type), replacing any earlier one. */
    public synchronized String issueSmsCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone + "|" + type, code);
        lastSms.put(phone, code);
        return code;
    }

    /** True when code is the code last issued for (phone, type). */
    public synchronized boolean checkSmsCode(String phone, String type, String code) {
        String c = smsCodes.get(phone + "|" + type);
        return c != null && c.equals(code == null ? null : code.trim());
    }

    /** Forgets the code of (phone, type) once it has been used. */
    public synchronized void clearSmsCode(String phone, String type) {
        smsCodes.remove(phone + "|" + type);
    }

    /** The last code issued to phone, of any type (for tests); null if none. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    // ---- files ----

    /** Keeps an upload; returns its new numeric id (as text). */
    public synchronized String putFile(String name, String contentType, byte[] bytes) {
        String id = String.valueOf(nextFileId++);
        files.put(id, new StoredFile(id, name, contentType, bytes));
        return id;
    }

    public synchronized StoredFile file(String id) {
        return files.get(id);
    }

    /** True when a seed row names this id as a picture (served as a generated image). */
    public synchronized boolean isSeedImage(long id) {
        return seedImages.contains(id);
    }
}
