/*
 * Tests of the wholesale outbound (批发出库) flow: the bill list and its customer search, the new-bill
 * form, serial scanning, price entry and saving, the read-only detail with its serials, and
 * Bluetooth printing. The static helpers build on each other in a fixed order. list logs in and
 * waits for bills. form opens a new bill from that list and makes its four choices through pick.
 * scan feeds serials to the scanner screen and returns the form's rows. inStock posts the same
 * kind of stock query the app sends, so a test can check which serials left stock after a save.
 */
package yx.yw;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import yx.AppTest;
import yx.ListPage.PageListView;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.blueprint.BluePrintSetActivity;
import yx.control.ScanActivity;
import yx.pub.SelectCkActivity;
import yx.pub.SelectFzxxActivity;
import yx.pub.SelectKhxxActivity;
import yx.pub.SelectLocalDataActivity;
import yx.util.GlobFunction;
import yx.x6manage.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PfckTest extends AppTest {

    /** The row of the list whose text view id shows text (waits for the list to fill). */
    static View row(ListView list, int id, String text) {
        // Waits first, because the list is filled from a server reply. populateItems then creates
        // the child views that are searched.
        waitForRows(list);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && t.getText().toString().equals(text)) return list.getChildAt(i);
        }
        fail("no row " + text);
        // Never reached, since fail throws, but the method still needs a return.
        return null;
    }

    /** Taps the customer suggestion name under the list's search box. */
    static void suggest(AutoCompleteTextView search, String name) {
        ListView suggestions = new ListView(search.getContext());
        suggestions.setAdapter(search.getAdapter());
        int k = 0;
        while (!((Map<?, ?>) search.getAdapter().getItem(k)).get("name").equals(name)) k++;
        // The matched index is passed both as position and as id, as a tap on that suggestion
        // would pass them.
        search.getOnItemClickListener().onItemClick(suggestions, null, k, k);
    }

    static PfckActivity list() {
        login("admin", "123456");
        PfckActivity list = Robolectric.buildActivity(PfckActivity.class).setup().get();
        // The list is built directly rather than from a tile, and is ready once its data source
        // holds at least one bill.
        waitFor(() -> ((PageListView) list.findViewById(R.id.data_list)).getDataSource().size() > 0);
        return list;
    }

    static void pick(Activity form, int field, Class<? extends Activity> picker, String name) {
        form.findViewById(field).performClick();
        Activity p = started(form, picker);
        row(p.findViewById(R.id.data_list), R.id.name, name).performClick();
        // A pick closes the picker, so the form gets the choice back.
        assertTrue(p.isFinishing());
    }

    static PfckFormActivity form(PfckActivity list, String ck) {
        list.findViewById(R.id.addBtn).performClick();
        PfckFormActivity form = started(list, PfckFormActivity.class);
        // Customer, warehouse, outbound method and write-off method are picked, and scanning needs
        // all four.
        pick(form, R.id.khmc, SelectKhxxActivity.class, "华强电子");
        pick(form, R.id.ckmc, SelectCkActivity.class, ck);
        pick(form, R.id.ckfs, SelectFzxxActivity.class, "物流发货");
        pick(form, R.id.hxfs, SelectLocalDataActivity.class, "按单核销");
        return form;
    }

    /** Serials typed into the scanner's field, each ended by Enter as a wedge scanner sends it; then done. */
    static List<Map<String, Object>> scan(PfckFormActivity form, String... chs) {
        ListView rows = form.findViewById(R.id.bill_rows);
        // Clearing the adapter lets the wait below detect the adapter that the form sets once the
        // scan result comes back.
        rows.setAdapter(null);
        form.findViewById(R.id.btn_scan).performClick();
        ScanActivity scan = started(form, ScanActivity.class);
        EditText in = scan.findViewById(R.id.ch_input);
        for (String ch : chs) {
            in.setText(ch);
            // Each serial is followed by a down and an up Enter key, which is what commits it in
            // the scanner field.
            in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        scan.findViewById(R.id.btn_ok).performClick();
        assertTrue(scan.isFinishing());
        waitFor(() -> rows.getAdapter() != null);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) out.add((Map<String, Object>) rows.getAdapter().getItem(i));
        return out;
    }

    @Test
    public void tileOpensBillsFilteredByCustomerThenBillLinesAndSerials() {
        PfckActivity list = open(main("admin", "123456"), "批发出库", PfckActivity.class);
        PageListView bills = list.findViewById(R.id.data_list);
        waitFor(() -> bills.getDataSource().size() > 0);
        // The server holds two bills at the start, and 华强电子's bill amounts to 15500.
        assertEquals(2, bills.getDataSource().size());
        View bill = row(bills, R.id.khmc, "华强电子");
        assertEquals(GlobFunction.getMoneyFomat(15500).toString(), ((TextView) bill.findViewById(R.id.je)).getText().toString());

        AutoCompleteTextView search = list.findViewById(R.id.auto_search);
        // the last bill's customer picked twice, then the box cleared: each bill shows once, in its place
        List<Map<String, Object>> all = new ArrayList<>(bills.getDataSource());
        suggest(search, all.get(1).get("khmc").toString());
        suggest(search, all.get(1).get("khmc").toString());
        search.setText("");
        // After the same customer is picked twice and the box is cleared, the full list comes back
        // equal, in order and without duplicates.
        assertEquals(all, bills.getDataSource());
        suggest(search, "华强电子");
        assertEquals(1, bills.getDataSource().size());
        assertEquals("华强电子", bills.getDataSource().get(0).get("khmc"));

        row(bills, R.id.khmc, "华强电子").findViewById(R.id.item_area).performClick();
        PfckFormDisplayActivity detail = started(list, PfckFormDisplayActivity.class);
        ListView lines = detail.findViewById(R.id.bill_rows);
        waitFor(() -> lines.getAdapter() != null);
        assertEquals("总仓", text(detail, R.id.ckmc));
        assertEquals("物流发货", text(detail, R.id.ckfs));
        assertEquals("按单核销", text(detail, R.id.hxfs));
        // The bill's two lines hold three items in all.
        assertEquals("3个", text(detail, R.id.sl_sum));
        assertEquals(2, lines.getAdapter().getCount());

        row(lines, R.id.qspmc, "华为 Mate 60 Pro 12+512G").findViewById(R.id.row1).performClick();
        PfckChmxActivity chmx = started(detail, PfckChmxActivity.class);
        PageListView serials = chmx.findViewById(R.id.report_list);
        waitFor(() -> serials.getDataSource().size() > 0);
        // Runs the looper tasks still pending after the serials arrive, before they are counted
        // and searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, serials.getDataSource().size());
        row(serials, R.id.ch, "861234000003102");
    }

    /** Serials of warehouse 101 still in stock, asked of the stand-in the way the form asks. */
    static String inStock(String... chs) {
        // A one-element array holds the reply, because the callback lambda cannot assign a local
        // variable.
        String[] reply = new String[1];
        MyHttpCallBack cb = new MyHttpCallBack();
        cb.onSuccessFunction = r -> reply[0] = r.result;
        RequestParams p = new RequestParams();
        // The serials are quoted and joined, so inStock("a", "b") asks for "a.ckdm=101 and a.ch in
        // ('a','b')".
        p.addBodyParameter("chCondition", "a.ckdm=101 and a.ch in ('" + String.join("','", chs) + "')");
        MyHttp.post("/jxc/jxcChxxAction_getKcchList.action", p, cb);
        // Blocks until the callback has stored the reply, which is a JSON text with a "rows"
        // array.
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void billScannedPricedAndSavedShowsInListAndItsSerialsLeaveStock() throws Exception {
        PfckActivity list = list();
        PfckFormActivity form = form(list, "旗舰店仓");
        List<Map<String, Object>> rows = scan(form, "861234000001001", "861234000001002");
        assertEquals(1, rows.size());
        // The two serials belong to one product, so they make one line with quantity 2.
        assertEquals(2, rows.get(0).get("sl"));
        // After a first scan the scan button's label changes to 继续扫串号.
        assertEquals("继续扫串号", text(form, R.id.btn_scan));
        // the second scan keeps the first one's serials; a repeated serial counts once
        // a serial with a quote in it is looked up as text and, not in stock, simply not found
        rows = scan(form, "861234000001004", "861234000001001", " ", "86'1");
        assertEquals(2, rows.size());
        assertEquals(2, rows.get(0).get("sl"));
        assertEquals("小米 14 16+512G", rows.get(1).get("qspmc"));

        form.findViewById(R.id.btn_save).performClick();
        PfCkInputPriceActivity price = started(form, PfCkInputPriceActivity.class);
        ListView lines = price.findViewById(R.id.row_list);
        // With these prices the total is 2 × (6500 − 100) + 1 × (4000 − 0) = 16800, the figure
        // checked below.
        String[][] prices = {{"6500", "100"}, {"4000", "0"}};
        for (int i = 0; i < 2; i++) {
            shadowOf(lines).populateItems();
            lines.getChildAt(i).findViewById(R.id.row1).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            // a lone point, as typed before the digits, is no number yet
            ((EditText) d.findViewById(R.id.dj)).setText(".");
            ((EditText) d.findViewById(R.id.zkdj)).setText(".");
            ((EditText) d.findViewById(R.id.dj)).setText(prices[i][0]);
            ((EditText) d.findViewById(R.id.zkdj)).setText(prices[i][1]);
            d.findViewById(R.id.btn_ok).performClick();
        }
        assertEquals("3个", text(price, R.id.sum_sl));
        // The quantities are 2 + 1 = 3, taken from the two lines built by the scans.
        assertEquals(GlobFunction.getMoneyFomat(16800).toString(), text(price, R.id.sum_je));
        price.findViewById(R.id.btn_save).performClick();
        // The form closes only after the save reply, so the test waits for it before checking the
        // toast.
        waitFor(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(price.isFinishing());

        PageListView bills = list.findViewById(R.id.data_list);
        waitFor(() -> bills.getDataSource().size() == 3);
        // The bill with the highest number is taken as the one just saved.
        Map<String, Object> bill = Collections.max(bills.getDataSource(), (a, b) -> a.get("djh").toString().compareTo(b.get("djh").toString()));
        assertEquals("华强电子", bill.get("khmc"));
        assertEquals(16800.0, Double.parseDouble(bill.get("je").toString()), 0.001);
        // Of the four serials, only 861234000001003 was never scanned. It is the only one still in
        // stock, so the three saved serials have left it.
        JSONObject left = new JSONObject(inStock("861234000001001", "861234000001002", "861234000001004", "861234000001003"));
        assertEquals(1, left.getJSONArray("rows").length());
        assertEquals("861234000001003", left.getJSONArray("rows").getJSONObject(0).get("ch"));
    }

    @Test
    public void scanIsRefusedUntilEachChoiceIsMade() {
        PfckActivity list = list();
        list.findViewById(R.id.addBtn).performClick();
        PfckFormActivity form = started(list, PfckFormActivity.class);
        Runnable[] picks = {
                () -> pick(form, R.id.khmc, SelectKhxxActivity.class, "华强电子"),
                () -> pick(form, R.id.ckmc, SelectCkActivity.class, "旗舰店仓"),
                () -> pick(form, R.id.hxfs, SelectLocalDataActivity.class, "按明细核销"),
                () -> pick(form, R.id.ckfs, SelectFzxxActivity.class, "客户自提")};
        // The refusals come in this order: customer, warehouse, write-off method, outbound method.
        // Each round taps scan before making the next pick.
        String[] refusals = {"请选择客户", "请选择仓库", "请选择核销方式", "请选择出库方式"};
        for (int i = 0; i < 4; i++) {
            form.findViewById(R.id.btn_scan).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            // A refused scan starts no activity.
            assertNull(shadowOf(form).getNextStartedActivity());
            picks[i].run();
        }
        assertEquals("客户自提", text(form, R.id.ckfs));
        form.findViewById(R.id.btn_scan).performClick();
        started(form, ScanActivity.class);
    }

    @Test
    public void serialsOfAnEarlierWarehouseAreDroppedAndSavingWithoutPriceEditClosesTheForm() {
        PfckActivity list = list();
        // the reload after the save shows every bill once, though a customer was picked before
        suggest(list.findViewById(R.id.auto_search), "华强电子");
        PfckFormActivity form = form(list, "旗舰店仓");
        // Serial 861234000001001 was scanned in 旗舰店仓 and leaves with the warehouse change, so the
        // next scan yields only 中山路仓's 861234000001010.
        assertEquals(1, scan(form, "861234000001001").size());
        pick(form, R.id.ckmc, SelectCkActivity.class, "中山路仓");
        List<Map<String, Object>> rows = scan(form, "861234000001010");
        assertEquals(1, rows.size());
        assertEquals("OPPO Reno11 12+256G", rows.get(0).get("qspmc"));
        form.findViewById(R.id.btn_save).performClick();
        // Saving the price screen without touching any price still completes the save and closes
        // the form.
        started(form, PfCkInputPriceActivity.class).findViewById(R.id.btn_save).performClick();
        waitFor(form::isFinishing);
        PageListView bills = list.findViewById(R.id.data_list);
        // Three bills show after the save, although only 华强电子's bill was shown before it.
        waitFor(() -> bills.getDataSource().size() == 3);
    }

    @Test
    public void printSendsTheBillTextToTheChosenPairedPrinter() throws Exception {
        PfckActivity list = list();
        row(list.findViewById(R.id.data_list), R.id.khmc, "华强电子").findViewById(R.id.item_area).performClick();
        // the detail's reply waits in the main looper until the screen is shown: print before it
        ActivityController<PfckFormDisplayActivity> shown = Robolectric.buildActivity(PfckFormDisplayActivity.class,
                shadowOf(list).getNextStartedActivity()).create();
        PfckFormDisplayActivity detail = shown.get();
        detail.findViewById(R.id.btn_print).performClick();
        // Printing before the detail has loaded starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
        shown.start().resume().visible();
        waitFor(() -> ((ListView) detail.findViewById(R.id.bill_rows)).getAdapter() != null);

        Application app = RuntimeEnvironment.getApplication();
        // Both Bluetooth permissions are granted and the adapter is enabled before the print tap.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice printer = bt.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("打印机");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // The printer is paired and is the only bonded device.
        shadowOf(bt).setBondedDevices(Collections.singleton(printer));
        detail.findViewById(R.id.btn_print).performClick();
        BluePrintSetActivity set = started(detail, BluePrintSetActivity.class);
        // a device found by a search joins the list when the search ends
        BluetoothDevice other = bt.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(other).setName("其它");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        // The found device is added to the list when the discovery-finished broadcast arrives.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ListView devices = set.findViewById(R.id.device_list);
        waitFor(() -> devices.getAdapter().getCount() == 2);
        assertEquals("未配对", text(row(devices, R.id.device_name, "其它"), R.id.device_status));
        assertEquals("已配对", text(row(devices, R.id.device_name, "打印机"), R.id.device_status));

        row(devices, R.id.device_name, "打印机").findViewById(R.id.item_area).performClick();
        // The socket returned here is the one the app wrote to, so its output sink holds the
        // printed bytes.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        // The bytes are decoded as GBK, the charset in which the Chinese text of the slip was
        // sent.
        String printed = new String(sent, "GBK");
        assertTrue(printed, printed.startsWith("           批发出库单          \n日期："));
        assertTrue(printed, printed.contains("客户：华强电子\n仓库：总仓\n出库方式：物流发货\n"));
        assertTrue(printed, printed.contains("商品：OPPO Reno11 12+256G\n数量：1"));
        // The slip ends with the totals 3 and 15500 from the detail.
        assertTrue(printed, printed.contains("总数量：3  总金额:15500"));
        assertTrue(printed, printed.endsWith("*************************\n"));

        // a new search puts the other printer, now paired, at this one's place: a tap there goes to
        // it; the stand-ins' one socket stays shut once dropped, so each tap tries to connect anew
        shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
        Object before = devices.getAdapter();
        set.findViewById(R.id.btn_search).performClick();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The wait ends when the new search installs a new adapter in place of the old one.
        waitFor(() -> devices.getAdapter() != before);
        int toasts = ShadowToast.shownToastCount();
        for (int i = 1; i <= 2; i++) {
            row(devices, R.id.device_name, "其它").findViewById(R.id.item_area).performClick();
            assertEquals("连接失败！", ShadowToast.getTextOfLatestToast());
            // Each tap fails and shows its own toast, so the count rises by one per tap.
            assertEquals(toasts + i, ShadowToast.shownToastCount());
        }
        // Nothing more reached the printer's socket.
        assertEquals(0, sink.available());
    }
}
