/*
 * Shows the supplier list fetched from the server, lets the user narrow it by picking a name from
 * auto-complete suggestions, and opens suppliers for adding or editing. initData posts the list
 * request; its success handler fills dataList and pageList with the same row maps, then
 * createAutoData builds lowercase name suggestions and loadPage binds pageList to the list view.
 * filterData rebuilds pageList from dataList, and clearing the search box restores every row.
 * Before starting DmGysDetailActivity, the add and item-click handlers put a reload callback, an
 * operation type and, for edits, the row id into the application's shared store.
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
import android.widget.ImageButton;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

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
import yx.adapter.GysListAdapter;
import yx.control.ICallback;
import yx.control.YxApp;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.util.StringUtil;
import yx.x6manage.R;

public class DmGysActivity extends AppCompatActivity {

    @ViewInject(R.id.addBtn)
    private ImageButton addBtn;
    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;
    @ViewInject(R.id.data_list)
    private ListView data_list;
    @ViewInject(R.id.come_back)
    private ImageButton come_back;

    @OnClick(R.id.addBtn)
    public void addBtn_on_click(View v) {
        // The detail screen reads these shared values in its onCreate, so they are stored before
        // startActivity; optype "new" makes it skip loading and save with id -1.
        Intent intent = new Intent(this, DmGysDetailActivity.class);
        ((YxApp) getApplication()).addShare("callback", editCallback);
        ((YxApp) getApplication()).addShare("optype", "new");
        DmGysActivity.this.startActivity(intent);
    }

    @OnItemClick(R.id.data_list)
    public void data_list_on_item_click(AdapterView<?> parent, View view, int position, long id) {
        ListView lv = (ListView) parent;
        // List items are the row maps built in initData, so the cast and the later "id" lookup
        // rely on that shape.
        Map<String, Object> selecedData = (Map<String, Object>) lv.getItemAtPosition(position);
        if (selecedData == null) return; // 空列表提示行没有数据

        // Same hand-off as the add button, plus the row id as a string, which the detail screen
        // posts to fetch the record and sends back as the saved id.
        Intent intent = new Intent(this, DmGysDetailActivity.class);
        ((YxApp) getApplication()).addShare("callback", editCallback);
        ((YxApp) getApplication()).addShare("optype", "edit");
        ((YxApp) getApplication()).addShare("id", selecedData.get("id").toString());
        DmGysActivity.this.startActivity(intent);

    }

    //返回
    @OnClick(R.id.come_back)
    public void come_back_on_click(View v) {
        this.finish();
    }

    //编辑回调
    private ICallback editCallback = new ICallback() {
        // Runs when the detail screen saves successfully: refetches the whole list and shows every
        // row again, even if a name is still in the search box.
        @Override
        public void callback() {
            initData();
        }
    };

    private ListViewEmptyUtil emptyUtil = new ListViewEmptyUtil();//空列表显示

    //自动完成
    private AutoSearchListAdapter searchAdapter;//搜索适配器

    /**
     * Every row from the last successful load; filterData only reads it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();//所有数据列表
    /**
     * Rows bound to the list view; it shares its map objects with dataList, so filtering changes
     * which rows show, not their contents.
     */
    private List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();//页面显示数据列表
    private List<Map<String, Object>> autoList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm_gys);

        ViewUtils.inject(this);

        //初始化
        emptyUtil.init(data_list, "空空如也");//空列表
        // Typing alone does not filter; the watcher only reacts when the box is emptied.
        auto_search.addTextChangedListener(AutoTextWatcher);//监听文字改变
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {//设置原点
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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
        getMenuInflater().inflate(R.menu.menu_dm_gys, menu);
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

    //获取所有数据
    private void initData() {
        // Both lists are emptied before the request, so after a failure or a parse error no rows
        // are shown.
        dataList.clear();
        pageList.clear();
        // The shown adapter reads pageList: the list drops it until loadPage sets the new one.
        data_list.setAdapter(null);

        //参数处理函数
        MyHttpCallBack callBack = new MyHttpCallBack();

        // Shows a progress dialog while the request runs; the success and failure handlers both
        // hide it.
        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(DmGysActivity.this, "请稍候，系统处理中");
            }
        };

        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();

                try {
                    JSONObject data = new JSONObject(responseInfo.result.toString());
                    if (JsonUtil.isError(data)) {
                        GlobFunction.autoShow(DmGysActivity.this, JsonUtil.getMessage(data), 2000);
                    } else {
                        // get throws JSONException when id, name, dz, comments or yfje is absent;
                        // that lands in the catch after earlier rows were added, and then neither
                        // createAutoData nor loadPage runs.
                        JSONArray list = data.getJSONArray("rows");
                        for (int i = 0; i < list.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("id", ((JSONObject) list.get(i)).get("id"));
                            map.put("name", ((JSONObject) list.get(i)).get("name"));
                            // A JSON null reaches trimWt as an empty text, not as "null".
                            map.put("lxr", StringUtil.trimWt(JsonUtil.getText((JSONObject) list.get(i), "lxr")));
                            map.put("lxhm", StringUtil.trimWt(JsonUtil.getText((JSONObject) list.get(i), "lxhm")));
                            map.put("dz", ((JSONObject) list.get(i)).get("dz"));
                            map.put("comments", ((JSONObject) list.get(i)).get("comments"));
                            map.put("yfje", ((JSONObject) list.get(i)).get("yfje"));

                            dataList.add(map);
                            pageList.add(map);
                        }
                        //加载自动显示
                        createAutoData();

                        //加载页面数据
                        loadPage();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the list keeps no adapter.
                    Log.i("0", "转化为json出错!");
                }
            }
        };

        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure only hides the progress dialog; no message is shown and the list stays
                // empty.
                GlobFunction.pgHide();
            }
        };

        // No parameters are sent; the whole list arrives in one reply and all filtering afterwards
        // is local.
        MyHttp.post("/jcxx/dmJgAction_getGysList.action", null, callBack);
    }

    //加载自动完成
    private void createAutoData() {
        //加载自动补全
        autoList.clear();
        String name = "";
        for (Map item : dataList) {
            // Names are lowercased here and again in filterData, so a picked suggestion equals its
            // row's name: "Acme Ltd" becomes "acme ltd" in both places. Duplicate names give
            // duplicate suggestions.
            name = item.get("name").toString().toLowerCase();
            Map<String, Object> newItem = new HashMap<String, Object>();
            newItem.put("name", name);
            autoList.add(newItem);
        }
        searchAdapter = new AutoSearchListAdapter(this, autoList);
        auto_search.setAdapter(searchAdapter);

        auto_search.setThreshold(1);
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The picked map comes from autoList, so its name is already lowercase; writing it
                // into the box leaves the text non-empty, so the watcher does not reset the list.
                String keyword = ((Map<String, Object>) arg0.getItemAtPosition(arg2)).get("name").toString();//获取当前的值
                auto_search.setText(keyword);
                filterData(keyword);//加载符合条件的数据

                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) DmGysActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
            }
        });
    }

    //过滤数据
    private void filterData(String keyword) {
        pageList.clear();
        if (keyword.equals("")) {//加载所有
            for (Map<String, Object> temp : dataList) {
                pageList.add(temp);
            }
        } else {//加载部分
            String name = "";
            for (Map<String, Object> temp : dataList) {
                name = temp.get("name").toString().toLowerCase();//供应商名称
                // Exact whole-name match: "acme" does not match "acme ltd". Several rows with the
                // same name all show.
                if (name.equals(keyword)) {
                    pageList.add(temp);
                }
            }
        }

        loadPage();
    }

    //加载数据到页面
    private void loadPage() {
        GysListAdapter adapter = new GysListAdapter(DmGysActivity.this, pageList);
        data_list.setAdapter(adapter);

        // The empty hint uses the count of all loaded rows, not of pageList, so it depends only on
        // whether the server returned rows.
        emptyUtil.show(dataList.size());//显示空
    }

    private TextWatcher AutoTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reacts only when the box becomes empty, for example after the user deletes the
            // picked name, and then shows every row again.
            if (s.length() == 0) {
                filterData("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
