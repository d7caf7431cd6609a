/*
 * Shows one day's report rows fetched from the server, with a total of the je column and a search
 * by name. onCreate sets the date to today and calls initData, which clears the shared dataList
 * and pageList and posts the date. On success it fills both lists from the reply's rows, rebuilds
 * the suggestions with createAutoData and redraws with loadPage. dataList keeps every loaded row
 * and pageList the rows being drawn; filterData rebuilds pageList from dataList, and loadPage
 * reads pageList for both the total and the adapter. Picking a new date in the dialog runs the
 * whole cycle again.
 */
package yx.report;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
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
import yx.adapter.ReportJrYykListAdapter;
import yx.util.DateUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.util.RePortComputer;
import yx.x6manage.R;

public class ReportJrYykActivity extends AppCompatActivity {


    /**
     * Bound to the list view in onCreate and told a row count on every redraw by loadPage.
     */
    private ListViewEmptyUtil emptyUtil = new ListViewEmptyUtil();

    //合计
    @ViewInject(R.id.sum_je)
    private TextView sum_je;

    //返回按钮
    @ViewInject(R.id.come_back)
    private ImageButton come_back;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v) {
        this.finish();
    }

    //发生日期
    @ViewInject(R.id.date_fsrq)
    private TextView date_fsrq;

    /**
     * Year, month and day are read back from the shown date text, so the picker opens on the
     * current selection. DatePickerDialog counts months from zero, hence m - 1: a shown month of 3
     * opens the picker at index 2.
     */
    @OnClick(R.id.date_fsrq)
    public void date_fsrq_on_click(View v) {
        int y, m, d;
        y = DateUtil.getDatePart(date_fsrq.getText().toString(), "Y");
        m = DateUtil.getDatePart(date_fsrq.getText().toString(), "M");
        d = DateUtil.getDatePart(date_fsrq.getText().toString(), "D");
        DatePickerDialog dateDg = new DatePickerDialog(this, fsrqDateListener, y, m - 1, d);
        dateDg.show();
    }

    //发生日期选择监听
    private DatePickerDialog.OnDateSetListener fsrqDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker returns a zero-based month, so 1 is added before formatting. A new
            // request is sent only when the chosen date differs from the shown one, so picking the
            // same day again does nothing.
            if (!date_fsrq.getText().toString().equals(DateUtil.getStringDate(year, monthOfYear + 1, dayOfMonth))) {
                date_fsrq.setText(DateUtil.getStringDate(year, monthOfYear + 1, dayOfMonth));
                initData();
            }
        }
    };

    //记录列表
    @ViewInject(R.id.report_list)
    private ListView report_list;

    /**
     * dataList holds every row of the last load and feeds both the filter and the suggestions;
     * pageList holds the subset being drawn. Both lists hold the same map objects.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private List<Map<String, Object>> pageList = new ArrayList<>();

    //自动完成
    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;

    /**
     * One entry per loaded row, holding its lowercased ssgsname under "name"; rows with equal
     * names give equal entries.
     */
    private List<Map<String, Object>> autoList = new ArrayList<>();
    private AutoSearchListAdapter searchAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_jr_yyk);

        // Must run after setContentView and before any annotated view is used, because those
        // fields stay null until injected.
        ViewUtils.inject(this);

        emptyUtil.init(report_list, "空空如也");

        // This text is the only date state: the request, the adapter and the picker all read the
        // date back from this view.
        date_fsrq.setText(DateUtil.getCurrentDateString());

        auto_search.addTextChangedListener(AutoTextWatcher);

        // Left-aligns the search text while it is being edited and centres it once focus leaves.
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
        getMenuInflater().inflate(R.menu.menu_report_jr_yyk, menu);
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
        // Both lists are emptied and redrawn at once, so the list never counts rows its adapter
        // no longer has, and a failed or error reply leaves an empty list and a zero total.
        dataList.clear();
        pageList.clear();
        loadPage();

        // 回调函数
        MyHttpCallBack callBack = new MyHttpCallBack();
        RequestParams params = new RequestParams();
        // The same date is sent as both fsrqq and fsrqz, so the request covers a single day.
        params.addBodyParameter("fsrqq", date_fsrq.getText().toString());
        params.addBodyParameter("fsrqz", date_fsrq.getText().toString());

        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(ReportJrYykActivity.this, "请稍候，系统处理中");
            }
        };

        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();
                try {
                    // A body that is not valid JSON, or that has no rows array, throws
                    // JSONException and goes to the catch below.
                    JSONObject jo = new JSONObject(responseInfo.result.toString());
                    // On an error reply only the message is shown; the lists were already emptied
                    // and drawn at the start of initData.
                    if (JsonUtil.isError(jo)) {//判断处理
                        GlobFunction.autoShow(ReportJrYykActivity.this, JsonUtil.getMessage(jo), 2000);
                    } else {
                        // Columns are mapped by position: col0 to ssgs, col1 to ssgsname, col2 to
                        // je. A missing column throws JSONException after the earlier rows were
                        // already added, and the page is then drawn with those rows.
                        JSONArray listjson = jo.getJSONArray("rows");
                        for (int i = 0; i < listjson.length(); i++) {
                            Map<String, Object> listmap = new HashMap<String, Object>();
                            listmap.put("ssgs", ((JSONObject) listjson.get(i)).get("col0"));
                            listmap.put("ssgsname", ((JSONObject) listjson.get(i)).get("col1"));
                            listmap.put("je", ((JSONObject) listjson.get(i)).get("col2"));

                            //需要搜索处理
                            dataList.add(listmap);
                            pageList.add(listmap);
                        }
                        // Runs after the loop so the suggestions see every new row in dataList,
                        // and before loadPage draws them.
                        createAutoData();
                        loadPage();
                    }
                } catch (JSONException e) {
                    // The progress dialog was already hidden above.
                    Log.i("0", "转化为json出错!");
                    GlobFunction.autoShow(ReportJrYykActivity.this, "转化为json出错!", 2000);
                    // Redraws with whatever rows were added before the parse failed.
                    loadPage();
                }
            }
        };
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();
                // On a transport failure the message from the callback is shown and the list stays
                // as it was cleared at the start.
                GlobFunction.autoShow(ReportJrYykActivity.this, msg, 2000);
            }
        };

        // Everything after this post happens in the start, success and failure callbacks set
        // above.
        MyHttp.post("/report/reportMySell_JrYjk.action", params, callBack);
    }

    //自动完成数据
    private void createAutoData() {
        // Cleared first so that repeated loads do not pile up names from earlier dates.
        autoList.clear();
        for (Map<String, Object> temp : dataList) {
            String ssgsname = temp.get("ssgsname").toString().toLowerCase();
            Map<String, Object> dm = new HashMap<>();
            dm.put("name", ssgsname);
            autoList.add(dm);
        }
        // A new adapter and a new item listener are set on every successful load.
        searchAdapter = new AutoSearchListAdapter(this, autoList);
        auto_search.setAdapter(searchAdapter);
        // Suggestions appear after the first typed character.
        auto_search.setThreshold(1);
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> mi = (Map<String, Object>) parent.getItemAtPosition(position);
                String name = mi.get("name").toString();
                auto_search.setText(name);
                // Filters by the picked name, which is already lowercased; for example picking
                // "abc" shows every row whose ssgsname lowercases to "abc".
                filterData(name);
                // Hides the soft keyboard once a suggestion is chosen.
                InputMethodManager in = (InputMethodManager) ReportJrYykActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
            }
        });
    }

    private TextWatcher AutoTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing alone never filters the list; only emptying the box brings all rows back,
            // through filterData with an empty key.
            if (s.length() == 0) {
                filterData("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void filterData(String searchKey) {
        //过滤
        pageList.clear();
        // An empty key copies every row back. Any other key keeps only rows whose lowercased
        // ssgsname equals the whole key, so "ab" matches nothing unless a name is exactly "ab".
        if (searchKey.equals("")) {
            for (Map<String, Object> temp : dataList) {
                pageList.add(temp);
            }
        } else {
            for (Map<String, Object> temp : dataList) {
                if (temp.get("ssgsname").toString().toLowerCase().equals(searchKey)) {
                    pageList.add(temp);
                }
            }
        }
        loadPage();
    }

    private void loadPage() {
        // 装入数据
        Map<String, Object> sum = RePortComputer.getSum(pageList, "je");
        // The total is taken over pageList, so it follows the filter: with rows of je 10 and 5 and
        // a filter keeping only the first, the total shows 10.
        sum_je.setText(GlobFunction.getMoneyFomat(sum.get("je")));

        // A fresh adapter is built on every redraw and gets the shown date as both ends of the
        // range.
        ReportJrYykListAdapter adapter = new ReportJrYykListAdapter(this, pageList,
                date_fsrq.getText().toString(),
                date_fsrq.getText().toString());
        report_list.setAdapter(adapter);
        // Gets the size of dataList, the whole load, rather than that of the filtered pageList.
        emptyUtil.show(dataList.size());
    }

}
