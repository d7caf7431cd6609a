/*
 * Shows a searchable list of entries for one fzlx value and reports a pick through a callback that
 * the application holds under the shared key "callback". onCreate reads that callback together
 * with the shared "fzlx" and "title" values, sets the heading, wires the search box and starts
 * initData. initData posts fzlx to "/jcxx/dmFzxxAction_getFzxxByFzlx.action", and on success
 * copies each row's id and name into dataList and pageList, then createAutoData builds the
 * suggestions and loadPage binds pageList. Choosing a suggestion narrows pageList to exact name
 * matches, and clearing the box restores every row. Row clicks go through idoCallback, which runs
 * the shared callback and closes the screen.
 */
package yx.pub;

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
import yx.adapter.SelectFzxxListAdapter;
import yx.control.ICallback;
import yx.control.YxApp;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.x6manage.R;

public class SelectFzxxActivity extends AppCompatActivity {
    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;
    @ViewInject(R.id.data_list)
    private ListView data_list;

    /**
     * Read once in onCreate and sent as the request's "fzlx" body parameter.
     */
    private String fzlx;
    private ICallback doCallback = null;
    /**
     * Handed to every row adapter; it runs the caller's callback first and only then finishes this
     * activity.
     */
    private ICallback idoCallback = new ICallback() {
        @Override
        public void callback() {
            doCallback.callback();
            finish();
        }
    };
    private ListViewEmptyUtil emptyUtil = new ListViewEmptyUtil();
    /**
     * dataList keeps every loaded row, pageList the rows currently shown, and both hold the same
     * map objects; autoList holds separate maps with lower-cased names for the suggestions.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private List<Map<String, Object>> pageList = new ArrayList<>();
    private List<Map<String, Object>> autoList = new ArrayList<>();
    private AutoSearchListAdapter searchAdapter;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_fzxx);
        // Injection must come before title, auto_search and data_list are used below.
        ViewUtils.inject(this);
        //取得默认callback
        doCallback = (ICallback) ((YxApp) getApplication()).getShare("callback");
        //取得fzlx和标题
        fzlx = ((YxApp) getApplication()).getShare("fzlx").toString();
        title.setText(((YxApp) getApplication()).getShare("title").toString());
        //设置ListView空数据显示
        emptyUtil.init(data_list, "空空如也");
        //设置模糊查询自动处理函数
        auto_search.addTextChangedListener(AutoTextWatcher);
        // While the box has focus, text is aligned left; without focus it is centred.
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    auto_search.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);  //靠左居中
                else
                    auto_search.setGravity(Gravity.CENTER);  //全部居中
            }
        });
        //取得并处理数据
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_fzxx, menu);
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
        // Both lists are emptied before the request so rows from an earlier load are not shown
        // twice.
        dataList.clear();
        pageList.clear();
        //取得业务对象
        MyHttpCallBack callBack = new MyHttpCallBack();
        //取得网络参数
        RequestParams params = new RequestParams();
        // Only rows for this fzlx value are requested, so the list depends entirely on what the
        // starting screen stored.
        params.addBodyParameter("fzlx", fzlx);
        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                //在网络请求时要做的操作
                GlobFunction.pgShow(SelectFzxxActivity.this, "请稍候，系统处理中");
            }
        };
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                //在网络返回数据时要做的操作
                GlobFunction.pgHide();
                //将结果转换为json对象
                try {
                    // The response body is parsed as one JSON object; when JsonUtil reports an
                    // error, its message is shown for two seconds and no rows are added.
                    JSONObject jo = new JSONObject(stringResponseInfo.result.toString());
                    //判断结果是否错误
                    Boolean isError = JsonUtil.isError(jo);
                    if (isError) {
                        //错误处理
                        GlobFunction.autoShow(SelectFzxxActivity.this, JsonUtil.getMessage(jo), 2000L);
                    } else {
                        //正确处理
                        JSONArray datalist = jo.getJSONArray("rows");
                        for (int x = 0; x < datalist.length(); x++) {
                            // Only id and name are copied from each row; the same map goes into
                            // both lists, so filtering never copies rows.
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("id", ((JSONObject) datalist.get(x)).get("id"));
                            data.put("name", ((JSONObject) datalist.get(x)).get("name"));
                            dataList.add(data);
                            pageList.add(data);
                        }
                        //填充模糊查询数据
                        createAutoData();
                        //填充ListView
                        loadPage();
                    }
                } catch (JSONException e) {
                    // Parse errors are logged and shown; the progress dialog is already hidden.
                    Log.i("0", "转化为json出错!");
                    GlobFunction.autoShow(SelectFzxxActivity.this, "转化为json出错!", 2000L);
                }
            }
        };
        // On network failure the progress dialog is hidden and the message shown; the list stays
        // empty.
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                //在网络出错时要做的操作
                GlobFunction.pgHide();
                GlobFunction.autoShow(SelectFzxxActivity.this, msg, 2000L);
            }
        };
        //执行网络任务
        MyHttp.post("/jcxx/dmFzxxAction_getFzxxByFzlx.action", params, callBack);
    }

    private void createAutoData() {
        autoList.clear();
        for (Map<String, Object> item : dataList) {
            // Suggestion names are lower-cased so they match the lower-cased comparison in
            // filterData, for example "Beta" becomes "beta".
            String txt = item.get("name").toString().toLowerCase();
            Map<String, Object> data = new HashMap<>();
            data.put("name", txt);
            autoList.add(data);
        }
        searchAdapter = new AutoSearchListAdapter(this, autoList);
        auto_search.setAdapter(searchAdapter);
        // A threshold of 1 shows suggestions after the first typed character.
        auto_search.setThreshold(1); //输入一个字符就会触发查询
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The picked suggestion is a lower-cased name; filterData lower-cases each row's
                // name, so "beta" still matches a row named "Beta".
                String txt = ((Map) adapterView.getItemAtPosition(i)).get("name").toString();
                auto_search.setText(txt);
                //开始过滤数据
                filterData(txt);
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) SelectFzxxActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding the keyboard after a pick leaves the filtered list visible.
                imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
            }
        });
    }

    private TextWatcher AutoTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Only an empty box triggers filtering here, which restores all rows; typed text alone
            // does not narrow the list, only a chosen suggestion does.
            if (charSequence.length() == 0) {
                filterData("");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void filterData(String txt) {
        pageList.clear();
        // An empty filter copies every row back into pageList.
        if (txt.equals("")) {
            for (Map<String, Object> temp : dataList) {
                pageList.add(temp);
            }
        } else {
            for (Map<String, Object> temp : dataList) {
                // The match is exact equality, not a substring test; rows that share a name are
                // all kept.
                if (temp.get("name").toString().toLowerCase().equals(txt))
                    pageList.add(temp);
            }
        }
        loadPage();
    }

    private void loadPage() {
        // A new adapter is built on each call over the current pageList.
        SelectFzxxListAdapter adapter = new SelectFzxxListAdapter(this, pageList, idoCallback);
        data_list.setAdapter(adapter);
        //ListView空显示和资料统计
        emptyUtil.show(dataList.size());
    }
}
