/*
 * Lets the user set a unit price and a discount for each goods row of an outbound document, then
 * posts the whole document to the server. The header, the goods rows, the per-item list ch_list
 * and a completion callback all arrive through the app's shared store and are read once in
 * onCreate. Price edits come back from the list adapter through changePrice, which rewrites the
 * matching rows and refreshes the totals. On save, createrows expands ch_list into detail lines
 * priced from rows. The callback runs only after the server reports no error.
 */
package yx.yw;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.adapter.PfckSpxxListAdapter;
import yx.control.ICallback;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.RePortComputer;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class PfCkInputPriceActivity extends AppCompatActivity {

    //数据源
    private List<Map<String, Object>> ch_list = new ArrayList<>();
    /**
     * Goods rows shown in the list; the adapter, changePrice and setSum all work on this same
     * list, so an edit here is what the screen and the totals show.
     */
    private List<Map<String, Object>> rows = new ArrayList<>();
    private Map<String, Object> header = null;
    private PfckSpxxListAdapter adapter = null;
    /**
     * Supplied by the opening screen through the shared store and run only after a successful
     * save.
     */
    private ICallback save_callback = null;
    @ViewInject(R.id.btn_save)
    private Button btn_save;
    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @ViewInject(R.id.sum_sl)
    private TextView sum_sl;
    @ViewInject(R.id.sum_je)
    private TextView sum_je;
    @ViewInject(R.id.row_list)
    private ListView row_list;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) { this.finish(); }

    @OnClick(R.id.btn_save)
    public void btn_save_on_click(View view) {
        //创建json主体
        JSONObject saveobject = new JSONObject();
        // The header map becomes the body of the vo object, and the detail lines are added to it
        // under rows.
        JSONObject saveHeader = JsonUtil.MaptoJson(header);
        try {
            saveHeader.put("rows",JsonUtil.MapListtoJsonarry(createrows()));
            saveobject.put("vo",saveHeader);
        } catch (JSONException e) {
            // If building the JSON fails, the trace is printed and the request is still sent with
            // whatever was built so far.
            e.printStackTrace();
        }
        //创建Http回调
        MyHttpCallBack callBack = new MyHttpCallBack();
        //传参
        RequestParams params = new RequestParams();
        // The whole document travels as one form field named postdata that holds the JSON text.
        params.addBodyParameter("postdata",saveobject.toString());
        //创建回调方法
        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(PfCkInputPriceActivity.this,"请稍候，系统处理中");
            }
        };
        //回调方法
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();
                try {
                    JSONObject data = new JSONObject(responseInfo.result.toString());
                    // A reply flagged as an error keeps the screen open and shows the server
                    // message for 2000 ms, so the user can change prices and save again.
                    if (JsonUtil.isError(data))
                        GlobFunction.autoShow(PfCkInputPriceActivity.this,JsonUtil.getMessage(data),2000L);
                    else{
                        Toast.makeText(PfCkInputPriceActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                        // The screen closes before the caller is notified.
                        PfCkInputPriceActivity.this.finish();
                        if (save_callback != null)
                            save_callback.callback();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; the screen stays open and the
                    // progress box has already been hidden.
                    Log.i("0","转化为json出错!");
                }
            }
        };
        //回调方法
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();
                // A network failure shows the library's message for 2000 ms and leaves the screen
                // open for another try.
                GlobFunction.autoShow(PfCkInputPriceActivity.this, msg, 2000L);
            }
        };
        //发起请求
        MyHttp.post("/jxc/jxcPfckAction_pfck.action",params,callBack);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pf_ck_input_price);
        ViewUtils.inject(this);
        //获取传递来的数据
        header = (Map<String,Object>)YxGlobal.thisApp.getShare("header");
        ch_list = (List<Map<String, Object>>) YxGlobal.thisApp.getShare("ch_list");
        rows = (List<Map<String, Object>>) YxGlobal.thisApp.getShare("rows");
        save_callback = (ICallback)YxGlobal.thisApp.getShare("callback");
        // The adapter gets the same rows list and calls changePrice after the user edits a price.
        adapter = new PfckSpxxListAdapter(this,rows,changePrice);
        row_list.setAdapter(adapter);
        // Totals are shown once at start and again after each price change.
        setSum();
    }

    //回调函数
    private ICallback changePrice = new ICallback() {
        @Override
        public void callback() {
           // The adapter leaves spdm, sl, dj and zkdj in the shared store before calling back; all
           // four are read as text and parsed here.
           Long spdm = Long.parseLong(YxGlobal.thisApp.getShare("spdm").toString());
            BigDecimal sl = new BigDecimal(YxGlobal.thisApp.getShare("sl").toString());
            BigDecimal dj = new BigDecimal(YxGlobal.thisApp.getShare("dj").toString());
            BigDecimal zkdj = new BigDecimal(YxGlobal.thisApp.getShare("zkdj").toString());
            for(Map<String,Object> map : rows)
                if (Long.parseLong(map.get("spdm").toString()) == spdm){
                    map.put("dj", dj);
                    map.put("zkdj", zkdj);
                    // Amount is quantity times the net price, e.g. sl 3, dj 10 and zkdj 2 give je
                    // = 3 × (10 − 2) = 24.
                    map.put("je", sl.multiply(dj.subtract(zkdj)));
                }
            adapter.notifyDataSetChanged();
            setSum();
        }
    };



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pf_ck_input_price, menu);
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

    //创建单据明细的方法
    private List<Map<String,Object>> createrows(){
        // Line numbers start at 1 and follow the order of ch_list.
        int i = 1 ;
        List<Map<String,Object>> rows = new ArrayList<>();
        for(Map<String, Object> temp :ch_list) {
            Map<String,Object> row = new HashMap<String,Object>();
            row.put("id","-1");
            row.put("line",i);
            row.put("spdm",temp.get("spdm"));
            row.put("ch",temp.get("ch"));
            //取对应商品行的单价和折扣
            BigDecimal dj =  new BigDecimal(getRowDataBySpdm(Long.parseLong(temp.get("spdm").toString())).get("dj").toString());
            BigDecimal zkdj =  new BigDecimal(getRowDataBySpdm(Long.parseLong(temp.get("spdm").toString())).get("zkdj").toString());
            //价格相关
            row.put("predj",dj);
            row.put("zkdj",zkdj);
            row.put("zkje",zkdj);
            // The price before discount goes to predj, and dj and je both hold the net price; e.g.
            // dj 10 and zkdj 2 give predj 10, dj 8 and je 8.
            row.put("dj",dj.subtract(zkdj));
            row.put("je",dj.subtract(zkdj));
            rows.add(row);
            i++;
        }
        return rows;
    }

    /**
     * Returns the first row whose spdm equals the given value, compared numerically, or null when
     * none matches.
     */
    private  Map<String,Object> getRowDataBySpdm(Long spdm){
        for(Map<String,Object> map : rows)
            if (Long.parseLong(map.get("spdm").toString()) == spdm)
                return map;
        return null;
    }

    private void setSum(){
        // Sums the sl and je fields over all rows; the quantity gets the app's unit suffix and the
        // amount the money format.
        Map<String,Object> sumRow = RePortComputer.getSum(rows,"sl,je");
        sum_sl.setText(GlobFunction.formatSl(sumRow.get("sl"))+ YxGlobal.slFlag);
        sum_je.setText(GlobFunction.getMoneyFomat(sumRow.get("je")));
    }
}
