/*
 * Builds a new sales-outbound bill header and a list of scanned serials, then hands both to
 * PfCkInputPriceActivity. The date, khdm, ckdm, ckfs and hxfs are chosen through picker
 * activities. Each picker gets its callback and inputs through the application's shared map, and
 * the callback reads the result back from that map. Scanning sends chList to ScanActivity, and
 * scan_callback posts the returned serials to the server. It then rebuilds haveMachchList (one
 * entry per ch) and rows (one entry per spdm with a count "sl"). Saving shares the header, both
 * lists and save_callback; save_callback closes this form and then runs the caller's callback
 * captured in onCreate.
 */
package yx.yw;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.adapter.PfckSpxxNoPriceListAdapter;
import yx.control.ICallback;
import yx.control.ScanActivity;
import yx.control.YxApp;
import yx.pub.SelectCkActivity;
import yx.pub.SelectFzxxActivity;
import yx.pub.SelectKhxxActivity;
import yx.pub.SelectLocalDataActivity;
import yx.util.DateUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class PfckFormActivity extends AppCompatActivity {

    @ViewInject(R.id.fsrq)
    private TextView fsrq;
    @ViewInject(R.id.khmc)
    private TextView khmc;
    @ViewInject(R.id.ckmc)
    private TextView ckmc;
    @ViewInject(R.id.ckfs)
    private TextView ckfs;
    @ViewInject(R.id.hxfs)
    private TextView hxfs;
    @ViewInject(R.id.bill_rows)
    private ListView bill_rows;
    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @ViewInject(R.id.btn_scan)
    private Button btn_scan;
    @ViewInject(R.id.btn_save)
    private Button btn_save;
    @ViewInject(R.id.bill_mx)
    private TableLayout bill_mx;

    /**
     * khdm and ckdm stay "" and hxfsid stays 0 until their pickers return; btn_scan_on_click uses
     * these values to refuse scanning while any choice is still unset.
     */
    private String khdm="";
    private String ckdm="";
    private int hxfsid=0;

    /**
     * Entries sent to ScanActivity as "have_scan_list"; scan_callback replaces the whole list with
     * the shared "scan_list", and each entry must hold a "ch" value.
     */
    private List<Map<String,Object>> chList=new ArrayList<Map<String,Object>>();
    /**
     * One map per distinct "ch" from the last server response; it is sent on save as "ch_list".
     */
    private List<Map<String,Object>> haveMachchList=new ArrayList<Map<String,Object>>();
    /**
     * One map per distinct spdm with its count in "sl"; it backs bill_rows and is sent on save as
     * "rows".
     */
    private List<Map<String,Object>> rows=new ArrayList<Map<String,Object>>();

    /**
     * Set in onCreate from the shared "callback" value; save_callback invokes it after closing
     * this form.
     */
    private ICallback parent_callback=null;
    private ICallback save_callback=new ICallback() {
        @Override
        public void callback() {
            finish();
            parent_callback.callback();
        }
    };

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) {
        this.finish();
    }

    @OnClick(R.id.fsrq)
    public void fsrq_on_click(View view) {
        SelectFsrq();
    }

    @OnClick(R.id.khmc)
    public void khmc_on_click(View view) {
        selectKhxx();
    }

    @OnClick(R.id.ckmc)
    public void ckmc_on_click(View view) {
        selectCkxx();
    }

    @OnClick(R.id.ckfs)
    public void ckfs_on_click(View view) {
        selectCkfs();
    }

    @OnClick(R.id.hxfs)
    public void hxfs_on_click(View view) {
        selectHxfs();
    }

    @OnClick(R.id.btn_scan)
    public void btn_scan_on_click(View view) {
        // The checks run in order and the first unset choice shows its toast and returns, so
        // ScanActivity starts only when all four are set. ckfs has no code field, so its check
        // compares the label with its placeholder text.
        if(khdm.equals("")){
            Toast.makeText(getApplicationContext(), "请选择客户", Toast.LENGTH_SHORT).show();
            return;
        }
        if(ckdm.equals("")){
            Toast.makeText(getApplicationContext(), "请选择仓库", Toast.LENGTH_SHORT).show();
            return;
        }
        if(hxfsid==0){
            Toast.makeText(getApplicationContext(), "请选择核销方式", Toast.LENGTH_SHORT).show();
            return;
        }
        if(ckfs.getText().toString().equals("请选择出库方式")){
            Toast.makeText(getApplicationContext(), "请选择出库方式", Toast.LENGTH_SHORT).show();
            return;
        }

        // scan_callback runs when ScanActivity invokes the shared "scan_callback", and it reads
        // the scanned list back from "scan_list".
        YxGlobal.thisApp.addShare("have_scan_list",chList);
        YxGlobal.thisApp.addShare("scan_callback",scan_callback);
        Intent i = new Intent(PfckFormActivity.this, ScanActivity.class);
        PfckFormActivity.this.startActivity(i);
    }

    private ICallback scan_callback=new ICallback() {
        @Override
        public void callback() {
            // An empty scan result returns at once, which leaves rows, haveMachchList and the
            // table as they were.
            chList=(List<Map<String,Object>>) YxGlobal.thisApp.getShare("scan_list");
            if(chList.size()==0){
                return;
            }
            // For example, with ckdm D and scanned ch values A1 and B'2, the condition becomes
            // a.ckdm=D and a.ch in ('A1','B''2'); ckdm is inserted without quotes.
            String conditionStr = "a.ckdm="+ ckdm;
            String condition_ch = "";
            // Each serial goes in as an SQL string literal: a quote inside it is doubled.
            for(Map<String,Object> map:chList){
                if(condition_ch.equals("")) {
                    condition_ch = "'" + map.get("ch").toString().replace("'", "''") + "'";
                }else{
                    condition_ch = condition_ch + ",'" + map.get("ch").toString().replace("'", "''") + "'";
                }
            }
            conditionStr = conditionStr + " and a.ch in (" + condition_ch + ")";
            MyHttpCallBack callBack=new MyHttpCallBack();
            RequestParams params=new RequestParams();
            // The whole condition goes to the server as the single body parameter chCondition.
            params.addBodyParameter("chCondition",conditionStr);
            callBack.onStartFunction=new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(PfckFormActivity.this,"请稍候，系统处理中");
                }
            };
            callBack.onSuccessFunction=new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    GlobFunction.pgHide();
                    try {
                        JSONObject jsonObj= new JSONObject(responseInfo.result.toString());
                        if(JsonUtil.isError(jsonObj)){
                            GlobFunction.autoShow(PfckFormActivity.this, JsonUtil.getMessage(jsonObj),2000);
                        }
                        else{
                            JSONArray list=jsonObj.getJSONArray("rows");
                            // Both lists are rebuilt from this response alone; without the clears,
                            // a second scan would add its counts on top of the earlier ones.
                            rows.clear();
                            haveMachchList.clear();
                            for(int i=0;i<list.length();i++){
                                Map<String,Object> map=new HashMap<String, Object>();
                                // Each response element must carry ch, spdm and qspmc; if one is
                                // missing, get throws a JSONException, which is handled by the
                                // catch below.
                                map.put("ch",((JSONObject)list.get(i)).get("ch"));
                                map.put("spdm",((JSONObject)list.get(i)).get("spdm"));
                                map.put("qspmc",((JSONObject)list.get(i)).get("qspmc"));
                                addch(map);
                            }
                            // A new adapter is built over rows on each successful load instead of
                            // updating the old one.
                            PfckSpxxNoPriceListAdapter listAdapter =new PfckSpxxNoPriceListAdapter(PfckFormActivity.this,rows);
                            bill_rows.setAdapter(listAdapter);
                            // The detail table and the save button are shown here, once a response
                            // has filled rows, and the scan button is relabelled for further
                            // scans.
                            bill_mx.setVisibility(View.VISIBLE);
                            btn_save.setVisibility(View.VISIBLE);
                            btn_scan.setText("继续扫串号");
                        }
                    } catch (JSONException e) {
                        Log.i("0", "转化为json出错!");
                        GlobFunction.autoShow(PfckFormActivity.this, "转化为json出错!", 2000);
                    }
                }
            };
            // A failed request only hides the progress dialog and leaves the lists and table
            // unchanged.
            callBack.onFailureFunction=new IonFailure() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    GlobFunction.pgHide();
                }
            };
            MyHttp.post("/jxc/jxcChxxAction_getKcchList.action", params, callBack);
        }
    };

    @OnClick(R.id.btn_save)
    public void btn_save_on_click(View view) {
        // The shared "callback" key now holds save_callback, replacing whatever picker callback it
        // held before.
        YxGlobal.thisApp.addShare("ch_list",haveMachchList);
        YxGlobal.thisApp.addShare("header",createHeader());
        YxGlobal.thisApp.addShare("rows",rows);
        YxGlobal.thisApp.addShare("callback",save_callback);
        Intent i = new Intent(PfckFormActivity.this, PfCkInputPriceActivity.class);
        PfckFormActivity.this.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfck_form);
        ViewUtils.inject(this);

        // This must run here, before any picker method overwrites the shared "callback" key; a
        // later read would return a picker callback instead of the caller's.
        parent_callback=(ICallback)YxGlobal.thisApp.getShare("callback");

        // SelectFsrq parses this text back with DateUtil.getDatePart, so the displayed format must
        // stay the one DateUtil produces.
        fsrq.setText(DateUtil.getCurrentDateString());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pfck_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //发生日期设置回调
    private DatePickerDialog.OnDateSetListener fsrqDateListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // DatePicker months start at 0, hence month + 1. The label is rewritten only when the
            // chosen date differs from the current text.
            if(!fsrq.getText().toString().equals(DateUtil.getStringDate(year, month + 1, day))) {
                fsrq.setText(DateUtil.getStringDate(year, month + 1, day));
            }
        }
    };

    //发生日期选择事件
    private void SelectFsrq() {
        // The picker is opened at the date currently shown. For example, a month part of 3 is
        // passed as month 2, because DatePickerDialog counts months from 0.
        int year = DateUtil.getDatePart(fsrq.getText().toString(), "Y");
        int month = DateUtil.getDatePart(fsrq.getText().toString(), "M");
        int day = DateUtil.getDatePart(fsrq.getText().toString(), "D");
        DatePickerDialog dateDg = new DatePickerDialog(this, fsrqDateListener, year, month - 1, day);
        dateDg.show();
    }

    //选择客户回调
    private ICallback selectKhxxCallback = new ICallback() {
        @Override
        public void callback() {
            // The customer picker leaves its results in the shared "khdm" and "name" keys. Turning
            // the label textblue marks the field as chosen.
            khdm = ((YxApp) getApplication()).getShare("khdm").toString();
            khmc.setText(((YxApp) getApplication()).getShare("name").toString());
            khmc.setTextColor(getApplication().getResources().getColor(R.color.textblue));
        }
    };

    //选择客户事件
    private void selectKhxx() {
        ((YxApp) getApplication()).addShare("callback", selectKhxxCallback);
        Intent intent = new Intent(this, SelectKhxxActivity.class);
        startActivity(intent);
    }

    //选择仓库回调
    private ICallback selectCkxxCallback = new ICallback() {
        @Override
        public void callback() {
            // The warehouse picker leaves its results in "ckdm" and "name", read the same way as
            // for the customer.
            ckdm = ((YxApp) getApplication()).getShare("ckdm").toString();
            ckmc.setText(((YxApp) getApplication()).getShare("name").toString());
            ckmc.setTextColor(getApplication().getResources().getColor(R.color.textblue));
        }
    };

    //选择仓库事件
    private void selectCkxx() {
        ((YxApp) getApplication()).addShare("callback", selectCkxxCallback);
        Intent intent = new Intent(this, SelectCkActivity.class);
        startActivity(intent);
    }

    //选择出库方式回调
    private ICallback selectCkfsCallback = new ICallback() {
        @Override
        public void callback() {
            // The chosen "fzvalue" replaces the placeholder label, which is what lets the ckfs
            // check in btn_scan_on_click pass.
            ckfs.setText(((YxApp) getApplication()).getShare("fzvalue").toString());
            ckfs.setTextColor(getApplication().getResources().getColor(R.color.textblue));
        }
    };

    //选择出库方式事件
    private void selectCkfs() {
        ((YxApp) getApplication()).addShare("callback", selectCkfsCallback);
        ((YxApp) getApplication()).addShare("fzlx", "出库方式");
        ((YxApp) getApplication()).addShare("title", "选择出库方式");
        Intent intent = new Intent(this, SelectFzxxActivity.class);
        startActivity(intent);
    }

    //选择核销方式回调
    private ICallback selectHxfsCallback = new ICallback() {
        @Override
        public void callback() {
            // "id" is one of the two values built in selectHxfs (1 or 2), so hxfsid leaves 0 and
            // passes the scan check.
            hxfsid = Integer.parseInt(((YxApp) getApplication()).getShare("id").toString());
            hxfs.setText(((YxApp) getApplication()).getShare("name").toString());
            hxfs.setTextColor(getApplication().getResources().getColor(R.color.textblue));
        }
    };

    //选择核销方式事件
    private void selectHxfs() {
        // The two options are fixed here rather than loaded from the server; their ids are what
        // createHeader sends as "hxfs".
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("id", 1);
        map1.put("name", "按单核销");
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("id", 2);
        map2.put("name", "按明细核销");
        dataList.add(map1);
        dataList.add(map2);
        ((YxApp) getApplication()).addShare("callback", selectHxfsCallback);
        ((YxApp) getApplication()).addShare("datalist", dataList);
        ((YxApp) getApplication()).addShare("title", "选择核销方式");
        Intent intent = new Intent(this, SelectLocalDataActivity.class);
        startActivity(intent);
    }

    //添加串号
    private void addch(Map<String,Object> map) {
        // Deduplicates by comparing the string form of "ch", so a serial returned twice is kept
        // only once in haveMachchList.
        boolean exist = false;
        for (Map<String, Object> rmap : haveMachchList) {
            if (rmap.get("ch").toString().equals(map.get("ch").toString())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            haveMachchList.add(map);
        }

        // The count works per spdm for each call, whether or not the ch was a duplicate. For
        // example, response rows (A,P), (B,P), (C,Q) give rows P with sl 2 and Q with sl 1.
        boolean findspdm = false;
        for (Map<String, Object> rmap : rows) {
            if (rmap.get("spdm").toString().equals(map.get("spdm").toString())) {
                findspdm = true;
                rmap.put("sl", Integer.parseInt(rmap.get("sl").toString()) + 1);
                break;
            }
        }
        if (!findspdm) {
            Map<String, Object> rmap = new HashMap<String, Object>();
            rmap.put("spdm", map.get("spdm"));
            rmap.put("qspmc", map.get("qspmc"));
            rmap.put("sl", 1);
            // zkdj, dj and je start at 0, and no code in this class changes them.
            rmap.put("zkdj", 0);
            rmap.put("dj", 0);
            rmap.put("je", 0);
            rows.add(rmap);
        }
    }

    //创建表头
    private Map<String,Object> createHeader(){
        Map<String,Object> headerMap=new HashMap<String,Object>();
        // djh is the literal "New". ckfs is stored as the label's CharSequence rather than a
        // String, hxfs as the int id, and zdrdm comes from YxGlobal.getId().
        headerMap.put("djh","New");
        headerMap.put("fsrq",fsrq.getText().toString());
        headerMap.put("khdm",khdm);
        headerMap.put("ckdm",ckdm);
        headerMap.put("ckfs",ckfs.getText());
        headerMap.put("hxfs",hxfsid);
        headerMap.put("zdrdm", YxGlobal.getId());
        return headerMap;
    }
}
