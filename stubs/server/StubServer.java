// Stand-in for the app's business server (not in the repository), written for this app (yx x6manage):
// HTTP on 127.0.0.1, session cookie, routing table, request parsing (form and multipart), static files,
// reply envelope {"error":..,"message":..,...payload}. Paths are in Paths.java and Reports.java, data in Data.java.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    /** A path handler: returns the whole reply (made with ok()), or throws Fail for a business error. */
    interface Handler { JSONObject handle(Req q) throws Exception; }

    /** Business error: answered with HTTP 200 and {"error":true,"message":...}. */
    static final class Fail extends RuntimeException { Fail(String m) { super(m); } }

    record Session(int id, String qxAtLogin) {}
    record Part(String name, String filename, byte[] data) {}

    /** Path → handler. New screens add their paths in Paths.routes / Reports.routes. */
    static final Map<String, Handler> ROUTES = new HashMap<>();
    static final Set<String> OPEN = Set.of("/getAppUrl.action", "/manageLogin.action");
    static { Paths.routes(ROUTES); Reports.routes(ROUTES); }

    final Data db;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private StubServer(int port, File data) throws IOException {
        db = new Data(data);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the data file of -Dserver.data (default stubs/server/data.json). */
    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("server.data", "stubs/server/data.json"));
    }

    public static StubServer start(int port, String dataFile) throws IOException {
        return new StubServer(port, new File(dataFile));
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** For tests: sets (or adds) a permission of a person in the running data; CheckMbQxChanged then answers "Y". */
    public void setQx(int personId, String qxid, int pc, int pcb) {
        synchronized (db) {
            JSONArray qx = db.person(personId).optJSONArray("qx");
            for (JSONObject q : Data.list(qx)) if (q.optString("qxid").equals(qxid)) { put(q, "pc", pc, "pcb", pcb); return; }
            qx.put(obj("qxid", qxid, "pc", pc, "pcb", pcb));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "8090"));
        System.out.println("stub server on " + start(port).baseUrl());
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) { file(ex); return; }
            Handler h = ROUTES.get(path);
            JSONObject reply;
            if (h == null) reply = err("no such path: " + path);
            else synchronized (db) {
                try {
                    Req q = new Req(this, ex);
                    if (q.me == null && !OPEN.contains(path)) throw new Fail("未登录或登录已过期，请重新登录");
                    reply = h.handle(q);
                } catch (Fail f) {
                    reply = err(f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = err("请求有误：" + e.getMessage());
                }
            }
            send(ex, h == null ? 404 : 200, "application/json;charset=UTF-8", reply.toString().getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** GET /files/{userpic|ygpic|msg}/gsdm/name and /files/app/...: uploads first, then the files folder. */
    private void file(HttpExchange ex) throws IOException {
        StringJoiner rel = new StringJoiner("/");
        for (String s : ex.getRequestURI().getRawPath().substring(7).split("/")) rel.add(URLDecoder.decode(s, UTF_8));
        String r = rel.toString();
        byte[] b = r.matches("(userpic|ygpic|msg)/.+") ? db.uploads.get(r.substring(r.indexOf('/') + 1)) : null;
        Path root = db.files.toPath().toAbsolutePath().normalize(), f = root.resolve(r).normalize();
        if (b == null && f.startsWith(root) && Files.isRegularFile(f)) b = Files.readAllBytes(f);
        if (b == null) { send(ex, 404, "text/plain", "not found".getBytes(UTF_8)); return; }
        String ext = r.substring(r.lastIndexOf('.') + 1).toLowerCase();
        send(ex, 200, switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        }, b);
    }

    /** One request: form fields (query, urlencoded or multipart body), uploaded files, the session user. */
    static final class Req {
        final StubServer srv;
        final Data db;
        final HttpExchange ex;
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        final Session session;
        final JSONObject me;

        Req(StubServer srv, HttpExchange ex) throws IOException {
            this.srv = srv; this.ex = ex; db = srv.db;
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                for (Part part : multipart(body, type))
                    if (part.filename == null) p.put(part.name, new String(part.data, UTF_8)); else files.add(part);
            } else form(new String(body, UTF_8));
            Session s = null;
            for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String kv : c.split(";\\s*"))
                    if (kv.startsWith("JSESSIONID=")) s = srv.sessions.getOrDefault(kv.substring(11), s);
            session = s;
            me = s == null ? null : db.find("persons", "id", s.id());
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        /** A parameter, trimmed; "" when absent. */
        String p(String k) { return p.getOrDefault(k, "").trim(); }

        int i(String k, int def) {
            try { return p(k).isEmpty() ? def : Integer.parseInt(p(k)); }
            catch (NumberFormatException e) { throw new Fail("参数 " + k + " 不是整数"); }
        }

        /** A yyyy-MM-dd parameter (default today). */
        String date(String k) { return p(k).isEmpty() ? Data.today() : Data.date(p(k)); }

        /** JSON parameter "postdata" → its "vo". */
        JSONObject vo() throws Exception { return new JSONObject(p("postdata")).getJSONObject("vo"); }

        int myId() { return me.optInt("id"); }

        void login(JSONObject person) {
            String token = UUID.randomUUID().toString().replace("-", "");
            srv.sessions.put(token, new Session(person.optInt("id"), String.valueOf(person.optJSONArray("qx"))));
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/; HttpOnly");
        }
    }

    static List<Part> multipart(byte[] body, String type) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) throw new Fail("multipart 缺少 boundary");
        byte[] delim = ("--" + bm.group(1)).getBytes(ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        for (int i = indexOf(body, delim, 0); i >= 0; ) {
            if (i + delim.length + 1 < body.length && body[i + delim.length] == '-') break;
            int start = i + delim.length + 2, head = indexOf(body, crlf2, start), next = head < 0 ? -1 : indexOf(body, delim, head);
            if (next < 0) break;
            String h = new String(body, start, head - start, UTF_8);
            parts.add(new Part(attr(h, "name"), attr(h, "filename"), Arrays.copyOfRange(body, head + 4, next - 2)));
            i = next;
        }
        return parts;
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (a[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- reply helpers shared by the handlers ----

    static JSONObject ok() { return ok("ok"); }

    static JSONObject ok(String message) { return obj("error", false, "message", message); }

    static JSONObject err(String message) { return obj("error", true, "message", message); }

    static JSONObject rows(Collection<JSONObject> rows) { return put(ok(), "rows", new JSONArray(rows)); }

    /** Paging: request rows (page size) and page (1-based); reply rows, page and pages. */
    static JSONObject page(Req q, List<JSONObject> all) {
        int size = Math.max(1, q.i("rows", 50)), page = Math.max(1, q.i("page", 1)), n = all.size();
        return put(rows(all.subList(Math.min(n, (page - 1) * size), Math.min(n, page * size))), "page", page, "pages", (n + size - 1) / size);
    }

    /** A positional report row {"col0":v0,"col1":v1,...}. */
    static JSONObject cols(Object... v) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < v.length; i++) put(o, "col" + i, v[i]);
        return o;
    }

    /** A JSON object from key/value pairs. */
    static JSONObject obj(Object... kv) { return put(new JSONObject(), kv); }

    /** Puts key/value pairs (org.json's checked exception turned unchecked). */
    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    /** Money in plain form with 2 decimals (whole amounts print without decimals). */
    static BigDecimal n(double d) { return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP); }
}
