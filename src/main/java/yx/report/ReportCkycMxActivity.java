/*
 * Fetches rows from the server and lists those whose col8 flag is "0", with no search box or
 * period selection. initData clears dataList and pageList, posts the request, and on success fills
 * both lists before loadPage binds pageList to a new adapter. That adapter receives a callback
 * that reruns initData, so a reload started from a row repeats the whole fetch. The yctjbtn button
 * opens ReportCkycActivity, and the back button finishes this screen.
 */
package yx.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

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
import yx.adapter.ReportCkycMxListAdapter;
import yx.control.ICallback;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.x6manage.R;

public class ReportCkycMxActivity extends AppCompatActivity {

    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @ViewInject(R.id.report_list)
    private ListView report_list;
    @ViewInject(R.id.yctjbtn)
    private Button yctjbtn;

    /**
     * Private and assigned only here, so rows whose col8 is not "0" are left out of every load in
     * this class.
     */
    private boolean displayPass=false;
    //获取数据(刷新)回调
    private ICallback callback=new ICallback() {
        public void callback() {
            // Passed to the adapter in loadPage so the list can request a full reload.
            initData();
        }
    };
    //列表为空处理工具
    private ListViewEmptyUtil emptyUtil = new ListViewEmptyUtil();
    //列表数据
    private List<Map<String,Object>>dataList=new ArrayList<Map<String, Object>>();
    private List<Map<String,Object>>pageList=new ArrayList<Map<String, Object>>();
    //检索数据
    private AutoSearchListAdapter searchAdapter;

    @OnClick(R.id.yctjbtn)
    public void yctjbtn_on_click(View vew){
        // Starts ReportCkycActivity on top of this screen without finishing it, so going back
        // returns here.
        Intent intent = new Intent(this, ReportCkycActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.come_back)
    public void come_back_on_click(View view){
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_ckyc_mx);
        // Injection must precede emptyUtil.init, which needs report_list to be set.
        ViewUtils.inject(this);
        emptyUtil.init(report_list,"空空如也");
        //检索数据
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_ckyc_mx, menu);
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

    private void initData(){
        /*清空数据*/
        dataList.clear();
        // Nothing is redrawn here; the list is rebuilt only by loadPage in the success branch,
        // after the response has been parsed.
        pageList.clear();
        /*声明ajax回调*/
        MyHttpCallBack callBack=new MyHttpCallBack();
        /*参数*/
        RequestParams params=new RequestParams();
        callBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(ReportCkycMxActivity.this,"请稍候，系统处理中");
            }
        };
        //ajax成功回调
        callBack.onSuccessFunction=new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();
                JSONObject data;
                try {
                    data = new JSONObject(responseInfo.result.toString());
                    // The lists were cleared before the request and loadPage is not called on this
                    // path, so only the message is shown.
                    if (JsonUtil.isError(data))
                    {
                        GlobFunction.autoShow(ReportCkycMxActivity.this, JsonUtil.getMessage(data), 2000);
                    } else {
                        //解析json数组
                        JSONArray list = data.getJSONArray("rows");
                        for (int i = 0; i < list.length(); i++) {
                            //数据表
                            Map<String,Object> map=new HashMap<String, Object>();
                            // Columns are read by position, col0 to col9; a row missing one makes
                            // get throw JSONException and stops the loop.
                            map.put("id",((JSONObject)list.get(i)).get("col0"));
                            map.put("djh",((JSONObject)list.get(i)).get("col1"));
                            map.put("fsrq",((JSONObject)list.get(i)).get("col2"));
                            map.put("ckmc",((JSONObject)list.get(i)).get("col3"));
                            map.put("zdrmc",((JSONObject)list.get(i)).get("col4"));
                            map.put("userpic",((JSONObject)list.get(i)).get("col5"));
                            map.put("ch",((JSONObject)list.get(i)).get("col6"));
                            map.put("qspmc",((JSONObject)list.get(i)).get("col7"));
                            map.put("passflag",((JSONObject)list.get(i)).get("col8"));
                            map.put("zdrdm",((JSONObject)list.get(i)).get("col9"));
                            // A row flagged "0" goes into both lists; any other flag is kept only
                            // when displayPass is true.
                            if(((JSONObject)list.get(i)).get("col8").toString().equals("0")){
                                dataList.add(map);
                                pageList.add(map);
                            }else{
                                if(displayPass){
                                    dataList.add(map);
                                    pageList.add(map);
                                }
                            }
                        }
                        //初始化加载
                        loadPage();
                    }
                }catch(JSONException e){
                    // Only logged: loadPage is not reached on this path, so rows parsed before the
                    // error are held in the lists but not rebound to the view.
                    Log.i("0","转化为json出错!");
                }
            }
        };
        //ajax失败回调
        callBack.onFailureFunction=new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Only the progress dialog is closed; the lists stay as initData left them,
                // cleared.
                GlobFunction.pgHide();
            }
        };
        //发送ajax请求
        MyHttp.post("/report/reportXttxAction_lsckycMx.action", params, callBack);
    }
    /*加载列表*/
    private void loadPage(){
        //初始化加载
        ReportCkycMxListAdapter adapter=new ReportCkycMxListAdapter(this,pageList,callback);
        // With no filter on this screen, pageList and dataList hold the same rows, so the empty
        // check on dataList matches what is shown.
        report_list.setAdapter(adapter);
        //检查空列表
        emptyUtil.show(dataList.size());
    }
}
