/*
 * End-to-end Robolectric tests of the business screens: customers, suppliers, store deposits,
 * order approval, retail price setting and the employee picker. Most tests log in as admin, open a
 * main-screen tile, and follow the activities it starts, waiting for list adapters to fill with
 * rows from the server. The private helpers read each list as maps of a key (values), find a shown
 * row by the text of one of its views (row), pick a search suggestion (search), and type an amount
 * into an account dialog (amount). The deposit helpers must run in order: store first, then
 * accounts.
 */
package yx.yw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yx.AppTest;
import yx.adapter.KhxxListAdapter;
import yx.control.ICallback;
import yx.pub.SelectMdActivity;
import yx.pub.SelectYgActivity;
import yx.pub.SelectYhzhActivity;
import yx.util.Person;
import yx.util.YxGlobal;
import yx.x6manage.DisplayPersonActivity;
import yx.x6manage.MainActivity;
import yx.x6manage.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusinessTest extends AppTest {

    /** Logs in as admin and clicks the main-screen tile with this title. */
    private static MainActivity tile(String title) {
        MainActivity main = main("admin", "123456");
        tile(main, title).performClick();
        return main;
    }

    /** The value of key of each data row of the list (header rows hold no map). */
    private static List<String> values(ListView lv, String key) {
        List<String> out = new ArrayList<>();
        // The adapter is checked on every pass, so a list with no adapter yields an empty result.
        // Group headers are maps too: their letter shows up under the key "name", as the expected
        // lists show.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof Map) out.add(String.valueOf(((Map<?, ?>) o).get(key)));
        }
        return out;
    }

    /** The shown row whose view id has this text. */
    private static View row(ListView lv, int id, String text) {
        // Forces the list to create its child views. Only those children are searched, so a row
        // outside the laid-out range is reported as missing.
        shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = lv.getChildAt(i).findViewById(id);
            if (tv != null && tv.getText().toString().equals(text)) return lv.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Picks a suggestion of the search box as the user does. */
    private static void search(Activity a, String name) {
        AutoCompleteTextView box = a.findViewById(R.id.auto_search);
        // A throwaway list over the box's adapter finds the position of the suggestion. If the
        // name is absent, indexOf gives -1 and that value goes to the listener.
        ListView drop = new ListView(a);
        drop.setAdapter(box.getAdapter());
        box.getOnItemClickListener().onItemClick(drop, null, values(drop, "name").indexOf(name), 0);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as the work a dialog's OK button
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customersAreGroupedCalledAndAddedButNotWithoutName() {
        DmKhxxActivity kh = started(tile("客户信息"), DmKhxxActivity.class);
        ListView list = kh.findViewById(R.id.data_list);
        waitFor(() -> values(list, "name").size() > 0);
        // Names are grouped under an initial letter with a header row first, so 华强电子 and 宏达通讯
        // share the H group.
        assertEquals(Arrays.asList("H", "华强电子", "宏达通讯", "X", "新世纪手机城"), values(list, "name"));

        row(list, R.id.khmc, "华强电子").findViewById(R.id.lxhm).performClick();
        Intent call = shadowOf(kh).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Tapping the phone of a row starts a direct call to that customer's number, not a dialer.
        assertEquals("tel:13700000201", call.getDataString());

        kh.findViewById(R.id.addBtn).performClick();
        DmKhxxDetailActivity d = started(kh, DmKhxxDetailActivity.class);
        assertEquals("客户新增", ((TextView) d.findViewById(R.id.title)).getText().toString());
        ((EditText) d.findViewById(R.id.name)).setText("  ");
        d.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入客户名称", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());

        ((EditText) d.findViewById(R.id.name)).setText("安达通讯");
        ((EditText) d.findViewById(R.id.lxr)).setText("孙先生");
        d.findViewById(R.id.btn_save).performClick();
        waitFor(() -> values(list, "name").contains("安达通讯"));
        assertTrue(d.isFinishing());
        // The new customer opens a new A group ahead of H. Index 1 of the list is therefore the
        // new row, because index 0 is its header.
        assertEquals(Arrays.asList("A", "安达通讯", "H", "华强电子", "宏达通讯", "X", "新世纪手机城"), values(list, "name"));
        assertEquals("孙先生", values(list, "lxr").get(1));

        // the network drops before the reload after a save: a touch on the emptied list does not crash
        shadowOf(list).populateItems();
        kh.findViewById(R.id.addBtn).performClick();
        DmKhxxDetailActivity again = started(kh, DmKhxxDetailActivity.class);
        ((EditText) again.findViewById(R.id.name)).setText("恒通数码");
        again.findViewById(R.id.btn_save).performClick();
        // The connection goes away after the save is sent, so the list's reload fails. The touch
        // below checks that the emptied list can be touched without a crash.
        shadowOf((ConnectivityManager) kh.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitFor(again::isFinishing);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0, values(list, "name").size());
    }

    @Test
    public void groupHeaderSortsBeforeItsMembersAndOthersGoLast() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String name : new String[]{"9号店", "宏达通讯", "Apple", "华强电子"}) {
            Map<String, Object> m = new HashMap<>();
            m.put("name", name);
            rows.add(m);
        }
        KhxxListAdapter adapter = new KhxxListAdapter(Robolectric.buildActivity(Activity.class).get(), rows);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Map<?, ?>) adapter.getItem(i)).get("name").toString());
        // 9号店 starts with a digit, so it falls under the "*" group, which sorts after every letter
        // group. Apple is grouped under A ahead of H.
        assertEquals(Arrays.asList("A", "Apple", "H", "华强电子", "宏达通讯", "*", "9号店"), names);
        // A header row cannot be clicked, and the first member of a group carries isGroupLast.
        assertFalse(adapter.isEnabled(0));
        assertTrue((Boolean) ((Map<?, ?>) adapter.getItem(1)).get("isGroupLast"));
    }

    @Test
    public void supplierFoundBySearchIsEditedAndRegrouped() {
        DmGysActivity gys = started(tile("供应商"), DmGysActivity.class);
        ListView list = gys.findViewById(R.id.data_list);
        waitFor(() -> values(list, "name").size() > 0);
        assertEquals(Arrays.asList("G", "广州联通分销", "S", "深圳华信", "T", "天音通信"), values(list, "name"));
        // Index 5 is 天音通信, the last row (G, 广州联通分销, S, 深圳华信, T, 天音通信), and its missing phone shows
        // as 未填.
        assertEquals("未填", values(list, "lxhm").get(5));

        search(gys, "天音通信");
        // After the search only the matching row and its group header remain.
        assertEquals(Arrays.asList("T", "天音通信"), values(list, "name"));
        // Position 1 is the data row, because position 0 is the T header.
        list.performItemClick(row(list, R.id.gysmc, "天音通信"), 1, 1);
        DmGysDetailActivity d = started(gys, DmGysDetailActivity.class);
        EditText name = d.findViewById(R.id.name);
        waitFor(() -> name.getText().toString().equals("天音通信"));
        assertEquals("吴经理", ((EditText) d.findViewById(R.id.lxr)).getText().toString());
        // the phone is stored as null: the field shows empty, not the text "null"
        assertEquals("", ((EditText) d.findViewById(R.id.lxhm)).getText().toString());

        name.setText("");
        d.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入供应商名称", ShadowToast.getTextOfLatestToast());
        name.setText("北京天音");
        d.findViewById(R.id.btn_save).performClick();
        waitFor(() -> values(list, "name").contains("北京天音"));
        // The rename moves the supplier from the T group to a new B group, and the T group
        // vanishes.
        assertEquals(Arrays.asList("B", "北京天音", "G", "广州联通分销", "S", "深圳华信"), values(list, "name"));
    }

    /** Types an amount into the dialog of an account row. */
    private static void amount(ListView list, String account, String je) {
        row(list, R.id.name, account).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText et = (EditText) shadowOf(dialog).getView();
        // The amount field must accept a decimal point, as 250.5 and 80.25 need.
        assertTrue((et.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
        et.setText(je);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is only applied once the looper runs, so the row shows its
        // new amount after this.
        idle();
    }

    /** Picks a store on the deposit form. */
    private static void store(CwMdDKDetailActivity d, String name) {
        d.findViewById(R.id.ssgsname).performClick();
        SelectMdActivity md = started(d, SelectMdActivity.class);
        ListView mds = md.findViewById(R.id.data_list);
        waitFor(() -> values(mds, "name").contains(name));
        row(mds, R.id.name, name).performClick();
        assertTrue(md.isFinishing());
    }

    /** Opens the deposit form's account picker once it lists the store's two accounts. */
    private static SelectYhzhActivity accounts(CwMdDKDetailActivity d) {
        d.findViewById(R.id.zhname).performClick();
        SelectYhzhActivity zh = started(d, SelectYhzhActivity.class);
        // The wait ends only when the picker lists exactly two accounts, the count each store in
        // these tests has.
        waitFor(() -> values(zh.findViewById(R.id.data_list), "name").size() == 2);
        return zh;
    }

    @Test
    public void depositIsAddedWithItsAccountLinesAndDeleted() {
        CwMdDkActivity dk = started(tile("门店打款"), CwMdDkActivity.class);
        ListView list = dk.findViewById(R.id.data_list);
        // The list starts with four deposits, and a successful save makes it five.
        waitFor(() -> values(list, "djh").size() == 4);

        dk.findViewById(R.id.addBtn).performClick();
        CwMdDKDetailActivity d = started(dk, CwMdDKDetailActivity.class);
        // A new deposit defaults its date to today.
        assertEquals(LocalDate.now().toString(), ((TextView) d.findViewById(R.id.fsrq)).getText().toString());
        ListView lines = d.findViewById(R.id.zhlist);
        // accounts picked for one store are dropped when another store is picked
        store(d, "中山路店");
        SelectYhzhActivity zh = accounts(d);
        amount(zh.findViewById(R.id.data_list), "农业银行中山路户", "100");
        zh.findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList("农业银行中山路户"), values(lines, "zhname"));
        store(d, "旗舰店");
        // Changing the store from 中山路店 to 旗舰店 empties the account lines picked for the first
        // store.
        assertEquals(0, values(lines, "zhname").size());
        assertEquals("旗舰店", ((TextView) d.findViewById(R.id.ssgsname)).getText().toString());

        zh = accounts(d);
        ListView zhs = zh.findViewById(R.id.data_list);
        amount(zhs, "建设银行旗舰店户", "500");
        amount(zhs, "工商银行对公户", "250.5");
        zh.findViewById(R.id.btn_ok).performClick();
        // The lines come back in the list's own order, not in the order the amounts were typed.
        assertEquals(Arrays.asList("工商银行对公户", "建设银行旗舰店户"), values(lines, "zhname"));
        // The total is 500 + 250.5 = 750.5.
        assertTrue(((TextView) d.findViewById(R.id.sumje)).getText().toString().contains("750.5"));

        d.findViewById(R.id.btn_save).performClick();
        waitFor(() -> values(list, "djh").size() == 5);
        assertTrue(d.isFinishing());
        // The new deposit is the first row, so its number is read at index 0 and deleted below.
        String djh = values(list, "djh").get(0);
        assertEquals(LocalDate.now().toString(), values(list, "fsrq").get(0));
        assertTrue(values(list, "sumje").get(0).startsWith("750.5"));

        row(list, R.id.djh, djh).findViewById(R.id.delete_btn).performClick();
        waitFor(() -> values(list, "djh").size() == 4);
        assertFalse(values(list, "djh").contains(djh));
    }

    @Test
    public void twoMessagesAtOnceEachCloseByThemselves() {
        CwMdDkActivity dk = started(tile("门店打款"), CwMdDkActivity.class);
        dk.findViewById(R.id.addBtn).performClick();
        CwMdDKDetailActivity d = started(dk, CwMdDKDetailActivity.class);
        d.findViewById(R.id.zhname).performClick();
        // Half a second passes after the first message, so the two dialogs are shown at different
        // moments.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        d.findViewById(R.id.btn_save).performClick();
        List<String> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.findViewById(R.id.dialog_message) != null) shown.add(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Both message dialogs are shown at once: the first from tapping the account field with no
        // store, the second from saving with no store.
        assertEquals(Arrays.asList("请先选择门店", "请选择门店"), shown);
        // Two more seconds close both dialogs without any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void accountPickerTakesEmptiedAmountAsZeroAndReturnsFilteredOutRows() {
        login("admin", "123456");
        List<Map<String, Object>> got = new ArrayList<>();
        // The picker hands its result back through the shared callback, which reads the "rtnlist"
        // share. Both shares must be set before the activity is built, because the picker reads
        // the store id and the callback from them.
        YxGlobal.thisApp.addShare("callback", (ICallback) () -> got.addAll((List<Map<String, Object>>) YxGlobal.thisApp.getShare("rtnlist")));
        YxGlobal.thisApp.addShare("mdid", "1");
        SelectYhzhActivity zh = Robolectric.buildActivity(SelectYhzhActivity.class).setup().get();
        ListView zhs = zh.findViewById(R.id.data_list);
        waitFor(() -> values(zhs, "name").size() == 2);
        amount(zhs, "建设银行旗舰店户", "80.25");
        search(zh, "工商银行对公户");
        assertEquals(Arrays.asList("工商银行对公户"), values(zhs, "name"));
        // An emptied amount is stored and shown as 0, not left blank.
        amount(zhs, "工商银行对公户", "");
        assertEquals("0", ((TextView) row(zhs, R.id.name, "工商银行对公户").findViewById(R.id.je)).getText().toString());

        zh.findViewById(R.id.btn_ok).performClick();
        // Only the row with a nonzero amount is returned. The search had filtered that row out of
        // view, and it is returned anyway.
        assertEquals(1, got.size());
        assertEquals("建设银行旗舰店户", got.get(0).get("name"));
        assertEquals("80.25", got.get(0).get("je"));
        assertTrue(zh.isFinishing());
    }

    @Test
    public void approvedOrderMovesToTheApprovedListAndBackWhenCancelled() {
        MainActivity main = tile("采购订单审核");
        // Peeking leaves the intent queued for the next line, and the intent is reused later to
        // open the screen afresh.
        Intent open = shadowOf(main).peekNextStartedActivity();
        CgddShActivity sh = started(main, CgddShActivity.class);
        ListView ds = sh.findViewById(R.id.report_list);
        waitFor(() -> values(ds, "djh").size() == 4);
        String djh = values(ds, "djh").get(0);
        row(ds, R.id.djh, djh).findViewById(R.id.sh_btn).performClick();
        waitFor(() -> values(ds, "djh").size() == 3);
        assertFalse(values(ds, "djh").contains(djh));

        sh.findViewById(R.id.btn_cxsh).performClick();
        CgddCSActivity cs = started(sh, CgddCSActivity.class);
        ListView ys = cs.findViewById(R.id.report_list);
        waitFor(() -> values(ys, "djh").contains(djh));
        // The approved list holds the just-approved order and five others.
        assertEquals(6, values(ys, "djh").size());
        row(ys, R.id.djh, djh).findViewById(R.id.sh_btn).performClick();
        waitFor(() -> values(ys, "djh").size() == 5);
        assertFalse(values(ys, "djh").contains(djh));

        CgddShActivity again = Robolectric.buildActivity(CgddShActivity.class, open).setup().get();
        ListView ds2 = again.findViewById(R.id.report_list);
        // A new pending screen, built from the same intent, shows the cancelled order back among
        // the four.
        waitFor(() -> values(ds2, "djh").size() == 4);
        assertTrue(values(ds2, "djh").contains(djh));
    }

    @Test
    public void retailPriceSettingShowsDaysSinceAndSetsToday() {
        LSkhSetActivity set = started(tile("零售客户价格设置"), LSkhSetActivity.class);
        TextView date = set.findViewById(R.id.preSetDate);
        TextView days = set.findViewById(R.id.notSetDay);
        waitFor(() -> date.getText().length() > 0);
        // The last setting date on the server is five days before today, which gives "5天未设置".
        assertEquals(LocalDate.now().minusDays(5).toString(), date.getText().toString());
        assertEquals("5天未设置", days.getText().toString());
        set.findViewById(R.id.set_btn).performClick();
        waitFor(() -> date.getText().toString().equals(LocalDate.now().toString()));
        assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
        // Setting the price makes today the last date, so the day count drops to 0.
        assertEquals("0天未设置", days.getText().toString());
    }

    @Test
    public void employeeTileOpensTheChosenEmployeesCard() {
        MainActivity main = tile("员工");
        SelectYgActivity yg = started(main, SelectYgActivity.class);
        ListView list = yg.findViewById(R.id.data_list);
        waitFor(() -> values(list, "name").size() == 2);
        row(list, R.id.name, "赵丽").performClick();
        assertTrue(yg.isFinishing());
        // The main screen starts the card after the picker returns, not at once, hence the wait.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayPersonActivity.class.getName(), card.getComponent().getClassName());
        Person p = card.getParcelableExtra("person");
        assertEquals("赵丽", p.name);
        // The card gets the chosen employee as a Person extra named "person", with user type "1".
        assertEquals("1", p.userType);
    }
}
