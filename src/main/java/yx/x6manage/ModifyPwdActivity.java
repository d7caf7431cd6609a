/*
 * Shows a form for changing a password and sends the change to the server. onCreate inflates the
 * layout and binds the annotated fields. A click on the OK button checks the three inputs in a
 * fixed order, then posts the id from YxGlobal with the old and new passwords. The MyHttpCallBack
 * shows a progress dialog on start and hides it again in both the success and failure handlers.
 */
package yx.x6manage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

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
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.YxGlobal;

public class ModifyPwdActivity extends AppCompatActivity {

    @ViewInject(R.id.come_back)
    private ImageButton come_back;

    @ViewInject(R.id.cb_ok)
    private Button cb_ok;

    @ViewInject(R.id.old_pwd)
    private EditText old_pwd;

    @ViewInject(R.id.new_pwd)
    private EditText new_pwd;

    @ViewInject(R.id.new_pwd_qd)
    private EditText new_pwd_qd;

    /**
     * The checks stop at the first empty field or mismatch and show a two-second message without
     * sending anything. Trimming makes a whitespace-only entry count as empty. It also means "abc
     * " and "abc" count as a match, and "abc" is what gets sent.
     */
    @OnClick(R.id.cb_ok)
    public void cb_ok_on_clicked(View view) {

        // It must be non-null by the time a request is built, because id.toString() supplies the
        // id body parameter.
        Long id= YxGlobal.getId();
        String old_pwd_str=old_pwd.getText().toString().trim();
        String new_pwd_str=new_pwd.getText().toString().trim();
        String new_pwe_qd=new_pwd_qd.getText().toString().trim();

        if(old_pwd_str.equals(""))
            GlobFunction.autoShow(ModifyPwdActivity.this, "请输入原密码", 2000);
        else if(new_pwd_str.equals(""))
            GlobFunction.autoShow(ModifyPwdActivity.this, "请输入新密码", 2000);
        else if(new_pwe_qd.equals(""))
            GlobFunction.autoShow(ModifyPwdActivity.this, "请输入新密码确认", 2000);
        else if(!new_pwe_qd.equals(new_pwd_str))
            GlobFunction.autoShow(ModifyPwdActivity.this, "确认密码与新密码不相符", 2000);
        else {

            // The confirmation value is only compared on the device; just id, old_pwd and pwd go
            // to the modifyPwd action.
            RequestParams params = new RequestParams();
            params.addBodyParameter("id",id.toString());
            params.addBodyParameter("old_pwd",old_pwd_str);
            params.addBodyParameter("pwd",new_pwd_str);


            MyHttpCallBack callBack = new MyHttpCallBack();
            callBack.onStartFunction = new IonStart() {
                @Override
                public void onStart() {
                    GlobFunction.pgShow(ModifyPwdActivity.this, "请稍候，系统处理中");
                }
            };

            callBack.onSuccessFunction = new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    // The dialog is hidden before parsing, so it closes even when the reply is not
                    // valid JSON.
                    GlobFunction.pgHide();
                    try
                    {

                        JSONObject data = new JSONObject(response.result.toString());
                        // A server-side error is shown with the message JsonUtil extracts. On
                        // success the screen stays open and the fields keep their text.
                        if (JsonUtil.isError(data))
                            GlobFunction.autoShow(ModifyPwdActivity.this,JsonUtil.getMessage(data),2000);
                        else
                        {
                            GlobFunction.autoShow(ModifyPwdActivity.this,"修改成功！",2000);

                        }
                    }
                    catch(JSONException e)
                    {
                        // An unparseable reply is only logged, so the user sees the dialog close
                        // and nothing else.
                        Log.i("0", "转化为json出错!");
                    }
                }
            };
            callBack.onFailureFunction = new IonFailure() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    // The failure message from the HTTP layer stays up for three seconds, a second
                    // longer than the validation messages.
                    GlobFunction.autoShow(ModifyPwdActivity.this, msg, 3000);
                    GlobFunction.pgHide();

                }
            };
            MyHttp.post("/xtgl/xtuserAction_modifyPwd.action", params, callBack);



        }
    }




    @OnClick(R.id.come_back)
    public void come_back_on_click(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        // This has to come after setContentView, so the R.id views exist when the fields are
        // looked up.
        ViewUtils.inject(this);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_modify_pwd, menu);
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
            // The action_settings item is consumed here without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
