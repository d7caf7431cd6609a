/*
 * Shows the paged item lines of one outbound document for one goods item, listing each line number
 * with its ch value. The document number, goods code and goods name are read from the shared store
 * in onCreate, so the opening screen must set them first. pageLoad then sends the document number
 * and goods code with every page request. Replies are mapped into line and ch fields and handed
 * back to the list view through setPageInfor.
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
import yx.adapter.PfckChmxListAdapter;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class PfckChmxActivity extends AppCompatActivity {
    //绑定控件
    @ViewInject(R.id.report_list)
    private PageListView report_list;
    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @ViewInject(R.id.qspmc)
    private TextView qspmc;
    @OnClick(R.id.come_back)
    public void  come_back_on_click(View view) {
        this.finish();
    }

    //定义每页加载数量
    private int pagesize = 50;

    //接收单据号
    private String djh;
    //商品代码
    private long spdm;

    //分页加载明细的方法
    private IPageLoad pageLoad = new IPageLoad(){
        @Override
        public void load(final ISetPageInfor setPageCallback, int page) {
            //传参
            RequestParams params = new RequestParams();
            params.addBodyParameter("rows",String.valueOf(pagesize));
            params.addBodyParameter("page",String.valueOf(page));
            // Rows come back sorted on zdrq, newest first, limited to this document number and
            // goods code.
            params.addBodyParameter("sidx","zdrq");
            params.addBodyParameter("sord","desc");
            params.addBodyParameter("djh",djh);
            // The goods code travels as its decimal text.
            params.addBodyParameter("spdm",spdm+"");
            //创建Http回调
            MyHttpCallBack callBack = new MyHttpCallBack();
            //创建回调方法
            callBack.onStartFunction = new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(PfckChmxActivity.this,"请稍候，系统处理中");
                }
            };
            //回调方法
            callBack.onSuccessFunction = new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    GlobFunction.pgHide();
                    try {
                        JSONObject data = new JSONObject(responseInfo.result.toString());
                        // A server error shows its message for 2000 ms and adds nothing to the
                        // list.
                        if (JsonUtil.isError(data))
                            GlobFunction.autoShow(PfckChmxActivity.this,JsonUtil.getMessage(data),2000L);
                        else{
                            JSONArray list = data.getJSONArray("rows");
                            int currentPage = data.getInt("page");
                            int totalpages = data.getInt("pages");
                            long length = list.length();
                            List<Map<String,Object>> appList = new ArrayList<Map<String,Object>>();
                            //把返回的每一行转换为Map
                            for(int i = 0 ; i < length ; i++) {
                                try {
                                    Map<String,Object> map = new HashMap<String,Object>();
                                    // Only line and ch are kept from each returned row; any other
                                    // fields are dropped.
                                    map.put("line",((JSONObject)list.get(i)).get("line"));
                                    map.put("ch",((JSONObject)list.get(i)).get("ch"));
                                    appList.add(map);
                                } catch (JSONException e) {
                                    // A row that fails to parse is skipped, and the rest of the
                                    // page is still shown.
                                    e.printStackTrace();
                                }
                            }
                            setPageCallback.setPageInfor(currentPage,totalpages,appList);
                        }
                    } catch (JSONException e) {
                        Log.i("0","转化为json出错!");
                        // Unlike on the document list screen, a reply that is not valid JSON is
                        // both logged and shown to the user for 2000 ms.
                        GlobFunction.autoShow(PfckChmxActivity.this,"转化为json出错!",2000L);
                    }
                }
            };
            //回调方法
            callBack.onFailureFunction = new IonFailure() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    // A network failure only hides the progress box; no message is shown.
                    GlobFunction.pgHide();
                }
            };
            //发起请求
            MyHttp.post("/jxc/jxcPfckAction_getChmx.action",params,callBack);
        }
    };

    //生成明细列表数据
    private ICreateAdapter createAdapter = new ICreateAdapter() {
        @Override
        public BaseAdapter Create(List<Map<String, Object>> dataSource) {
            // The list view builds its adapter through this factory from the data source it holds.
            return new PfckChmxListAdapter(PfckChmxActivity.this,dataSource);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfck_chmx);
        ViewUtils.inject(this);
        //接收单据代码
        djh = YxGlobal.thisApp.getShare("djh").toString();
        spdm = Long.parseLong(YxGlobal.thisApp.getShare("spdm").toString());
        qspmc.setText(YxGlobal.thisApp.getShare("qspmc").toString());
        //设置无数据时的提示
        report_list.emptyInfor = "无明细记录";
        //设置初始数据
        report_list.property(pagesize,3,pageLoad,createAdapter);
        // The empty-list text and the paging setup are in place before page 1 is requested.
        report_list.load(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pfck_chmx, menu);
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
