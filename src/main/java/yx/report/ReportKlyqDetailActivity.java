/*
 * Shows a paged detail list for one supplier and product chosen on another screen. onCreate reads
 * spdm, gysdm and kl from the launching Intent and displays the two names. It then gives
 * PageListView the page size, the pageLoad loader and the createAdapter factory, and asks for page
 * 1. pageLoad.load posts the identifying fields together with paging and sort parameters. On
 * success it returns the parsed rows, with the server's current and total page numbers, through
 * setPageInfor.
 */
package yx.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

import yx.ListPage.ICreateAdapter;
import yx.ListPage.IPageLoad;
import yx.ListPage.ISetPageInfor;
import yx.ListPage.PageListView;
import yx.Myhttp.IonFailure;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.adapter.ReportKlyqDetailListAdapter;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.x6manage.R;

public class ReportKlyqDetailActivity extends AppCompatActivity {

    @ViewInject(R.id.report_list)
    private PageListView report_list;

    @ViewInject(R.id.come_back)
    private ImageButton come_back;

    @ViewInject(R.id.gysmc)
    private TextView gysmc;

    @ViewInject(R.id.qspmc)
    private TextView qspmc;

    /**
     * Filled from Intent extras in onCreate before the first load, and sent with every page
     * request.
     */
    private long spdm = 0;
    private long gysdm = 0;
    private String kl = null;
    /**
     * Used both to configure PageListView and as the rows parameter of each request, so the two
     * always agree.
     */
    private int pagesize = 50;


    @OnClick(R.id.come_back)
    public void come_back_on_click(View v) {
        ReportKlyqDetailActivity.this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_report_klyq_detail);
        ViewUtils.inject(this);


        //取传入的参数
        Intent i = getIntent();

        // Long.parseLong throws NumberFormatException when an extra is missing or not numeric, so
        // the caller must pass spdm and gysdm as digit strings.
        spdm = Long.parseLong(i.getStringExtra("spdm"));
        gysdm = Long.parseLong(i.getStringExtra("gysdm"));
        // Kept as a string and sent unchanged with each request.
        kl = i.getStringExtra("kl");

        gysmc.setText(i.getStringExtra("gysmc"));
        qspmc.setText(i.getStringExtra("qspmc"));

        // Assigned before property and load, so it is in place before any page arrives.
        report_list.emptyInfor = "无明细记录";

        report_list.property(pagesize, 3, pageLoad, createAdapter);

        // Starts at page 1; the page number given to pageLoad.load becomes the page body
        // parameter.
        report_list.load(1);
    }

    /**
     * 加载数据
     */
    private IPageLoad pageLoad = new IPageLoad() {
        @Override
        public void load(final ISetPageInfor setPageCallback, int page) {
            RequestParams params = new RequestParams();
            // Paging and sort fields go with every request; rows are asked for in descending zdrq
            // order.
            params.addBodyParameter("rows", String.valueOf(pagesize)); //页大小,默认页大小
            params.addBodyParameter("page", String.valueOf(page));  // 页号,默认第一页
            params.addBodyParameter("sidx", "zdrq");  // 排序的字段,可空
            params.addBodyParameter("sord", "desc");  // 排序，asc ，desc ,默认desc

            // Concatenating with an empty string turns the long ids into decimal text; for
            // example, 1024 becomes "1024".
            params.addBodyParameter("spdm", "" + spdm);
            params.addBodyParameter("gysdm",   "" + gysdm);
            params.addBodyParameter("kl", kl);

            MyHttpCallBack callBack = new MyHttpCallBack();

            callBack.onStartFunction = new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(ReportKlyqDetailActivity.this, "请稍候，系统处理中");
                }
            };

            callBack.onSuccessFunction = new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Hides the progress dialog before parsing, so it closes even if parsing
                    // fails.
                    GlobFunction.pgHide();
                    JSONArray jsonarry = null;
                    try {

                        JSONObject resultjson = new JSONObject(responseInfo.result.toString());

                        // On a server-reported error, setPageInfor is not called and the message
                        // is shown for 2000 ms.
                        if (JsonUtil.isError(resultjson) == true) {
                            GlobFunction.autoShow(ReportKlyqDetailActivity.this, JsonUtil.getMessage(resultjson), 2000);
                        } else {

                            jsonarry = resultjson.getJSONArray("rows");

                            // The page numbers come from the response, not from the requested
                            // page. getInt throws if either is missing, and the outer catch then
                            // drops the whole page.
                            int currpageno = resultjson.getInt("page");
                            int maxpageno = resultjson.getInt("pages");
                            long thispagesize = jsonarry.length();

                            List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
                            //加载数据

                            for (int i = 0; i < thispagesize; i++) {
                                // A bad row is printed and skipped, while the rest of the page is
                                // still delivered.
                                try {

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("ch", ((JSONObject) jsonarry.get(i)).get("col0"));
                                    map.put("qspmc", ((JSONObject) jsonarry.get(i)).get("col1"));
                                    map.put("ckmc", ((JSONObject) jsonarry.get(i)).get("col2"));
                                    map.put("yq", ((JSONObject) jsonarry.get(i)).get("col3"));

                                    datalist.add(map);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The only path by which rows reach the list: the page numbers and
                            // rows are handed back to PageListView.
                            setPageCallback.setPageInfor(currpageno, maxpageno, datalist);
                        }
                    } catch (JSONException ex) {
                        // A malformed response is only logged; no message is shown and no page is
                        // delivered.
                        Log.i("0", "转化为json出错!");
                    }
                }
            };

            callBack.onFailureFunction = new IonFailure() {

                @Override
                public void onFailure(HttpException e, String s) {
                    // A transport failure only hides the progress dialog.
                    GlobFunction.pgHide();
                }

            };

            MyHttp.post("/report/reportXttxAction_klyjDetail.action", params, callBack);
        }
    };

    /**
     * 创建适配器
     */
    private ICreateAdapter createAdapter = new ICreateAdapter() {
        @Override
        public BaseAdapter Create(List<Map<String, Object>> list) {
            // Factory that PageListView is given for building an adapter over a row list.
            return new ReportKlyqDetailListAdapter(ReportKlyqDetailActivity.this, list);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_klyq_detail, menu);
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
