// Stand-in for the app's business server (not in the repository), written for this app (yx x6manage):
// the paths of login, messages, customers/suppliers, deposits, purchase approval, wholesale outbound,
// select lists, upgrade and upload. The report paths are in Reports.java.
package server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import server.Data.Ln;
import server.StubServer.Fail;
import server.StubServer.Handler;
import server.StubServer.Part;
import server.StubServer.Req;
import static server.Data.list;
import static server.Data.sum;
import static server.StubServer.*;

final class Paths {
    static void routes(Map<String, Handler> m) {
        m.put("/getAppUrl.action", Paths::appUrl);
        m.put("/manageLogin.action", Paths::login);
        m.put("/xtgl/xtuserAction_modifyPwd.action", Paths::modifyPwd);
        m.put("/xtgl/xtuserAction_CheckMbQxChanged.action",
                q -> ok(String.valueOf(q.me.optJSONArray("qx")).equals(q.session.qxAtLogin()) ? "N" : "Y"));
        m.put("/xtgl/appSelectPersonAction_getUserDetail.action", Paths::userDetail);
        m.put("/msg/msgAction_getMsgNum.action", Paths::msgNum);
        m.put("/msg/msgAction_getAppMsg.action", Paths::appMsg);
        m.put("/msg/msgAction_getUserAppMsg.action", q -> page(q, msgRows(q, q.db.where("msgs", x -> x.optString("sender").equals(q.p("userid"))))));
        m.put("/msg/msgAction_delMsg.action", Paths::delMsg);
        m.put("/msg/attentionAction_attention.action", Paths::attention);
        m.put("/msg/attentionAction_hadAttention.action",
                q -> ok(q.db.find("attention", "person", q.myId(), "user", q.p("msguserid")) != null ? "exist" : "none"));
        m.put("/msg/msgAction_getMyKnowledge.action", Paths::knowledge);
        m.put("/msg/msgAction_getReplay.action", Paths::replies);
        m.put("/msg/msgAction_replay.action", Paths::reply);
        m.put("/xtgl/appSelectPersonAction_getPersonList.action", Paths::personList);
        m.put("/jcxx/dmJgAction_getGysList.action", q -> jgList(q, "GYS"));
        m.put("/jcxx/dmJgAction_getKhList.action", q -> jgList(q, "KH"));
        m.put("/jcxx/dmJgAction_getGysDetail.action", q -> jgDetail(q, "GYS"));
        m.put("/jcxx/dmJgAction_getKhxxDetail.action", q -> jgDetail(q, "KH"));
        m.put("/jcxx/dmJgAction_SaveGys.action", q -> saveJg(q, "GYS"));
        m.put("/jcxx/dmJgAction_SaveKhxx.action", q -> saveJg(q, "KH"));
        m.put("/jcxx/dmPriceAction_getLastSetDate.action", Paths::lastSetDate);
        m.put("/jcxx/dmPriceAction_setkhPrice.action", q -> {
            q.db.t("priceset").add(obj("setdate", Data.today(), "person", q.myId()));
            return ok();
        });
        m.put("/cw/cwMddkAction_getList.action", q -> page(q, mddk(q, null)));
        m.put("/cw/cwMddkAction_getTodayList.action", q -> rows(mddk(q, q.date("fsrq"))));
        m.put("/cw/cwMddkAction_save.action", Paths::saveMddk);
        m.put("/cw/cwMddkAction_delete.action", Paths::deleteMddk);
        m.put("/jxc/jxcPreInStockAction_getDsList.action", q -> rows(cg(q, "DS")));
        m.put("/jxc/jxcPreInStockAction_getYsList.action", q -> page(q, cg(q, "YS")));
        m.put("/jxc/jxcPreInStockAction_shBill.action", q -> setCg(q, "DS", "YS"));
        m.put("/jxc/jxcPreInStockAction_QxShBill.action", q -> setCg(q, "YS", "DS"));
        m.put("/jxc/jxcChxxAction_getKcchList.action", Paths::kcchList);
        m.put("/jxc/jxcPfckAction_pfck.action", Paths::pfck);
        m.put("/jxc/jxcPfckAction_getList.action", Paths::pfList);
        m.put("/jxc/jxcPfckAction_pfckDetail.action", Paths::pfDetail);
        m.put("/jxc/jxcPfckAction_getChmx.action", q -> page(q, pfBill(q).stream().filter(x -> x.l().optString("spdm").equals(q.p("spdm")))
                .map(x -> obj("line", x.l().optInt("line"), "ch", x.l().optString("ch"))).toList()));
        m.put("/jcxx/dmJgAction_getCkList.action",
                q -> idNames(q.db.where("jg", j -> j.optString("lx").equals("CK") && Data.mine(q.me, j.opt("md")))));
        m.put("/jcxx/dmFzxxAction_getFzxxByFzlx.action", q -> idNames(q.db.where("fzxx", f -> f.optString("fzlx").equals(q.p("fzlx")))));
        m.put("/xtgl/xtGsAction_getMyMd.action", q -> idNames(q.db.myStores(q.me)));
        m.put("/jcxx/dmYgAction_getYgList.action", q -> idNames(q.db.where("persons", p -> p.optInt("usertype") == 1)));
        m.put("/jcxx/dmYhzhAction_getMyDkzh.action", q -> idNames(accounts(q, myStore(q, q.p("mdid")))));
        m.put("/xtgl/appUpGradeAction_getServerVersion.action", Paths::version);
        m.put("/servlet/uploadFile", Paths::upload);
    }

    /** Select-list rows {id, bm, name}. */
    private static JSONObject idNames(List<JSONObject> xs) {
        return rows(xs.stream().map(r -> obj("id", r.opt("id"), "bm", r.optString("bm"), "name", r.optString("name"))).toList());
    }

    // ---- login / system ----

    static JSONObject appUrl(Req q) {
        if (!q.p("gsdm").equals(q.db.company.optString("gsdm"))) throw new Fail("公司代码不存在");
        return ok(q.srv.baseUrl());
    }

    static JSONObject login(Req q) throws Exception {
        JSONObject u = q.db.find("persons", "uname", q.p("uname"), "usertype", 0);
        if (!q.p("gsdm").equals(q.db.company.optString("gsdm"))) throw new Fail("公司代码不存在");
        if (u == null || !u.optString("pwd").equals(q.p("pwd"))) throw new Fail("用户名或密码错误");
        q.login(u);
        JSONObject md = q.db.need("stores", u.opt("md"), "门店");
        JSONObject vo = obj("id", u.optInt("id"), "name", u.optString("name"), "userpic", u.optString("userpic"), "gw", u.optString("gw"),
                "gsdm", q.p("gsdm"), "ssgs", md.optString("bm"), "ssgsid", md.optInt("id"), "ssgsname", md.optString("name"),
                "phone", u.optString("phone"), "cbqx", u.optInt("cbqx"));
        return ok().put("vo", vo).put("qxlist", u.optJSONArray("qx"));
    }

    static JSONObject modifyPwd(Req q) throws Exception {
        if (!q.p("id").equals(q.me.optString("id"))) throw new Fail("只能修改本人的密码");
        if (!q.me.optString("pwd").equals(q.p("old_pwd"))) throw new Fail("原密码错误");
        if (q.p("pwd").isEmpty()) throw new Fail("新密码不能为空");
        q.me.put("pwd", q.p("pwd"));
        return ok();
    }

    /** Person ids are unique across user types, so the id alone finds the person; vo.usertype is the real one. */
    static JSONObject userDetail(Req q) throws Exception {
        return ok().put("vo", q.db.who(q.db.need("persons", q.p("userid"), "用户")));
    }

    // ---- messages ----

    /** searchType 1 = authors I follow, 2 = my favourites, else my own posts; newest first. */
    static List<JSONObject> feed(Req q, String type) throws Exception {
        int me = q.myId();
        return msgRows(q, q.db.t("msgs").stream().filter(m -> switch (type) {
            case "1" -> q.db.find("attention", "person", me, "user", m.opt("sender")) != null;
            case "2" -> q.db.find("favs", "person", me, "msg", m.opt("id")) != null;
            default -> m.optInt("sender") == me;
        }).toList());
    }

    static List<JSONObject> msgRows(Req q, List<JSONObject> msgs) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : msgs) {
            JSONObject p = q.db.person(m.opt("sender")), r = q.db.who(p);
            JSONArray files = m.optJSONArray("files");
            out.add(r.put("id", m.optInt("id")).put("senderid", p.optInt("id")).put("userType", p.optString("usertype"))
                    .put("fsrq", m.optString("zdrq")).put("zdrq", m.optString("zdrq")).put("content", m.optString("content"))
                    .put("replayCount", list(m.optJSONArray("replies")).size())
                    .put("fileprop", files == null || files.length() == 0 ? "" : files.toString()));
        }
        out.sort(Comparator.comparing((JSONObject r) -> r.optString("zdrq")).reversed());
        return out;
    }

    /** New = messages of authors I follow (searchType 1) newer than my last read of a feed's page 1. */
    static JSONObject msgNum(Req q) throws Exception {
        String seen = q.db.readAt.getOrDefault(q.myId(), "");
        return ok().put("vo", feed(q, "1").stream().filter(r -> r.optString("zdrq").compareTo(seen) > 0).count());
    }

    static JSONObject appMsg(Req q) throws Exception {
        if (q.i("page", 1) == 1) q.db.readAt.put(q.myId(), Data.now());
        return page(q, feed(q, q.p("searchType")));
    }

    static JSONObject delMsg(Req q) {
        JSONObject m = q.db.need("msgs", q.p("msgId"), "消息");
        if (m.optInt("sender") != q.myId()) throw new Fail("只能删除自己的消息");
        q.db.t("msgs").remove(m);
        q.db.t("favs").removeIf(f -> f.optString("msg").equals(m.optString("id")));
        return ok();
    }

    /** A toggle: "ok" after following, "cancel" after unfollowing. */
    static JSONObject attention(Req q) throws Exception {
        JSONObject p = q.db.need("persons", q.p("msguserid"), "用户");
        if (p.optInt("id") == q.myId()) throw new Fail("不能关注自己");
        JSONObject a = q.db.find("attention", "person", q.myId(), "user", p.optInt("id"));
        if (a != null) { q.db.t("attention").remove(a); return ok("cancel"); }
        q.db.t("attention").add(obj("person", q.myId(), "user", p.optInt("id")));
        return ok("ok");
    }

    /** Attachments of all messages of the company (all are visible through the person pages). */
    static JSONObject knowledge(Req q) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : q.db.t("msgs"))
            for (JSONObject f : list(m.optJSONArray("files"))) {
                String name = f.optString("name");
                out.add(obj("filename", name, "shortname", name.substring(name.indexOf('_') + 1), "zdrq", m.optString("zdrq"), "comment", f.optString("comment")));
            }
        return rows(out);
    }

    /** The replies of message msgId, oldest first, with the person keys of the replier. */
    static JSONObject replies(Req q) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : list(q.db.need("msgs", q.p("msgId"), "消息").optJSONArray("replies"))) {
            JSONObject p = q.db.person(r.opt("zdrdm"));
            out.add(q.db.who(p).put("zdrdm", p.optInt("id")).put("userType", p.optString("usertype")).put("content", r.optString("content"))
                    .put("fsrq", r.optString("zdrq")));
        }
        return rows(out);
    }

    /** Adds a reply of the session user to message msgId (content must not be empty). */
    static JSONObject reply(Req q) throws Exception {
        JSONObject m = q.db.need("msgs", q.p("msgId"), "消息");
        if (q.p("content").isEmpty()) throw new Fail("回复内容不能为空");
        if (m.optJSONArray("replies") == null) m.put("replies", new JSONArray());
        m.getJSONArray("replies").put(obj("zdrdm", q.myId(), "content", q.p("content"), "zdrq", Data.now()));
        return ok();
    }

    /** Contacts: persons (rows), posts (gwlist {name}) and departments (bmlist = stores, lx 3). */
    static JSONObject personList(Req q) throws Exception {
        List<JSONObject> persons = new ArrayList<>(), gws = new ArrayList<>(), bms = new ArrayList<>();
        Set<String> seen = new TreeSet<>();
        for (JSONObject p : q.db.t("persons")) {
            persons.add(q.db.who(p).put("ssgs", q.db.need("stores", p.opt("md"), "门店").optString("bm")));
            if (seen.add(p.optString("gw"))) gws.add(obj("name", p.optString("gw")));
        }
        for (JSONObject s : q.db.t("stores")) bms.add(obj("lx", 3, "bm", s.optString("bm"), "name", s.optString("name")));
        return rows(persons).put("gwlist", new JSONArray(gws)).put("bmlist", new JSONArray(bms));
    }

    // ---- suppliers (GYS) and customers (KH) ----

    static JSONObject jgList(Req q, String lx) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject j : q.db.t("jg")) {
            if (!j.optString("lx").equals(lx)) continue;
            String id = j.optString("id");
            double owed = lx.equals("KH")
                    ? sum(q.db.lines(q.me, "PF", null, null).stream().filter(x -> x.b().optString("khdm").equals(id)).toList(), Ln::je)
                    : sum(q.db.where("cg", c -> c.optString("gysdm").equals(id) && c.optString("zt").equals("YS")), c -> c.optDouble("sl") * c.optDouble("dj"))
                      - sum(q.db.where("zhls", z -> z.optString("gysdm").equals(id) && z.optString("lx").equals("FK")), z -> z.optDouble("je"));
            out.add(jgVo(j).put(lx.equals("KH") ? "ysje" : "yfje", n(owed)));
        }
        return rows(out);
    }

    private static JSONObject jgVo(JSONObject j) throws Exception {
        // the optional fields go out as stored, a null one as JSON null
        return obj("id", j.optInt("id"), "name", j.optString("name"), "lxr", j.opt("lxr"), "lxhm", j.opt("lxhm"),
                "dz", j.opt("dz"), "comments", j.opt("comments"));
    }

    static JSONObject jgDetail(Req q, String lx) throws Exception {
        JSONObject j = q.db.find("jg", "id", q.p("id"), "lx", lx);
        if (j == null) throw new Fail((lx.equals("KH") ? "客户" : "供应商") + "不存在");
        return ok().put("vo", jgVo(j));
    }

    /** id -1 inserts, any other id updates; the name must be non-empty and unique within the type. */
    static JSONObject saveJg(Req q, String lx) throws Exception {
        JSONObject vo = q.vo();
        String id = vo.optString("id").trim(), name = vo.optString("name").trim();
        if (name.isEmpty()) throw new Fail("名称不能为空");
        JSONObject same = q.db.find("jg", "lx", lx, "name", name);
        if (same != null && !same.optString("id").equals(id)) throw new Fail("名称已存在：" + name);
        JSONObject j;
        if (id.equals("-1")) q.db.t("jg").add(j = obj("id", q.db.nextId(), "lx", lx));
        else if ((j = q.db.find("jg", "id", id, "lx", lx)) == null) throw new Fail("记录不存在：" + id);
        j.put("name", name);
        for (String k : new String[]{"lxr", "lxhm", "dz", "comments"}) j.put(k, vo.optString(k).trim());
        return ok().put("id", j.optInt("id"));
    }

    static JSONObject lastSetDate(Req q) throws Exception {
        String last = q.db.t("priceset").stream().map(p -> p.optString("setdate")).max(String::compareTo).orElse("");
        long days = last.isEmpty() ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(last), LocalDate.now());
        return ok().put("vo", obj("lastdate", last.isEmpty() ? "从未设置" : last, "days", days));
    }

    // ---- store deposits (mddk) ----

    /** Deposit bills of my stores (of one date, or all when fsrq is null), newest first. */
    static List<JSONObject> mddk(Req q, String fsrq) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : q.db.t("mddk")) {
            if (!Data.mine(q.me, b.opt("md")) || fsrq != null && !fsrq.equals(b.optString("fsrq"))) continue;
            JSONArray rows = new JSONArray();
            for (JSONObject l : list(b.optJSONArray("rows")))
                rows.put(obj("id", l.optInt("id"), "line", l.optInt("line"), "je", n(l.optDouble("je")),
                        "zhid", l.optInt("zhid"), "zhname", q.db.name("yhzh", l.opt("zhid"))));
            out.add(obj("djh", b.optString("djh"), "fsrq", b.optString("fsrq"), "ssgsid", b.optInt("md"), "ssgsname", q.db.name("stores", b.opt("md")),
                    "zdrdm", b.optInt("zdrdm"), "zdrmc", q.db.name("persons", b.opt("zdrdm")), "zdrq", b.optString("zdrq"),
                    "comments", b.optString("comments"), "sumje", n(sum(list(b.optJSONArray("rows")), l -> l.optDouble("je"))), "rows", rows));
        }
        out.sort(Comparator.comparing((JSONObject r) -> r.optString("fsrq") + r.optString("djh")).reversed());
        return out;
    }

    /** My store by id, else a business error. */
    static JSONObject myStore(Req q, Object id) {
        JSONObject md = q.db.need("stores", id, "门店");
        if (!Data.mine(q.me, md.opt("id"))) throw new Fail("无权操作该门店");
        return md;
    }

    /** Deposit accounts (dk 1) of a store: the store's own and the company-wide ones (no md). */
    static List<JSONObject> accounts(Req q, JSONObject md) {
        return q.db.where("yhzh", a -> a.optInt("dk") == 1 && (!a.has("md") || a.optString("md").equals(md.optString("id"))));
    }

    static JSONObject saveMddk(Req q) throws Exception {
        JSONObject vo = q.vo(), md = myStore(q, vo.optString("ssgsid"));
        String fsrq = Data.date(vo.optString("fsrq"));
        List<JSONObject> in = list(vo.optJSONArray("rows"));
        if (in.isEmpty()) throw new Fail("请添加打款明细");
        JSONArray rows = new JSONArray();
        for (JSONObject l : in) {
            JSONObject acc = q.db.need("yhzh", l.optString("zhid"), "账户");
            double je = l.optDouble("je", 0);
            if (!accounts(q, md).contains(acc)) throw new Fail("该门店不能使用账户：" + acc.optString("name"));
            if (!(je > 0)) throw new Fail("打款金额必须大于0");
            rows.put(obj("id", q.db.nextId(), "line", rows.length() + 1, "zhid", acc.optInt("id"), "je", je));
        }
        String djh = q.db.djh("DK", "mddk", fsrq);
        q.db.t("mddk").add(obj("djh", djh, "fsrq", fsrq, "md", md.optInt("id"), "zdrdm", q.myId(), "zdrq", Data.now(),
                "comments", vo.optString("comments"), "rows", rows));
        return ok().put("djh", djh);
    }

    /** Only the maker of a deposit bill may delete it. */
    static JSONObject deleteMddk(Req q) {
        JSONObject b = q.db.find("mddk", "djh", q.p("djh"));
        if (b == null || !Data.mine(q.me, b.opt("md"))) throw new Fail("打款单不存在：" + q.p("djh"));
        if (b.optInt("zdrdm") != q.myId()) throw new Fail("只能删除本人制作的打款单");
        q.db.t("mddk").remove(b);
        return ok();
    }

    // ---- purchase approval (cg: one row = one line; DS pending, YS approved) ----

    static List<JSONObject> cg(Req q, String zt) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> src = new ArrayList<>(q.db.where("cg", c -> c.optString("zt").equals(zt)));
        src.sort(Comparator.comparing((JSONObject c) -> c.optString("shrq", c.optString("zdrq"))).reversed());
        for (JSONObject c : src)
            out.add(cols(c.optInt("id"), c.optString("djh"), c.optString("fsrq"), q.db.name("jg", c.opt("gysdm")), q.db.name("sp", c.opt("spdm")),
                    c.optInt("sl"), n(c.optDouble("dj")), n(q.db.predj(c)), n(c.optDouble("sl") * c.optDouble("dj"))));
        return out;
    }

    static JSONObject setCg(Req q, String from, String to) {
        JSONObject c = q.db.need("cg", q.p("id"), "采购单");
        if (!c.optString("zt").equals(from)) throw new Fail(from.equals("DS") ? "该单据已审核" : "该单据未审核");
        put(c, "zt", to);
        if (to.equals("YS")) put(c, "shr", q.myId(), "shrq", Data.now()); else { c.remove("shr"); c.remove("shrq"); }
        return ok();
    }

    // ---- wholesale outbound (PF) ----

    /** The serials are SQL string literals: a quote inside one is doubled. */
    private static final Pattern CH_CONDITION = Pattern.compile("^a\\.ckdm=(\\d+) and a\\.ch in \\(('(?:[^']|'')*'(?:,'(?:[^']|'')*')*)\\)$");

    /** chCondition is a client-built SQL fragment: only parsed with a strict pattern, never run. */
    static JSONObject kcchList(Req q) throws Exception {
        Matcher m = CH_CONDITION.matcher(q.p("chCondition"));
        if (!m.matches()) throw new Fail("查询条件格式不正确");
        myWarehouse(q, m.group(1));
        List<JSONObject> out = new ArrayList<>();
        for (Matcher ch = Pattern.compile("'((?:[^']|'')*)'").matcher(m.group(2)); ch.find(); ) {
            JSONObject c = q.db.find("chxx", "ch", ch.group(1).replace("''", "'"), "ckdm", m.group(1), "zt", "KC");
            if (c != null) out.add(obj("ch", c.optString("ch"), "spdm", c.optLong("spdm"), "qspmc", q.db.name("sp", c.opt("spdm"))));
        }
        return rows(out);
    }

    static JSONObject myWarehouse(Req q, Object ckdm) {
        JSONObject w = q.db.find("jg", "id", ckdm, "lx", "CK");
        if (w == null || !Data.mine(q.me, w.opt("md"))) throw new Fail("仓库不存在或无权使用：" + ckdm);
        return w;
    }

    /** Saves a PF bill: one line per serial, dj = je = predj − zkdj, cost copied from stock; the serials leave stock. */
    static JSONObject pfck(Req q) throws Exception {
        JSONObject vo = q.vo(), wh = myWarehouse(q, vo.optString("ckdm"));
        JSONObject kh = q.db.find("jg", "id", vo.optString("khdm"), "lx", "KH");
        if (kh == null) throw new Fail("请选择客户");
        String fsrq = Data.date(vo.optString("fsrq")), hxfs = vo.optString("hxfs");
        if (!hxfs.equals("1") && !hxfs.equals("2")) throw new Fail("请选择核销方式");
        List<JSONObject> in = list(vo.optJSONArray("rows"));
        if (in.isEmpty()) throw new Fail("没有出库串号");
        JSONArray rows = new JSONArray();
        List<JSONObject> sold = new ArrayList<>();
        for (JSONObject l : in) {
            JSONObject c = q.db.find("chxx", "ch", l.optString("ch").trim(), "ckdm", wh.optString("id"), "zt", "KC");
            if (c == null || sold.contains(c)) throw new Fail("串号不在该仓库库存中：" + l.optString("ch"));
            double predj = l.optDouble("predj", Double.NaN), zkdj = l.optDouble("zkdj", 0);
            if (!(predj >= 0) || !(zkdj >= 0) || zkdj > predj) throw new Fail("价格不正确：" + l.optString("ch"));
            sold.add(c);
            rows.put(obj("id", q.db.nextId(), "line", rows.length() + 1, "spdm", c.optInt("spdm"), "ch", c.optString("ch"),
                    "predj", predj, "zkdj", zkdj, "dj", predj - zkdj, "cbdj", c.optDouble("cbdj")));
        }
        for (JSONObject c : sold) c.put("zt", "CK");
        String djh = q.db.djh("PF", "ckd", fsrq);
        q.db.t("ckd").add(obj("djh", djh, "lx", "PF", "fsrq", fsrq, "md", wh.opt("md"), "ckdm", wh.optInt("id"), "khdm", kh.optInt("id"),
                "ywydm", q.myId(), "zdrdm", q.myId(), "ckfs", vo.optString("ckfs"), "hxfs", Integer.parseInt(hxfs), "zdrq", Data.now(), "rows", rows));
        return ok().put("djh", djh);
    }

    static JSONObject pfList(Req q) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        Data.groupBy(q.db.lines(q.me, "PF", null, null), x -> x.b().optString("djh")).forEach((djh, ls) -> {
            JSONObject b = ls.get(0).b();
            out.add(cols(djh, b.optString("fsrq"), q.db.name("jg", b.opt("khdm")), q.db.name("persons", b.opt("ywydm")), n(sum(ls, Ln::je))));
        });
        Collections.reverse(out);
        return page(q, out);
    }

    /** The lines of PF bill djh of my stores, in line order. */
    static List<Ln> pfBill(Req q) {
        List<Ln> ls = q.db.lines(q.me, "PF", null, null).stream().filter(x -> x.b().optString("djh").equals(q.p("djh"))).toList();
        if (ls.isEmpty()) throw new Fail("单据不存在：" + q.p("djh"));
        return ls.stream().sorted(Comparator.comparingInt(x -> x.l().optInt("line"))).toList();
    }

    /** Lines grouped per product: sl = count, dj = predj, zkdj = rebate, je = Σ(predj − zkdj). */
    static JSONObject pfDetail(Req q) throws Exception {
        List<Ln> ls = pfBill(q);
        JSONObject b = ls.get(0).b();
        JSONArray rows = new JSONArray();
        for (List<Ln> g : Data.groupBy(ls, x -> x.l().optString("spdm")).values()) {
            JSONObject l = g.get(0).l();
            rows.put(obj("spdm", l.optLong("spdm"), "qspmc", q.db.name("sp", l.opt("spdm")), "sl", g.size(),
                    "dj", n(l.optDouble("predj")), "zkdj", n(l.optDouble("zkdj")), "je", n(sum(g, Ln::je))));
        }
        return ok().put("vo", obj("djh", b.optString("djh"), "fsrq", b.optString("fsrq"), "ckmc", q.db.name("jg", b.opt("ckdm")),
                "khmc", q.db.name("jg", b.opt("khdm")), "ckfs", b.optString("ckfs"), "hxfs", b.optString("hxfs"), "sumsl", ls.size(),
                "sumje", n(sum(ls, Ln::je)), "zdrmc", q.db.name("persons", b.opt("zdrdm")), "rows", rows));
    }

    // ---- upgrade, upload ----

    static JSONObject version(Req q) throws Exception {
        String app = q.p("appType").isEmpty() ? "manage" : q.p("appType"), client = q.p("clientType").isEmpty() ? "android" : q.p("clientType");
        JSONObject v = q.db.find("versions", "apptype", app, "clienttype", client);
        if (v == null) throw new Fail("没有可用的版本");
        String url = v.optString("url");
        return ok().put("vo", obj("vcode", v.optInt("vcode"), "url", url.startsWith("/") ? q.srv.baseUrl() + url : url));
    }

    /** Multipart: uuid, userId and one part per file; each file is kept as "<uuid>_<file name>". */
    static JSONObject upload(Req q) throws Exception {
        if (!q.p("userId").isEmpty() && !q.p("userId").equals(q.me.optString("id"))) throw new Fail("用户不符");
        if (q.files.isEmpty()) throw new Fail("没有上传文件");
        JSONArray out = new JSONArray();
        for (Part f : q.files) {
            String orig = f.filename().isEmpty() ? f.name() : f.filename();
            String name = (q.p("uuid").isEmpty() ? "" : q.p("uuid") + "_") + orig.replaceAll(".*[/\\\\]", "");
            q.db.uploads.put(q.db.company.optString("gsdm") + "/" + name, f.data());
            out.put(obj("name", name, "filename", orig));
        }
        return ok().put("rows", out);
    }
}
