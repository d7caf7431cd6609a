/*
 * Lists every record from the getDsList action in one request and lets the user narrow the list by
 * the qspmc name. dataList keeps all rows from the server and pageList keeps the rows on screen.
 * autoList feeds the suggestions in the search box. A successful load fills dataList and pageList,
 * rebuilds the suggestions and then binds pageList. Picking a suggestion filters pageList to rows
 * with that name, and clearing the box restores all rows. Each rebinding creates a new
 * CgddShListAdapter, and its callback reruns initData to reload from the server. btn_cxsh opens
 * CgddCSActivity.
 */
package yx.yw;

import android.content.Context;
import android.content.Intent;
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
import yx.adapter.CgddShListAdapter;
import yx.control.ICallback;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.x6manage.R;

public class CgddShActivity extends AppCompatActivity {
    @ViewInject(R.id.come_back)
    private ImageButton come_back;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v) {
        this.finish();
    }

    /**
     * Opens CgddCSActivity on top of this screen, and this activity is not finished.
     */
    @OnClick(R.id.btn_cxsh)
    public void btn_cxsh_on_click(View v) {
        Intent intent = new Intent(this, CgddCSActivity.class);
        startActivity(intent);
    }

    //回调接口
    private ICallback doCallback = new ICallback() {
        @Override
        public void callback() {
            initData();
        }
    };

    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;
    private AutoSearchListAdapter searchAdapter;
    @ViewInject(R.id.report_list)
    private ListView report_list;
    @ViewInject(R.id.btn_cxsh)
    private Button btn_cxsh;

    /**
     * Shows "空空如也" on report_list when the data set has no rows.
     */
    private ListViewEmptyUtil emptyUtil = new ListViewEmptyUtil();
    private List<Map<String, Object>>  dataList = new ArrayList<>();
    /**
     * pageList holds the same map objects as dataList, not copies, and it may be a subset of them.
     */
    private List<Map<String, Object>>  pageList = new ArrayList<>();
    /**
     * Each entry is a map with one "name" key, which the AutoSearchListAdapter shows as a
     * suggestion.
     */
    private List<Map<String, Object>>  autoList = new ArrayList<>();
    private TextWatcher AutoTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only an empty box changes the list, restoring all rows. Typing alone never filters,
            // and filtering happens when a suggestion is picked.
            if(s.length() == 0)
                filterData("");
        }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgdd_sh);
        ViewUtils.inject(this);  //为活动导入注解

        //初始化列表
        emptyUtil.init(report_list, "空空如也");
        auto_search.addTextChangedListener(AutoTextWatcher);
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With focus the text is left-aligned, and without focus it is centered.
                if (hasFocus) {
                    auto_search.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    auto_search.setGravity(Gravity.CENTER);
                }
            }
        });

        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cgdd_sh, menu);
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

    private void initData() {
        final AppCompatActivity context = CgddShActivity.this;
        // Both lists are emptied before the request, so a reload from doCallback does not
        // duplicate rows.
        dataList.clear();
        pageList.clear();

        MyHttpCallBack callBack = new MyHttpCallBack();
        //请求开始函数
        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(context, "请稍候，系统处理中");
            }
        };
        //请求成功函数
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();

                try {
                    JSONObject data = new JSONObject(responseInfo.result.toString());
                    if (JsonUtil.isError(data)){
                        GlobFunction.autoShow(context, JsonUtil.getMessage(data), 2000L);
                    }
                    else {
                        JSONArray list = data.getJSONArray("rows");
                        // There is no try inside the loop, so a row missing any column aborts the
                        // loop. Rows added before it stay in the lists, and createAutoData and
                        // loadPage are then not called.
                        for(int i=0; i < list.length(); i++)
                        {
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", ((JSONObject)list.get(i)).get("col0"));
                            map.put("djh", ((JSONObject)list.get(i)).get("col1"));
                            map.put("fsrq", ((JSONObject)list.get(i)).get("col2"));
                            map.put("gysmc", ((JSONObject)list.get(i)).get("col3"));
                            map.put("qspmc", ((JSONObject)list.get(i)).get("col4"));
                            map.put("sl", ((JSONObject)list.get(i)).get("col5"));
                            map.put("dj", ((JSONObject)list.get(i)).get("col6"));
                            map.put("predj", ((JSONObject)list.get(i)).get("col7"));
                            map.put("je", ((JSONObject)list.get(i)).get("col8"));
                            dataList.add(map);
                            // The same map goes into both lists, so the unfiltered view starts as
                            // exactly the server rows.
                            pageList.add(map);
                        }

                        // Both calls read the lists filled above, so they must follow the loop.
                        // The suggestions are rebuilt before the list is bound.
                        createAutoData();
                        loadPage();
                    }
                }
                catch(JSONException e)
                {
                    // A body that cannot be parsed is only logged, and no message is shown to the
                    // user.
                    Log.i("0", "转化为json出错!");
                }
            }
        };
        //请求错误函数
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();
            }
        };
        // No parameters are sent, and all rows arrive in one response without paging.
        MyHttp.post("/jxc/jxcPreInStockAction_getDsList.action", null, callBack);
    }

    private void createAutoData() {
        // The list is cleared first, so repeated loads do not stack old suggestions.
        autoList.clear();

        String qspmc;
        Map<String, Object> map;
        for(Map<String, Object> item : dataList) {
            // Names are lowercased to match filterData, which compares lowercased values. One
            // suggestion is made per row, so three rows with the same name give three identical
            // entries.
            qspmc = item.get("qspmc").toString().toLowerCase();

            map = new HashMap<>();
            map.put("name", qspmc);
            autoList.add(map);
        }

        searchAdapter = new AutoSearchListAdapter(this, autoList);
        auto_search.setAdapter(searchAdapter);
        // With a threshold of 1, suggestions appear after the first typed character.
        auto_search.setThreshold(1);
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is a map from autoList, so its "name" is already lowercase and
                // can go straight to filterData.
                String selectWord = ((Map<String, Object>)parent.getItemAtPosition(position)).get("name").toString();
                auto_search.setText(selectWord);
                filterData(selectWord);

                //隐藏虚拟键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
            }
        });
    }

    private void filterData(String name) {
        //分页数据信息重置
        pageList.clear();  //分页数据清空

        // An empty name, sent when the box is cleared, copies every row back into pageList.
        if(name.equals("")) { //如果无查询数据，显示所有数据集
            for (Map<String, Object> temp : dataList) {
                pageList.add(temp);
            }
        }
        else { //按名称筛选数据
            for (Map<String, Object> temp : dataList) {
                // This is an exact match on the lowercased name, not a prefix or substring match.
                // Picking "abc" keeps only rows whose qspmc lowercases to "abc" and drops rows
                // such as "abcd".
                if (temp.get("qspmc").toString().toLowerCase().equals(name)) {
                    pageList.add(temp);
                }
            }
        }

        loadPage();
    }
    private void loadPage() {
        // A new adapter is built on every load and every filter, so the current contents of
        // pageList are what gets shown.
        CgddShListAdapter adapter = new CgddShListAdapter(this, pageList, doCallback);
        report_list.setAdapter(adapter);

        //加载空数据信息
        emptyUtil.show(dataList.size());
    }
}
