/*
 * Home screen. It builds a grid of feature tiles filtered by the user's view permissions, binds
 * three services and starts two more, and reacts to their broadcasts: it updates message counts,
 * sends the user back to login when permissions change, and offers upgrades. It also loads the
 * contact list and shows it filtered by the selected posts and departments. Each tile is a map
 * read by ReportOpAdapter, and its action is the ICallback under "do". onDestroy releases the
 * receiver and the three bindings that onCreate created.
 */
package yx.x6manage;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.adapter.personListCannotSelectAdapter;
import yx.provider.MiUserProvider;
import yx.util.JsonUtil;
import yx.adapter.ReportOpAdapter;
import yx.report.ReportCgycActivity;
import yx.report.ReportCkycMxActivity;
import yx.report.ReportJrFkActivity;
import yx.report.ReportJrYhdkActivity;
import yx.report.ReportJrYykActivity;
import yx.report.ReportJrzbActivity;
import yx.report.ReportKlyqActivity;
import yx.report.ReportLsycActivity;
import yx.report.ReportMyKcActivity;
import yx.report.ReportMySellActivity;
import yx.report.ReportMyzhActivity;
import yx.pub.SelectYgActivity;
import yx.report.ReportSellSortActivity;
import yx.yw.CgddShActivity;
import yx.yw.CwMdDkActivity;
import yx.yw.DmGysActivity;
import yx.yw.DmKhxxActivity;
import yx.yw.LSkhSetActivity;
import yx.yw.PfckActivity;
import yx.control.ICallback;
import yx.service.MiService;
import yx.service.MsgService;
import yx.service.QxService;
import yx.service.UpgradeService;
import yx.service.UrlChangeService;
import yx.util.GlobFunction;
import yx.util.YxGlobal;

/**
 * 主界面：功能格子，后台服务和它们的广播
 */
public class MainActivity extends AppCompatActivity {
    @ViewInject(R.id.op_grid)
    private GridView op_grid;
    /**
     * Tile rows in grid order, keyed opimage, optitle, havetx, msgcount and do.
     */
    private List<Map<String, Object>> ops = new ArrayList<Map<String, Object>>();
    /**
     * The message tiles; they are the same map objects held in ops, so updating them here changes
     * the grid rows.
     */
    private List<Map<String, Object>> msgOps = new ArrayList<Map<String, Object>>();
    private ReportOpAdapter opAdapter;
    @ViewInject(R.id.contact_list)
    private ListView contact_list;
    /** 通讯录：全部人员、岗位、部门（岗位和部门的 selected 是筛选条件） */
    private List<Map<String, Object>> persons = new ArrayList<Map<String, Object>>();
    /**
     * Post rows are matched on "name" and department rows on "bm", against a person's "gw" and
     * "ssgs".
     */
    private List<Map<String, Object>> gwList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> bmList = new ArrayList<Map<String, Object>>();
    /**
     * Receives the full person list once loaded and is handed to the contact adapter.
     */
    private MiUserProvider miUserProvider = new MiUserProvider();

    /**
     * Each connection starts its service's work as soon as the binding is made; a disconnect is
     * ignored.
     */
    private ServiceConnection msgConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((MsgService.MsgBinder) service).getService().startGetMsgCount();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private ServiceConnection qxConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((QxService.QxBinder) service).getService().startQxService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private ServiceConnection upgradeConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((UpgradeService.upgradeBinder) service).getService().startUpgradeService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter allows only these three actions, so action is never null here.
            if (action.equals("yx.service.MsgBroadcast")) {
                if (intent.hasExtra("MsgCount")) {
                    for (Map<String, Object> op : msgOps) {
                        // The count is stored as a long in every message tile, then the adapter
                        // redraws the grid.
                        op.put("msgcount", intent.getLongExtra("MsgCount", 0));
                    }
                    opAdapter.notifyDataSetChanged();
                }
                if (intent.hasExtra("netError")) {
                    GlobFunction.autoShow(MainActivity.this, intent.getStringExtra("netError"), 2000);
                }
            } else if (action.equals("yx.service.QxBroadcast")) {
                // A permission change closes the home screen and goes back to login.
                Toast.makeText(MainActivity.this, "权限已变更，请重新登录", Toast.LENGTH_LONG).show();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            } else if (action.equals("yx.service.upgradeBroadcast")) {
                // The upgrade dialog gets the download url from the broadcast.
                new UpgradeDialog(MainActivity.this, intent.getStringExtra("url")).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Injection must run before op_grid and contact_list are used.
        ViewUtils.inject(this);
        // Tiles must exist before the adapter is built on ops.
        initOps();
        opAdapter = new ReportOpAdapter(this, ops);
        op_grid.setAdapter(opAdapter);

        // Bound services stay tied to this activity until onDestroy unbinds them; the two started
        // services keep running on their own.
        bindService(new Intent(this, MsgService.class), msgConn, BIND_AUTO_CREATE);
        bindService(new Intent(this, QxService.class), qxConn, BIND_AUTO_CREATE);
        bindService(new Intent(this, UpgradeService.class), upgradeConn, BIND_AUTO_CREATE);
        startService(new Intent(this, UrlChangeService.class));
        startService(new Intent(this, MiService.class));
        GlobFunction.setAliasAndTags(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("yx.service.MsgBroadcast");
        filter.addAction("yx.service.QxBroadcast");
        filter.addAction("yx.service.upgradeBroadcast");
        // onServiceConnected runs on the main thread only after onCreate returns, so the receiver
        // is registered before any service work is started.
        registerReceiver(receiver, filter);
        // The callback runs only after a good reply has been parsed; it hands the persons to the
        // provider and then draws the list.
        loadContacts(this, persons, gwList, bmList, new Runnable() {
            @Override
            public void run() {
                miUserProvider.setList(persons);
                showContacts();
            }
        });
    }

    /** 读通讯录，填入人员（rows）、岗位（gwlist）、部门（bmlist），选择标记都置为未选，读完运行 done */
    static void loadContacts(final Context context, final List<Map<String, Object>> persons, final List<Map<String, Object>> gwList,
                             final List<Map<String, Object>> bmList, final Runnable done) {
        // Rows are appended to the given lists, not put in place of what they hold, so calling
        // this twice lists everyone twice.
        MyHttpCallBack callBack = new MyHttpCallBack();
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject data = new JSONObject(response.result);
                    // An error reply only shows its message, and done is never run.
                    if (JsonUtil.isError(data)) {
                        GlobFunction.autoShow(context, JsonUtil.getMessage(data), 2000);
                        return;
                    }
                    persons.addAll(JsonUtil.jsonArrayToMapList(data.getJSONArray("rows")));
                    gwList.addAll(JsonUtil.jsonArrayToMapList(data.getJSONArray("gwlist")));
                    bmList.addAll(JsonUtil.jsonArrayToMapList(data.getJSONArray("bmlist")));
                    // Every row starts unselected; persons and departments get isgroup false,
                    // which the item click handler uses to tell people apart from group rows.
                    JsonUtil.addProperty(persons, "selected", false);
                    JsonUtil.addProperty(persons, "isgroup", false);
                    JsonUtil.addProperty(gwList, "selected", false);
                    JsonUtil.addProperty(bmList, "selected", false);
                    JsonUtil.addProperty(bmList, "isgroup", false);
                    done.run();
                } catch (JSONException e) {
                    // A parse failure is only logged, and done is not run.
                    Log.i("0", "转化为json出错!");
                }
            }
        };
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.autoShow(context, msg, 2000);
            }
        };
        MyHttp.post("/xtgl/appSelectPersonAction_getPersonList.action", null, callBack);
    }

    /** 只显示岗位和部门都符合的人员；没有选岗位（部门）时岗位（部门）不限 */
    static List<Map<String, Object>> filterPersons(List<Map<String, Object>> persons, List<Map<String, Object>> gwList, List<Map<String, Object>> bmList) {
        // Collects the selected post names and department values, then keeps persons matching both
        // sets, with an empty set matching all. Example: one post selected and no department gives
        // every person in that post, whatever their ssgs.
        Set<String> gws = new HashSet<String>();
        Set<String> bms = new HashSet<String>();
        for (Map<String, Object> gw : gwList)
            if (Boolean.TRUE.equals(gw.get("selected"))) gws.add(gw.get("name").toString());
        for (Map<String, Object> bm : bmList)
            if (Boolean.TRUE.equals(bm.get("selected"))) bms.add(bm.get("bm").toString());
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> person : persons)
            if ((gws.isEmpty() || gws.contains(person.get("gw").toString()))
                    && (bms.isEmpty() || bms.contains(person.get("ssgs").toString())))
                result.add(person);
        return result;
    }

    private void showContacts() {
        // Builds a new adapter from a new filtered list on every call instead of updating the old
        // one.
        contact_list.setAdapter(new personListCannotSelectAdapter(this, filterPersons(persons, gwList, bmList), gwList, bmList, miUserProvider));
    }

    /** 点人员打开其名片；首行和字母行不开 */
    @OnItemClick(R.id.contact_list)
    public void contact_list_on_item_click(AdapterView<?> parent, View view, int position, long id) {
        // The row is the adapter's map; rows without isgroup true must carry "id" and "usertype".
        Map<String, Object> row = (Map<String, Object>) parent.getItemAtPosition(position);
        if (!Boolean.TRUE.equals(row.get("isgroup")))
            GlobFunction.openUserDetail(this, row.get("id").toString(), row.get("usertype").toString());
    }

    /** 1 按岗位、2 按部门筛选：选中的行在共享 "datasource" 即 gwList/bmList 中标为 selected */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection leaves the current list as it is.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK)
            showContacts();
    }

    /**
     * 功能格子：有权限要求的只在有查看权限（pc）时显示
     */
    private void initOps() {
        // 销售和财务报表
        addOp(R.mipmap.tile_report, "今日销售", "bb_jrxs", open(ReportMySellActivity.class, null, null));
        addOp(R.mipmap.tile_report, "今日战报", "bb_jrzb", open(ReportJrzbActivity.class, null, null));
        addOp(R.mipmap.tile_report, "今日营业款", null, open(ReportJrYykActivity.class, null, null));
        addOp(R.mipmap.tile_report, "今日付款", null, open(ReportJrFkActivity.class, null, null));
        addOp(R.mipmap.tile_report, "我的账户", null, open(ReportMyzhActivity.class, null, null));
        addOp(R.mipmap.tile_report, "我的库存", "bb_mykc", open(ReportMyKcActivity.class, null, null));
        addOp(R.mipmap.tile_report, "今日银行打款", null, open(ReportJrYhdkActivity.class, null, null));
        addOp(R.mipmap.tile_report, "销售排名", null, open(ReportSellSortActivity.class, null, null));
        // 库龄和异常提醒
        addOp(R.mipmap.tile_alert, "采购价格异常", "bb_jxc_cgyc", open(ReportCgycActivity.class, null, null));
        addOp(R.mipmap.tile_alert, "零售价格异常", "bb_jxc_lsyc", open(ReportLsycActivity.class, null, null));
        addOp(R.mipmap.tile_alert, "库龄预警", "bb_jxc_klyj", open(ReportKlyqActivity.class, null, null));
        addOp(R.mipmap.tile_alert, "出库异常", "bb_jxc_ckyc", open(ReportCkycMxActivity.class, null, null));
        // 业务
        addOp(R.mipmap.tile_business, "采购订单审核", null, open(CgddShActivity.class, null, null));
        addOp(R.mipmap.tile_business, "零售客户价格设置", null, open(LSkhSetActivity.class, null, null));
        addOp(R.mipmap.tile_business, "客户信息", null, open(DmKhxxActivity.class, null, null));
        addOp(R.mipmap.tile_business, "供应商", null, open(DmGysActivity.class, null, null));
        addOp(R.mipmap.tile_business, "门店打款", null, open(CwMdDkActivity.class, null, null));
        // The staff tile stores a callback in the app's shared store before opening the staff
        // picker; when run, that callback reads the shared "ygid" and opens that user's card with
        // user type "1".
        addOp(R.mipmap.tile_business, "员工", null, new ICallback() {
            @Override
            public void callback() {
                // 选中员工后打开其名片
                YxGlobal.thisApp.addShare("callback", new ICallback() {
                    @Override
                    public void callback() {
                        GlobFunction.openUserDetail(MainActivity.this, YxGlobal.thisApp.getShare("ygid").toString(), "1");
                    }
                });
                startActivity(new Intent(MainActivity.this, SelectYgActivity.class));
            }
        });
        // 批发出库
        addOp(R.mipmap.tile_business, "批发出库", null, open(PfckActivity.class, null, null));
        // 消息和知识
        msgOps.add(addOp(R.mipmap.tile_msg, "我的关注", null, open(MsgActivity.class, "searchType", "1")));
        msgOps.add(addOp(R.mipmap.tile_msg, "我的收藏", null, open(MsgActivity.class, "searchType", "2")));
        msgOps.add(addOp(R.mipmap.tile_msg, "我的动态", null, open(MsgActivity.class, "searchType", "3")));
        // Only these three tiles show the count badge.
        for (Map<String, Object> op : msgOps) {
            op.put("havetx", true);
        }
        // Opens the document screen with an empty "filename" extra.
        addOp(R.mipmap.tile_msg, "相关知识文档", null, open(KnowledgeDocActivity.class, "filename", ""));
        addOp(R.mipmap.tile_msg, "相关知识图片", null, open(KnowledgePhotoActivity.class, null, null));
        // 账户
        addOp(R.mipmap.tile_account, "修改密码", null, open(ModifyPwdActivity.class, null, null));
        addOp(R.mipmap.tile_account, "修改头像", null, open(SelectPhotoActivity.class, null, null));
    }

    /**
     * Creates a tile map and appends it to ops only when qxid is null or the user holds the "pc"
     * right on it; either way the map is returned, and a refused one stays empty and off the grid.
     */
    private Map<String, Object> addOp(int image, String title, String qxid, ICallback callback) {
        Map<String, Object> op = new HashMap<String, Object>();
        if (qxid == null || YxGlobal.haveQx(qxid, "pc")) {
            op.put("opimage", image);
            op.put("optitle", title);
            op.put("havetx", false);
            // Starts as an Integer 0; the broadcast later replaces it with a Long.
            op.put("msgcount", 0);
            op.put("do", callback);
            ops.add(op);
        }
        return op;
    }

    /**
     * Returns a callback that starts cls, adding one string extra when key is not null, e.g.
     * open(MsgActivity.class, "searchType", "1").
     */
    private ICallback open(final Class<?> cls, final String key, final String value) {
        return new ICallback() {
            @Override
            public void callback() {
                Intent intent = new Intent(MainActivity.this, cls);
                if (key != null) {
                    intent.putExtra(key, value);
                }
                startActivity(intent);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registration and bindings; UrlChangeService and MiService were
        // started, not bound, so they are not stopped here.
        unregisterReceiver(receiver);
        unbindService(msgConn);
        unbindService(qxConn);
        unbindService(upgradeConn);
        super.onDestroy();
    }
}
