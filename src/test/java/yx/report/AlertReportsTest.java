/*
 * Drives the alert report screens against the test server and checks their rows, totals, filters
 * and pass actions. Each test logs in through open, which keeps the main screen in main so tile
 * visibility can be checked afterwards. reload waits for a list adapter object that differs from a
 * given one and has rows, then builds every row view. A pass or a month change is therefore
 * detected by the adapter being replaced. One user is checked for masked cost and hidden tiles.
 */
package yx.report;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import yx.AppTest;
import yx.control.TestYxApp;
import yx.x6manage.MainActivity;
import yx.x6manage.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AlertReportsTest extends AppTest {

    private MainActivity main;

    /**
     * Stores the built main screen in the field before opening the report, so the test can still
     * query its tiles.
     */
    private <T extends Activity> T open(String user, String pwd, String title, Class<T> cls) {
        main = main(user, pwd);
        tile(main, title).performClick();
        return started(main, cls);
    }

    /**
     * Unwraps a header-wrapping adapter, so identity checks compare the report's own adapter
     * whatever header views the list has.
     */
    private static BaseAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** Waits for the list's next adapter with rows (each load sets a new one, a reload first an empty one) and returns its row views. */
    private static List<View> reload(ListView list, BaseAdapter before) {
        // With before null, any adapter with rows passes. Otherwise, an emptied adapter or the
        // unchanged one keeps the loop waiting.
        waitFor(() -> list.getAdapter() != null && adapter(list) != before && adapter(list).getCount() > 0);
        List<View> rows = new ArrayList<>();
        // Each row is built with no recycled view, so every returned view is a separate object.
        for (int i = 0; i < adapter(list).getCount(); i++) rows.add(adapter(list).getView(i, null, list));
        return rows;
    }

    @Test
    public void stockAgeListsOverdueGroupsFiltersAndOpensTheSerials() {
        ReportKlyqActivity klyq = open("admin", "123456", "库龄预警", ReportKlyqActivity.class);
        ListView list = klyq.findViewById(R.id.report_list);
        List<View> rows = reload(list, null);
        assertEquals(5, rows.size());
        // sorted by overdue days: vivo 38 days in stock, limit 30
        assertEquals("vivo X100 16+512G", text(rows.get(0), R.id.qspmc));
        // Overdue days are days in stock minus the limit: 38 - 30 = 8.
        assertEquals("8天", text(rows.get(0), R.id.yq));
        assertEquals("30天", text(rows.get(0), R.id.kl));
        assertEquals("8个", text(klyq, R.id.sum_sl));
        assertEquals("¥30,500", text(klyq, R.id.sum_je));

        AutoCompleteTextView search = klyq.findViewById(R.id.auto_search);
        // A throwaway list carries the search adapter, so the click listener gets a parent whose
        // getItemAtPosition returns suggestions, as the drop-down would.
        ListView pick = new ListView(klyq);
        pick.setAdapter(search.getAdapter());
        int huawei = -1;
        for (int i = 0; i < pick.getCount(); i++) {
            // The last suggestion containing the text wins, and with no match -1 is passed on.
            if (pick.getItemAtPosition(i).toString().contains("华为")) huawei = i;
        }
        search.getOnItemClickListener().onItemClick(pick, null, huawei, huawei);
        // The filter applies synchronously, so the list is read straight after the call without
        // waiting.
        View row = adapter(list).getView(0, null, list);
        assertEquals(1, adapter(list).getCount());
        assertEquals("深圳华信", text(row, R.id.gysmc));
        assertEquals("2个", text(klyq, R.id.sum_sl));

        // The detail screen is opened from the filtered row's button and shows that row's
        // supplier.
        row.findViewById(R.id.detailBtn).performClick();
        ReportKlyqDetailActivity detail = started(klyq, ReportKlyqDetailActivity.class);
        assertEquals("深圳华信", text(detail, R.id.gysmc));
        List<View> serials = reload(detail.findViewById(R.id.report_list), null);
        assertEquals(2, serials.size());
        assertEquals("861234000001008", text(serials.get(0), R.id.ch));
        assertEquals("中山路仓", text(serials.get(0), R.id.ckmc));
        assertEquals("10天", text(serials.get(0), R.id.yq));
        assertEquals("旗舰店仓", text(serials.get(1), R.id.ckmc));
        assertEquals("30天", text(serials.get(1), R.id.yq));
    }

    @Test
    public void maskedUserSeesNoCostAndOnlyTheTilesOfItsPermissions() {
        ReportKlyqActivity klyq = open("lisi", "654321", "库龄预警", ReportKlyqActivity.class);
        // Tiles are looked up on the main screen that open stored, which reflects this user's
        // permissions.
        assertNull(tile(main, "采购价格异常"));
        assertNull(tile(main, "零售价格异常"));
        assertTrue(tile(main, "出库异常") != null);
        ListView list = klyq.findViewById(R.id.report_list);
        List<View> rows = reload(list, null);
        assertEquals(4, rows.size());
        // The amount cell is masked and the money total hidden, while the quantity total still
        // shows.
        assertEquals("***", text(rows.get(0), R.id.je));
        assertEquals("5个", text(klyq, R.id.sum_sl));
        assertEquals(View.GONE, klyq.findViewById(R.id.sum_je).getVisibility());
    }

    /** Passes the row of this bill line and returns the rows of the reloaded list. */
    private static List<View> pass(ListView list, List<View> rows, int row) {
        // Taken before the click, so reload waits for the adapter set after the pass and not for
        // the current one.
        BaseAdapter before = adapter(list);
        rows.get(row).findViewById(R.id.pass).performClick();
        return reload(list, before);
    }

    @Test
    public void purchasePriceAnomalyShowsTheChangeAndLeavesOnPass() {
        ReportCgycActivity cgyc = open("admin", "123456", "采购价格异常", ReportCgycActivity.class);
        ListView list = cgyc.findViewById(R.id.report_list);
        List<View> rows = reload(list, null);
        // 9 purchases with a price change from the previous one (or none before), one already passed
        assertEquals(8, rows.size());
        int oppo = -1;
        for (int i = 0; i < rows.size(); i++) {
            // Finds the OPPO purchase priced 2,450, keeping the last match.
            if (text(rows.get(i), R.id.qspmc).startsWith("OPPO") && text(rows.get(i), R.id.dj).equals("2,450¥")) oppo = i;
        }
        assertEquals("-2%", text(rows.get(oppo), R.id.jgbl));
        String djh = text(rows.get(oppo), R.id.djh);
        rows = pass(list, rows, oppo);
        assertEquals(7, rows.size());
        // The passed bill number must not appear in any remaining row.
        for (View r : rows) assertTrue(!text(r, R.id.djh).equals(djh));
    }

    @Test
    public void retailPriceAnomalyShowsTheShortfallAndLeavesOnPass() {
        ReportLsycActivity lsyc = open("admin", "123456", "零售价格异常", ReportLsycActivity.class);
        ListView list = lsyc.findViewById(R.id.report_list);
        List<View> rows = reload(list, null);
        assertEquals(4, rows.size());
        View first = rows.get(0);
        String ch = text(first, R.id.ch);
        assertEquals("¥100", text(first, R.id.cj));
        rows = pass(list, rows, 0);
        assertEquals(3, rows.size());
        for (View r : rows) assertTrue(!text(r, R.id.ch).equals(ch));

        // with the server gone the pass closes the busy dialog and the row stays
        TestYxApp.server.stop();
        // The reference is kept to show that a failed pass sets no new adapter.
        BaseAdapter before = adapter(list);
        rows.get(0).findViewById(R.id.pass).performClick();
        android.app.Dialog busy = ShadowDialog.getLatestDialog();
        // Waits for the busy dialog to close, which marks the failed request as handled.
        waitFor(() -> !busy.isShowing());
        assertTrue(adapter(list) == before);
        assertEquals(3, before.getCount());
    }

    @Test
    public void stockLossLinesPassAndCountsPerStoreFollowTheChosenMonth() {
        ReportCkycMxActivity mx = open("admin", "123456", "出库异常", ReportCkycMxActivity.class);
        ListView list = mx.findViewById(R.id.report_list);
        List<View> rows = reload(list, null);
        // lines whose warehouse belongs to another store; the one of 20 days ago is passed
        assertEquals(2, rows.size());
        assertEquals("861234000002005", text(rows.get(0), R.id.ch));
        assertEquals("旗舰店仓", text(rows.get(0), R.id.ckmc));
        rows = pass(list, rows, 0);
        assertEquals(1, rows.size());
        assertEquals("861234000002010", text(rows.get(0), R.id.ch));

        mx.findViewById(R.id.yctjbtn).performClick();
        ReportCkycActivity ckyc = started(mx, ReportCkycActivity.class);
        ListView stores = ckyc.findViewById(R.id.report_list);
        reload(stores, null);
        BaseAdapter first = adapter(stores);
        // m is 20 days back, which is the date of the flagship-warehouse sale; the month picker
        // then selects m's month.
        LocalDate now = LocalDate.now(), m = now.minusDays(20);
        assertEquals(now.getYear() + "年" + now.getMonthValue() + "月", text(ckyc, R.id.date_fsrq));

        ckyc.findViewById(R.id.date_fsrq).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The month picker opens on the month currently shown.
        assertEquals(now.getMonthValue(), ((NumberPicker) dialog.findViewById(R.id.month_picker)).getValue());
        ((NumberPicker) dialog.findViewById(R.id.year_picker)).setValue(m.getYear());
        ((NumberPicker) dialog.findViewById(R.id.month_picker)).setValue(m.getMonthValue());
        dialog.findViewById(R.id.cb_ok).performClick();
        assertEquals(m.getYear() + "年" + m.getMonthValue() + "月", text(ckyc, R.id.date_fsrq));
        // Waits for an adapter other than first, which is the one from the default month.
        rows = reload(stores, first);
        // 中山路店 sold from the flagship's warehouse 20 days ago and today (passed lines still count)
        int zs = 1 + (now.getMonthValue() == m.getMonthValue() ? 1 : 0);
        // A second store appears only when its line from 3 days ago falls in the chosen month,
        // which gives 1 or 2 rows.
        int hcz = now.minusDays(3).getMonthValue() == m.getMonthValue() ? 1 : 0;
        assertEquals(1 + hcz, rows.size());
        View row = rows.get(0);
        assertEquals("中山路店", text(row, R.id.ssgsname));
        assertEquals(zs + "次", text(row, R.id.cs));

        // Expanding the row loads its people into the nested list.
        row.findViewById(R.id.header).performClick();
        ListView people = row.findViewById(R.id.detail_list);
        List<View> persons = reload(people, null);
        assertEquals(1, persons.size());
        assertEquals("李经理", text(persons.get(0), R.id.ywyname));
        assertEquals(zs + "次", text(persons.get(0), R.id.cs));
        // the open row bound into the view of the last row (a new one when it is alone) shows its people
        View last = adapter(stores).getView(rows.size() - 1, null, stores);
        // Row 0 is bound into last's view, as a recycling list would do, and must show its own
        // people.
        ListView moved = adapter(stores).getView(0, last, stores).findViewById(R.id.detail_list);
        assertEquals(1, moved.getAdapter().getCount());
    }
}
