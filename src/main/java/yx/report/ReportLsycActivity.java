/*
 * Shows one list fetched in a single request. Rows whose col10 is "0" are always kept; any other
 * row is kept only when displayPass is true. The user can narrow the list by picking a company or
 * product name suggestion. initData clears both lists, posts the request and, on success, fills
 * dataList and pageList with the same row maps before calling createAutoData and loadPage.
 * filterData rebuilds pageList from dataList. The list adapter gets callback, through which it can
 * rerun initData to reload everything.
 */
package yx.report;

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
import yx.adapter.ReportLsycListAdapter;
import yx.control.ICallback;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.x6manage.R;

public class ReportLsycActivity extends AppCompatActivity {

    @ViewInject(R.id.report_list)
    private ListView report_list;

    @ViewInject(R.id.come_back)
    private ImageButton come_back;

    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;

    /**
     * When false, rows whose col10 is anything other than "0" are dropped during loading.
     */
    private boolean displayPass = false;
    private AutoSearchListAdapter searchAdapter;

    /**
     * Given to each list adapter. Calling it reruns initData, which clears both lists and fetches
     * again.
     */
    private ICallback callback = new ICallback() {

        @Override
        public void callback() {
            initData();
        }
    };

    private ListViewEmptyUtil emptyUtil;


    /**
     * Full result of the latest load. initData clears it first, so a reload replaces the rows
     * instead of appending to them.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Rows currently shown. It holds the same map objects as dataList and is rebuilt by
     * filterData.
     */
    private List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();

    /**
     * Two entries per kept row: the lowercased company name and the lowercased product name.
     */
    private List<Map<String, Object>> autoList = new ArrayList<Map<String, Object>>();

    /***
     * 关闭界面
     * @param v
     */
    @OnClick(R.id.come_back)
    public void come_back_on_click(View v) {
        ReportLsycActivity.this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_report_lsyc);
        //绑定
        ViewUtils.inject(this);

        //清单加载器
        emptyUtil = new ListViewEmptyUtil();

        emptyUtil.init(report_list, "空空如也");

        // Only an emptied box affects the list, by resetting pageList to all rows.
        auto_search.addTextChangedListener(AutoTextWatcher);

        // Left-aligns the text while the box is focused, and centres it otherwise.
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    auto_search.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                } else {
                    auto_search.setGravity(Gravity.CENTER);
                }

            }
        });


        // Runs last, so the views are bound before the response handler uses them.
        initData();

    }

    /**
     * 自动完成
     */
    private TextWatcher AutoTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Acts only when the length reaches zero; a picked suggestion filters through the
            // click listener instead.
            if (s.length() == 0) {
                filterData("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_lsyc, menu);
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

	/*
	 * 加载数据
	 */

    private void initData() {

        // Cleared before posting, so a reload started through callback begins from empty lists.
        dataList.clear();
        pageList.clear();

        MyHttpCallBack callback = new MyHttpCallBack();

        // The request is sent with no body parameters.
        RequestParams params = new RequestParams();

        callback.onStartFunction = new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(ReportLsycActivity.this, "请稍候，系统处理中");
                }
            };

        callback.onSuccessFunction = new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    GlobFunction.pgHide();
                    try {
                        JSONObject resultjson = new JSONObject(responseInfo.result.toString());
                        // A server-reported error only shows its message for 2000 ms and renders
                        // nothing.
                        if (JsonUtil.isError(resultjson) == true) {
                            GlobFunction.autoShow(ReportLsycActivity.this, JsonUtil.getMessage(resultjson), 2000);
                        } else {
                            JSONArray jsonarry = resultjson.getJSONArray("rows");

                            // Copies each row's col0 to col10 under named keys; col10 is stored as
                            // passflag and also decides whether the row is kept.
                            for (int i = 0; i < jsonarry.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("id", ((JSONObject) jsonarry.get(i)).get("col0"));
                                map.put("djh", ((JSONObject) jsonarry.get(i)).get("col1"));
                                map.put("fsrq", ((JSONObject) jsonarry.get(i)).get("col2"));
                                map.put("ssgsname", ((JSONObject) jsonarry.get(i)).get("col3"));
                                map.put("ywymc", ((JSONObject) jsonarry.get(i)).get("col4"));
                                map.put("userpic", ((JSONObject) jsonarry.get(i)).get("col5"));
                                map.put("ch", ((JSONObject) jsonarry.get(i)).get("col6"));
                                map.put("qspmc", ((JSONObject) jsonarry.get(i)).get("col7"));
                                map.put("dj", ((JSONObject) jsonarry.get(i)).get("col8"));
                                map.put("lsxj", ((JSONObject) jsonarry.get(i)).get("col9"));
                                map.put("passflag", ((JSONObject) jsonarry.get(i)).get("col10"));

                                // col10 is compared as text, so a numeric 0 and the string "0"
                                // both count; a row with col10 of 1 is kept only when displayPass
                                // is true.
                                if (((JSONObject) jsonarry.get(i)).get("col10").toString().equals("0")) {
                                    dataList.add(map);
                                    pageList.add(map);
                                } else {
                                    if (displayPass == true) {
                                        dataList.add(map);
                                        pageList.add(map);
                                    }
                                }
                            }

                            // Builds suggestions from the kept rows, then renders them all, since
                            // pageList still matches dataList.
                            createAutoData();

                            loadPage();

                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged. Nothing is rendered, and rows added before
                        // the bad one stay in both lists.
                        Log.i("0", "转化为json出错!");
                    }
                }
            };

            // A transport failure only hides the progress dialog.
            callback.onFailureFunction = new IonFailure() {
                @Override
                public void onFailure(HttpException e, String s) {
                    GlobFunction.pgHide();
                }
            };

            MyHttp.post("/report/reportXttxAction_lsjgyc.action", params, callback);
        }



    /**
     * 提取自动完成的数据
     */
    private void createAutoData() {
        // Cleared first, so a reload replaces the earlier suggestions instead of appending to
        // them.
        autoList.clear();
        for (Map<String, Object> map : dataList) {
            // Both names are lowercased so that a picked suggestion matches the lowercased
            // comparison in filterData.
            String ssgsname = map.get("ssgsname").toString().toLowerCase();
            String qspmc = map.get("qspmc").toString().toLowerCase();

            Map<String, Object> temp = new HashMap<String, Object>();
            // Each row adds two suggestions, so 10 kept rows give 20 entries, repeated names
            // included.
            temp.put("name", ssgsname);
            autoList.add(temp);

            temp = new HashMap<String, Object>();
            temp.put("name", qspmc);
            autoList.add(temp);
        }

        searchAdapter = new AutoSearchListAdapter(this, autoList);
        auto_search.setAdapter(searchAdapter);
        // Suggestions appear after the first typed character.
        auto_search.setThreshold(1);
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is an autoList map, so its name is already lowercased.
                Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                String flag = item.get("name").toString();
                // Setting the text fires the watcher, which ignores text that is not empty.
                auto_search.setText(flag);
                filterData(flag);

                /**隐藏软键盘**/
                InputMethodManager imm = (InputMethodManager) ReportLsycActivity.this.getSystemService(ReportLsycActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);


            }

        });

    }

    /**
     * 对数据进行过滤
     *
     * @param flag
     */
    private void filterData(String flag) {
        // Emptied and refilled from dataList on each call, so every filter starts from the full
        // result.
        pageList.clear();
        //重新过滤

        if (flag.equals("")) {
            for (Map<String, Object> temp : dataList) {
                pageList.add(temp);
            }
        } else {
            for (Map<String, Object> temp : dataList) {
                // A row is kept when its lowercased company name or its lowercased product name
                // equals flag; for example, "abc" keeps a row whose company is "ABC" even if its
                // product name differs.
                if (!temp.get("ssgsname").toString().toLowerCase().equals(flag)
                        && !temp.get("qspmc").toString().toLowerCase().equals(flag)) {
                    continue;
                }
                pageList.add(temp);
            }
        }
        loadPage();
    }


    private void loadPage() {

        // A new adapter is built on every call with pageList and the reload callback.
        ReportLsycListAdapter adapter = new ReportLsycListAdapter(ReportLsycActivity.this, pageList, callback);//创建一个适配器对象
        report_list.setAdapter(adapter);
        // Passes the size of dataList, so the empty state depends on whether any rows were kept,
        // not on how many pass the filter.
        emptyUtil.show(dataList.size());
    }

}
