// Stand-in for the app's business server (not in the repository), written for this app (yx x6manage):
// the in-memory data, read once from data.json (never written back), and the lookups shared by the paths.
// In data.json a string "@N" is a date N days from today and "@N HH:mm:ss" a date-time, resolved at load.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import server.StubServer.Fail;

final class Data {
    private static final Pattern DAY = Pattern.compile("@(-?\\d+)( \\d\\d:\\d\\d:\\d\\d)?");
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    final JSONObject company;
    final File files;
    /** Uploaded files, "gsdm/name" → bytes; served under /files/{userpic,ygpic,msg}/. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Person id → when that person last read page 1 of the message feed. */
    final Map<Integer, String> readAt = new HashMap<>();
    private int lastId;

    Data(File file) throws IOException {
        try {
            JSONObject root = (JSONObject) resolve(new JSONObject(Files.readString(file.toPath())));
            for (Iterator<String> it = root.keys(); it.hasNext(); ) {
                String k = it.next();
                if (root.optJSONArray(k) != null) tables.put(k, list(root.optJSONArray(k)));
            }
            company = root.getJSONObject("company");
            for (JSONObject b : t("ckd")) if (!b.has("djh")) b.put("djh", djh(b.optString("lx"), "ckd", b.optString("fsrq")));
            for (JSONObject b : t("cg")) if (!b.has("djh")) b.put("djh", djh("CG", "cg", b.optString("fsrq")));
            for (JSONObject b : t("mddk")) if (!b.has("djh")) b.put("djh", djh("DK", "mddk", b.optString("fsrq")));
        } catch (JSONException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
        files = new File(file.getAbsoluteFile().getParentFile(), "files");
    }

    /** Resolves "@N" dates and notes the highest id, so that new rows get fresh ids. */
    private Object resolve(Object v) throws JSONException {
        if (v instanceof JSONObject o && o.names() != null) {
            JSONArray names = o.names();
            for (int i = 0; i < names.length(); i++) {
                String k = names.getString(i);
                if (k.equals("id") && o.get(k) instanceof Number n) lastId = Math.max(lastId, n.intValue());
                o.put(k, resolve(o.get(k)));
            }
        } else if (v instanceof JSONArray a) {
            for (int i = 0; i < a.length(); i++) a.put(i, resolve(a.get(i)));
        } else if (v instanceof String s) {
            Matcher m = DAY.matcher(s);
            if (m.matches()) return LocalDate.now().plusDays(Integer.parseInt(m.group(1))) + (m.group(2) == null ? "" : m.group(2));
        }
        return v;
    }

    // ---- tables and lookups ----

    List<JSONObject> t(String table) { return tables.computeIfAbsent(table, k -> new ArrayList<>()); }

    List<JSONObject> where(String table, Predicate<JSONObject> test) { return t(table).stream().filter(test).toList(); }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /** The first row whose fields equal the given key/value pairs (compared as text), or null. */
    JSONObject find(String table, Object... kv) {
        next:
        for (JSONObject r : t(table)) {
            for (int i = 0; i < kv.length; i += 2) if (!r.optString((String) kv[i]).equals(String.valueOf(kv[i + 1]))) continue next;
            return r;
        }
        return null;
    }

    /** Like find by id, but a missing row is a business error. */
    JSONObject need(String table, Object id, String what) {
        JSONObject r = find(table, table.equals("sp") ? "spdm" : "id", id);
        if (r == null) throw new Fail(what + "不存在：" + id);
        return r;
    }

    /** The display name of a row by id ("" when none): name, or qspmc for products. */
    String name(String table, Object id) {
        JSONObject r = find(table, table.equals("sp") ? "spdm" : "id", id);
        return r == null ? "" : r.optString(table.equals("sp") ? "qspmc" : "name");
    }

    int nextId() { return ++lastId; }

    /** Next bill number, fixed width and chronological: prefix + yyyyMMdd + "-" + 4-digit sequence. */
    String djh(String prefix, String table, String fsrq) {
        String head = prefix + fsrq.replace("-", "") + "-";
        int seq = 0;
        for (JSONObject r : t(table))
            if (r.optString("djh").startsWith(head)) seq = Math.max(seq, Integer.parseInt(r.optString("djh").substring(head.length())));
        return head + String.format("%04d", seq + 1);
    }

    static String today() { return LocalDate.now().toString(); }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    static String date(String s) {
        try { return LocalDate.parse(s.trim()).toString(); }
        catch (DateTimeParseException e) { throw new Fail("日期格式应为 yyyy-MM-dd：" + s); }
    }

    static boolean in(String d, String lo, String hi) { return (lo == null || d.compareTo(lo) >= 0) && (hi == null || d.compareTo(hi) <= 0); }

    static <T> Map<String, List<T>> groupBy(Collection<T> xs, Function<T, Object> key) {
        Map<String, List<T>> m = new TreeMap<>();
        for (T x : xs) m.computeIfAbsent(String.valueOf(key.apply(x)), k -> new ArrayList<>()).add(x);
        return m;
    }

    static <T> double sum(Collection<T> xs, ToDoubleFunction<T> f) { return xs.stream().mapToDouble(f).sum(); }

    // ---- persons and scope ----

    JSONObject person(Object id) { return find("persons", "id", id); }

    /** The person keys the app reads for a user page or a message author. */
    JSONObject who(JSONObject p) {
        return StubServer.obj("id", p.optInt("id"), "name", p.optString("name"), "usertype", p.optString("usertype"),
                "phone", p.optString("phone"), "userpic", p.optString("userpic"), "ssgsname", name("stores", p.opt("md")),
                "gw", p.optString("gw"), "hxflag", p.optString("hxflag", "1"));
    }

    /** Whether store md is one of the person's stores (the report scope). */
    static boolean mine(JSONObject me, Object md) {
        JSONArray a = me.optJSONArray("stores");
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(String.valueOf(md))) return true;
        return false;
    }

    List<JSONObject> myStores(JSONObject me) { return where("stores", s -> mine(me, s.opt("id"))); }

    /** The store of a warehouse. */
    Object whMd(Object ckdm) {
        JSONObject w = find("jg", "id", ckdm, "lx", "CK");
        return w == null ? null : w.opt("md");
    }

    // ---- outbound bills (ckd: LS retail, PF wholesale; one serial per line, je = dj) ----

    record Ln(JSONObject b, JSONObject l) {
        double je() { return l.optDouble("dj"); }
        double lr() { return je() - l.optDouble("cbdj"); }
        String fsrq() { return b.optString("fsrq"); }
    }

    /** Lines of bills of my stores, of type lx (null = both), with fsrq in [lo, hi] (null = open). */
    List<Ln> lines(JSONObject me, String lx, String lo, String hi) {
        List<Ln> out = new ArrayList<>();
        for (JSONObject b : t("ckd"))
            if ((lx == null || lx.equals(b.optString("lx"))) && mine(me, b.opt("md")) && in(b.optString("fsrq"), lo, hi))
                for (JSONObject l : list(b.optJSONArray("rows"))) out.add(new Ln(b, l));
        return out;
    }

    /** Serials in stock (zt KC) in warehouses of my stores. */
    List<JSONObject> stock(JSONObject me) {
        return where("chxx", c -> c.optString("zt").equals("KC") && mine(me, whMd(c.opt("ckdm"))));
    }

    /** Previous purchase price: dj of the latest earlier purchase line of the same product, or 0. */
    double predj(JSONObject c) {
        JSONObject best = null;
        for (JSONObject x : t("cg"))
            if (x.optString("spdm").equals(c.optString("spdm")) && ord(x).compareTo(ord(c)) < 0 && (best == null || ord(x).compareTo(ord(best)) > 0)) best = x;
        return best == null ? 0 : best.optDouble("dj");
    }

    private static String ord(JSONObject c) { return c.optString("fsrq") + String.format("%09d", c.optInt("id")); }
}
