// Stand-in for the app's business server (not in the repository), written for this app (yx x6manage):
// the report paths, computed from the data. Every report covers the session user's
// stores only; sales reports count retail (LS) and wholesale (PF) lines, one serial per line, lr = je − cost.
package server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.BiFunction;
import java.util.function.Function;
import org.json.JSONObject;
import server.Data.Ln;
import server.StubServer.Fail;
import server.StubServer.Handler;
import server.StubServer.Req;
import static server.Data.in;
import static server.Data.list;
import static server.Data.sum;
import static server.StubServer.*;

final class Reports {
    static void routes(Map<String, Handler> m) {
        m.put("/report/reportMySell_Jrxs.action", Reports::perStore);
        m.put("/report/reportMySell_Jrzb.action", Reports::perStore);
        m.put("/report/reportMySell_JrxsDetail.action", q -> per(storeSales(q), x -> q.db.need("sp", x.l().opt("spdm"), "商品").optString("splx"),
                (k, g) -> cols(k, g.size(), n(sum(g, Ln::je)), n(sum(g, Ln::lr)))));
        m.put("/report/reportMySell_JrzbDetail.action", q -> perYwy(q, storeSales(q)));
        m.put("/report/reportMySell_sellSort.action", Reports::sellSort);
        m.put("/report/reportMySell_JrYjk.action", q -> rows(q.db.myStores(q.me).stream()
                .map(md -> cols(md.optString("bm"), md.optString("name"), n(cash(q, md)[7]))).toList()));
        m.put("/report/reportMySell_JrYjkDetail.action", Reports::jrYjkDetail);
        m.put("/report/reportCwAction_myfk.action", Reports::myfk);
        m.put("/report/reportCwAction_myzh.action", Reports::myzh);
        m.put("/report/reportKcRb_doSearchManage.action", q -> per(q.db.stock(q.me), c -> c.opt("spdm"),
                (k, g) -> cols(Long.parseLong(k), q.db.name("sp", k), g.size(), n(sum(g, c -> c.optDouble("cbdj"))))));
        m.put("/report/reportKcRb_kcDetail.action", Reports::kcDetail);
        m.put("/report/reportXttxAction_klyj.action", Reports::klyj);
        m.put("/report/reportXttxAction_klyjDetail.action", Reports::klyjDetail);
        m.put("/report/reportXttxAction_cgjgyc.action", Reports::cgjgyc);
        m.put("/report/reportXttxAction_lsjgyc.action", Reports::lsjgyc);
        m.put("/report/reportXttxAction_lsckyc.action", q -> per(ckyc(q, month(q)), x -> x.b().opt("md"),
                (k, g) -> { JSONObject md = q.db.need("stores", k, "门店"); return cols(md.optString("bm"), md.optString("name"), g.size()); }));
        m.put("/report/reportXttxAction_lsckycDetail.action", q -> {
            Object md = myStore(q).opt("id");
            return per(ckyc(q, month(q)).stream().filter(x -> x.b().opt("md").equals(md)).toList(),
                    x -> x.b().opt("zdrdm"), (k, g) -> cols(q.db.name("persons", k), pic(q, k), g.size(), Long.parseLong(k)));
        });
        m.put("/report/reportXttxAction_lsckycMx.action", Reports::lsckycMx);
        m.put("/report/reportXttxAction_txpass.action", Reports::txpass);
    }

    /** One row per group, groups in key order. */
    static <T> JSONObject per(Collection<T> xs, Function<T, Object> key, BiFunction<String, List<T>, JSONObject> row) {
        return rows(Data.groupBy(xs, key).entrySet().stream().map(e -> row.apply(e.getKey(), e.getValue())).toList());
    }

    static String pic(Req q, Object personId) {
        JSONObject p = q.db.person(personId);
        return p == null ? "" : p.optString("userpic");
    }

    /** The store named by parameter ssgs (its bm), which must be one of mine. */
    static JSONObject myStore(Req q) {
        JSONObject md = q.db.find("stores", "bm", q.p("ssgs"));
        if (md == null || !Data.mine(q.me, md.opt("id"))) throw new Fail("门店不存在或无权查看：" + q.p("ssgs"));
        return md;
    }

    // ---- sales ----

    static List<Ln> sales(Req q) { return q.db.lines(q.me, null, q.date("fsrqq"), q.date("fsrqz")); }

    static List<Ln> storeSales(Req q) {
        Object md = myStore(q).opt("id");
        return sales(q).stream().filter(x -> x.b().opt("md").equals(md)).toList();
    }

    static JSONObject perStore(Req q) {
        return per(sales(q), x -> x.b().opt("md"), (k, g) -> {
            JSONObject md = q.db.need("stores", k, "门店");
            return cols(md.optString("bm"), md.optString("name"), g.size(), n(sum(g, Ln::je)), n(sum(g, Ln::lr)));
        });
    }

    static JSONObject perYwy(Req q, List<Ln> ls) {
        return per(ls, x -> x.b().opt("ywydm"),
                (k, g) -> cols(Long.parseLong(k), q.db.name("persons", k), pic(q, k), g.size(), n(sum(g, Ln::je)), n(sum(g, Ln::lr))));
    }

    /** Calendar periods up to today: zr yesterday, bz this week from Monday, by this month, bj this quarter. */
    static JSONObject sellSort(Req q) {
        LocalDate d = LocalDate.now(), hi = q.p("searchType").equals("zr") ? d.minusDays(1) : d, lo = switch (q.p("searchType")) {
            case "zr" -> hi;
            case "bz" -> d.with(DayOfWeek.MONDAY);
            case "by" -> d.withDayOfMonth(1);
            case "bj" -> d.withMonth((d.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1);
            default -> throw new Fail("未知的统计区间：" + q.p("searchType"));
        };
        return perYwy(q, q.db.lines(q.me, null, lo.toString(), hi.toString()));
    }

    // ---- store cash ----

    /** For fsrqq..fsrqz: {zrye, xjje, skje, djqje, mdzc, yhdk, jyys, jrye}; jyys = xjje + skje + djqje. */
    static double[] cash(Req q, JSONObject md) {
        String lo = q.date("fsrqq"), hi = q.date("fsrqz");
        double[] b = flows(q.db, md, null, LocalDate.parse(lo).minusDays(1).toString()), f = flows(q.db, md, lo, hi);
        double zrye = md.optDouble("qcxj", 0) + b[0] - b[3] - b[4];
        return new double[]{zrye, f[0], f[1], f[2], f[3], f[4], f[0] + f[1] + f[2], zrye + f[0] - f[3] - f[4]};
    }

    /** {cash, card, voucher} takings of LS bills, store expenses (MDZC) and bank deposits (mddk) of a store. */
    static double[] flows(Data db, JSONObject md, String lo, String hi) {
        double[] f = new double[5];
        String id = md.optString("id");
        for (JSONObject b : db.t("ckd"))
            if (b.optString("lx").equals("LS") && b.optString("md").equals(id) && in(b.optString("fsrq"), lo, hi)) {
                double sk = b.optDouble("skje", 0), djq = b.optDouble("djqje", 0);
                f[0] += sum(list(b.optJSONArray("rows")), l -> l.optDouble("dj")) - sk - djq;
                f[1] += sk;
                f[2] += djq;
            }
        for (JSONObject z : db.t("zhls"))
            if (z.optString("lx").equals("MDZC") && z.optString("md").equals(id) && in(z.optString("fsrq"), lo, hi)) f[3] += z.optDouble("je");
        for (JSONObject b : db.t("mddk"))
            if (b.optString("md").equals(id) && in(b.optString("fsrq"), lo, hi)) f[4] += sum(list(b.optJSONArray("rows")), l -> l.optDouble("je"));
        return f;
    }

    static JSONObject jrYjkDetail(Req q) {
        double[] c = cash(q, myStore(q));
        return put(ok(), "vo", obj("zrye", n(c[0]), "xjje", n(c[1]), "skje", n(c[2]), "djqje", n(c[3]),
                "mdzc", n(c[4]), "yhdk", n(c[5]), "jyys", n(c[6]), "jrye", n(c[7])));
    }

    // ---- accounts ----

    /** My accounts: company-wide ones (no md) and those of my stores. */
    static List<JSONObject> myAccounts(Req q) {
        return q.db.where("yhzh", a -> !a.has("md") || Data.mine(q.me, a.opt("md")));
    }

    static JSONObject myfk(Req q) {
        String lo = q.date("fsrqq"), hi = q.date("fsrqz");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : myAccounts(q))
            for (JSONObject z : q.db.t("zhls"))
                if (z.optString("zhid").equals(a.optString("id")) && z.optString("lx").equals("FK") && in(z.optString("fsrq"), lo, hi))
                    out.add(cols(z.optString("fsrq"), a.optString("name"), q.db.name("jg", z.opt("gysdm")), n(z.optDouble("je"))));
        return rows(out);
    }

    /** {income, expenditure} of an account: income = ledger SR + deposits (mddk lines); expenditure = ZC, FK, MDZC. */
    static double[] acct(Data db, JSONObject a, String lo, String hi) {
        double[] f = new double[2];
        String id = a.optString("id");
        for (JSONObject z : db.t("zhls"))
            if (z.optString("zhid").equals(id) && in(z.optString("fsrq"), lo, hi)) f[z.optString("lx").equals("SR") ? 0 : 1] += z.optDouble("je");
        for (JSONObject b : db.t("mddk"))
            if (in(b.optString("fsrq"), lo, hi))
                for (JSONObject l : list(b.optJSONArray("rows"))) if (l.optString("zhid").equals(id)) f[0] += l.optDouble("je");
        return f;
    }

    static JSONObject myzh(Req q) {
        String lo = q.date("fsrqq"), hi = q.date("fsrqz");
        return rows(myAccounts(q).stream().map(a -> {
            double[] b = acct(q.db, a, null, LocalDate.parse(lo).minusDays(1).toString()), f = acct(q.db, a, lo, hi);
            double qc = a.optDouble("qcje", 0) + b[0] - b[1];
            return cols(a.optString("name"), n(qc), n(f[0]), n(f[1]), n(qc + f[0] - f[1]));
        }).toList());
    }

    // ---- stock ----

    /** Highest and lowest unit cost of a product in stock, with the units at each (the lowest is 0 when all costs are equal). */
    static JSONObject kcDetail(Req q) {
        List<JSONObject> g = q.db.stock(q.me).stream().filter(c -> c.optString("spdm").equals(q.p("spdm"))).toList();
        double max = g.stream().mapToDouble(c -> c.optDouble("cbdj")).max().orElse(0), min = g.stream().mapToDouble(c -> c.optDouble("cbdj")).min().orElse(0);
        long zg = g.stream().filter(c -> c.optDouble("cbdj") == max).count(), zd = max == min ? 0 : g.stream().filter(c -> c.optDouble("cbdj") == min).count();
        return put(ok(), "vo", obj("zgcbdj", n(max), "zgsl", zg, "zgje", n(max * zg), "zdcbdj", n(zd == 0 ? 0 : min), "zdsl", zd, "zdje", n(min * zd)));
    }

    static long age(JSONObject c) { return ChronoUnit.DAYS.between(LocalDate.parse(c.optString("rkrq")), LocalDate.now()); }

    /** Overdue = in stock longer than the product's klts days; grouped by (supplier, product); yq = oldest age − klts. */
    static JSONObject klyj(Req q) {
        return per(q.db.stock(q.me).stream().filter(c -> age(c) > q.db.need("sp", c.opt("spdm"), "商品").optInt("klts")).toList(),
                c -> c.optString("gysdm") + "|" + c.optString("spdm"), (k, g) -> {
                    JSONObject c = g.get(0);
                    int kl = q.db.need("sp", c.opt("spdm"), "商品").optInt("klts");
                    return cols(c.optLong("gysdm"), q.db.name("jg", c.opt("gysdm")), c.optLong("spdm"), q.db.name("sp", c.opt("spdm")), kl,
                            g.stream().mapToLong(Reports::age).max().orElse(0) - kl, g.size(), n(sum(g, x -> x.optDouble("cbdj"))));
                });
    }

    static JSONObject klyjDetail(Req q) {
        int kl = q.i("kl", q.db.need("sp", q.p("spdm"), "商品").optInt("klts"));
        List<JSONObject> g = new ArrayList<>(q.db.stock(q.me).stream().filter(c -> c.optString("spdm").equals(q.p("spdm"))
                && c.optString("gysdm").equals(q.p("gysdm")) && age(c) > kl).toList());
        g.sort(Comparator.comparing((JSONObject c) -> c.optString("rkrq")).reversed());
        return page(q, g.stream().map(c -> cols(c.optString("ch"), q.db.name("sp", c.opt("spdm")), q.db.name("jg", c.opt("ckdm")), age(c) - kl)).toList());
    }

    // ---- alerts ----

    static String pass(Req q, String txlx, Object id) { return q.db.find("txpass", "txlx", txlx, "djid", id) == null ? "0" : "1"; }

    /** Purchase lines whose price differs from the previous purchase price of the product (0 when none). */
    static JSONObject cgjgyc(Req q) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : q.db.t("cg")) {
            double predj = q.db.predj(c);
            if (c.optDouble("dj") != predj)
                out.add(cols(c.optInt("id"), c.optString("djh"), c.optString("fsrq"), q.db.name("jg", c.opt("gysdm")), q.db.name("sp", c.opt("spdm")),
                        c.optInt("sl"), n(c.optDouble("dj")), n(c.optDouble("sl") * c.optDouble("dj")), n(predj), pass(q, "CGYC", c.opt("id"))));
        }
        return rows(out);
    }

    /** Retail lines sold below the product's retail price limit (lsxj). */
    static JSONObject lsjgyc(Req q) {
        List<JSONObject> out = new ArrayList<>();
        for (Ln x : q.db.lines(q.me, "LS", null, null)) {
            double lsxj = q.db.need("sp", x.l().opt("spdm"), "商品").optDouble("lsxj");
            if (x.je() < lsxj)
                out.add(cols(x.l().optInt("id"), x.b().optString("djh"), x.fsrq(), q.db.name("stores", x.b().opt("md")), q.db.name("persons", x.b().opt("ywydm")),
                        pic(q, x.b().opt("ywydm")), x.l().optString("ch"), q.db.name("sp", x.l().opt("spdm")), n(x.je()), n(lsxj),
                        pass(q, "LSYC", x.l().opt("id"))));
        }
        return rows(out);
    }

    /** A retail outbound anomaly: the bill's warehouse belongs to another store. month = "yyyy-MM" or null for all. */
    static List<Ln> ckyc(Req q, String month) {
        return q.db.lines(q.me, "LS", null, null).stream().filter(x -> (month == null || x.fsrq().startsWith(month))
                && !String.valueOf(q.db.whMd(x.b().opt("ckdm"))).equals(x.b().optString("md"))).toList();
    }

    static String month(Req q) {
        LocalDate d = LocalDate.now();
        return String.format("%04d-%02d", q.i("uyear", d.getYear()), q.i("accper", d.getMonthValue()));
    }

    static JSONObject lsckycMx(Req q) {
        return rows(ckyc(q, null).stream().map(x -> cols(x.l().optInt("id"), x.b().optString("djh"), x.fsrq(), q.db.name("jg", x.b().opt("ckdm")),
                q.db.name("persons", x.b().opt("zdrdm")), pic(q, x.b().opt("zdrdm")), x.l().optString("ch"), q.db.name("sp", x.l().opt("spdm")),
                pass(q, "CKYC", x.l().opt("id")), x.b().optLong("zdrdm"))).toList());
    }

    static JSONObject txpass(Req q) {
        String txlx = q.p("txlx");
        if (!Set.of("CGYC", "LSYC", "CKYC").contains(txlx) || q.p("djid").isEmpty()) throw new Fail("提醒类型或单据不正确");
        if (q.db.find("txpass", "txlx", txlx, "djid", q.p("djid")) == null)
            q.db.t("txpass").add(obj("txlx", txlx, "djid", q.i("djid", 0), "djh", q.p("djh"), "person", q.myId(), "ts", Data.now()));
        return ok();
    }
}
