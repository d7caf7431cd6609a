/*
 * Lists customers fetched from the server and lets the user open one for editing or add a new one.
 * initData posts the list request, and its success handler copies each returned row into dataList
 * and pageList. createAutoData then builds lowercase name suggestions for the search box, and
 * loadPage binds pageList to the list view. Picking a suggestion narrows pageList through
 * filterData, and clearing the box restores every row. Before opening DmKhxxDetailActivity, the
 * click handlers put the operation type, record id and editCallback into the application's shared
 * store, and that callback runs initData again after a save so the list reloads.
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
import yx.adapter.KhxxListAdapter;
import yx.control.ICallback;
import yx.control.YxApp;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.util.StringUtil;
import yx.x6manage.R;

/**
 * 客户信息
 */
public class DmKhxxActivity extends AppCompatActivity {

    @ViewInject(R.id.data_list)
    private ListView data_list;
    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;
    @ViewInject(R.id.addBtn)
    private ImageButton addBtn;

    /**
     * Rebuilt on every successful load by createAutoData, so it wraps the autoList of the latest
     * load.
     */
    private AutoSearchListAdapter searchAdapter;

    //编辑页面保存成功回调函数
    private ICallback editCallback = new ICallback() {
        @Override
        public void callback() {
            // 重新加载数据
            initData();
        }
    };
    //定义正常加载、加载为空提示
    private ListViewEmptyUtil emptyUtil = new ListViewEmptyUtil();
    //定义加载数据集合
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Rows currently shown. filterData refills it from dataList, and it holds the same map objects
     * as dataList, not copies, so both lists see the same row data.
     */
    private List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
    /**
     * One map per loaded row holding only the lowercased name, in dataList order; two rows with
     * the same name give two identical suggestions.
     */
    private List<Map<String, Object>> autoList = new ArrayList<Map<String, Object>>();


    /**
     * The shared entries must be stored before startActivity because DmKhxxDetailActivity reads
     * them in its onCreate; in "new" mode no id is stored and the detail screen does not read one.
     */
    @OnClick(R.id.addBtn)
    public void addBtn_on_click(View v){
        //跳转客户信息添加编辑界面
        Intent intent=new Intent(DmKhxxActivity.this,DmKhxxDetailActivity.class);
        //设置编辑界面保存成功回调函数
        ((YxApp)getApplication()).addShare("callback",editCallback);
        //设置操作类型
        ((YxApp) getApplication()).addShare("optype","new");
        //打开编辑界面
        startActivity(intent);
    }

    /**
     * Takes the clicked row's map from the adapter and passes its id as a string; the detail
     * screen fetches the record by that id and, after a save, editCallback reloads this list.
     */
    @OnItemClick(R.id.data_list)
    public void data_list_on_item_click(AdapterView<?> parent, View view, int position, long id){
        ListView lv=(ListView)parent;
        Map<String, Object>  selecedData= (Map<String, Object>) lv.getItemAtPosition(position);
        if (selecedData == null) return; // 空列表提示行没有数据
        //跳转客户信息添加编辑界面
        Intent intent=new Intent(DmKhxxActivity.this,DmKhxxDetailActivity.class);
        //设置编辑界面保存成功回调函数
        ((YxApp)getApplication()).addShare("callback",editCallback);
        //设置操作类型
        ((YxApp) getApplication()).addShare("optype","edit");
        //设置当前记录ID
        ((YxApp) getApplication()).addShare("id",selecedData.get("id").toString());
        //打开编辑界面
        startActivity(intent);
    }

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v){
        // 点击返回操作
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm_khxx);
        // Injection must follow setContentView so the annotated fields and click handlers bind to
        // views of this layout; emptyUtil.init and the listeners below use those fields.
        ViewUtils.inject(this);
        //初始化加载表单提示
        emptyUtil.init(data_list, "空空如也");

        //设置自动搜索文本变更事件
        auto_search.addTextChangedListener(AutoTextWatcher);
        //设置自动搜索聚焦事件
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                    // Text is left-aligned while the box has focus and centred once focus leaves.
                    if(hasFocus){
                        auto_search.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                    }else{
                        auto_search.setGravity(Gravity.CENTER);
                    }
            }
        });
        //加载页面数据
        initData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dm_khxx, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; other items fall through to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 加载数据
     */
    private void initData(){
        //清除客户信息集合
        dataList.clear();
        // Both lists are emptied before the request is sent, so if the request fails or the server
        // reports an error the screen stays empty instead of showing rows from the previous load.
        pageList.clear();
        // The shown adapter reads pageList: the list drops it until loadPage sets the new one.
        data_list.setAdapter(null);
        //获取客户信息列表
        MyHttpCallBack ajaxCallBack = new MyHttpCallBack();

        // 数据提交到服务器之前加进度遮罩
        ajaxCallBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(DmKhxxActivity.this, "请稍候，系统处理中");
            }
        };

        // 数据成功返回,加载数据
        ajaxCallBack.onSuccessFunction = new IonSuccess() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // The mask is hidden first in every outcome of the response, so the one shown by
                // onStart does not stay up.
                GlobFunction.pgHide();
                JSONObject object = null;
                try {
                    //转化为json数据
                    object = new JSONObject(responseInfo.result.toString());
                    //如果返回错误
                    if (JsonUtil.isError(object)) {
                        //返回错误提示
                        GlobFunction.autoShow(DmKhxxActivity.this,
                                JsonUtil.getMessage(object),
                                2000L);
                    } else {
                        //获取返回数据
                        JSONArray rows = object.getJSONArray("rows");
                        //解析数据
                        for (int i = 0; i < rows.length(); i++) {
                            // lxr and lxhm are stored as trimmed strings, a JSON null as an empty
                            // one; the other fields keep whatever JSON type the server sent. A
                            // missing key of those throws JSONException, which leaves the rows
                            // parsed so far in the lists and skips loadPage.
                            Map<String, Object> map = new HashMap<String, Object>();
                            //客户ID
                            map.put("id",  ((JSONObject) rows.get(i)).get("id"));
                            //客户名称
                            map.put("name", ((JSONObject) rows.get(i)).get("name"));
                            //联系人
                            map.put("lxr",  StringUtil.trimWt(JsonUtil.getText((JSONObject) rows.get(i), "lxr")));
                            //联系电话
                            map.put("lxhm", StringUtil.trimWt(JsonUtil.getText((JSONObject) rows.get(i), "lxhm")));
                            //地址
                            map.put("dz",  ((JSONObject) rows.get(i)).get("dz"));
                            //备注
                            map.put("comments", ((JSONObject) rows.get(i)).get("comments"));
                            //应收金额
                            map.put("ysje", ((JSONObject) rows.get(i)).get("ysje"));
                            //将当前数据存放到数据集合中
                            dataList.add(map);
                            //将当前数据存放到页面显示集合中
                            pageList.add(map);
                        }

                        //整理自动完成数据
                        createAutoData();
                        //加载页面数据
                        loadPage();
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON, "rows" is missing, or a row lacks a key
                    // read with get; createAutoData and loadPage are then skipped.
                    Log.i("0", "转化为json出错!");
                    GlobFunction.autoShow(DmKhxxActivity.this, "转化为json出错!", 2000L);
                }
            }
        };

        // 数据返回错误
        ajaxCallBack.onFailureFunction = new IonFailure() {

            @Override
            public void onFailure(HttpException t, String strMsg) {

                // 关闭进度框
                GlobFunction.pgHide();
                // Only the transport message is shown; the lists stay empty because initData
                // cleared them before posting.
                GlobFunction.autoShow(DmKhxxActivity.this, strMsg, 2000L);
            }
        };
        //加载参数，去拿数据
        MyHttp.post("/jcxx/dmJgAction_getKhList.action", null, ajaxCallBack);
    }

    /**
     * 创建自动完成数据集合
     */
    private void createAutoData() {
        //清空集合
        autoList.clear();
        //循环将原始数据中客户名称抽取出来存放到自动完成的集合中
        for (Map<String, Object> temp : dataList) {
            //将字符串转换为小写
            String name = temp.get("name").toString().toLowerCase();
            //以键值对形式存放
            Map<String, Object> map = new HashMap<String, Object>();
            // Names are stored lowercase, so a picked suggestion appears in lowercase in the box,
            // and filterData can compare it with lowercased row names directly.
            map.put("name", name);
            autoList.add(map);
        }

        //创建自动完成的Adapter
        searchAdapter = new AutoSearchListAdapter(DmKhxxActivity.this, autoList);

        //添加Adapter
        auto_search.setAdapter(searchAdapter);

        //设置自动完成启动阈值1
        auto_search.setThreshold(1);

        //添加自动搜索监听
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                //设置自动完成文本框值
                String name = ((Map<String, Object>) parent
                        .getItemAtPosition(index)).get("name").toString();
                // The text set here is not empty, so the TextWatcher's reset does not fire and
                // only filterData below changes pageList.
                auto_search.setText(name);

                //执行搜索
                filterData(name);

                //关闭软键盘
                InputMethodManager imm = (InputMethodManager) DmKhxxActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);

            }
        });
    }

    /**
     * 过滤搜索显示
     *
     * @param name
     */
    private void filterData(String name) {
        //清空显示集合
        pageList.clear();
        //判断是否为空，如果为空则页面显示全部
        if (name.equals("")) {
            // An empty query restores every loaded row in the order the server sent them.
            for (Map<String, Object> temp : dataList) {
                pageList.add(temp);
            }
        } else {
            //只拿满足条件的记录
            for (Map<String, Object> temp : dataList) {
                // Matching is an exact comparison of the whole lowercased name, not a prefix or
                // substring search. The argument arrives already lowercased from the suggestion
                // list, so picking "abc co" keeps rows named "ABC Co" and "abc co" but not "ABC Co
                // Ltd".
                String customname = temp.get("name").toString().toLowerCase();
                //如果满足搜索需要求添加到页面显示集合中
                if (customname.equals(name)) {
                    pageList.add(temp);
                }
            }
        }
        // pageList changes do not reach the view by themselves; loadPage binds a fresh adapter
        // over it.
        loadPage();
    }

    /**
     * 页面加载操作
     */
    private void loadPage() {
        // A new adapter over pageList is bound on each call. The empty hint below is given
        // dataList's size, so it reflects whether any rows loaded at all, not how many the current
        // filter kept.
        KhxxListAdapter adapter = new KhxxListAdapter(DmKhxxActivity.this, pageList);
        data_list.setAdapter(adapter);
        //空显示判断
        emptyUtil.show(dataList.size());
    }

    /**
     * 自动搜索文本变化事件
     */
    private TextWatcher AutoTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //当输入值为空时执行重新加载页面方法
            if (s.length() == 0) {
                // Only emptying the box acts here, showing all rows again. Typing narrows just the
                // suggestion drop-down, and the list itself is filtered when a suggestion is
                // picked.
                filterData("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
    };

}
