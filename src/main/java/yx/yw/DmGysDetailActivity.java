/*
 * Form for adding or editing one supplier, opened by the list screen, which shares a reload
 * callback, an operation type and, for edits, the supplier id through the application's shared
 * store. onCreate reads those values; in edit mode init fetches the record and fills the fields,
 * otherwise the title and header image switch to the add variant. Saving posts the fields as JSON,
 * and on a success reply the screen finishes and runs the callback so the list reloads.
 */
package yx.yw;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.control.ICallback;
import yx.control.YxApp;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.StringUtil;
import yx.x6manage.R;

public class DmGysDetailActivity extends AppCompatActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.name)
    private EditText et_name;
    @ViewInject(R.id.lxr)
    private EditText et_lxr;
    @ViewInject(R.id.lxhm)
    private EditText et_lxhm;
    @ViewInject(R.id.dz)
    private EditText et_dz;
    @ViewInject(R.id.comments)
    private EditText et_comments;
    @ViewInject(R.id.btn_save)
    private Button btn_save;

    @ViewInject(R.id.backgroupd_image)
    private ImageView backgroupd_image;

    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @OnClick(R.id.come_back)
    public void come_back_on_click(View v){
        DmGysDetailActivity.this.finish();
    }


    /**
     * Set only in edit mode, from the shared id; stays null when adding.
     */
    private String currentid;
    /**
     * The default never survives onCreate, which replaces it with the shared value; a missing
     * value would make the equals checks throw.
     */
    private String optype="new";

    @OnClick(R.id.btn_save)
    public void btn_save_on_click(View v){
        // Only the name is required; blank or all-space input is refused with a toast. The check
        // trims, but the name is sent as typed, so " A " is saved as " A ".
        if(StringUtil.trim(et_name.getText().toString()).equals("")){
            Toast.makeText(this,"请输入供应商名称",Toast.LENGTH_SHORT).show();
        }else{
            MyHttpCallBack callBack=new MyHttpCallBack();
            RequestParams params=new RequestParams();

            //提交数据
            JSONObject saveData = new JSONObject();
            try {
                if(optype.equals("new")){
                    // A new record is sent with the number -1 as its id; an edit sends the shared
                    // id string.
                    saveData.put("id",-1);
                }else {
                    saveData.put("id", currentid);
                }

                saveData.put("name", et_name.getText().toString());
                saveData.put("lxr", et_lxr.getText().toString());
                saveData.put("lxhm", et_lxhm.getText().toString());
                saveData.put("dz", et_dz.getText().toString());
                saveData.put("comments", et_comments.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The fields are wrapped as {"vo":{...}} and sent as the single form body parameter
            // postdata.
            JSONObject vo=new JSONObject();
            try {
                vo.put("vo",saveData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addBodyParameter("postdata", vo.toString());

            callBack.onStartFunction=new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(DmGysDetailActivity.this,"请稍候，系统处理中");
                }
            };
            callBack.onSuccessFunction=new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    GlobFunction.pgHide();
                    try {
                        JSONObject data = new JSONObject(responseInfo.result.toString());
                        // An error reply keeps the form open with its edits so the user can retry.
                        if(JsonUtil.isError(data)){
                            GlobFunction.autoShow(DmGysDetailActivity.this,JsonUtil.getMessage(data),2000);
                        }else{
                            // finish is only requested here, so the callback still runs; it
                            // belongs to the list screen and reloads its rows from the server.
                            DmGysDetailActivity.this.finish();
                            editCallback.callback();
                        }
                    }catch (JSONException e){
                        Log.i("0","转化为json出错!");
                    }
                }
            };
            callBack.onFailureFunction=new IonFailure() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network failures also keep the form open and show the message passed to this
                    // handler.
                    GlobFunction.pgHide();
                    GlobFunction.autoShow(DmGysDetailActivity.this,msg,2000);
                }
            };

            MyHttp.post("/jcxx/dmJgAction_SaveGys.action", params, callBack);
        }

    }


    //获取编辑回调参数
    private ICallback editCallback;//回调

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm_gys_detail);

        ViewUtils.inject(this);

        //获取上一个页面传递的参数
        editCallback=(ICallback)((YxApp)getApplication()).getShare("callback");
        //获取操作类型与供应商编号
        optype=(String)((YxApp)getApplication()).getShare("optype");
        // The id is read as a string, as the list screen stored it; in add mode only the header
        // changes and init then does nothing.
        if(optype.equals("edit")){
            currentid=(String)((YxApp)getApplication()).getShare("id");
        }else{
            title.setText("供应商新增");
            backgroupd_image.setImageResource(R.mipmap.btn_gongshangbianji_h);
        }
        // init must follow the reads above, because it branches on optype and posts currentid.
        init();
    }

    public void init(){
        if(optype.equals("edit")){

            MyHttpCallBack callBack=new MyHttpCallBack();
            RequestParams params=new RequestParams();
            // The detail request carries only the id; the reply holds the record under "vo".
            params.addBodyParameter("id",currentid);

            callBack.onStartFunction=new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(DmGysDetailActivity.this,"请稍候，系统处理中");
                }
            };
            callBack.onSuccessFunction=new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    GlobFunction.pgHide();
                    try {
                        JSONObject data = new JSONObject(responseInfo.result.toString());
                        // On an error reply the fields stay empty, so saving is refused until a
                        // name is typed.
                        if(JsonUtil.isError(data)){
                            GlobFunction.autoShow(DmGysDetailActivity.this,JsonUtil.getMessage(data),2000);
                        }else{
                            // A missing "vo" or name throws JSONException, which is only logged,
                            // so the form keeps whatever was filled before the failure. An
                            // optional field that is missing or JSON null shows empty, not "null".
                            JSONObject vo=(JSONObject)data.get("vo");

                            et_name.setText(vo.get("name").toString());
                            et_lxr.setText(JsonUtil.getText(vo, "lxr"));
                            et_lxhm.setText(JsonUtil.getText(vo, "lxhm"));
                            et_dz.setText(JsonUtil.getText(vo, "dz"));
                            et_comments.setText(JsonUtil.getText(vo, "comments"));
                        }
                    }catch (JSONException e){
                        Log.i("0","转化为json出错!");
                    }
                }
            };
            callBack.onFailureFunction=new IonFailure() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    GlobFunction.pgHide();
                    GlobFunction.autoShow(DmGysDetailActivity.this,msg,2000);
                }
            };

            MyHttp.post("/jcxx/dmJgAction_getGysDetail.action", params, callBack);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dm_gys_detail, menu);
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
