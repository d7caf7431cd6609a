/*
 * Builds one new record from a store, a date and the store's chosen accounts with amounts, and
 * posts it as JSON to the server. The date row opens a picker seeded from the shown date. The
 * store and account rows open picker screens: a callback is left in the app's shared store under
 * "callback", and the result is read back from that store when the callback runs. Accounts can be
 * picked only after a store, and saving needs both. After a successful save the screen closes and
 * runs the callback the opening screen left under "callback".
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
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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
import yx.adapter.CwYhdkDetailListAdapter;
import yx.control.ICallback;
import yx.control.YxApp;
import yx.pub.SelectMdActivity;
import yx.pub.SelectYhzhActivity;
import yx.util.DateUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.RePortComputer;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class CwMdDKDetailActivity extends AppCompatActivity {
    @ViewInject(R.id.row1)
    private TableRow row1;
    @ViewInject(R.id.row2)
    private TableRow row2;
    @ViewInject(R.id.row4)
    private TableRow row4;
    @ViewInject(R.id.row5)
    private TableRow row5;
    @ViewInject(R.id.row6)
    private TableRow row6;
    @ViewInject(R.id.row7)
    private TableRow row7;

    @ViewInject(R.id.fsrq)
    private TextView fsrq;
    @ViewInject(R.id.ssgsname)
    private TextView ssgsname;
    @ViewInject(R.id.zhname)
    private TextView zhname;
    @ViewInject(R.id.sumje)
    private TextView sumje;
    @ViewInject(R.id.zdrmc)
    private TextView zdrmc;
    /**
     * An empty string means no store has been chosen yet; selectYhzh and saveBefore both test for
     * "" before going on.
     */
    private String ssgsid="";
    @ViewInject(R.id.zhlist)
    private ListView zhlist;
    @ViewInject(R.id.table1)
    private TableLayout table1;
    /**
     * Filled only by selectYhzhCallback with keys id, line, zhid, zhname and je; the list adapter
     * and the save body both read these same maps.
     */
    private List<Map<String,Object>> zhListData = new ArrayList<Map<String,Object>>();
    @ViewInject(R.id.btn_save)
    private Button btn_sava;
    /**
     * The opening screen's callback, read once in onCreate. It has to be kept here because
     * selectMd and selectYhzh later overwrite the shared "callback" entry with their own
     * callbacks.
     */
    private ICallback callback;

    @OnClick(R.id.fsrq)
    public void fsrq_on_click(View v){
        SelectFsrq();
    }
    /**
     * DatePicker months are zero-based, so one is added before formatting; picking 5 March gives
     * monthOfYear 2, which is formatted as month 3. The text is replaced only when the new date
     * differs.
     */
    private DatePickerDialog.OnDateSetListener fsrqDateListener =new DatePickerDialog.OnDateSetListener(){

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if(!fsrq.getText().toString().equals(
                    DateUtil.getStringDate(year,monthOfYear+1,dayOfMonth)
            )){
                fsrq.setText(DateUtil.getStringDate(year, monthOfYear + 1, dayOfMonth));
            }
        }};
    @OnClick(R.id.ssgsname)
    public void ssgsname_on_click(View v){
        selectMd();
    }
    @OnClick(R.id.zhname)
    public void zhname_on_click(View v){
        selectYhzh();
    }
    private ICallback selectMdCallback = new ICallback() {
        @Override
        public void callback() {
            // Reads the choice from the app's shared store. Once ssgsid is non-empty, account
            // selection and saving are allowed. Accounts are per store, so those picked for
            // another store are dropped with their total.
            String id = ((YxApp)getApplication()).getShare("ssgsid").toString();
            if (!id.equals(ssgsid)) {
                zhListData.clear();
                zhlist.setAdapter(null);
                sumje.setText("");
                row5.setVisibility(View.GONE);
            }
            ssgsid = id;
            ssgsname.setText(((YxApp)getApplication()).getShare("ssgsname").toString());
            ssgsname.setTextColor(getApplication().getResources().getColor(R.color.textblue));
        }
    };
    private ICallback selectYhzhCallback = new ICallback() {
        @Override
        public void callback() {
            // Shows the account row before filling it and hides it again at the end if the
            // returned list is empty.
            List<Map<String,Object>> list = (List<Map<String,Object>>)((YxApp)getApplication()).getShare("rtnlist");
            row5.setVisibility(View.VISIBLE);
            // The list is cleared, not appended to, so each pick replaces the previous accounts
            // and their total.
            zhListData.clear();
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> newline = new HashMap<String, Object>();
                newline.put("id",-1);
                newline.put("line", i + 1);
                newline.put("zhid", list.get(i).get("id"));
                newline.put("zhname", list.get(i).get("name"));
                newline.put("je", list.get(i).get("je"));
                zhListData.add(newline);
            }
            //求出合计金额
            Map<String, Object> sumline = RePortComputer.getSum(zhListData, "je");
            sumje.setText(GlobFunction.getMoneyFomat(sumline.get("je")));
            //刷新列表
            CwYhdkDetailListAdapter adapter = new CwYhdkDetailListAdapter(getApplicationContext(), zhListData);
            zhlist.setAdapter(adapter);
            // Sizes the list view from its rows after the adapter is set, since it sits inside the
            // table layout.
            GlobFunction.setListViewHeightBasedOnChildren(zhlist);
            if (zhListData.size() == 0) {
                row5.setVisibility(View.GONE);
            }
        }
    };
    @OnClick(R.id.row1)
    public void row1_on_click(View v){
        SelectFsrq();
    }
    @OnClick(R.id.row2)
    public void row2_on_click(View v){
        selectMd();
    }
    @OnClick(R.id.row4)
    public void row4_on_click(View v){
        selectYhzh();
    }

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v){
        finish();
    }
    @OnClick(R.id.btn_save)
    public void btn_save_on_click(View v){
        // saveBefore shows a message and stops here when no store or no account has been chosen.
        if(!saveBefore()){return;}

        MyHttpCallBack callBack = new MyHttpCallBack();
        RequestParams params = new RequestParams();
        JSONObject postData = new JSONObject();
        try {
            // Each save sends the fixed djh "New", empty zdrq and comments, and the current user's
            // id as zdrdm.
            postData.put("djh", "New");
            postData.put("fsrq", fsrq.getText());
            postData.put("ssgsid", ssgsid);
            postData.put("zdrdm", YxGlobal.getId());
            postData.put("zdrq", "");
            postData.put("comments", "");

            JSONArray array = new JSONArray();
            int index = 0;
            // Only id, line, zhid and je are sent per row; zhname is kept for display only.
            for (Map<String, Object> o : zhListData) {
                JSONObject newLine = new JSONObject();
                newLine.put("id", o.get("id"));
                newLine.put("line", o.get("line"));
                newLine.put("zhid", o.get("zhid"));
                newLine.put("je", o.get("je"));
                array.put(index, newLine);
                index++;
            }
            postData.put("rows", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject post = new JSONObject();
        try {
            post.put("vo",postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole form travels as one body field, postdata, holding {"vo": {..., "rows":
        // [...]}}.
        params.addBodyParameter("postdata", post.toString());

        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(CwMdDKDetailActivity.this, "请稍候，系统处理中");
            }
        };
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();
                JSONObject result = null;
                try {
                    result = new JSONObject(responseInfo.result.toString());
                    if(JsonUtil.isError(result))
                    {
                        GlobFunction.autoShow(CwMdDKDetailActivity.this,JsonUtil.getMessage(result),2000);
                    }else{
                        // The screen is closed before the opener's callback runs; when opened from
                        // CwMdDkActivity, that callback resets its list and reloads page 1 so the
                        // new record shows.
                        finish();
                        callback.callback();
                    }
                } catch (JSONException e) {
                    // An unparseable reply leaves the screen open with a message.
                    Log.i("0","转化为json出错!");
                    GlobFunction.autoShow(CwMdDKDetailActivity.this,"转化为json出错!",2000);
                }}};
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the progress dialog is hidden, and the failure is shown.
                GlobFunction.pgHide();
                GlobFunction.autoShow(CwMdDKDetailActivity.this,msg,2000);
            }
        };
        MyHttp.post("/cw/cwMddkAction_save.action", params, callBack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cw_md_dkdetail);
        ViewUtils.inject(this);

        // Must run before selectMd or selectYhzh replace the shared "callback" entry.
        callback = (ICallback) ((YxApp) getApplication()).getShare("callback");
        // The date starts as today and can then be changed through the picker.
        fsrq.setText(DateUtil.getCurrentDateString());
        zdrmc.setText("经办人："+YxGlobal.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cw_md_dkdetail, menu);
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
    private void SelectFsrq() {

        // Splits the shown date into parts to seed the dialog; the month is 1-based text, so it is
        // reduced by one for the zero-based dialog, making month 3 open as March.
        int year = DateUtil.getDatePart(fsrq.getText().toString(),"Y");
        int month = DateUtil.getDatePart(fsrq.getText().toString(),"M");
        int day = DateUtil.getDatePart(fsrq.getText().toString(),"D");
        DatePickerDialog dateDg = new DatePickerDialog(this, fsrqDateListener,year,  month-1, day);
        dateDg.show();
    }

    private void selectMd() {
        ((YxApp)getApplication()).addShare("callback",selectMdCallback);
        Intent i = new Intent(this, SelectMdActivity.class);
        startActivity(i);
    }

    private void selectYhzh() {
        // Accounts belong to a store, so a prompt is shown instead of the picker until a store is
        // chosen.
        if(ssgsid.equals("")){
            GlobFunction.autoShow(this,"请先选择门店",1000);
        }else{
            ((YxApp)getApplication()).addShare("callback",selectYhzhCallback);
            ((YxApp)getApplication()).addShare("mdid",ssgsid);
            Intent i = new Intent(this, SelectYhzhActivity.class);
            startActivity(i);
        }
    }
    /**
     * The store is checked before the accounts, so only one message is shown per attempt.
     */
    private boolean saveBefore()
    {
        boolean pass = false;
        if(ssgsid.equals("")){
            GlobFunction.autoShow(this,"请选择门店",1000);
        }else if(zhListData.size()==0){
            GlobFunction.autoShow(this,"请选择帐户",1000);
        }else{
            pass=true;
        }
        return pass;
    }
}
