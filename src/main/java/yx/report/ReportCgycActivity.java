/*
 * Fetches a report's rows from the server and lists those whose col9 flag is "0", with each row's
 * relative difference between its dj and predj values. initData posts the request and, on success,
 * fills dataList (every kept row) and pageList (the rows currently shown). createAutoData then
 * builds lowercase suggestions from each row's gysmc and qspmc, and loadPage binds a new adapter
 * to pageList. Picking a suggestion narrows pageList to exact matches through filterData, and
 * emptying the search box restores all of dataList. The list adapter also receives a callback that
 * reruns initData, so a refresh started from a row goes through the same clear-and-fetch path.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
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
import yx.adapter.ReportCgycListAdapter;
import yx.control.ICallback;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class ReportCgycActivity extends AppCompatActivity {

    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @ViewInject(R.id.report_list)
    private ListView report_list;
    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;

    /**
     * Private and assigned only here, so rows whose col9 is not "0" are dropped from every load in
     * this class.
     */
    private boolean displayPass=false;
    //获取数据(刷新)回调
    private ICallback callback=new ICallback() {
        public void callback() {
            // Handed to each new list adapter in loadPage, so a reload asked for from the list
            // repeats the full clear, fetch and redraw.
            initData();
        }
    };
    //列表为空处理工具
    private ListViewEmptyUtil emptyUtil = new ListViewEmptyUtil();
    //列表数据
    private List<Map<String,Object>>dataList=new ArrayList<Map<String, Object>>();
    /**
     * The subset of dataList that the list shows; it holds the same map objects, so filtering
     * moves references and never copies rows.
     */
    private List<Map<String,Object>>pageList=new ArrayList<Map<String, Object>>();
    //检索数据
    private List<Map<String,Object>>autoList=new ArrayList<Map<String, Object>>();
    /**
     * Replaced on every successful load by createAutoData, together with the click listener that
     * goes with it.
     */
    private AutoSearchListAdapter searchAdapter;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view){
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_cgyc);
        // Fills the @ViewInject fields; it must run before emptyUtil.init and the listeners below,
        // which would otherwise touch null views.
        ViewUtils.inject(this);
        emptyUtil.init(report_list,"空空如也");
        // The watcher acts only when the box becomes empty; narrowing the list happens through the
        // suggestion click listener set in createAutoData.
        auto_search.addTextChangedListener(AutoTextWatcher);
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Text is left-aligned while the user edits and centred again once focus leaves.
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
        getMenuInflater().inflate(R.menu.menu_report_cgyc, menu);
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

    /**
     * Both lists are cleared before the request is sent, so they stay empty after a failed request
     * or an error response. They are redrawn at once, so the list never counts rows its adapter no
     * longer has.
     */
    private void initData(){
        //清空数据
        dataList.clear();
        pageList.clear();
        loadPage();
        //声明ajax回调
        MyHttpCallBack callBack=new MyHttpCallBack();
        //参数
        RequestParams params=new RequestParams();
        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                // The progress dialog opened here is hidden first thing in both the success and
                // the failure callbacks.
                GlobFunction.pgShow(ReportCgycActivity.this,"请稍候，系统处理中");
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
                    // The lists were already emptied and redrawn before the request, so an error
                    // response only shows the server's message.
                    if (JsonUtil.isError(data))
                    {
                        GlobFunction.autoShow(ReportCgycActivity.this, JsonUtil.getMessage(data), 2000);
                    } else {
                        //解析json数组
                        JSONArray list = data.getJSONArray("rows");
                        for (int i = 0; i < list.length(); i++) {
                            //数据表
                            Map<String,Object> map=new HashMap<String, Object>();
                            // Columns are read by position, col0 to col9; a row missing one makes
                            // get throw JSONException, which ends the loop and keeps the rows
                            // already added.
                            map.put("id",((JSONObject)list.get(i)).get("col0"));
                            map.put("djh",((JSONObject)list.get(i)).get("col1"));
                            map.put("fsrq",((JSONObject)list.get(i)).get("col2"));
                            map.put("gysmc",((JSONObject)list.get(i)).get("col3"));
                            map.put("qspmc",((JSONObject)list.get(i)).get("col4"));
                            map.put("sl",((JSONObject)list.get(i)).get("col5"));
                            map.put("dj",((JSONObject)list.get(i)).get("col6"));
                            map.put("je",((JSONObject)list.get(i)).get("col7"));
                            map.put("predj",((JSONObject)list.get(i)).get("col8"));
                            map.put("passflag",((JSONObject)list.get(i)).get("col9"));
                            //比率
                            BigDecimal bdDj=new BigDecimal(((JSONObject)list.get(i)).get("col6").toString());
                            BigDecimal bdPredj=new BigDecimal(((JSONObject)list.get(i)).get("col8").toString());
                            // Relative change of dj against predj: dj 12 and predj 10 give (12 -
                            // 10) / 10 = 0.2, rounded half-up to YxGlobal.formatje decimal places.
                            BigDecimal bdCj=bdDj.subtract(bdPredj);
                            BigDecimal bl=new BigDecimal(0);
                            // compareTo is used rather than equals, so 0, 0.0 and 0.00 all count
                            // as zero; a zero predj gets a ratio of 1 instead of a division that
                            // would throw ArithmeticException.
                            if(bdPredj.compareTo(new BigDecimal(0))==0){
                                bl=new BigDecimal(1);
                            }else{
                                bl=bdCj.divide(bdPredj,YxGlobal.formatje,BigDecimal.ROUND_HALF_UP);
                            }
                            map.put("bl",bl);
                            // A row flagged "0" always goes into both lists; any other flag is
                            // kept only when displayPass is true.
                            if(((JSONObject)list.get(i)).get("col9").toString().equals("0")){
                                dataList.add(map);
                                pageList.add(map);
                            }else{
                                if(displayPass){
                                    dataList.add(map);
                                    pageList.add(map);
                                }
                            }
                        }
                        //生成检索列表数据
                        createAutoData();
                        //初始化加载
                        loadPage();
                    }
                }catch(JSONException | NumberFormatException e){
                    // A price that is not a number (null or empty) stops the parse like bad JSON;
                    // the rows read before it are shown.
                    Log.i("0","转化为json出错!");
                    GlobFunction.autoShow(ReportCgycActivity.this, "转化为json出错!", 2000);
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
        MyHttp.post("/report/reportXttxAction_cgjgyc.action", params, callBack);
    }
    /*生成检索列表数据*/
    private void createAutoData(){
        autoList.clear();
        String gysmc,qspmc;
        Map<String,Object> map;
        // Each row adds two suggestions, one per name field; a name repeated across rows is added
        // again each time, not merged.
        for(Map<String,Object> temp:dataList){
            gysmc=temp.get("gysmc").toString().toLowerCase();
            qspmc=temp.get("qspmc").toString().toLowerCase();
            map=new HashMap<String, Object>();
            map.put("name",gysmc);
            autoList.add(map);
            map=new HashMap<String, Object>();
            map.put("name",qspmc);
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
                // The item is one of the autoList maps, so its name is already lowercase and
                // compares directly in filterData.
                Map<String,Object> map=(Map<String, Object>)adapterView.getItemAtPosition(position);
                String name=map.get("name").toString();
                // The watcher ignores non-empty text, so this setText does not reset the list;
                // only the filterData call below changes it.
                auto_search.setText(name);
                filterData(name);
                //收起软键盘
                InputMethodManager imm = (InputMethodManager)ReportCgycActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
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
            // Clearing the box, by hand or by deleting the last character, puts every loaded row
            // back on screen.
            if(charSequence.length()==0){
                filterData("");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /*筛选数据*/
    private void filterData(String name){
        pageList.clear();
        if(name.equals("")){
            for(Map<String,Object> temp:dataList){
                pageList.add(temp);
            }
        }else{
            for(Map<String,Object> temp:dataList){
                // Matching is whole-string on the lowercased fields: picking "abc" keeps a row
                // whose gysmc is "ABC", but not one whose gysmc is "abcd".
                if(temp.get("gysmc").toString().toLowerCase().equals(name) || temp.get("qspmc").toString().toLowerCase().equals(name)){
                    pageList.add(temp);
                }
            }
        }
        loadPage();
    }
    /*加载列表*/
    private void loadPage(){
        //初始化加载
        ReportCgycListAdapter adapter=new ReportCgycListAdapter(this,pageList,callback);
        // A new adapter is set on each call instead of notifying the old one; the empty check that
        // follows counts dataList, not pageList, so a filter that matches nothing is judged by the
        // loaded rows.
        report_list.setAdapter(adapter);
        //检查空列表
        emptyUtil.show(dataList.size());
    }
}
