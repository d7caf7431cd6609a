/*
 * Loads report rows from a server endpoint, shows them in a list with quantity and amount totals,
 * and lets the user narrow the list by picking a name from an auto-complete box. onCreate binds
 * the views and calls initData once. Its success callback puts each row map into both dataList and
 * pageList, then createAutoData builds the suggestions and loadPage redraws. filterData rebuilds
 * pageList from dataList, so dataList keeps the full result and pageList holds only what is shown.
 * When cbjm is true, the amount total is hidden and the flag is passed on to the row adapter.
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
import yx.adapter.ReportMyKcListAdapter;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.util.RePortComputer;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class ReportMyKcActivity extends AppCompatActivity {

    /**
     * Bound to report_list in onCreate and given a row count on each loadPage.
     */
    private ListViewEmptyUtil emptyUtil = new ListViewEmptyUtil();

    @ViewInject(R.id.come_back)
    private ImageButton come_back;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v){
        finish();
    }
    //<editor-fold desc="布局控件">
    @ViewInject(R.id.sum_sl)
    private TextView sum_sl;

    @ViewInject(R.id.sum_je)
    private TextView sum_je;

    @ViewInject(R.id.report_list)
    private ListView report_list;

    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;

    //</editor-fold>

    //<editor-fold desc="转换内容">
    private boolean  cbjm                           = YxGlobal.haveQx("bb_mykc","pcb");           //是否进行打码
    /**
     * Filled only by the success callback; filterData reads it but never changes it.
     */
    private List<Map<String,Object>> dataList       = new ArrayList<>();    //原始数据集合
    private List<Map<String,Object>> pageList       = new ArrayList<>();    //分页数据集合
    /**
     * Parallel to dataList: entry i holds only the lowercased qspmc of row i under the key name,
     * which the suggestion adapter and the item click read.
     */
    private List<Map<String,Object>> autoList       = new ArrayList<>();    //自动搜索数据集合
    //</editor-fold>

    //<editor-fold desc="控件适配器">
    private AutoSearchListAdapter searchAdapter;                            //自动匹配适配器
    //</editor-fold>

    //<editor-fold desc="监听器">
    private TextWatcher AutoTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only an emptied box resets the list to all rows; typing text alone does not filter,
            // because rows are narrowed only when a suggestion is clicked.
            if(s.length() == 0){
                filterData("");
            }
        }
        public void afterTextChanged(Editable s) {}
    };

    //</editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_my_kc);
        // Injection must run before any use of the @ViewInject fields, which stay null until then.
        ViewUtils.inject(this);

        emptyUtil.init(report_list,"空空如也");
        auto_search.addTextChangedListener(AutoTextWatcher);
        auto_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    auto_search.setGravity(Gravity.CENTER_VERTICAL  | Gravity.LEFT);
                }else{
                    auto_search.setGravity(Gravity.CENTER );
                }
            }
        });

        // With cbjm set, the amount total is removed from the layout and takes no space.
        if(cbjm){
            sum_je.setVisibility(View.GONE);
        }
        // The request is asynchronous, so the list and totals stay blank until the success
        // callback calls loadPage.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_my_kc, menu);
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


    /**
     * Posts one request with no parameters; the start handler shows a progress dialog, and both
     * the success and the failure handler hide it.
     */
    private void initData() {
        final MyHttpCallBack callBack = new MyHttpCallBack();

        //<editor-fold desc="调用 onStart 函数">
        callBack.onStartFunction =  new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(ReportMyKcActivity.this, "请稍候，系统处理中");
            }
        };
        //</editor-fold>

        //<editor-fold desc="调用 OnSuccess函数">
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();
                try {
                    JSONObject res =  new JSONObject(responseInfo.result.toString());
                    // An error response shows its message for 2000 ms and leaves both lists as
                    // they were.
                    if(JsonUtil.isError(res)){
                        GlobFunction.autoShow(ReportMyKcActivity.this,JsonUtil.getMessage(res),2000);
                    }else{
                        // Each row is read by position: col0 to col3 become spdm, qspmc, sl and
                        // je. The same map object goes into both lists, so filtering never copies
                        // rows.
                        JSONArray list = res.getJSONArray("rows");

                        for(int i = 0;i<list.length();i++){
                            Map<String,Object> map = new HashMap<>();
                            map.put("spdm",((JSONObject)list.get(i)).get("col0"));
                            map.put("qspmc",((JSONObject)list.get(i)).get("col1"));
                            map.put("sl",((JSONObject)list.get(i)).get("col2"));
                            map.put("je",((JSONObject)list.get(i)).get("col3"));

                            dataList.add(map);
                            pageList.add(map);
                        }
                        // createAutoData has to come after the loop because it reads the filled
                        // dataList; loadPage then redraws from pageList.
                        createAutoData();
                        loadPage();
                    }
                } catch (JSONException e) {
                    Log.i("0", "转化为json出错!");
                }
            }
        };
        //</editor-fold>

        //<editor-fold desc="调用 OnFailure函数">
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request only hides the progress dialog, and the list stays empty.
                GlobFunction.pgHide();
            }
        };
        //</editor-fold>
        MyHttp.post("/report/reportKcRb_doSearchManage.action",null,callBack);
    }

    //<editor-fold desc="手动函数">
    private void createAutoData() {
        // Clearing first means a second call replaces the suggestions instead of adding to them.
        autoList.clear();
        for (Map temp : dataList) {
            // The name is lowercased here so that the value later passed to filterData matches its
            // lowercased comparison; for example, a row named ABC is offered as abc and matched as
            // abc.
            String qspmc = temp.get("qspmc").toString().toLowerCase();
            Map<String,Object> autoMap = new HashMap<>();

            autoMap.put("name",qspmc);
            autoList.add(autoMap);
        }
        searchAdapter = new AutoSearchListAdapter(ReportMyKcActivity.this, autoList);
        auto_search.setAdapter(searchAdapter);
        // A threshold of 1 shows suggestions as soon as one character is typed.
        auto_search.setThreshold(1);
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is one of the autoList maps, so its name key holds the
                // lowercased qspmc.
                String qspmc = ((Map) parent.getItemAtPosition(position)).get("name").toString();
                auto_search.setText(qspmc);
                filterData(qspmc);
                // Hides the soft keyboard after a pick so the filtered list is not covered.
                InputMethodManager imm = (InputMethodManager) ReportMyKcActivity.this.getSystemService(ReportMyKcActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
            }
        });
    }

    /**
     * An empty string restores every row. Any other value keeps only the rows whose lowercased
     * qspmc equals it exactly, so a repeated name keeps all of its rows and a partial name matches
     * none.
     */
    private void filterData(String qspmc){
        pageList.clear();

        if(qspmc.equals("")){
            for(Map<String,Object> temp : dataList){
                pageList.add(temp);
            }

        }else{
            for(Map<String,Object> temp : dataList){
                if(temp.get("qspmc").toString().toLowerCase().equals(qspmc)){
                    pageList.add(temp);
                }
            }
        }
        loadPage();
    }

    private void loadPage() {
        // getSum receives pageList and the field list sl,je, so the totals follow the current
        // filter rather than the full data.
        Map<String,Object> sumRow = RePortComputer.getSum(pageList,"sl,je");
        sum_sl.setText(GlobFunction.formatSl(sumRow.get("sl")) + YxGlobal.slFlag);
        sum_je.setText(GlobFunction.getMoneyFomat(sumRow.get("je")));
        // A new adapter is built on each call over the same pageList instance, with cbjm passed
        // through for the rows.
        ReportMyKcListAdapter adapter = new ReportMyKcListAdapter(this,pageList,cbjm);
        report_list.setAdapter(adapter);
        // The count passed here is the size of the full dataList.
        emptyUtil.show(dataList.size());
    }

    //</editor-fold>
}
