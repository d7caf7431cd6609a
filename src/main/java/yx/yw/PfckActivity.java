/*
 * Shows a paged list of outbound documents, highest document number first, and lets the user
 * filter it by customer name or open the form for a new document. The list view calls pageLoad for
 * each page. The reply's rows are mapped from positional columns into named fields and handed back
 * through setPageInfor. Then createAutoData rebuilds the customer-name suggestions from the loaded
 * data. Picking a suggestion filters the list on khmc, and clearing the search box removes the
 * filter. The add button leaves addCallback in the shared store so the form can reload the list
 * from page 1 after a save.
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
import android.widget.BaseAdapter;
import android.widget.ImageButton;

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

import yx.ListPage.ICreateAdapter;
import yx.ListPage.IPageLoad;
import yx.ListPage.ISetPageInfor;
import yx.ListPage.PageListView;
import yx.Myhttp.IonFailure;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.adapter.AutoSearchListAdapter;
import yx.adapter.PfckListAdapter;
import yx.control.ICallback;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class PfckActivity extends AppCompatActivity {

    //绑定控件
    @ViewInject(R.id.addBtn)
    private ImageButton addBtn;
    @OnClick(R.id.addBtn)
    public void addBtn_on_click(View view){
        // The form screen finds this key in the shared store; when it calls it, the list here
        // reloads from page 1.
        YxGlobal.thisApp.addShare("callback", addCallback);
        Intent intent = new Intent(PfckActivity.this,PfckFormActivity.class);
        startActivity(intent);
    }

    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;
    @ViewInject(R.id.data_list)
    private PageListView data_list;
    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @OnClick(R.id.come_back)
    public void come_back_on_click(View view){
        this.finish();
    }

    //搜索列表数据源
    private AutoSearchListAdapter searchAdapter;
    /**
     * Distinct customer names, each held as a map with a single name entry, rebuilt after every
     * page load.
     */
    private List<Map<String,Object>> autoList = new ArrayList<>();

    //定义每页加载数量
    private int pagesize = 50;

    //新增回调
    private ICallback addCallback = new ICallback() {
        @Override
        public void callback() {
            // Runs when the form reports a saved document, so the list starts over and fetches its
            // first page again.
            data_list.reset();
            data_list.load(1);
        }
    };

    //分页加载数据的回调
    private IPageLoad pageLoad = new IPageLoad(){
        @Override
        public void load(final ISetPageInfor setPageCallback, int page) {
            //传参
            RequestParams params = new RequestParams();
            // Page size and requested page number go with a fixed sort on djh, descending.
            params.addBodyParameter("rows",String.valueOf(pagesize));
            params.addBodyParameter("page",String.valueOf(page));
            params.addBodyParameter("sidx","djh");
            params.addBodyParameter("sord","desc");
            //创建Http回调
            MyHttpCallBack callBack = new MyHttpCallBack();
            //创建回调方法
            callBack.onStartFunction = new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(PfckActivity.this,"请稍候，系统处理中");
                }
            };
            //回调方法
            callBack.onSuccessFunction = new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    GlobFunction.pgHide();
                    try {
                        JSONObject data = new JSONObject(responseInfo.result.toString());
                        // A server error shows its message for 2000 ms and leaves the list as it
                        // was.
                        if (JsonUtil.isError(data))
                            GlobFunction.autoShow(PfckActivity.this,JsonUtil.getMessage(data),2000L);
                        else{
                            // The reply carries the page rows plus the current page number and the
                            // total page count, which go to setPageInfor together with the mapped
                            // rows.
                            JSONArray list = data.getJSONArray("rows");
                            int currentPage = data.getInt("page");
                            int totalpages = data.getInt("pages");
                            long length = list.length();
                            List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
                            //把返回的每一行转换为Map
                            for(int i = 0 ; i < length ; i++) {
                                try {
                                    Map<String,Object> map = new HashMap<String,Object>();
                                    // The server returns positional columns: col0 to col4 become
                                    // djh, fsrq, khmc, ywymc and je, the field names the list
                                    // adapter and the customer filter read.
                                    map.put("djh",((JSONObject)list.get(i)).get("col0"));
                                    map.put("fsrq",((JSONObject)list.get(i)).get("col1"));
                                    map.put("khmc",((JSONObject)list.get(i)).get("col2"));
                                    map.put("ywymc",((JSONObject)list.get(i)).get("col3"));
                                    map.put("je",((JSONObject)list.get(i)).get("col4"));
                                    dataList.add(map);
                                } catch (JSONException e) {
                                    // A row that fails to parse is skipped, and the rest of the
                                    // page is still shown.
                                    e.printStackTrace();
                                }
                            }
                            // After the page is handed over, the suggestions are rebuilt from the
                            // list view's data source, not from this page alone.
                            setPageCallback.setPageInfor(currentPage,totalpages,dataList);

                            //创建自动搜索的数据
                            createAutoData();
                        }
                    } catch (JSONException e) {
                        Log.i("0","转化为json出错!");
                    }
                }
            };
            //回调方法
            callBack.onFailureFunction = new IonFailure() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    // A network failure only hides the progress box; no message is shown and the
                    // list keeps what it had.
                    GlobFunction.pgHide();
                }
            };
            //发起请求
            MyHttp.post("/jxc/jxcPfckAction_getList.action",params,callBack);
        }
    };

    //生成列表数据
    private ICreateAdapter createAdapter = new ICreateAdapter() {
        @Override
        public BaseAdapter Create(List<Map<String, Object>> dataSource) {
            // The list view builds its adapter through this factory from the data source it holds.
            return new PfckListAdapter(PfckActivity.this,dataSource);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfck);
        ViewUtils.inject(this);
        //给自动搜索加上Listen函数
        auto_search.addTextChangedListener(AutoTextWatcher);
        // The text sits centred while the box has no focus and moves to the left while it is being
        // edited.
        auto_search.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus)
                            auto_search.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        else
                            auto_search.setGravity(Gravity.CENTER);
                    }
                }
        );

        //初始化，然后加载数据
        data_list.property(pagesize,3,pageLoad,createAdapter);
        // Paging is set up before the first page is requested, with the same pagesize that is sent
        // to the server.
        data_list.load(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pfck, menu);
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

    //创建客户搜索提示数据
    private void createAutoData(){
        // The whole list is rebuilt each time from the list view's current data, so earlier
        // entries are not carried over.
        autoList.clear();
        for ( Map dataRow: data_list.getDataSource()){
            // Names are lowercased before comparison, so names that differ only in case become one
            // suggestion; e.g. Abc and ABC both give abc. Every row must have a non-null khmc.
            String name = dataRow.get("khmc").toString().toLowerCase();
            boolean exist = false;
            // Linear search over the names gathered so far; the first match ends the scan.
            for ( Map autoRow : autoList){
                if (autoRow.get("name").toString().equals(name)){
                    exist = true;
                    break;
                }
            }
            if (!exist){
                Map<String,Object> autoRow = new HashMap<String,Object>();
                autoRow.put("name",name);
                autoList.add(autoRow);
            }
        }
        // A new adapter and click listener are set after each rebuild and replace the previous
        // ones.
        searchAdapter = new AutoSearchListAdapter(this,autoList);
        auto_search.setAdapter(searchAdapter);
        auto_search.setThreshold(1); //设置几个字符之后才开始搜索
        auto_search.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //获取全名
                        String name = ((Map<String,Object>)parent.getItemAtPosition(position)).get("name").toString();
                        // The box shows the lowercased name that was picked, and that same text is
                        // the filter value.
                        auto_search.setText(name);
                        filterData(name);
                        //隐藏键盘
                        ((InputMethodManager) PfckActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
                    }
                }
        );
    }

    //过滤数据字段
    private void filterData(String name){
        // Passes the name to the list view's filer on the khmc field; an empty string is what
        // onTextChanged sends when the box is cleared.
        data_list.filer("khmc",name);
    }

    //绑定搜索变化时的方法
    private TextWatcher AutoTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing alone does not filter the list; only picking a suggestion does, and emptying
            // the box clears the filter.
            if (s.length() == 0)
               filterData("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
