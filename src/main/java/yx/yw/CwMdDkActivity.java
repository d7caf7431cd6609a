/*
 * Shows saved records as a paged list, loaded from the server 50 at a time and sorted by fsrq
 * descending. PageListView drives the paging: onCreate registers the page size, the pageLoad
 * loader and the createAdapter factory, then asks for page 1. pageLoad posts the page request and
 * hands the parsed records, with their nested account rows, to setPageInfor. The add button stores
 * doCallback in the app's shared store before opening the detail screen, which runs it after a
 * successful save. The same callback is also given to each list adapter.
 */
package yx.yw;

import android.content.Intent;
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
import yx.adapter.CwYhdkListAdapter;
import yx.control.ICallback;
import yx.control.YxApp;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.x6manage.R;

public class CwMdDkActivity extends AppCompatActivity {
    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @ViewInject(R.id.data_list)
    private PageListView data_list;
    @ViewInject(R.id.addBtn)
    private ImageButton addBtn;

    /**
     * The callback is stored before startActivity so the detail screen's onCreate finds it under
     * "callback".
     */
    @OnClick(R.id.addBtn)
    public void addBtn_on_click(View v){
        Intent i = new Intent(this, CwMdDKDetailActivity.class);
        ((YxApp)getApplication()).addShare("callback", doCallback);
        startActivity(i);
    }
    @OnClick(R.id.come_back)
    public void come_back_on_click(View v){
        finish();
    }
    /**
     * Resets the list and loads page 1 again; with the newest-first sort, a freshly saved record
     * appears at the top.
     */
    private ICallback doCallback = new ICallback() {
        @Override
        public void callback() {
            data_list.reset();
            data_list.load(1);
        }
    };

    /**
     * Used both as the "rows" request field and in property(), so the server's page size and the
     * list's page size agree.
     */
    private int pagesize = 50;
    private IPageLoad pageLoad = new IPageLoad() {
        @Override
        public void load(final ISetPageInfor setPageCallback, int page) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("rows", String.valueOf(pagesize));
            params.addBodyParameter("page", String.valueOf(page));
            params.addBodyParameter("sidx", "fsrq");
            params.addBodyParameter("sord", "desc");
            MyHttpCallBack callBack = new MyHttpCallBack();
            callBack.onStartFunction = new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(CwMdDkActivity.this, "请稍候，系统处理中");
                }
            };
            callBack.onSuccessFunction = new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    GlobFunction.pgHide();
                    JSONObject result = null;
                    try {
                        result = new JSONObject(responseInfo.result.toString());
                        if(JsonUtil.isError(result))
                        {
                            GlobFunction.autoShow(CwMdDkActivity.this,JsonUtil.getMessage(result),2000);
                        }else{
                            // The reply must hold rows, page and pages; a missing key throws into
                            // the outer catch, so setPageInfor is not called for that page.
                            JSONArray arr = result.getJSONArray("rows");
                            int page = result.getInt("page");
                            int pages = result.getInt("pages");
                            long size = arr.length();

                            List<Map<String, Object>> appList = new ArrayList<Map<String, Object>>();
                            //append the list
                            for (int i = 0; i < size; i++) {
                                Map<String, Object> map;
                                JSONObject jb;
                                try {
                                    map = new HashMap<String, Object>();
                                    jb = (JSONObject)arr.get(i);
                                    map.put("djh", jb.get("djh"));
                                    map.put("fsrq", jb.get("fsrq"));

                                    map.put("ssgsid", jb.get("ssgsid"));
                                    map.put("ssgsname", jb.get("ssgsname"));

                                    map.put("zdrdm", jb.get("zdrdm"));
                                    map.put("zdrmc", jb.get("zdrmc"));
                                    map.put("zdrq", jb.get("zdrq"));
                                    map.put("comments", jb.get("comments"));
                                    map.put("sumje", jb.get("sumje"));
                                    JSONArray jsonArray = jb.getJSONArray("rows");
                                    List<Map<String,Object>> maprows = new ArrayList<Map<String,Object>>();
                                    for (int j=0;j<jsonArray.length();j++){
                                        Map<String, Object> maprow;
                                        JSONObject jbrow;
                                        maprow = new HashMap<String, Object>();
                                        jbrow = (JSONObject)jsonArray.get(j);
                                        maprow.put("id", jbrow.get("id"));
                                        maprow.put("line", jbrow.get("line"));
                                        maprow.put("je", jbrow.get("je"));
                                        maprow.put("zhid", jbrow.get("zhid"));
                                        maprow.put("zhname", jbrow.get("zhname"));
                                        maprows.add(maprow);
                                    }
                                    map.put("rows", maprows);
                                    appList.add(map);
                                } catch (JSONException e) {
                                    // A record that fails to parse is skipped, and the rest of the
                                    // page is still shown.
                                    e.printStackTrace();
                                }
                            }
                            //set the list
                            setPageCallback.setPageInfor(page, pages, appList);
                        }
                    } catch (JSONException e) {
                        // An unparseable reply is only logged; the list is not updated and no
                        // message is shown.
                        Log.i("0","转化为json出错!");
                    }}};
            callBack.onFailureFunction = new IonFailure() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed request only hides the progress dialog; nothing is shown to the
                    // user.
                    GlobFunction.pgHide();
                }
            };
            MyHttp.post("/cw/cwMddkAction_getList.action", params, callBack);
        }
    };

    /*
    * 自定义创建adapter
    * */
    private ICreateAdapter createAdapter = new ICreateAdapter() {
        @Override
        public BaseAdapter Create(List<Map<String, Object>> dataSource) {
            // Each adapter built by PageListView receives doCallback along with the data.
            return new CwYhdkListAdapter(CwMdDkActivity.this, dataSource, doCallback );
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cw_md_dk);
        ViewUtils.inject(this);

        //pagelist view
        data_list.emptyInfor="无明细记录";
        // The page size, loader and adapter factory must be registered before the first load(1)
        // call.
        data_list.property(pagesize, 3, pageLoad, createAdapter);
        data_list.load(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cw_md_dk, menu);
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
