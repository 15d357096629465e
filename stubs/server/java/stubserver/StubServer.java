// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

/**
 * A small HTTP server on 127.0.0.1 that speaks the app's protocol (form field d, PLAIN or 3DES keyed from tok,
 * the biz envelope, file upload and download) and answers from {@link Store} through the ops in {@link Registry}.
 */
public final class StubServer {
    static final String UPLOAD = "/ImgBase/sys/UploadFileServlet";
    static final String DOWNLOAD = "/ImgBase/sys/DownFileServlet";
    static final String QRCODE = "/control/qcodeServlet";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Registry registry;

    private StubServer(HttpServer http, ExecutorService pool, Store store, Registry registry) {
        this.http = http;
        this.pool = pool;
        this.store = store;
        this.registry = registry;
    }

    /** Starts a server with a fresh store loaded from the seed files; port 0 = any free port. */
    public static StubServer start(int port) {
        Store store = new Store();
        Registry registry = Registry.standard();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer s = new StubServer(http, pool, store, registry);
            http.createContext("/", s::handle);
            http.setExecutor(pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public Registry registry() {
        return registry;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs on the port given as first argument (default 8080) until killed. */
    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server listening on " + s.baseUrl());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            String method = ex.getRequestMethod();
            if ("POST".equals(method)) {
                byte[] body = ex.getRequestBody().readAllBytes();
                if (path.equals(UPLOAD)) upload(ex, body);
                else if (path.equals("/control/BusinessLoginServlet") || path.equals("/servlet/WxShopLoginServlet"))
                    rpc(ex, parseQuery(new String(body, StandardCharsets.ISO_8859_1)), true);
                else if (path.equals("/control/BusinessServlet") || path.equals("/"))
                    rpc(ex, parseQuery(new String(body, StandardCharsets.ISO_8859_1)), false);
                else send(ex, 404, "text/plain; charset=UTF-8", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method)) {
                Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
                if (path.equals(DOWNLOAD)) download(ex, query.getOrDefault("id", ""));
                else if (path.equals(QRCODE)) {
                    String raw = ex.getRequestURI().getRawQuery();
                    String text = raw == null || raw.isEmpty() ? path : URLDecoder.decode(raw, StandardCharsets.UTF_8);
                    send(ex, 200, "image/png", Media.qr(text));
                } else if ((path.startsWith("/app/") || path.startsWith("/integralshop/")) && path.endsWith(".jsp"))
                    send(ex, 200, "text/html; charset=UTF-8", Media.page(path, query).getBytes(StandardCharsets.UTF_8));
                else send(ex, 404, "text/plain; charset=UTF-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 405, "text/plain; charset=UTF-8", new byte[0]);
            }
        } catch (Exception e) {
            System.err.println("stub-server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + e);
            e.printStackTrace();
            try { send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    /**
     * The RPC endpoints. 3DES: d = encrypted envelope, key from tok, reply encrypted the same way. PLAIN (login servlets,
     * or no e): d = bare biz routed on optCode alone (or a plain envelope routed on sid|optCode), reply plain.
     */
    private void rpc(HttpExchange ex, Map<String, String> form, boolean plainPath) throws Exception {
        String d = form.getOrDefault("d", "");
        boolean des = !plainPath && "3DES".equals(form.get("e"));
        String key = des ? Crypto.key(form.getOrDefault("tok", "")) : null;
        JSONObject o;
        try {
            String text = des ? Crypto.decrypt(d.replace(' ', '+'), key) : d;
            o = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (Exception e) {
            System.err.println("stub-server: cannot read d on " + ex.getRequestURI().getPath() + " (e=" + form.get("e") + "): " + e);
            send(ex, 400, "text/plain; charset=UTF-8", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean envelope = des || (!plainPath && o.has("biz") && o.has("sid"));
        JSONObject biz = envelope ? o.optJSONObject("biz") : o;
        if (biz == null) biz = new JSONObject();
        String sid = envelope ? Call.text(o.opt("sid")) : "";
        String optCode = Call.text(biz.opt("optCode"));
        if (optCode.isEmpty()) optCode = Call.text(biz.opt("function"));
        Op op = envelope ? registry.find(sid, optCode) : registry.findPlain(optCode);
        String out;
        if (op == null) {
            System.err.println("stub-server: unknown operation " + sid + "/" + optCode);
            out = Call.fail(-1, "unknown operation " + sid + "/" + optCode).toString();
        } else {
            Call call = new Call(sid, optCode, biz, envelope ? o : null, store, !envelope);
            try {
                synchronized (store) { // ops may put live rows in the reply: serialise before letting go
                    JSONObject reply = op.handle(call);
                    out = (reply == null ? Call.ok() : reply).toString();
                }
            } catch (Exception e) {
                System.err.println("stub-server: " + sid + "/" + optCode + " failed: " + e);
                e.printStackTrace();
                out = Call.fail(-1, "server error: " + e.getMessage()).toString();
            }
        }
        send(ex, 200, "text/plain; charset=UTF-8", (des ? Crypto.encrypt(out, key) : out).getBytes(StandardCharsets.UTF_8));
    }

    /** Multipart upload: parts d, FILES, FILE0..n (and tok when the envelope was 3DES). Keeps the bytes. */
    private void upload(HttpExchange ex, byte[] body) throws Exception {
        Map<String, Part> parts = multipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
        Part tok = parts.get("tok");
        int n = Call.toInt(parts.containsKey("FILES") ? parts.get("FILES").text() : "0", 0);
        String first = null;
        for (int i = 0; i < n; i++) {
            Part f = parts.get("FILE" + i);
            if (f == null) continue;
            String id = store.putFile(f.filename, Media.sniff(f.bytes, f.contentType), f.bytes);
            if (first == null) first = id;
        }
        JSONObject reply = first == null ? new JSONObject().put("state", "ERROR").put("id", "")
                : new JSONObject().put("state", "SUCCESS").put("id", first);
        String out = reply.toString();
        if (tok != null) out = Crypto.encrypt(out, Crypto.key(tok.text()));
        send(ex, 200, "text/plain; charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange ex, String idText) throws Exception {
        long id = Call.toLong(idText.trim(), 0);
        // Unlike the app's real server, which serves stored pictures, a seeded picture id with no
        // upload behind it gets a generated solid-colour placeholder PNG here, not the real
        // picture.
        Store.StoredFile f = id > 0 ? store.file(String.valueOf(id)) : null;
        if (f != null) send(ex, 200, f.contentType, f.bytes);
        else if (id > 0 && store.isSeedImage(id)) send(ex, 200, "image/png", Media.placeholder(id));
        else send(ex, 404, "text/plain; charset=UTF-8", ("no file " + idText).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // ---- parsing ----

    /** application/x-www-form-urlencoded (UTF-8), also used for query strings; keeps order. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static final class Part {
        String filename, contentType;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8).trim();
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** multipart/form-data: name → part. */
    static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return parts;
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            int next = indexOf(data, delim, start);
            if (next < 0) break;
            int hdrEnd = indexOf(data, blank, start);
            if (hdrEnd >= 0 && hdrEnd < next) {
                String headers = new String(data, start, hdrEnd - start, StandardCharsets.UTF_8);
                Part p = new Part();
                p.bytes = Arrays.copyOfRange(data, hdrEnd + 4, next);
                String name = null;
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        String v = line.substring(line.indexOf(':') + 1);
                        Matcher nm = NAME.matcher(v);
                        if (nm.find()) name = nm.group(1);
                        Matcher fm = FILENAME.matcher(v);
                        if (fm.find()) p.filename = fm.group(1);
                    } else if (lower.startsWith("content-type:")) {
                        p.contentType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                if (name != null) parts.put(name, p);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
