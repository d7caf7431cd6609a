/*
 * Adds or edits one customer record. onCreate takes the save callback, the operation type and, in
 * "edit" mode, the record id from the application's shared store, which DmKhxxActivity fills
 * before starting this screen; init then fetches that record and fills the form. The save button
 * checks that a name was entered, posts the form as JSON and, once the server accepts it, closes
 * the screen and runs the callback so the list screen reloads. In "new" mode nothing is fetched,
 * and the title and background are switched instead.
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

public class DmKhxxDetailActivity extends AppCompatActivity {
    //定义返回按钮
    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    //编辑操作类型
    private String optype="new";
    //当前记录ID,用于编辑
    private String currentid;
    //编辑页面保存成功回调函数
    private ICallback editCallback;
    //定义标题
    @ViewInject(R.id.title)
    private TextView title;
    //定义客户名称
    @ViewInject(R.id.name)
    private EditText et_name;
    //定义联系人
    @ViewInject(R.id.lxr)
    private EditText et_lxr;
    //定义联系电话
    @ViewInject(R.id.lxhm)
    private EditText et_lxhm;
    //定义地址
    @ViewInject(R.id.dz)
    private EditText et_dz;
    //定义备注
    @ViewInject(R.id.comments)
    private EditText et_comments;
    //定义保存按钮
    @ViewInject(R.id.btn_save)
    private Button btn_save;
    //定义背景图
    @ViewInject(R.id.backgroupd_image)
    private ImageView backgroupd_image;


    @OnClick(R.id.come_back)
    public void come_back_on_click(View v){
        // 点击返回操作
        this.finish();
    }

    /**
     * The name check trims spaces only for the test, so a name of only spaces is rejected, but a
     * valid name is sent exactly as typed.
     */
    @OnClick(R.id.btn_save)
    public void btn_save_on_click(View v){
        //验证用户填写数据
        if(StringUtil.trim(et_name.getText().toString()).equals("")){
            Toast.makeText(DmKhxxDetailActivity.this,"请输入客户名称",Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // 访问网络
        MyHttpCallBack ajaxCallBack = new MyHttpCallBack();
        // 参数设置
        RequestParams params = new RequestParams();
        //创建Json对象用于参数解析
        JSONObject data=new JSONObject();
        try {
            // New records send id -1; edits send currentid, the string the list screen stored and
            // onCreate read.
            if(optype.equals("new")){
                //设置json数据
                data.put("id",-1);
            }else{
                data.put("id",currentid);
            }
            // Every field is sent as typed, so leading or trailing spaces in the name survive even
            // though the check above trimmed them, and empty optional fields go as empty strings.
            data.put("name",et_name.getText().toString());
            data.put("lxr",et_lxr.getText().toString());
            data.put("lxhm",et_lxhm.getText().toString());
            data.put("dz",et_dz.getText().toString());
            data.put("comments",et_comments.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();

        }
        //格式化Json数据
        JSONObject jsTemp=new JSONObject();
        try {
            // The form is nested under "vo" and sent as the single body parameter "postdata", for
            // example {"vo":{"id":-1,"name":"A","lxr":"","lxhm":"","dz":"","comments":""}} for a
            // new record.
            jsTemp.put("vo",data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //添加参数到集合
        params.addBodyParameter("postdata",jsTemp.toString());
        // 数据提交到服务器之前加进度遮罩
        ajaxCallBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(DmKhxxDetailActivity.this, "请稍候，系统处理中");
            }
        };

        // 数据成功返回,加载数据
        ajaxCallBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                //关闭进度遮罩
                GlobFunction.pgHide();
                JSONObject object = null;
                // On acceptance this screen finishes, then the callback reloads the list screen it
                // returns to; on a server error the early return below keeps the form open with
                // its contents so the user can correct and retry.
                try {
                    //转化为json数据
                    object = new JSONObject(responseInfo.result.toString());
                    //如果返回错误
                    if (JsonUtil.isError(object)) {
                        //返回错误提示
                        GlobFunction.autoShow(DmKhxxDetailActivity.this,
                                JsonUtil.getMessage(object),
                                2000L);
                        return;
                    }else{
                        //关闭当前界面
                        DmKhxxDetailActivity.this.finish();
                        //执行数据刷新回调方法
                        editCallback.callback();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged; the mask is already hidden and the
                    // screen stays open without a message.
                    Log.i("0", "转化为json出错!");
                }
            }
        };

        // 数据返回错误
        ajaxCallBack.onFailureFunction = new IonFailure() {

            // A network failure only hides the mask; no message is shown and the form keeps what
            // was entered.
            @Override
            public void onFailure(HttpException t, String strMsg) {

                // 关闭进度框
                GlobFunction.pgHide();
            }
        };
        //通过http请求保存数据
        MyHttp.post("/jcxx/dmJgAction_SaveKhxx.action", params, ajaxCallBack);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm_khxx_detail);
        // Injection must follow setContentView so the fields used below refer to views of this
        // layout.
        ViewUtils.inject(this);

        //获取回调函数
        editCallback=(ICallback)((YxApp)getApplication()).getShare("callback");
        //获取当前操作类型
        optype=(String)((YxApp)getApplication()).getShare("optype");
        // optype must be present in the shared store, since equals is called on it. Edit mode
        // reads the id and keeps the layout's own title and background; new mode replaces both.
        if(optype.equals("edit")) {
            //获取当前编辑数据ID
            currentid = (String) ((YxApp) getApplication()).getShare("id");
        }else {
            title.setText("客户新增");
            backgroupd_image.setImageResource(R.mipmap.btn_kehuxinzeng_h);
        }
        // init runs after currentid is read because the edit-mode request posts it as the "id"
        // parameter.
        init();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dm_khxx_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 页面初始化方法
     */
    public void init(){
        //如果为编辑模式则首先加载数据
        if(optype.equals("edit")) {
            // 访问网络
            MyHttpCallBack ajaxCallBack = new MyHttpCallBack();
            // 参数设置
            RequestParams params = new RequestParams();
            //参数集合中添加ID参数
            params.addBodyParameter("id",currentid);
            // 数据提交到服务器之前加进度遮罩
            ajaxCallBack.onStartFunction = new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(DmKhxxDetailActivity.this, "请稍候，系统处理中");
                }
            };

            // 数据成功返回,加载数据
            ajaxCallBack.onSuccessFunction = new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    //关闭进度遮罩
                    GlobFunction.pgHide();
                    JSONObject object = null;
                    try {
                        //转化为json数据
                        object = new JSONObject(responseInfo.result.toString());
                        //如果返回错误
                        if (JsonUtil.isError(object)) {
                            //返回错误提示
                            GlobFunction.autoShow(DmKhxxDetailActivity.this,
                                    JsonUtil.getMessage(object),
                                    2000L);
                            // On a server error the form stays blank and the screen stays open.
                            return;
                        }else{
                            //获取返回值数据集合
                            JSONObject map =(JSONObject) object.get("vo");
                            // An optional field that is missing or JSON null shows empty, not
                            // "null". A missing name throws JSONException and leaves the fields
                            // unfilled.
                            et_name.setText(map.get("name").toString());//客户名称
                            et_lxr.setText(JsonUtil.getText(map, "lxr"));//联系人
                            et_lxhm.setText(JsonUtil.getText(map, "lxhm"));//联系电话
                            et_dz.setText(JsonUtil.getText(map, "dz"));//地址
                            et_comments.setText(JsonUtil.getText(map, "comments"));//备注
                        }
                    } catch (JSONException e) {
                        // Any JSON problem, such as a missing "vo" or "name", is only logged and
                        // leaves the form fields unfilled.
                        Log.i("0", "转化为json出错!");
                    }
                }
            };

            // 数据返回错误
            ajaxCallBack.onFailureFunction = new IonFailure() {

                // A failed fetch only hides the mask; no message appears and the form stays blank.
                @Override
                public void onFailure(HttpException t, String strMsg) {

                    // 关闭进度框
                    GlobFunction.pgHide();
                }
            };
            //通过http请求加载数据
            MyHttp.post("/jcxx/dmJgAction_getKhxxDetail.action", params, ajaxCallBack);
        }
        }

}
