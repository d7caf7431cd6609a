/*
 * Shows records from the getYsList action in a paged PageListView. Each page is fetched on demand
 * through pageLoad. pageLoad posts the page number, the page size and the sort order, then turns
 * every returned row's col0 to col8 into a map with named keys. It hands the page number, the
 * total page count and the rows back through setPageInfor. The list builds its adapter through
 * createAdapter, which passes doCallback on, so an action in a row can reset the list and reload
 * it from page 1. onCreate must inject the views before it configures report_list and loads the
 * first page.
 */
package yx.yw;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import yx.adapter.CgddCxShListAdapter;
import yx.control.ICallback;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.x6manage.R;

public class CgddCSActivity extends AppCompatActivity {
    @ViewInject(R.id.come_back)
    private ImageButton come_back;

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v) {
        this.finish();
    }

    //回调接口
    private ICallback doCallback = new ICallback() {
        // The adapter calls this after a row action. reset() runs before load(1), so the list
        // restarts from the first page instead of appending page 1 to the pages already shown.
        @Override
        public void callback() {
            report_list.reset();
            report_list.load(1);
        }
    };

    @ViewInject(R.id.report_list)
    private PageListView report_list;
    /**
     * The same value is sent as "rows" in each request and given to report_list.property, so the
     * page the server returns matches the page size the list expects.
     */
    private int pagesize = 50;
    private IPageLoad pageLoad = new IPageLoad() {
        @Override
        public void load(final ISetPageInfor setPageCallback, int page) {
            final AppCompatActivity context = CgddCSActivity.this;

            RequestParams params = new RequestParams();  //请求参数
            params.addBodyParameter("rows", String.valueOf(pagesize));  //显示记录数
            params.addBodyParameter("page", String.valueOf(page)); //当前页
            // Records are requested sorted on zdrq in descending order.
            params.addBodyParameter("sidx", "zdrq"); //排序字段
            params.addBodyParameter("sord", "desc"); //排序方向

            MyHttpCallBack callBack = new MyHttpCallBack();
            //请求开始函数
            callBack.onStartFunction = new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(context, "请稍候，系统处理中");
                }
            };
            //请求成功函数
            callBack.onSuccessFunction = new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The progress dialog is hidden before parsing, so it disappears whether the
                    // server reports an error or returns rows.
                    GlobFunction.pgHide();

                    try {
                        JSONObject data = new JSONObject(responseInfo.result.toString());
                        // When the server reports an error, its message is shown for 2000 ms and
                        // setPageInfor is not called for this page.
                        if (JsonUtil.isError(data)){
                            GlobFunction.autoShow(context, JsonUtil.getMessage(data), 2000L);
                        }
                        else {
                            JSONArray list = data.getJSONArray("rows");
                            // The current page and the page count are read from the response
                            // rather than from the request.
                            int currentPage  = data.getInt("page");
                            int totalpages   = data.getInt("pages");
                            long length = list.length();
                            List<Map<String, Object>> appList = new ArrayList<>();
                            for(int i=0; i < length; i++)
                            {
                                // The try sits inside the loop, so a row that lacks any of col0 to
                                // col8 is skipped and the rest are still kept. For example, 50
                                // rows with one incomplete row yield 49 maps.
                                try {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("id", ((JSONObject)list.get(i)).get("col0"));
                                    map.put("djh", ((JSONObject)list.get(i)).get("col1"));
                                    map.put("fsrq", ((JSONObject)list.get(i)).get("col2"));
                                    map.put("gysmc", ((JSONObject)list.get(i)).get("col3"));
                                    map.put("qspmc", ((JSONObject)list.get(i)).get("col4"));
                                    map.put("sl", ((JSONObject)list.get(i)).get("col5"));
                                    map.put("dj", ((JSONObject)list.get(i)).get("col6"));
                                    map.put("predj", ((JSONObject)list.get(i)).get("col7"));
                                    map.put("je", ((JSONObject)list.get(i)).get("col8"));
                                    appList.add(map);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            //调用 setPageInfor 函数，把加载的结果传给分页列表类
                            setPageCallback.setPageInfor(currentPage, totalpages, appList);
                        }
                    }
                    catch(JSONException e)
                    {
                        // This is reached when the body is not valid JSON or lacks "rows", "page"
                        // or "pages". In that case the error is logged and shown for 2000 ms, and
                        // the page is not delivered.
                        Log.i("0", "转化为json出错!");
                        GlobFunction.autoShow(context, "转化为json出错!", 2000L);
                    }
                }
            };
            //请求错误函数
            callBack.onFailureFunction = new IonFailure() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed request only hides the progress dialog, and setPageInfor is not
                    // called.
                    GlobFunction.pgHide();
                }
            };
            //发起请求
            MyHttp.post("/jxc/jxcPreInStockAction_getYsList.action", params, callBack);
        }
    };
    /**
     * The list calls this with its rows, and the adapter receives doCallback so its row actions
     * can trigger the reload above.
     */
    private ICreateAdapter createAdapter = new ICreateAdapter() {
        @Override
        public BaseAdapter Create(List<Map<String, Object>> dataSource) {
            return new CgddCxShListAdapter(CgddCSActivity.this, dataSource, doCallback);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgdd_cs);
        // ViewUtils.inject fills report_list and binds the @OnClick handler, so it must run before
        // report_list is used on the next lines.
        ViewUtils.inject(this);  //为活动导入注解

        //初始化列表
        report_list.emptyInfor = "无明细记录";
        // Registers the page size, the loader and the adapter factory, which load(1) then uses to
        // fetch the first page.
        report_list.property(pagesize, 3, pageLoad, createAdapter);
        report_list.load(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cgdd_c, menu);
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
            // The settings item is reported as handled, but it does nothing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
