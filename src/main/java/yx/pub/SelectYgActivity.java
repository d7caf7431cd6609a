/*
 * Shows a searchable list of employees loaded from the server and closes once one is chosen.
 * onCreate reads a callback from the application's shared store, wires the search box and calls
 * initData, which posts a request and, on success, fills dataList and pageList with the same row
 * maps. createAutoData then builds lowercased name suggestions, and loadPage binds pageList to the
 * list view. Choosing a suggestion narrows pageList through filterData, and clearing the text
 * restores every row. When the list adapter reports a pick through idoCallback, the shared
 * callback runs and the screen finishes.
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
import android.widget.ImageButton;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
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
import yx.adapter.SelectYgListAdapter;
import yx.control.ICallback;
import yx.control.YxApp;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.x6manage.R;

/**
 * 选择员工
 */
public class SelectYgActivity extends AppCompatActivity {
    /**
     * Read from the application share "callback" in onCreate and invoked once a row is chosen; it
     * stays null if that share was never set.
     */
    private ICallback doCallback = null;

    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    //.点击事件
    @OnClick(R.id.come_back) public void come_back_on_click(View v) {
        finish();
    }

    //.控件声明
    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;
    @ViewInject(R.id.data_list)
    private ListView data_list;

    /**
     * Views must be injected before any listener is attached, and doCallback is read before
     * initData starts the request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_yg);
        //.0.1 注解控件
        ViewUtils.inject(this);
        //.0.2 初始化变量
        doCallback = (ICallback)((YxApp)getApplication()).getShare("callback");
        // The placeholder text is handed to the helper here; whether it shows is decided later by
        // emptyUtil.show in loadPage.
        emptyUtil.init(data_list, "空空如也");
        auto_search.addTextChangedListener(AutoTextWatcher);
        // Left-aligns the text while the box has focus and centres it again when focus leaves.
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
        getMenuInflater().inflate(R.menu.menu_select_yg, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action; other items go to the default handling.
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
     * dataList keeps every row from the server, pageList the rows currently shown, and autoList
     * one map per row holding only the lowercased name for suggestions.
     */
    private ListViewEmptyUtil emptyUtil = new ListViewEmptyUtil();
    private List<Map<String, Object>> dataList  = new ArrayList<>();
    private List<Map<String, Object>> pageList  = new ArrayList<>();
    private List<Map<String, Object>> autoList  = new ArrayList<>();
    //.初始化数据
    private void initData(){
        // Clearing first stops a repeated call from appending a second copy of the rows.
        dataList.clear();
        pageList.clear();
        MyHttpCallBack httpBack = new MyHttpCallBack();
        httpBack.onStartFunction=new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(SelectYgActivity.this, "请稍候，系统处理中");
            }
        };
        httpBack.onSuccessFunction=new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The progress box opened in onStart is hidden first on both the success and the
                // failure path.
                GlobFunction.pgHide();
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    if(JsonUtil.isError(json)){
                        // The server's own error message is shown for 2000 ms and the lists stay
                        // empty.
                        GlobFunction.autoShow(SelectYgActivity.this, JsonUtil.getMessage(json), 2000L);
                    }else{
                        //加载列表数据
                        JSONArray rows = json.getJSONArray("rows");
                        // Each row keeps only id, bm and name; JSONObject.get throws JSONException
                        // on a missing key, which lands in the catch below.
                        for(int i=0;i<rows.length();i++){
                            Map<String, Object> maptmp = new HashMap<>();
                            maptmp.put("id", ((JSONObject)rows.get(i)).get("id"));
                            maptmp.put("bm", ((JSONObject)rows.get(i)).get("bm"));
                            maptmp.put("name", ((JSONObject)rows.get(i)).get("name"));
                            dataList.add(maptmp);
                            pageList.add(maptmp);
                        }
                        // Suggestions are built before the first page is bound, so both reflect
                        // the same dataList.
                        createAutoData();
                        loadPage();
                    }
                } catch (JSONException e) {
                    // Parse errors are logged and shown. The progress box has already been hidden
                    // by this point.
                    Log.i("0", "转化为json出错!");
                    GlobFunction.autoShow(SelectYgActivity.this, "转化为json出错!", 2000L);
                }
            }
        };
        httpBack.onFailureFunction=new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();
                GlobFunction.autoShow(SelectYgActivity.this, msg, 2000L);
            }
        };
        // No request parameters are sent.
        MyHttp.post("/jcxx/dmYgAction_getYgList.action", null, httpBack);

    }

    private AutoSearchListAdapter searchAdapter;
    private void createAutoData(){
        //.提取数据
        autoList.clear();
        // Names are lowercased here because filterData compares lowercased names; for example
        // "Zhang" becomes "zhang", and picking it keeps rows whose name lowercases to "zhang".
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
        // A threshold of 1 starts showing suggestions after the first typed character.
        auto_search.setThreshold(1);
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置 核心选择框 被点TextView选中的Item
                String txtGrandpa = ((Map<String, Object>)parent.getItemAtPosition(position)).get("name").toString();
                // setText fires the TextWatcher, but the text is not empty, so it does not reset
                // the filter.
                auto_search.setText(txtGrandpa);
                //.关键字搜索数据列表
                filterData(txtGrandpa);
                //.隐藏软键盘
                InputMethodManager imm = (InputMethodManager) SelectYgActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
            }
        });
    }

    //.筛选数据
    private void filterData(String strWhere){
        // Matching is whole-name equality, not a substring search; an empty key copies all of
        // dataList back into pageList.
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
        // A new adapter is built on every load, and idoCallback is handed to it so a row click can
        // close this screen.
        SelectYgListAdapter itemAdapter = new SelectYgListAdapter(SelectYgActivity.this, pageList,idoCallback);
        data_list.setAdapter(itemAdapter);
        //判断是否为空数据
        emptyUtil.show(dataList.size());
    }

    //.点击列表项目
    private ICallback idoCallback = new ICallback() {
        @Override
        public void callback() {
            // The shared callback runs before finish, so the caller reacts while this activity
            // still exists.
            doCallback.callback();
            finish();
        }
    };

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
