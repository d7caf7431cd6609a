/*
 * Shows the records the server returns for one chosen date, each with a nested list of detail
 * lines, plus a total of their sumje values and a filter by ssgsname. initData empties the lists
 * and redraws them, posts the date and, on success, builds one map per record whose "rows" key
 * holds a list of detail maps; dataList and pageList share these maps. createAutoData adds one
 * suggestion per record, and picking one narrows pageList to exact ssgsname matches, while an
 * empty search box restores every record. Error replies, failed requests and malformed JSON each
 * show a message.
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
import yx.adapter.JrYhdkListAdapter;
import yx.util.DateUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.util.RePortComputer;
import yx.x6manage.R;

public class ReportJrYhdkActivity extends AppCompatActivity{
    @ViewInject(R.id.report_list)
    private ListView report_list;  //列表

    @ViewInject(R.id.sum_je)
    private TextView sum_je;  //总金额

    @ViewInject(R.id.come_back)
    private ImageButton come_back; //返回主界面

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v){
        finish(); //关闭当前Activity
    }

    @ViewInject(R.id.date_fsrq)
    private TextView date_fsrq;  //发生日期

    @OnClick(R.id.date_fsrq)
    public void date_fsrq_on_click(View v){
        // Year, month and day are read back from the shown text, so the picker opens on the date
        // already displayed.
        int year=yx.util.DateUtil.getDatePart(date_fsrq.getText().toString(),"Y");
        int month=yx.util.DateUtil.getDatePart(date_fsrq.getText().toString(),"M");
        int day=yx.util.DateUtil.getDatePart(date_fsrq.getText().toString(),"D");
        // The text month is 1-based and the picker's is 0-based, hence month - 1: a text month of
        // 12 opens on index 11.
        DatePickerDialog dateDg=new DatePickerDialog(ReportJrYhdkActivity.this,fsrqDateListener,year,month-1,day);
        dateDg.show();
    }

    ////////////data字段////////////
    private ListViewEmptyUtil emptyUtil=new ListViewEmptyUtil();  //空列表

    /**
     * Every record of the last reply; each map holds the header fields plus a "rows" list of
     * detail maps.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();  //服务器返回记录

    /**
     * Records bound to the list and summed into sum_je; the same map objects as in dataList,
     * chosen by filterData.
     */
    private List<Map<String, Object>> pageList = new ArrayList<>();  //当前显示记录

    /**
     * One lower-cased ssgsname per record, so records with the same name give repeated entries.
     */
    private List<Map<String, Object>> autoList = new ArrayList<>(); //查询ssgsname

    /////下拉列表筛选字段///////
    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;

    /**
     * Replaced after each successful parse so suggestions follow the newest dataList.
     */
    private AutoSearchListAdapter searchAdapter;

    private DatePickerDialog.OnDateSetListener fsrqDateListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // month + 1 turns the picker's 0-based month back into the text form; re-picking the
            // shown date sends no request.
            if (!date_fsrq.getText().toString().equals(DateUtil.getStringDate(year, month + 1, day))) {
                date_fsrq.setText(DateUtil.getStringDate(year, month + 1, day));
                initData(); //提交服务器获取数据
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jr_yhdk);
        // Must run before any injected view below is used.
        ViewUtils.inject(this);  //注入注解部分的变量和方法
        emptyUtil.init(report_list, "空空如也"); //列表必须先设定空列表方法，后期才能Show方法
        // Set before initData, which sends this text as fsrq.
        date_fsrq.setText(DateUtil.getCurrentDateString()); //初始为今日
        auto_search.addTextChangedListener(AutoTextWatcher); //绑定变更事件
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {  //聚焦变化事件
            @Override
            public void onFocusChange(View v, boolean hasFocus) {  //聚焦事件
                // Left-aligned while typing, centered when the box loses focus.
                if (hasFocus) {
                    auto_search.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    auto_search.setGravity(Gravity.CENTER);
                }
            }
        });
        // The first load uses today's date.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_jr_yhdk, menu);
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

    //提交参数（fsrq）
    private void initData(){   //建立服务器连接
        // Clearing before the request means a failed or error reply leaves both lists empty. They
        // are redrawn at once, so the list never counts rows its adapter no longer has.
        dataList.clear();  //清空之前内容
        pageList.clear();  //页内容
        loadPage();
        MyHttpCallBack callBack = new MyHttpCallBack();   //需要覆写start+success+failure
        RequestParams params = new RequestParams();
        // The displayed date text is the only request parameter.
        params.addBodyParameter("fsrq",date_fsrq.getText().toString());
        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(ReportJrYhdkActivity.this,"请稍候，系统处理中");
            }
        };
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {   //JSON+列表->转化刷新界面
                // Hidden before parsing, so the dialog closes even when a JSONException follows.
                GlobFunction.pgHide();
                try {
                    JSONObject jsonData = new JSONObject(responseInfo.result.toString());
                    // An error reply leaves the lists empty as initData redrew them, and only
                    // shows the server's message.
                    if (JsonUtil.isError(jsonData)) {  //错误处理
                        GlobFunction.autoShow(ReportJrYhdkActivity.this, JsonUtil.getMessage(jsonData), 2000);
                    } else {
                        JSONArray jsonList = jsonData.getJSONArray("rows");
                        // Each element of the outer "rows" array is one record; get throws
                        // JSONException when a header key is missing, which lands in the catch
                        // below.
                        for(int i=0;i<jsonList.length();i++){   //第一层
                            Map<String,Object> m=new HashMap<String,Object>();
                            m.put("djh", ((JSONObject)jsonList.get(i)).get("djh"));  //第一层djh
                            m.put("fsrq",((JSONObject)jsonList.get(i)).get("fsrq"));
                            m.put("ssgsid",((JSONObject)jsonList.get(i)).get("ssgsid"));
                            m.put("ssgsname",((JSONObject)jsonList.get(i)).get("ssgsname"));
                            m.put("zdrdm",((JSONObject)jsonList.get(i)).get("zdrdm"));
                            m.put("zdrmc",((JSONObject)jsonList.get(i)).get("zdrmc"));
                            m.put("zdrq",((JSONObject)jsonList.get(i)).get("zdrq"));
                            m.put("comments",((JSONObject)jsonList.get(i)).get("comments"));
                            // sumje is the per-record value loadPage totals.
                            m.put("sumje",((JSONObject)jsonList.get(i)).get("sumje"));
                            // getJSONArray throws when "rows" is absent or not an array. Headers
                            // parsed before that stay in the lists, and the page shows them.
                            JSONArray rowList=((JSONObject)jsonList.get(i)).getJSONArray("rows");
                            // Detail lines of this record, copied field by field; an empty inner
                            // array gives an empty list, not null.
                            List<Map<String,Object>> maprows=new ArrayList<Map<String,Object>>();
                            for(int j=0;j<rowList.length();j++){  //第二层
                                Map<String,Object> n=new HashMap<String,Object>(); //第二层明细
                                n.put("id", ((JSONObject)rowList.get(j)).get("id"));  //第二层id
                                n.put("line",((JSONObject)rowList.get(j)).get("line"));
                                n.put("je",((JSONObject)rowList.get(j)).get("je"));
                                n.put("zhid",((JSONObject)rowList.get(j)).get("zhid"));
                                n.put("zhname",((JSONObject)rowList.get(j)).get("zhname"));
                                maprows.add(n);
                            }
                            // The record is added to the lists only after all its detail lines
                            // parse, so a failure inside one record leaves that whole record out.
                            m.put("rows",maprows);
                            dataList.add(m);  //服务器刷新列表
                            pageList.add(m);  //页面刷新
                        }
                        // Suggestions are rebuilt before the redraw so they match this reply.
                        createAutoData();
                        loadPage();
                    }
                } catch (JSONException ex) {
                    // The progress dialog is already hidden.
                    Log.i("0", "转化为json出错!");
                    // The parse error is shown to the user as well as logged.
                    GlobFunction.autoShow(ReportJrYhdkActivity.this, "转化为json出错!", 2000);
                    // Also refreshes sum_je and the empty-list hint for the records that made it
                    // in.
                    loadPage();
                }
            }
        };
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();  //请求失败
                // msg comes from the HTTP layer; the lists stay empty, already redrawn by
                // initData.
                GlobFunction.autoShow(ReportJrYhdkActivity.this, msg, 2000);
            }
        };
        MyHttp.post("/cw/cwMddkAction_getTodayList.action",params,callBack);
    }

    private void createAutoData(){ //拼装自动查询条件
        // Cleared first so repeated loads do not pile up suggestions.
        autoList.clear();
        for(Map<String,Object> temp:dataList){  //添加ssgsname
            // Lower-cased so it compares equal to the lower-cased ssgsname in filterData.
            String name=temp.get("ssgsname").toString().toLowerCase();
            Map<String,Object> m1=new HashMap<String,Object>();
            m1.put("name",name);
            autoList.add(m1);
        }
        // A new adapter replaces the old suggestions; threshold 1 opens the drop-down after one
        // typed character.
        searchAdapter=new AutoSearchListAdapter(this,autoList);
        auto_search.setAdapter(searchAdapter);
        auto_search.setThreshold(1); //输入一个字符即显示
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> ll, View v, int position, long id) {
                // The chosen entry is an autoList map, so its name is already lower-case.
                String temp=((Map<String,Object>)ll.getItemAtPosition(position)).get("name").toString();
                // This fires AutoTextWatcher, which ignores text that is not empty, so the filter
                // set next stays in place.
                auto_search.setText(temp);
                filterData(temp);
                //自动关闭软键盘
                InputMethodManager imm = (InputMethodManager) ReportJrYhdkActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
            }
        });
    }

    /**
     * Rebuilds pageList from dataList and redraws. An empty match keeps every record; otherwise a
     * record stays only when its lower-cased ssgsname equals match in full. Example: records named
     * "A", "b", "a" with match "a" keep the first and third, since both lower-case to "a".
     */
    private void filterData(String match){  //数据筛选
        pageList.clear();  //清空显示列表
        if(match.equals("")){  //读取全部数据
            for(Map<String,Object> temp:dataList){
                pageList.add(temp);
            }
        }else{  //筛选显示内容
            for(Map<String,Object> temp:dataList){
                if(temp.get("ssgsname").toString().toLowerCase().equals(match)){
                    pageList.add(temp);
                }
            }
        }

        loadPage();
    }

    //加载页面
    private void loadPage(){
        //合计金额
        Map<String,Object> sumRe= RePortComputer.getSum(pageList,"sumje");  //页面内容sumje
        // getSum totals sumje over pageList and returns the total under the same key, so the total
        // follows the filter.
        sum_je.setText(GlobFunction.getMoneyFomat(sumRe.get("sumje")));
        // A new adapter is built on every redraw rather than refreshing the old one.
        JrYhdkListAdapter adapter=new JrYhdkListAdapter(this,pageList);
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
            // Runs when the box becomes empty, by deleting or clearing, and shows all records
            // again; other typing does not filter until a suggestion is picked.
            if(s.length()==0) {
                filterData(""); //清空筛选条件
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
