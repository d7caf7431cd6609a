/*
 * Shows a report of amounts for one chosen date, fetched from the server, with a total and a
 * filter by name. Opening the activity, or picking a different date, runs initData. It posts the
 * date and, when the reply parses, turns each JSON row into a map that goes into both dataList and
 * pageList, then rebuilds the suggestions and redraws through loadPage. Both lists hold the same
 * map objects, so filtering only changes which maps pageList refers to. Choosing a suggestion
 * narrows pageList to exact name matches, and emptying the search box shows every row again.
 */
package yx.report;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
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
import yx.adapter.ReportJrFkListAdapter;
import yx.util.DateUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.util.RePortComputer;
import yx.x6manage.R;

public class ReportJrFkActivity extends AppCompatActivity {
    @ViewInject(R.id.report_list)
    private ListView report_list;  //列表

    @ViewInject(R.id.sum_je)
    private TextView sum_je;  //总金额

    @ViewInject(R.id.come_back)
    private ImageButton come_back; //返回主界面

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v){
        finish();
    }

    @ViewInject(R.id.date_fsrq)
    private TextView date_fsrq;  //发生日期

    @OnClick(R.id.date_fsrq)
    public void date_fsrq_on_click(View v){
        int year=yx.util.DateUtil.getDatePart(date_fsrq.getText().toString(),"Y");
        int month=yx.util.DateUtil.getDatePart(date_fsrq.getText().toString(),"M");
        int day=yx.util.DateUtil.getDatePart(date_fsrq.getText().toString(),"D");
        // DateUtil reads a 1-based month from the text, but DatePickerDialog counts months from 0,
        // so a text month of 3 opens the picker on month index 2.
        DatePickerDialog dateDg=new DatePickerDialog(ReportJrFkActivity.this,fsrqDateListener,year,month-1,day);
        dateDg.show();
    }

    ////////////data字段////////////
    private ListViewEmptyUtil emptyUtil=new ListViewEmptyUtil();  //空列表

    /**
     * Every row of the last reply, in server order; filterData copies from it and loadPage sizes
     * the empty-list hint from it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();  //服务器返回记录

    /**
     * Rows bound to the list and summed into sum_je; always a subset of dataList made of the same
     * map objects, not copies.
     */
    private List<Map<String, Object>> pageList = new ArrayList<>();  //当前显示记录

    /**
     * Two suggestion entries per row, the gysmc value then the zhname value, each lower-cased in a
     * map under the key "name"; repeated names across rows are not merged.
     */
    private List<Map<String, Object>> autoList = new ArrayList<>(); //查询gysmc+zhname

    /////下拉列表筛选字段///////
    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;

    /**
     * Replaced after each successful load, so suggestions follow the newest dataList.
     */
    private AutoSearchListAdapter searchAdapter;

    private DatePickerDialog.OnDateSetListener fsrqDateListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // The picker returns a 0-based month, so month + 1 rebuilds the text form; choosing
            // the date already shown changes nothing and sends no request.
            if (!date_fsrq.getText().toString().equals(DateUtil.getStringDate(year, month + 1, day))) {
                date_fsrq.setText(DateUtil.getStringDate(year, month + 1, day));
                initData(); //提交服务器获取数据
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_jr_fk);
        // Must come before any view field is used below.
        ViewUtils.inject(this);  //注入注解部分的变量和方法
        emptyUtil.init(report_list, "空空如也"); //列表必须先设定空列表方法，后期才能Show方法
        // Set before initData, which reads this text for both request parameters.
        date_fsrq.setText(DateUtil.getCurrentDateString()); //初始为今日
        auto_search.addTextChangedListener(AutoTextWatcher); //绑定变更事件
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {  //聚焦变化事件
            @Override
            public void onFocusChange(View v, boolean hasFocus) {  //聚焦事件
                // Left-aligned while the user types, centered when the box is idle.
                if (hasFocus) {
                    auto_search.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    auto_search.setGravity(Gravity.CENTER);
                }
            }
        });
        // The first load uses today's date set above.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_jr_fk, menu);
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
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //提交参数（fsrqq+fsrqz）
    private void initData(){   //建立服务器连接
        // Both lists are emptied before the request, so rows from an earlier date never mix with
        // the new reply.
        dataList.clear();  //清空之前内容
        pageList.clear();  //页内容
        MyHttpCallBack callBack = new MyHttpCallBack();   //需要覆写start+success+failure
        RequestParams params = new RequestParams();
        // Both body parameters carry the same date text.
        params.addBodyParameter("fsrqq",date_fsrq.getText().toString());
        params.addBodyParameter("fsrqz",date_fsrq.getText().toString());
        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(ReportJrFkActivity.this,"请稍候，系统处理中");
            }
        };
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {   //JSON+列表->转化刷新界面
                // Hidden first, so the progress dialog closes whether the parsing below succeeds
                // or throws.
                GlobFunction.pgHide();
                try {
                    JSONObject jsonData = new JSONObject(responseInfo.result.toString());
                    // An error reply adds no rows and only shows the server's message.
                    if (JsonUtil.isError(jsonData)) {  //错误处理
                        GlobFunction.autoShow(ReportJrFkActivity.this, JsonUtil.getMessage(jsonData), 2000);
                    } else {
                        // Reply rows use positional keys col0 to col3, renamed here to fsrq,
                        // zhname, gysmc and je; filterData matches on zhname and gysmc, and
                        // loadPage totals je.
                        JSONArray jsonList = jsonData.getJSONArray("rows");
                        for(int i=0;i<jsonList.length();i++){
                            Map<String,Object> m=new HashMap<String,Object>();
                            m.put("fsrq", ((JSONObject)jsonList.get(i)).get("col0"));
                            m.put("zhname",((JSONObject)jsonList.get(i)).get("col1"));
                            m.put("gysmc",((JSONObject)jsonList.get(i)).get("col2"));
                            m.put("je",((JSONObject)jsonList.get(i)).get("col3"));
                            // The same map goes into both lists, so pageList starts as the full
                            // set.
                            dataList.add(m);  //服务器刷新列表
                            pageList.add(m);  //页面刷新
                        }
                        // Suggestions are rebuilt before the redraw so they describe this reply.
                        createAutoData();
                        loadPage();
                    }
                } catch (JSONException ex) {
                    // A malformed reply is only logged; rows added before the bad one remain in
                    // dataList and pageList.
                    Log.i("0", "转化为json出错!");
                }
            }
        };
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only the progress dialog is closed; the lists stay as initData
                // emptied them.
                GlobFunction.pgHide();  //请求失败
            }
        };
        MyHttp.post("/report/reportCwAction_myfk.action",params,callBack);
    }

    private void createAutoData(){ //拼装自动查询条件
        // Cleared first so repeated loads do not pile up suggestions.
        autoList.clear();
        for(Map<String,Object> temp:dataList){  //添加供应商+账户名称2部分
            // Lower-cased here, and filterData lower-cases row values as well, so a picked
            // suggestion matches its row whatever the case in the reply.
            String gysmc=temp.get("gysmc").toString().toLowerCase();
            String zhname=temp.get("zhname").toString().toLowerCase();
            Map<String,Object> m1=new HashMap<String,Object>();
            m1.put("name",gysmc);
            Map<String,Object> m2=new HashMap<String,Object>();
            m2.put("name",zhname);
            autoList.add(m1);
            autoList.add(m2);
        }
        // A new adapter on each load replaces the old suggestion set; a threshold of 1 opens the
        // drop-down after one typed character.
        searchAdapter=new AutoSearchListAdapter(this,autoList);
        auto_search.setAdapter(searchAdapter);
        auto_search.setThreshold(1); //输入一个字符即显示
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> ll, View v, int position, long id) {
                // The cast assumes the adapter hands back the autoList maps, so the chosen name is
                // already lower-case.
                String temp=((Map<String,Object>)ll.getItemAtPosition(position)).get("name").toString();
                // This fires AutoTextWatcher, but it only acts on an empty box, so the filter
                // applied next is not undone.
                auto_search.setText(temp);
                filterData(temp);
                //自动关闭软键盘
                InputMethodManager imm = (InputMethodManager) ReportJrFkActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
            }
        });
    }

    /**
     * Rebuilds pageList from dataList, then redraws. An empty match restores every row; otherwise
     * a row is kept only when its lower-cased zhname or gysmc equals match in full, so "ab" does
     * not match "abc". Example: three rows with gysmc "x", "y", "x" and match "x" keep the first
     * and third.
     */
    private void filterData(String match){  //数据筛选
        pageList.clear();  //清空显示列表
        if(match.equals("")){  //读取全部数据
            for(Map<String,Object> temp:dataList){
                pageList.add(temp);
            }
        }else{  //筛选显示内容
            for(Map<String,Object> temp:dataList){
                if(temp.get("zhname").toString().toLowerCase().equals(match)||temp.get("gysmc").toString().toLowerCase().equals(match)){
                    pageList.add(temp);
                }
            }
        }
        loadPage();
    }

    //加载页面
    private void loadPage(){
        //合计金额
        Map<String,Object> sumRe= RePortComputer.getSum(pageList,"je");
        sum_je.setText(GlobFunction.getMoneyFomat(sumRe.get("je")));
        // A fresh adapter is set on each call instead of refreshing the old one; the date text is
        // passed twice, once for each request parameter.
        ReportJrFkListAdapter adapter=new ReportJrFkListAdapter(this,pageList,date_fsrq.getText().toString(),date_fsrq.getText().toString());
        report_list.setAdapter(adapter);
        //空列表提示
        emptyUtil.show(dataList.size());
    }

    /**
     * Only onTextChanged acts; the other two callbacks are empty.
     */
    private TextWatcher AutoTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs when the box becomes empty, whether by deleting or clearing, and brings back
            // all rows; typed text that is not empty does not filter until a suggestion is picked.
            if(s.length()==0) {
                filterData(""); //清空筛选条件
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
