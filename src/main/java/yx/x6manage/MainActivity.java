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
import android.widget.GridView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yx.adapter.ReportOpAdapter;
import yx.report.ReportCgycActivity;
import yx.report.ReportJrFkActivity;
import yx.report.ReportJrYykActivity;
import yx.report.ReportJrzbActivity;
import yx.report.ReportLsycActivity;
import yx.report.ReportMyKcActivity;
import yx.report.ReportMySellActivity;
import yx.report.ReportMyzhActivity;
import yx.yw.CgddShActivity;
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
    private List<Map<String, Object>> ops = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> msgOps = new ArrayList<Map<String, Object>>();
    private ReportOpAdapter opAdapter;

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
            if (action.equals("yx.service.MsgBroadcast")) {
                if (intent.hasExtra("MsgCount")) {
                    for (Map<String, Object> op : msgOps) {
                        op.put("msgcount", intent.getLongExtra("MsgCount", 0));
                    }
                    opAdapter.notifyDataSetChanged();
                }
                if (intent.hasExtra("netError")) {
                    GlobFunction.autoShow(MainActivity.this, intent.getStringExtra("netError"), 2000);
                }
            } else if (action.equals("yx.service.QxBroadcast")) {
                Toast.makeText(MainActivity.this, "权限已变更，请重新登录", Toast.LENGTH_LONG).show();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            } else if (action.equals("yx.service.upgradeBroadcast")) {
                new UpgradeDialog(MainActivity.this, intent.getStringExtra("url")).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        initOps();
        opAdapter = new ReportOpAdapter(this, ops);
        op_grid.setAdapter(opAdapter);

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
        registerReceiver(receiver, filter);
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
        // 库龄和异常提醒
        addOp(R.mipmap.tile_alert, "采购价格异常", "bb_jxc_cgyc", open(ReportCgycActivity.class, null, null));
        addOp(R.mipmap.tile_alert, "零售价格异常", "bb_jxc_lsyc", open(ReportLsycActivity.class, null, null));
        // 业务
        addOp(R.mipmap.tile_business, "采购订单审核", null, open(CgddShActivity.class, null, null));
        addOp(R.mipmap.tile_business, "零售客户价格设置", null, open(LSkhSetActivity.class, null, null));
        // 批发出库
        addOp(R.mipmap.tile_business, "批发出库", null, open(PfckActivity.class, null, null));
        // 消息和知识
        msgOps.add(addOp(R.mipmap.tile_msg, "我的关注", null, open(MsgActivity.class, "searchType", "1")));
        msgOps.add(addOp(R.mipmap.tile_msg, "我的收藏", null, open(MsgActivity.class, "searchType", "2")));
        msgOps.add(addOp(R.mipmap.tile_msg, "我的动态", null, open(MsgActivity.class, "searchType", "3")));
        for (Map<String, Object> op : msgOps) {
            op.put("havetx", true);
        }
        addOp(R.mipmap.tile_msg, "相关知识文档", null, open(KnowledgeDocActivity.class, "filename", ""));
        addOp(R.mipmap.tile_msg, "相关知识图片", null, open(KnowledgePhotoActivity.class, null, null));
        // 账户
        addOp(R.mipmap.tile_account, "修改密码", null, open(ModifyPwdActivity.class, null, null));
    }

    private Map<String, Object> addOp(int image, String title, String qxid, ICallback callback) {
        Map<String, Object> op = new HashMap<String, Object>();
        if (qxid == null || YxGlobal.haveQx(qxid, "pc")) {
            op.put("opimage", image);
            op.put("optitle", title);
            op.put("havetx", false);
            op.put("msgcount", 0);
            op.put("do", callback);
            ops.add(op);
        }
        return op;
    }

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
        unregisterReceiver(receiver);
        unbindService(msgConn);
        unbindService(qxConn);
        unbindService(upgradeConn);
        super.onDestroy();
    }
}
