/*
 * Lists rows (ssgs, ssgsname, cs) that the server returns for a chosen year and month, with a
 * search box that narrows the list by ssgsname. mYear and mMonth start at the current month and
 * are replaced through SelectMonthDialog, whose ok callback updates the date label and reruns
 * initData. initData posts both values, fills dataList and pageList from the response, and builds
 * one lowercase suggestion per row in createAutoData. loadPage then binds pageList to a new
 * adapter that also receives the selected year and month. Choosing a suggestion keeps only exact
 * ssgsname matches; emptying the box shows every loaded row again.
 */
package yx.report;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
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
import yx.adapter.AutoSearchListAdapter;
import yx.adapter.ReportCkycListAdapter;
import yx.control.IGetMonth;
import yx.control.SelectMonthDialog;
import yx.util.DateUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.x6manage.R;

public class ReportCkycActivity extends AppCompatActivity {

    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @ViewInject(R.id.report_list)
    private ListView report_list;
    @ViewInject(R.id.date_fsrq)
    private TextView date_fsrq;
    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;

    //列表为空处理工具
    private ListViewEmptyUtil emptyUtil=new ListViewEmptyUtil();
    //时间选择辅助控制
    private int mYear,mMonth;
    //列表数据
    private List<Map<String,Object>> dataList=new ArrayList<Map<String, Object>>();
    //分页数据
    private List<Map<String,Object>>pageList=new ArrayList<Map<String, Object>>();
    //检索数据
    private List<Map<String,Object>>autoList=new ArrayList<Map<String, Object>>();
    /**
     * Rebuilt on each successful load from autoList, which createAutoData refills from dataList.
     */
    private AutoSearchListAdapter searchAdapter;

    @OnClick(R.id.date_fsrq)
    public void date_fsrq_on_click(View view){
        // The dialog opens on the current mYear and mMonth; nothing is reloaded unless the user
        // confirms with ok.
        SelectMonthDialog dialog=new SelectMonthDialog(this);
        IGetMonth getMonthData=new IGetMonth() {
            @Override
            public void ok(int year, int month, String result) {
                // Stored before initData so both the request and the next adapter use the picked
                // period.
                mYear=year;
                mMonth=month;
                date_fsrq.setText(result);
                initData();
            }
        };
        dialog.show(mYear,mMonth,getMonthData);
    }

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view){
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_ckyc);
        ViewUtils.inject(this);
        emptyUtil.init(report_list,"空空如也");
        // Must be set before initData at the end of onCreate, which sends them; left unset, the
        // first request would carry 0 for both.
        mYear= DateUtil.getCurrentYear();
        mMonth=DateUtil.getCurrentMonth();
        // The label starts on the same period that mYear and mMonth hold, so label and request
        // agree before any dialog is used.
        date_fsrq.setText(DateUtil.getCurrentYearMonthText());
        // The watcher resets the list only when the text becomes empty; narrowing is done by the
        // suggestion click listener.
        auto_search.addTextChangedListener(AutoTextWatcher);
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    auto_search.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                }else{
                    auto_search.setGravity(Gravity.CENTER);
                }
            }
        });
        //检索数据
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_ckyc, menu);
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

    private void initData(){
        //清空数据
        dataList.clear();
        // Both lists are cleared before the request is sent, so they stay empty after a failed
        // request or an error response. They are redrawn at once, so the list never counts rows
        // its adapter no longer has.
        pageList.clear();
        loadPage();
        //声明ajax回调
        MyHttpCallBack callBack=new MyHttpCallBack();
        //参数
        RequestParams params=new RequestParams();
        // Both values are sent as decimal strings built by concatenation, so month 3 goes out as
        // "3" with no leading zero.
        params.addBodyParameter("uyear",""+mYear);
        params.addBodyParameter("accper",""+mMonth);
        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(ReportCkycActivity.this,"请稍候，系统处理中");
            }
        };
        //ajax成功回调
        callBack.onSuccessFunction=new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();
                JSONObject data;
                try {
                    data = new JSONObject(responseInfo.result.toString());
                        // The lists were emptied and redrawn before the request, so an error
                        // response leaves an empty list with only the server's message.
                        if (JsonUtil.isError(data)) {
                            GlobFunction.autoShow(ReportCkycActivity.this, JsonUtil.getMessage(data), 2000);
                        } else {
                            //解析json数组
                            JSONArray list = data.getJSONArray("rows");
                            // Unlike the flagged reports, every row in the response is kept, with
                            // no pass-flag check.
                            for (int i = 0; i < list.length(); i++) {
                                //追加数据
                                Map<String, Object> map = new HashMap<String, Object>();
                                // Columns are read by position; a row missing col0, col1 or col2
                                // makes get throw JSONException, which ends the loop.
                                map.put("ssgs", ((JSONObject) list.get(i)).get("col0"));
                                map.put("ssgsname", ((JSONObject) list.get(i)).get("col1"));
                                map.put("cs", ((JSONObject) list.get(i)).get("col2"));
                                dataList.add(map);
                                pageList.add(map);
                            }
                            //生成检索列表数据
                            createAutoData();
                            //初始化加载
                            loadPage();
                        }
                }catch(JSONException e){
                    // Rows read before the failing one stay in both lists and are shown by the
                    // loadPage call below.
                    Log.i("0","转化为json出错!");
                    GlobFunction.autoShow(ReportCkycActivity.this, "转化为json出错!", 2000);
                    loadPage();
                }
            }
        };
        //ajax失败回调
        callBack.onFailureFunction=new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();
            }
        };
        //发送ajax请求
        MyHttp.post("/report/reportXttxAction_lsckyc.action", params, callBack);
    }
    /*生成检索列表数据*/
    private void createAutoData(){
        autoList.clear();
        String ssgsname;
        Map<String,Object> map;
        // One suggestion per row; an ssgsname that appears on several rows is offered once for
        // each of them.
        for(Map<String,Object> temp:dataList){
            ssgsname=temp.get("ssgsname").toString().toLowerCase();
            map=new HashMap<String, Object>();
            map.put("name",ssgsname);
            autoList.add(map);
        }
        //匹配数据格式
        searchAdapter=new AutoSearchListAdapter(this,autoList);
        //使用adapter
        auto_search.setAdapter(searchAdapter);
        auto_search.setThreshold(1);//设置几个字母才开始查询
        //添加选中事件
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The item is an autoList map whose name is already lowercase, matching the
                // comparison in filterData.
                Map<String,Object> map=(Map<String, Object>)adapterView.getItemAtPosition(position);
                String ssgsname=map.get("name").toString();
                auto_search.setText(ssgsname);
                filterData(ssgsname);
                //收起软键盘
                InputMethodManager imm = (InputMethodManager)ReportCkycActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
            }
        });
    }
    /*检索值改变*/
    private TextWatcher AutoTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Emptying the box, including deleting the last character, restores every loaded row.
            if(charSequence.length()==0){
                filterData("");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /*筛选数据*/
    private void filterData(String ssgsname){
        pageList.clear();
        if(ssgsname.equals("")){
            for(Map<String,Object> temp:dataList){
                pageList.add(temp);
            }
        }else{
            for(Map<String,Object> temp:dataList){
                // Whole-string comparison after lowercasing: picking "north" keeps a row named
                // "North" but not one named "North Side".
                if(temp.get("ssgsname").toString().toLowerCase().equals(ssgsname)){
                    pageList.add(temp);
                }
            }
        }
        loadPage();
    }
    /*加载列表*/
    private void loadPage(){
        //初始化加载
        ReportCkycListAdapter adapter=new ReportCkycListAdapter(this,pageList,mYear,mMonth);
        // The adapter was built with mYear and mMonth as well as the rows, so a redraw after a
        // month change carries the new period; the empty check that follows counts dataList, not
        // the filtered pageList.
        report_list.setAdapter(adapter);
        //检查空列表
        emptyUtil.show(dataList.size());
    }
}
