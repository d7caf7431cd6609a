/*
 * Shows one saved sales-outbound bill read from the server and lets it be printed. onCreate takes
 * the bill number from the shared "djh" value and posts it to the detail action. On success it
 * fills the header labels, totals and row list from the returned "vo" object and keeps that object
 * in vo. The print button turns vo into print data and opens the print screen, and it does nothing
 * until a load has succeeded.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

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
import yx.adapter.PfckSpxxDisplayListAdapter;
import yx.blueprint.PrintFomatUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class PfckFormDisplayActivity extends AppCompatActivity {

    @ViewInject(R.id.djh)
    private TextView djh_tv;
    @ViewInject(R.id.fsrq)
    private TextView fsrq;
    @ViewInject(R.id.khmc)
    private TextView khmc;
    @ViewInject(R.id.ckmc)
    private TextView ckmc;
    @ViewInject(R.id.ckfs)
    private TextView ckfs;
    @ViewInject(R.id.hxfs)
    private TextView hxfs;
    @ViewInject(R.id.bill_rows)
    private ListView bill_rows;
    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @ViewInject(R.id.je_sum)
    private TextView je_sum;
    @ViewInject(R.id.sl_sum)
    private TextView sl_sum;
    @ViewInject(R.id.btn_print)
    private Button btn_print;

    /**
     * Holds the "vo" object from the last successful load; it stays null before that, and the
     * print handler checks for null.
     */
    private JSONObject vo;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) {
        this.finish();
    }

    @OnClick(R.id.btn_print)
    public void btn_print_on_click(View view) {
        if (vo == null) {
            return;
        }
        // The formatted print data is stored under the shared "printData" key before the print
        // screen opens.
        YxGlobal.thisApp.addShare("printData", PrintFomatUtil.printPfck(vo));
        GlobFunction.openPrint(PfckFormDisplayActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfck_form_display);
        ViewUtils.inject(this);

        // The caller must put the bill number into the shared "djh" key before starting this
        // activity. It is final because the success callback passes it to the row adapter.
        final String djh = YxGlobal.thisApp.getShare("djh").toString();
        MyHttpCallBack callBack = new MyHttpCallBack();
        RequestParams params = new RequestParams();
        params.addBodyParameter("djh", djh);
        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(PfckFormDisplayActivity.this, "请稍候，系统处理中");
            }
        };
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();
                try {
                    JSONObject jsonObj = new JSONObject(responseInfo.result.toString());
                    if (JsonUtil.isError(jsonObj)) {
                        GlobFunction.autoShow(PfckFormDisplayActivity.this, JsonUtil.getMessage(jsonObj), 2000);
                    } else {
                        // vo is assigned before the labels are filled, so if a later field is
                        // missing it is still kept for printing.
                        vo = jsonObj.getJSONObject("vo");
                        djh_tv.setText(vo.get("djh").toString());
                        fsrq.setText(vo.get("fsrq").toString());
                        ckmc.setText(vo.get("ckmc").toString());
                        khmc.setText(vo.get("khmc").toString());
                        ckfs.setText(vo.get("ckfs").toString());
                        // Only the value "1" shows the first label; any other hxfs value,
                        // including an unexpected one, shows the second. This matches ids 1 and 2
                        // offered by the form's selectHxfs.
                        if (vo.get("hxfs").toString().equals("1")) {
                            hxfs.setText("按单核销");
                        } else {
                            hxfs.setText("按明细核销");
                        }
                        // The quantity total gets YxGlobal.slFlag appended, and the amount total
                        // is formatted as money.
                        sl_sum.setText(GlobFunction.formatSl(vo.get("sumsl")) + YxGlobal.slFlag);
                        je_sum.setText(GlobFunction.getMoneyFomat(vo.get("sumje")));
                        JSONArray list = vo.getJSONArray("rows");
                        // The row array is converted into maps for the adapter, which also
                        // receives the bill number.
                        List<Map<String, Object>> rows = JsonUtil.jsonArrayToMapList(list);
                        PfckSpxxDisplayListAdapter listAdapter = new PfckSpxxDisplayListAdapter(PfckFormDisplayActivity.this, rows, djh);
                        bill_rows.setAdapter(listAdapter);
                        // This runs after the adapter is set, because the list's height is
                        // computed from the rows the adapter now supplies.
                        GlobFunction.setListViewHeightBasedOnChildren(bill_rows);
                    }
                } catch (JSONException e) {
                    Log.i("0", "转化为json出错!");
                    GlobFunction.autoShow(PfckFormDisplayActivity.this, "转化为json出错!", 2000);
                }
            }
        };
        // A failed request only hides the progress dialog; the labels keep their layout text and
        // vo stays null, so print remains inactive.
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();
            }
        };
        MyHttp.post("/jxc/jxcPfckAction_pfckDetail.action", params, callBack);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pfck_form_display, menu);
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
}
