/*
 * Exercises the sales and finance report screens through the main screen tiles of two logged-in
 * users. Helpers wait for the report list to have rows and find a row by the text of one TextView.
 * They can also bind a row into a given view to mimic list recycling. Other helpers expand a row
 * by its header and wait for its nested detail list, or pick a search suggestion by calling the
 * box's item listener. Tests check rows and totals, date changes, masked cost, nested lists, and
 * what a failing request leaves on screen.
 */
package yx.report;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;

import yx.AppTest;
import yx.control.TestYxApp;
import yx.x6manage.DisplayPersonActivity;
import yx.x6manage.MainActivity;
import yx.x6manage.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 销售和财务报表：admin 看三个门店，lisi 看两个门店且成本打码
 */
public class ReportTest extends AppTest {

    /** Waits for the report list to be filled and returns its adapter. */
    private static ListAdapter rows(Activity a) {
        ListView list = a.findViewById(R.id.report_list);
        // Each call waits again, so it can follow a reload.
        waitForRows(list);
        return list.getAdapter();
    }

    /** The position of the row whose TextView id shows name. */
    private static int at(Activity a, int id, String name) {
        ListAdapter rows = rows(a);
        for (int i = 0; i < rows.getCount(); i++) {
            // Each candidate row is built without a recycled view, and the first matching position
            // is returned.
            if (text(rows.getView(i, null, a.findViewById(R.id.report_list)), id).equals(name)) {
                return i;
            }
        }
        // Fails the test when no row matches, so the -1 after it is never used.
        fail("no row " + name);
        return -1;
    }

    /** The row whose TextView id shows name, bound into view (null for a new one) as the list recycles views. */
    private static View row(Activity a, int id, String name, View view) {
        // Passing an earlier row's view as the recycled view checks that binding replaces
        // everything the old row showed.
        return rows(a).getView(at(a, id, name), view, a.findViewById(R.id.report_list));
    }

    private static View row(Activity a, int id, String name) {
        return row(a, id, name, null);
    }

    /** Expands a row by its header and waits for its nested detail list. */
    private static ListView expand(View row) {
        // Looked up before the click, so the wait checks this row's own nested list.
        ListView detail = row.findViewById(R.id.detail_list);
        row.findViewById(R.id.header).performClick();
        // Visible alone is not enough, because the adapter arrives with the reply.
        waitFor(() -> detail.getVisibility() == View.VISIBLE && detail.getAdapter() != null);
        return detail;
    }

    /** Picks a suggestion of the search box, as a tap in its drop-down does. */
    private static void pick(AutoCompleteTextView box, String name) {
        ListView parent = new ListView(box.getContext());
        parent.setAdapter(box.getAdapter());
        for (int i = 0; i < parent.getCount(); i++) {
            // Suggestions are maps keyed by "name", and the first match is clicked with a null
            // view.
            if (((Map<?, ?>) parent.getItemAtPosition(i)).get("name").equals(name)) {
                box.getOnItemClickListener().onItemClick(parent, null, i, i);
                return;
            }
        }
        fail("no suggestion " + name);
    }

    @Test
    public void todaysSalesShowsStoresAndTotalsAndOpensProductTypes() {
        ReportMySellActivity a = open(main("admin", "123456"), "今日销售", ReportMySellActivity.class);
        // Two stores sold today, and the totals are quantity, amount and profit over both.
        assertEquals(2, rows(a).getCount());
        assertEquals("5个", text(a, R.id.sum_sl));
        assertEquals("¥22,895", text(a, R.id.sum_je));
        assertEquals("¥2,845", text(a, R.id.sum_lr));
        View store = row(a, R.id.ssgsname, "中山路店");
        assertEquals("¥1,697", text(store, R.id.lr));
        ListView types = expand(store);
        View phones = types.getAdapter().getView(0, null, types);
        assertEquals("手机", text(phones, R.id.splxname));
        assertEquals("3", text(phones, R.id.sl));
        assertEquals("¥14,097", text(phones, R.id.je));
        // 中山路店 bound into the view that the open 旗舰店 last showed brings back its own types
        View flagship = row(a, R.id.ssgsname, "旗舰店");
        expand(flagship);
        ListView moved = row(a, R.id.ssgsname, "中山路店", flagship).findViewById(R.id.detail_list);
        assertEquals("¥14,097", text(moved.getAdapter().getView(0, null, moved), R.id.je));
        // A second header click collapses the row and hides its detail list.
        store.findViewById(R.id.header).performClick();
        assertEquals(View.GONE, types.getVisibility());
    }

    @Test
    public void salesDateChangeReloadsAndSearchFilters() {
        ReportMySellActivity a = open(main("admin", "123456"), "今日销售", ReportMySellActivity.class);
        rows(a);
        a.findViewById(R.id.date_fsrq).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(1);
        // DatePicker months are zero-based, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yesterday has three stores, so the row count is the sign that the reload finished.
        waitFor(() -> rows(a).getCount() == 3);
        assertEquals(day.toString(), text(a, R.id.date_fsrq));
        assertEquals("¥16,147", text(a, R.id.sum_je));

        AutoCompleteTextView box = a.findViewById(R.id.auto_search);
        pick(box, "火车站店");
        // Picking a store keeps only its row, and the total covers just that row.
        assertEquals(1, rows(a).getCount());
        assertEquals("¥2,899", text(a, R.id.sum_je));
        // Clearing the box brings all three rows back.
        box.setText("");
        assertEquals(3, rows(a).getCount());
    }

    @Test
    public void costIsMaskedForUsersWithTheMaskingRight() {
        MainActivity main = main("lisi", "654321");
        ReportMySellActivity sell = open(main, "今日销售", ReportMySellActivity.class);
        // The profit total is hidden for this user rather than masked.
        assertEquals(View.GONE, sell.findViewById(R.id.sum_lr).getVisibility());
        View store = row(sell, R.id.ssgsname, "中山路店");
        assertEquals("***", text(store, R.id.lr));
        ListView types = expand(store);
        assertEquals("***", text(types.getAdapter().getView(0, null, types), R.id.jm));

        ReportJrzbActivity jrzb = open(main, "今日战报", ReportJrzbActivity.class);
        ListView people = expand(row(jrzb, R.id.ssgsname, "中山路店"));
        assertEquals("***", text(people.getAdapter().getView(0, null, people), R.id.lr));

        ReportMyKcActivity kc = open(main, "我的库存", ReportMyKcActivity.class);
        assertEquals(View.GONE, kc.findViewById(R.id.sum_je).getVisibility());
        View product = row(kc, R.id.qspmc, "华为 Mate 60 Pro 12+512G");
        product.findViewById(R.id.header).performClick();
        // The header click loads the highest-cost line, and the wait ends when its quantity shows.
        waitFor(() -> text(product, R.id.zgsl).equals("1"));
        assertEquals("***", text(product, R.id.zgjj));
        assertEquals("***", text(product, R.id.zdje));

        // 利润只给 cbqx 为 0 的用户看
        ReportSellSortActivity sort = open(main, "销售排名", ReportSellSortActivity.class);
        waitFor(() -> ((GridView) sort.findViewById(R.id.grid_sort)).getAdapter() != null);
        assertEquals("利润：无权限", text(sort, R.id.my_sell_lr));
    }

    @Test
    public void battleReportOpensSalespeopleAndTheirCards() {
        ReportJrzbActivity a = open(main("admin", "123456"), "今日战报", ReportJrzbActivity.class);
        assertEquals("¥22,895", text(a, R.id.sum_je));
        ListView people = expand(row(a, R.id.ssgsname, "旗舰店"));
        // Position 0 of the flagship's people is the first salesperson checked.
        View wang = people.getAdapter().getView(0, null, people);
        assertEquals("王小明", text(wang, R.id.ywyname));
        assertEquals("2", text(wang, R.id.sl));
        assertEquals("¥1,148", text(wang, R.id.lr));
        View zs = row(a, R.id.ssgsname, "中山路店");
        expand(zs);
        ListView moved = row(a, R.id.ssgsname, "旗舰店", zs).findViewById(R.id.detail_list);
        assertEquals("王小明", text(moved.getAdapter().getView(0, null, moved), R.id.ywyname));
        // Waits for the started intent rather than reading it at once, because the card starts
        // after the click has been handled asynchronously.
        wang.findViewById(R.id.person_photo).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(DisplayPersonActivity.class.getName(), card.getComponent().getClassName());
        assertNotNull(card.getParcelableExtra("person"));
    }

    @Test
    public void takingsOpenToTheStoreCashLines() {
        ReportJrYykActivity a = open(main("admin", "123456"), "今日营业款", ReportJrYykActivity.class);
        View store = row(a, R.id.ssgsname, "旗舰店");
        store.findViewById(R.id.header).performClick();
        // The cash lines load after the header click, and the wait ends when the cash figure
        // shows.
        waitFor(() -> text(store, R.id.xjje).equals("¥1,799"));
        assertEquals(View.VISIBLE, store.findViewById(R.id.detail).getVisibility());
        assertEquals("¥6,999", text(store, R.id.skje));
        assertEquals("¥200", text(store, R.id.mdzc));
        // the open store bound into another store's view shows its own cash lines
        View moved = row(a, R.id.ssgsname, "旗舰店", row(a, R.id.ssgsname, "中山路店"));
        waitFor(() -> text(moved, R.id.xjje).equals("¥1,799"));

        // a date whose request fails empties the list and its total at once
        TestYxApp.server.stop();
        a.findViewById(R.id.date_fsrq).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(1);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This is the busy dialog shown for the failed request; its closing marks the failure as
        // handled.
        Dialog busy = ShadowDialog.getLatestDialog();
        waitFor(() -> !busy.isShowing());
        // The total drops to zero together with the rows.
        assertEquals("¥0", text(a, R.id.sum_je));
        // a list that counts rows its adapter no longer has throws on its next layout
        ListView list = a.findViewById(R.id.report_list);
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void bankDepositsShowTheirAccountLinesAndTotal() {
        ReportJrYhdkActivity a = open(main("admin", "123456"), "今日银行打款", ReportJrYhdkActivity.class);
        View deposit = row(a, R.id.ssgsname, "中山路店");
        assertEquals("¥2,000", text(a, R.id.sum_je));
        ListView lines = deposit.findViewById(R.id.detail_list);
        // Bank lines are shown without expanding the row.
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("农业银行中山路户", text(lines.getAdapter().getView(0, null, lines), R.id.zhname));
    }

    @Test
    public void paymentsShowSupplierAccountAndTotal() {
        ReportJrFkActivity a = open(main("admin", "123456"), "今日付款", ReportJrFkActivity.class);
        View pay = row(a, R.id.gysmc, "广州联通分销");
        assertEquals("工商银行对公户", text(pay, R.id.zhname));
        assertEquals("¥8,000", text(a, R.id.sum_je));
    }

    @Test
    public void accountsShowIncomeSpendingAndClosingBalance() {
        ReportMyzhActivity a = open(main("admin", "123456"), "我的账户", ReportMyzhActivity.class);
        View acct = row(a, R.id.zhname, "工商银行对公户");
        assertEquals("¥500", text(acct, R.id.bqsr));
        assertEquals("¥8,000", text(acct, R.id.bqzc));
        assertEquals("¥52,500", text(acct, R.id.qmye));
        assertEquals("¥73,170", text(a, R.id.sum_je));
    }

    @Test
    public void stockOpensToHighestAndLowestCost() {
        ReportMyKcActivity a = open(main("admin", "123456"), "我的库存", ReportMyKcActivity.class);
        rows(a);
        assertEquals("19个", text(a, R.id.sum_sl));
        View product = row(a, R.id.qspmc, "华为 Mate 60 Pro 12+512G");
        assertEquals("7个", text(product, R.id.sl));
        product.findViewById(R.id.header).performClick();
        // The header click loads the highest- and lowest-cost lines, and the wait ends when the
        // highest cost shows.
        waitFor(() -> text(product, R.id.zgjj).equals("¥6,200"));
        assertEquals("3", text(product, R.id.zgsl));
        assertEquals("¥6,100", text(product, R.id.zdjj));
        assertEquals("¥12,200", text(product, R.id.zdje));
        // the open Mate 60 bound into the view that the open 小米 14 last showed shows its own costs
        View xiaomi = row(a, R.id.qspmc, "小米 14 16+512G");
        xiaomi.findViewById(R.id.header).performClick();
        waitFor(() -> text(xiaomi, R.id.zgjj).equals("¥3,850"));
        // Rebinding the Mate 60 into the open 小米 14's view must show the Mate 60's own costs
        // again.
        View moved = row(a, R.id.qspmc, "华为 Mate 60 Pro 12+512G", xiaomi);
        waitFor(() -> text(moved, R.id.zgjj).equals("¥6,200"));
    }

    @Test
    public void salesRankingListsThePeopleAboveMeByQuantityAndProfit() {
        ReportSellSortActivity a = open(main("admin", "123456"), "销售排名", ReportSellSortActivity.class);
        GridView grid = a.findViewById(R.id.grid_sort);
        waitFor(() -> grid.getAdapter() != null);
        // 昨日：王小明 2 台利润 1198，赵丽 1 台 449，李经理 1 台 150，我没有
        assertEquals("数量：0", text(a, R.id.my_sell_sl));
        assertEquals("利润：0", text(a, R.id.my_sell_lr));
        // With no sales yesterday, the logged-in user ranks after the three sellers, 4th in both
        // lists.
        assertEquals("数量排名：4", text(a, R.id.my_sell_sl_sort));
        assertEquals("利润排名：4", text(a, R.id.my_sell_lr_sort));
        // The grid lists only the people ranked above the logged-in user.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("第3名", text(grid.getAdapter().getView(2, null, grid), R.id.sortid));

        // Profit ranking orders by profit, 1198, 449 and 150, which here keeps the same order of
        // names.
        a.findViewById(R.id.lrpm).performClick();
        String[] names = {"王小明", "赵丽", "李经理"};
        for (int i = 0; i < 3; i++) {
            View person = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], text(person, R.id.ywyname));
            assertEquals("第" + (i + 1) + "名", text(person, R.id.sortid));
        }

        // 本季：我两天前的批发 3 台（季初两天内不在本季）
        LocalDate today = LocalDate.now();
        // The quarter index is (month - 1) / 3. On April 1, two days back is March 30, giving 0
        // against 1, so the sale falls outside the quarter and 0 is expected.
        boolean inQuarter = (today.minusDays(2).getMonthValue() - 1) / 3 == (today.getMonthValue() - 1) / 3;
        a.findViewById(R.id.bjpm).performClick();
        // The quarter reload is asynchronous, so the check waits for the quantity text.
        waitFor(() -> text(a, R.id.my_sell_sl).equals("数量：" + (inQuarter ? 3 : 0)));
    }
}
