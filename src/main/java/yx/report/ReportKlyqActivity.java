/*
 * Shows one report list that is fetched in a single request, and lets the user narrow it by
 * picking a product-name suggestion. onCreate binds the views, wires up the search box and calls
 * initData. The success callback fills dataList and pageList with the same row maps.
 * createAutoData then builds suggestions from dataList, and loadPage renders pageList with its
 * totals. filterData rebuilds pageList from dataList and calls loadPage again, so dataList holds
 * the full result while pageList holds the rows on screen.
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
import android.widget.TextView;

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
import yx.adapter.ReportKcyqListAdapter;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.util.RePortComputer;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class ReportKlyqActivity extends AppCompatActivity {

    @ViewInject(R.id.report_list)
    private ListView report_list;

    @ViewInject(R.id.come_back)
    private ImageButton come_back;

    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;

    @ViewInject(R.id.sum_je)
    private TextView sum_je;
    @ViewInject(R.id.sum_sl)
    private TextView sum_sl;
    /**
     * Read once when the activity is constructed. When true, onCreate hides the amount total, and
     * the same flag is passed to the list adapter.
     */
    private boolean cbjm = YxGlobal.haveQx("bb_jxc_klyj", "pcb");//成本价格是否不显示

    private ListViewEmptyUtil emptyUtil;


    /**
     * Full result of the request. Only initData adds to it; filterData only reads it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Rows currently shown. It holds the same map objects as dataList, not copies, and filterData
     * rebuilds it.
     */
    private List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();

    /**
     * One map per row of dataList, whose name key holds the lowercased product name; it backs the
     * search suggestions.
     */
    private List<Map<String, Object>> autoList = new ArrayList<Map<String, Object>>();

    /***
     * 关闭界面
     * @param v
     */
    @OnClick(R.id.come_back)
    public void come_back_on_click(View v) {
        ReportKlyqActivity.this.finish();
    }

    private AutoSearchListAdapter searchAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_report_klyq);
        //绑定
        ViewUtils.inject(this);

        //清单加载器
        emptyUtil = new ListViewEmptyUtil();

        emptyUtil.init(report_list, "空空如也");

        // The watcher reacts only when the box becomes empty, which restores the full list; typing
        // alone never filters.
        auto_search.addTextChangedListener(AutoTextWatcher);

        // Left-aligns the text while the box has focus for editing, and centres it otherwise.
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


        // Hides the amount total before any data arrives. loadPage still sets its text, but it
        // stays invisible.
        if (cbjm == true) {
            sum_je.setVisibility(View.GONE);
        }


        // Runs last, so the views and listeners are bound before the response handler uses them.
        initData();

    }

    /**
     * 自动完成
     */
    private TextWatcher AutoTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Fires on every edit but acts only when the length drops to zero, for example after
            // the last character is deleted.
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
        getMenuInflater().inflate(R.menu.menu_report_klyq, menu);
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

    /***
     * 加载数据
     */
    private void initData() {

        // One progress dialog is shared by the start, success and failure handlers: it is shown on
        // start and hidden first in both success and failure.
        MyHttpCallBack callback = new MyHttpCallBack();

        callback.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(ReportKlyqActivity.this, "请稍候，系统处理中");
            }
        };

        callback.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();
                try {

                    // JSONObject.get throws when a column is missing. The catch then tells the
                    // user, but rows added before the bad one stay in both lists, and no
                    // suggestions or totals are built.
                    JSONObject resultjson = new JSONObject(responseInfo.result.toString());

                    // A server-reported error only shows its message for 2000 ms; nothing is added
                    // or rendered.
                    if (JsonUtil.isError(resultjson) == true) {
                        GlobFunction.autoShow(ReportKlyqActivity.this, JsonUtil.getMessage(resultjson), 2000);
                    } else {
                        JSONArray jsonarry = resultjson.getJSONArray("rows");
                        // Copies each row's col0 to col7 under named keys. The same map goes into
                        // both lists, so filtering works on identical objects.
                        for (int i = 0; i < jsonarry.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("gysdm", ((JSONObject) jsonarry.get(i)).get("col0"));
                            map.put("gysmc", ((JSONObject) jsonarry.get(i)).get("col1"));
                            map.put("spdm", ((JSONObject) jsonarry.get(i)).get("col2"));
                            map.put("qspmc", ((JSONObject) jsonarry.get(i)).get("col3"));
                            map.put("kl", ((JSONObject) jsonarry.get(i)).get("col4"));
                            map.put("yq", ((JSONObject) jsonarry.get(i)).get("col5"));
                            map.put("sl", ((JSONObject) jsonarry.get(i)).get("col6"));
                            map.put("je", ((JSONObject) jsonarry.get(i)).get("col7"));
                            dataList.add(map);
                            pageList.add(map);
                        }


                        // Builds suggestions from the full list, then renders all rows, since
                        // pageList still matches dataList here.
                        createAutoData();
                        loadPage();
                    }

                } catch (JSONException ex) {
                    Log.i("0", "转化为json出错!");
                    GlobFunction.autoShow(ReportKlyqActivity.this, "转化为json出错!", 2000);
                }
            }
        };
        // A transport failure only hides the progress dialog. No message is shown and nothing is
        // rendered.
        callback.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException e, String s) {
                GlobFunction.pgHide();
            }
        };

        // Posts with no request parameters.
        MyHttp.post("/report/reportXttxAction_klyj.action", null, callback);
    }

    /**
     * 提取自动完成的数据
     */
    private void createAutoData() {
        // Cleared first, so a rebuild replaces the earlier suggestions instead of appending to
        // them.
        autoList.clear();
        for (Map<String, Object> map : dataList) {
            // Lowercased so that a picked suggestion equals the lowercased name that filterData
            // compares; for example, a row name "ABC" becomes the suggestion "abc".
            String qspmc = map.get("qspmc").toString().toLowerCase();
            Map<String, Object> temp = new HashMap<String, Object>();
            temp.put("name", qspmc);
            autoList.add(temp);
        }

        // Each rebuild creates a new adapter that replaces the previous one on the box.
        searchAdapter = new AutoSearchListAdapter(this, autoList);
        auto_search.setAdapter(searchAdapter);
        // Suggestions appear after the first typed character.
        auto_search.setThreshold(1);
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is one of the autoList maps, so its name is already lowercased.
                Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                String flag = item.get("name").toString();
                // Setting the text fires the watcher, but the watcher ignores text that is not
                // empty.
                auto_search.setText(flag);
                filterData(flag);
                /**隐藏软键盘**/
                InputMethodManager imm = (InputMethodManager) ReportKlyqActivity.this.getSystemService(ReportKlyqActivity.this.INPUT_METHOD_SERVICE);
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
        // Emptied and refilled from dataList on each call, so filters never stack: every call
        // starts from the full result.
        pageList.clear();
        //重新过滤

        if (flag.equals("")) {
            for (Map<String, Object> temp : dataList) {
                pageList.add(temp);
            }
        } else {
            for (Map<String, Object> temp : dataList) {
                String qspmc = temp.get("qspmc").toString().toLowerCase();
                // Keeps rows whose lowercased product name equals flag exactly; for example, "abc"
                // keeps rows named "ABC" or "abc" but not "abcd".
                if (qspmc.equals(flag)) {
                    pageList.add(temp);
                }
            }
        }
        loadPage();
    }

    /**
     * 加载数据
     */
    private void loadPage() {

        // Totals are computed over the visible rows only, so picking a filter changes the sums.
        // The result is read back under the same sl and je keys.
        Map<String, Object> sumrow = RePortComputer.getSum(pageList, "sl,je");

        // The formatted quantity total is followed by the unit suffix YxGlobal.slFlag.
        sum_sl.setText(GlobFunction.formatSl(sumrow.get("sl")) + YxGlobal.slFlag);
        sum_je.setText(GlobFunction.getMoneyFomat(sumrow.get("je")));


        // A new adapter over pageList is set on every call, which redraws the whole list.
        ReportKcyqListAdapter adapter = new ReportKcyqListAdapter(ReportKlyqActivity.this, pageList,cbjm);//创建一个适配器对象
        report_list.setAdapter(adapter);
        // Passes the size of dataList, so the empty state depends on whether any rows were loaded,
        // not on how many pass the filter.
        emptyUtil.show(dataList.size());
    }
}
