/*
 * Shows one day's report rows for the date in date_fsrq, with quantity, amount and lr totals, and
 * lets the user narrow the rows to one ssgsname picked from an auto-complete box. onCreate sets
 * the date to today and calls initData. Picking a different date in the dialog calls initData
 * again, which empties both lists, redraws, and posts that date as both fsrqq and fsrqz. The
 * success callback fills dataList and pageList with the same row maps, then createAutoData
 * rebuilds the suggestions and loadPage redraws. filterData rebuilds pageList from dataList, which
 * keeps the full result. When cbjm is true, the lr total is hidden.
 */
package yx.report;

import android.app.DatePickerDialog;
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
import yx.adapter.ReportMySellListAdapter;
import yx.util.DateUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.util.RePortComputer;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class ReportMySellActivity extends AppCompatActivity {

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

    @ViewInject(R.id.sum_lr)
    private TextView sum_lr;

    @ViewInject(R.id.report_list)
    private ListView report_list;

    @ViewInject(R.id.auto_search)
    private AutoCompleteTextView auto_search;


    @ViewInject(R.id.date_fsrq)
    private TextView date_fsrq;
    @OnClick(R.id.date_fsrq)
    public void date_fsrq_on_click(View v){
        // The picker opens at the date currently shown, split into parts by DateUtil.getDatePart.
        int year = DateUtil.getDatePart(date_fsrq.getText().toString(), "Y");
        int month = DateUtil.getDatePart(date_fsrq.getText().toString(),"M");
        int day = DateUtil.getDatePart(date_fsrq.getText().toString(),"D");

        // DatePickerDialog counts months from 0, so the shown month is reduced by 1; for example,
        // shown month 3 opens at index 2. This pairs with the +1 in onDateSet.
        DatePickerDialog dateDg  = new DatePickerDialog(this,fsrqDateListener,year,month-1,day);
        dateDg.show();
    }
    //</editor-fold>

    //<editor-fold desc="监听器">
    private DatePickerDialog.OnDateSetListener fsrqDateListener= new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear arrives 0-based, hence the +1. Reloading only when the formatted date
            // differs means confirming the same day again sends no request.
            if(!date_fsrq.getText().toString().equals(DateUtil.getStringDate(year,monthOfYear+1,dayOfMonth))){
                // The text must be set before initData, because initData reads date_fsrq for both
                // request parameters and loadPage reads it for the adapter.
                date_fsrq.setText(DateUtil.getStringDate(year,monthOfYear+1,dayOfMonth));
                initData();
            }
        }
    };

    //</editor-fold>

    //<editor-fold desc="转换内容">
    private boolean  cbjm                           = YxGlobal.haveQx("bb_jrxs","pcb");           //是否进行打码
    /**
     * Replaced on each date change and filled only by the success callback; filterData reads it
     * but never changes it.
     */
    private List<Map<String,Object>> dataList       = new ArrayList<>();    //原始数据集合
    private List<Map<String,Object>> pageList       = new ArrayList<>();    //分页数据集合
    /**
     * Parallel to dataList: entry i holds only the lowercased ssgsname of row i under the key
     * name.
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
        setContentView(R.layout.activity_report_my_sell);
        // Injection must run before any use of the @ViewInject fields, which stay null until then.
        ViewUtils.inject(this);

        emptyUtil.init(report_list,"空空如也");
        // Set before initData, which posts this text as the report date.
        date_fsrq.setText(DateUtil.getCurrentDateString());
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

        // With cbjm set, the lr total is removed from the layout and takes no space.
        if(cbjm){
            sum_lr.setVisibility(View.GONE);
        }
        // The request is asynchronous, so the first loadPage inside initData shows empty totals
        // until the response arrives.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_my_sell, menu);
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

    //<editor-fold desc="核心逻辑">
    private void initData() {

        // Both lists are cleared so rows for a new date replace the old ones instead of being
        // appended, and redrawn at once so the list never counts rows its adapter no longer has.
        dataList.clear();
        pageList.clear();
        loadPage();

        final MyHttpCallBack callBack = new MyHttpCallBack();
        //<editor-fold desc="设置请求参数">
        RequestParams params = new RequestParams();
        // The same date goes in as both fsrqq and fsrqz, so the request covers a single day.
        params.addBodyParameter("fsrqq",date_fsrq.getText().toString());
        params.addBodyParameter("fsrqz",date_fsrq.getText().toString());
        //</editor-fold>

        //<editor-fold desc="调用 onStart 函数">
        callBack.onStartFunction =  new IonStart() {
            // The progress dialog shown here is hidden by both the success and the failure
            // handler.
            @Override
            public void onStart() {
                GlobFunction.pgShow(ReportMySellActivity.this, "请稍候，系统处理中");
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
                    // An error response shows its message for 2000 ms and leaves the lists empty,
                    // as initData cleared them.
                    if(JsonUtil.isError(res)){
                        GlobFunction.autoShow(ReportMySellActivity.this,JsonUtil.getMessage(res),2000);
                    }else{
                        JSONArray list = res.getJSONArray("rows");

                        // Columns are mapped by position, col0 to col4. A missing column throws
                        // JSONException and leaves a partly filled list, which the catch shows.
                        for(int i = 0;i<list.length();i++){
                            Map<String,Object> map = new HashMap<>();
                            map.put("ssgs",((JSONObject)list.get(i)).get("col0"));
                            map.put("ssgsname",((JSONObject)list.get(i)).get("col1"));
                            map.put("sl",((JSONObject)list.get(i)).get("col2"));
                            map.put("je",((JSONObject)list.get(i)).get("col3"));
                            map.put("lr",((JSONObject)list.get(i)).get("col4"));

                            // The same map object goes into both lists, so filtering never copies
                            // rows.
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
                    // createAutoData does not run on this path, so the suggestions still come from
                    // the previous load.
                    GlobFunction.autoShow(ReportMySellActivity.this,"转化为json出错!",2000);
                    loadPage();
                }
            }
        };
        //</editor-fold>

        //<editor-fold desc="调用 OnFailure函数">
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request only hides the progress dialog; the list stays as initData
                // emptied it.
                GlobFunction.pgHide();
            }
        };
        //</editor-fold>
        MyHttp.post("/report/reportMySell_Jrxs.action",params,callBack);
    }

    //<editor-fold desc="手动函数">
    private void createAutoData() {
        // Clearing first keeps the suggestions from piling up across date changes, since this runs
        // after each successful load.
        autoList.clear();
        for (Map temp : dataList) {
            // The name is lowercased here so that the value later passed to filterData matches its
            // lowercased comparison; for example, a row named ABC is offered as abc.
            String ssgsname = temp.get("ssgsname").toString().toLowerCase();
            Map<String,Object> autoMap = new HashMap<>();

            autoMap.put("name",ssgsname);
            autoList.add(autoMap);
        }
        searchAdapter = new AutoSearchListAdapter(ReportMySellActivity.this, autoList);
        auto_search.setAdapter(searchAdapter);
        // A threshold of 1 shows suggestions as soon as one character is typed.
        auto_search.setThreshold(1);
        auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is one of the autoList maps, so its name key holds the
                // lowercased ssgsname.
                String ssgsname = ((Map) parent.getItemAtPosition(position)).get("name").toString();
                auto_search.setText(ssgsname);
                filterData(ssgsname);
                // Hides the soft keyboard after a pick so the filtered list is not covered.
                InputMethodManager imm = (InputMethodManager) ReportMySellActivity.this.getSystemService(ReportMySellActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
            }
        });
    }

    /**
     * An empty string restores every row. Any other value keeps only the rows whose lowercased
     * ssgsname equals it exactly, so a repeated name keeps all of its rows and a partial name
     * matches none.
     */
    private void filterData(String ssgsname){
        pageList.clear();

        if(ssgsname.equals("")){
            for(Map<String,Object> temp : dataList){
                pageList.add(temp);
            }

        }else{
            for(Map<String,Object> temp : dataList){
                if(temp.get("ssgsname").toString().toLowerCase().equals(ssgsname)){
                    pageList.add(temp);
                }
            }
        }
        loadPage();
    }

    private void loadPage() {
        // getSum receives pageList and the field list sl,je,lr, so all three totals follow the
        // current filter rather than the full data.
        Map<String,Object> sumRow = RePortComputer.getSum(pageList,"sl,je,lr");
        sum_sl.setText(GlobFunction.formatSl(sumRow.get("sl")) + YxGlobal.slFlag);
        sum_je.setText(GlobFunction.getMoneyFomat(sumRow.get("je")));
        sum_lr.setText(GlobFunction.getMoneyFomat(sumRow.get("lr")));
        // The adapter gets the shown date as both its start and end arguments, matching the
        // single-day request, and cbjm for the rows.
        ReportMySellListAdapter adapter = new ReportMySellListAdapter(this,pageList,cbjm,date_fsrq.getText().toString(),date_fsrq.getText().toString());
        report_list.setAdapter(adapter);
        // The count passed here is the size of the full dataList.
        emptyUtil.show(dataList.size());
    }

    //</editor-fold>
    //</editor-fold>
}
