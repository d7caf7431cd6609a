/*
 * Lists accounts fetched for the value shared as mdid, lets each row carry an amount, and returns
 * the rows whose amount is positive. onCreate reads the shares "callback" and "mdid", wires the
 * search box, and calls initData, which posts mdid and fills dataList and pageList with the same
 * row maps, each starting with je "0". Search works as in the employee picker: suggestions are
 * lowercased names and a pick keeps rows with an exactly equal name. Pressing OK scans every row
 * in dataList, stores the positive ones under the share "rtnlist", runs the shared callback and
 * finishes.
 */
package yx.pub;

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
import android.widget.Button;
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
import yx.adapter.SelectYhzhListAdapter;
import yx.control.ICallback;
import yx.control.YxApp;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.x6manage.R;

public class SelectYhzhActivity extends AppCompatActivity {
    /**
     * Taken from the application share "callback"; btn_ok invokes it after "rtnlist" has been
     * stored.
     */
    private ICallback doCallback = null;
    /**
     * Sent as the body parameter of the account request.
     */
    private String mdid;

    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    //.点击事件
    @OnClick(R.id.come_back) public void come_back_on_click(View v) {
        finish();
    }

    //.确定
    @ViewInject(R.id.btn_ok)
    private Button btn_ok;
    /**
     * Each je must hold decimal text, because the BigDecimal constructor throws
     * NumberFormatException on anything else, such as an empty string.
     */
    @OnClick(R.id.btn_ok) public void btn_ok_on_click(View v) {
        // Rows are taken from dataList, so amounts on rows hidden by a filter are returned too.
        // Rows with 0 or less are left out: "0" is dropped and "12.50" is kept.
        List<Map<String, Object>> rtnList = new ArrayList<>();
        for(Map<String,Object> item:dataList){
            BigDecimal je = new BigDecimal(item.get("je").toString());
            if(je.compareTo(new BigDecimal(0)) > 0) rtnList.add(item);
        }
        ((YxApp)getApplication()).addShare("rtnlist", rtnList);
        doCallback.callback();
        finish();
    }

    //.控件声明
    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;
    @ViewInject(R.id.data_list)
    private ListView data_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_yhzh);
        //.0.1 注解控件
        ViewUtils.inject(this);
        //.0.2 初始化变量
        doCallback = (ICallback)((YxApp)getApplication()).getShare("callback");
        // Read before initData, which sends it; toString on an absent share would throw, so "mdid"
        // must be shared before this screen starts.
        mdid = ((YxApp)getApplication()).getShare("mdid").toString();
        // The placeholder is registered here and shown or hidden by emptyUtil.show in loadPage.
        emptyUtil.init(data_list, "空空如也");
        auto_search.addTextChangedListener(AutoTextWatcher);
        // Left-aligns the search text while it has focus and centres it once focus leaves.
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    auto_search.setGravity(Gravity.LEFT| Gravity.CENTER);
                }else{
                    auto_search.setGravity(Gravity.CENTER);
                }
            }
        });
        //.初始化数据
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_yhzh, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; other items fall through to the default
     * handler.
     */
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
     * dataList holds every fetched row, pageList the rows on screen, and autoList lowercased names
     * only, used for suggestions.
     */
    private ListViewEmptyUtil emptyUtil = new ListViewEmptyUtil();
    private List<Map<String, Object>> dataList  = new ArrayList<>();
    private List<Map<String, Object>> pageList  = new ArrayList<>();
    private List<Map<String, Object>> autoList  = new ArrayList<>();
    //.初始化数据
    private void initData(){
        // Cleared first so that a second call does not duplicate rows.
        dataList.clear();
        pageList.clear();
        MyHttpCallBack httpBack = new MyHttpCallBack();
        RequestParams rp = new RequestParams();
        // The value read in onCreate is posted as "mdid" in the request body.
        rp.addBodyParameter("mdid", mdid);
        httpBack.onStartFunction=new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(SelectYhzhActivity.this,"请稍候，系统处理中");
            }
        };
        httpBack.onSuccessFunction=new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The progress box is hidden on both the success and the failure paths.
                GlobFunction.pgHide();
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    if(JsonUtil.isError(json)){
                        // A server-reported error is shown for 2000 ms and no rows are loaded.
                        GlobFunction.autoShow(SelectYhzhActivity.this, JsonUtil.getMessage(json), 2000L);
                    }else{
                        //加载列表数据
                        JSONArray rows = json.getJSONArray("rows");
                        // Each row keeps id and name; a missing key makes JSONObject.get throw
                        // JSONException, handled by the catch below.
                        for(int i=0;i<rows.length();i++){
                            Map<String, Object> maptmp = new HashMap<>();
                            maptmp.put("id", ((JSONObject)rows.get(i)).get("id"));
                            maptmp.put("name", ((JSONObject)rows.get(i)).get("name"));
                            // Stored as the text "0" so btn_ok can parse it; a row left at "0"
                            // fails the greater-than-zero test and is not returned.
                            maptmp.put("je", "0");
                            dataList.add(maptmp);
                            pageList.add(maptmp);
                        }
                        // Suggestions are rebuilt before the page is bound, so both come from the
                        // same dataList.
                        createAutoData();
                        loadPage();
                    }
                } catch (JSONException e) {
                    // Parse errors are logged and shown. The progress box has already been hidden
                    // by this point.
                    Log.i("0", "转化为json出错!");
                    GlobFunction.autoShow(SelectYhzhActivity.this, "转化为json出错!", 2000L);
                }
            }
        };
        httpBack.onFailureFunction=new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();
                GlobFunction.autoShow(SelectYhzhActivity.this, msg, 2000L);
            }
        };
        MyHttp.post("/jcxx/dmYhzhAction_getMyDkzh.action", rp, httpBack);

    }

    private AutoSearchListAdapter searchAdapter;
    private void createAutoData(){
        //.提取数据
        autoList.clear();
        // Lowercasing matches filterData, which lowercases each row's name before comparing with
        // the picked suggestion.
        for (Map<String, Object> item:dataList){
            String name = item.get("name").toString().toLowerCase();
            Map<String, Object> autoMap = new HashMap<>();
            autoMap.put("name", name);
            autoList.add(autoMap);
        }
        //创建 AutoSearchListAdapter ，为自动完成提供Adapter
        searchAdapter = new AutoSearchListAdapter(this,autoList);
        //设置 AutoCompleteTextView 的 Adapter
        auto_search.setAdapter(searchAdapter);
        // Suggestions appear from the first typed character.
        auto_search.setThreshold(1);
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置 核心选择框 被点TextView选中的Item
                String txtGrandpa = ((Map<String, Object>)parent.getItemAtPosition(position)).get("name").toString();
                // Setting non-empty text fires the TextWatcher without resetting the filter, since
                // it only reacts to empty text.
                auto_search.setText(txtGrandpa);
                //.关键字搜索数据列表
                filterData(txtGrandpa);
                //.隐藏软键盘
                InputMethodManager imm = (InputMethodManager) SelectYhzhActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
            }
        });
    }

    //.筛选数据
    private void filterData(String strWhere){
        // An exact, whole-name match is required; an empty key restores every row from dataList.
        pageList.clear();
        //.关键字搜索数据列表
        if(strWhere.equals("")){
            for(Map<String, Object> e:dataList){
                pageList.add(e);
            }
        }else{
            for(Map<String, Object> e:dataList){
                if(e.get("name").toString().toLowerCase().equals(strWhere)) pageList.add(e);
            }
        }
        loadPage();
    }

    //.数据加载
    private void loadPage(){
        // pageList holds the same map objects as dataList, so any je written to a shown row's map
        // is seen when btn_ok walks dataList.
        SelectYhzhListAdapter itemAdapter = new SelectYhzhListAdapter(SelectYhzhActivity.this, pageList);
        data_list.setAdapter(itemAdapter);
        //判断是否为空数据
        emptyUtil.show(dataList.size());
    }

    //.auto_search文字改变事件
    private TextWatcher AutoTextWatcher = new TextWatcher(){
        //利用 beforeTextChanged 监听 auto_search 字符串发生改变时的事件
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        //利用 onTextChanged 监听 auto_search 字符串发生改变时的事件
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //.关键字搜索数据
            if(s.length() == 0) filterData("");
        }
        //利用 afterTextChanged 监听 auto_search 字符串发生改变时的事件
        public void afterTextChanged(Editable s) {}
    };
}
