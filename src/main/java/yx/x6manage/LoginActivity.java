/*
 * Signs a user in through two chained requests and then a chat-server login before opening
 * MainActivity. A click runs getServerUrl, which checks the three fields and posts the company
 * code to the main server; the returned address goes into YxGlobal.thisApp.appUrl, and then
 * doLogin posts the credentials through MyHttp. A successful login stores the user and the
 * permission list in YxGlobal, saves the company code, user name and photo to SharedPreferences,
 * and calls registHx. registHx creates or reuses the chat account, and both its success and
 * failure paths end in gotoMain. getDefalut reads the saved preferences back on the next launch to
 * prefill the form.
 */
package yx.x6manage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.dto.XtGpmbmenuDTO;
import yx.dto.XtUserDTO;
import yx.util.DisplayUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.YxGlobal;

public class LoginActivity extends AppCompatActivity {
    @ViewInject(R.id.loginBtn)private Button LoginBtn;
    @ViewInject(R.id.Login_gsdm) private EditText Login_gsdm;
    @ViewInject(R.id.Login_uname)private EditText Login_uname;
    @ViewInject(R.id.Login_pwd)private EditText Login_pwd;
    @ViewInject(R.id.login_photo) private SimpleDraweeView login_photo;
    @ViewInject(R.id.message_text) private TextView message_text;
    /**
     * Every chat account gets this same fixed password; only the account name differs, built from
     * YxGlobal.getGsdm(), thisApp.userType and YxGlobal.getPhone() concatenated in that order.
     */
    private static String  xhpwd="CHAT_ACCOUNT_PASSWORD";
    @OnClick(R.id.loginBtn)
    public void loginBtnOnClick(View v) {
        // Clicks are ignored while YxGlobal.thisApp.isbusy is set; nothing in this class changes
        // that flag.
        if (!YxGlobal.thisApp.isbusy) {
            getServerUrl(); //开始登陆
        }
    }


    /**
     * Does nothing, and shows no message, when no network is available. The fields are trimmed
     * before they are tested, so a value of only spaces counts as empty, and only the first empty
     * field (company code, then user name, then password) is reported.
     */
    private void getServerUrl() {
        if (GlobFunction.isNetworkAvailable()) {
            if (Login_gsdm.getText().toString().trim().equals("")) {
                message_text.setText("公司代码不能为空");
            } else if (Login_uname.getText().toString().trim().equals("")) {
                message_text.setText("用户名不能为空");
            } else if (Login_pwd.getText().toString().trim().equals("")) {
                message_text.setText("密码不能为空");
            } else {
                // The company code is sent here as typed, without trimming, while doLogin trims it
                // before sending.
                String gsdm = Login_gsdm.getText().toString(); //公司代码
                RequestParams params = new RequestParams();
                params.addBodyParameter("gsdm", gsdm);
                params.addBodyParameter("xl", "电信");
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST,
                        MyHttp.mainServerUrl + "/getAppUrl.action",
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                // The progress dialog opened here stays up through both requests;
                                // it is hidden in the error branches below or by doLogin's
                                // callbacks.
                                GlobFunction.pgShow(LoginActivity.this, "请稍候，系统登陆中");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject data = new JSONObject(responseInfo.result.toString());
                                    // When JsonUtil.isError reports an error, the message field
                                    // holds the error text; otherwise the same field carries the
                                    // address that is kept in appUrl.
                                    if (JsonUtil.isError(data)) {
                                        message_text.setText(JsonUtil.getMessage(data));
                                        GlobFunction.pgHide();
                                    } else {
                                        // The address is stored before doLogin runs, so the second
                                        // request starts only after this response has been read.
                                        YxGlobal.thisApp.appUrl = JsonUtil.getMessage(data);
                                        doLogin(); //登录
                                    }
                                } catch (JSONException e) {
                                    Log.i("0", "转化为json出错!");
                                    message_text.setText("转化为json出错!");
                                    GlobFunction.pgHide();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Only failures whose message contains "ConnectException" get the
                                // network hint; any other message is shown as it arrives.
                                if (msg.indexOf("ConnectException") >= 0)
                                    msg = "连接失败,请检查网络";
                                message_text.setText(msg);
                                Log.i("0", "onFailure");
                                GlobFunction.pgHide();
                            }
                        });

            }
        }
    }

    /**
     * Sends all three fields trimmed to /manageLogin.action through MyHttp, with one success
     * handler and one failure handler attached to a MyHttpCallBack.
     */
    private void doLogin() {
        if (GlobFunction.isNetworkAvailable()) {
            String gsdm = Login_gsdm.getText().toString().trim();
            String uname = Login_uname.getText().toString().trim();
            String pwd = Login_pwd.getText().toString().trim();
            RequestParams params = new RequestParams();
            params.addBodyParameter("gsdm", gsdm);
            params.addBodyParameter("uname", uname);
            params.addBodyParameter("pwd", pwd);
            MyHttpCallBack callBack = new MyHttpCallBack();
            callBack.onSuccessFunction = new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The dialog is hidden first, so every branch of a successful HTTP reply
                    // closes it, including a rejected login and a JSON error.
                    GlobFunction.pgHide();
                    try {
                        JSONObject data = new JSONObject(responseInfo.result.toString());
                        if (JsonUtil.isError(data)) {
                            message_text.setText(JsonUtil.getMessage(data));
                            // After a rejected login the password is cleared, so the user must
                            // type it again; the company code and user name are kept.
                            Login_pwd.setText("");
                        } else {
                            //登录成功，保存用户信息和用户权限
                            XtUserDTO dto = (XtUserDTO) JsonUtil.jsonToObject(data.getJSONObject("vo"), XtUserDTO.class);
                            YxGlobal.setUser(dto);
                            // Each qxlist element becomes one XtGpmbmenuDTO, in array order; an
                            // empty array stores an empty list. A missing "vo" or "qxlist" throws
                            // a JSONException that is caught below, and by then setUser may
                            // already have run.
                            JSONArray qxArray = data.getJSONArray("qxlist");
                            List<XtGpmbmenuDTO> qxList = new ArrayList<XtGpmbmenuDTO>();
                            for (int i = 0; i < qxArray.length(); i++) {
                                XtGpmbmenuDTO qxdto = (XtGpmbmenuDTO) JsonUtil.jsonToObject((JSONObject) qxArray.get(i), XtGpmbmenuDTO.class);
                                qxList.add(qxdto);
                            }
                            YxGlobal.setQxList(qxList);
                            // getDefalut reads the same "x6pt_manage" file. The password is never
                            // written here, and commit writes synchronously before the chat login
                            // starts.
                            SharedPreferences spf = getSharedPreferences("x6pt_manage", MODE_PRIVATE);
                            SharedPreferences.Editor ed = spf.edit();
                            ed.putString("gsdm", Login_gsdm.getText().toString());
                            ed.putString("uname", Login_uname.getText().toString());
                            ed.putString("userpic", dto.getUserpic());
                            ed.putString("isfirst", "Y");
                            ed.commit();
                            //登录成功，注册环信服务器
                          registHx();
                        }
                    } catch (JSONException e) {
                        Log.i("0", "转化为json出错!");
                        message_text.setText("转化为json出错!");
                    }
                }
            };
            callBack.onFailureFunction = new IonFailure() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    message_text.setText(msg);
                    GlobFunction.pgHide();
                }
            };
            // The path is relative; MyHttp adds the address itself.
            MyHttp.post("/manageLogin.action", params, callBack);

        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The annotated fields stay null until injection runs, so this call must follow
        // setContentView and come before getDefalut touches the views.
        ViewUtils.inject(this);
        setLocalVersion();
        getDefalut();
    }

    /**
     * A saved company code means an earlier login succeeded. In that case the company code and
     * user name are filled in, focus moves to the password box and the saved photo is shown.
     * Otherwise only the default image is set.
     */
    private void getDefalut() {
        SharedPreferences spf = this.getSharedPreferences("x6pt_manage", MODE_PRIVATE);
        String gsdm = spf.getString("gsdm", "");
        String uname = spf.getString("uname", "");
        String userpic = spf.getString("userpic", "");
        // This catches a stored null, which can happen when dto.getUserpic() returned null at
        // login.
        if (userpic == null) userpic = "";
        if (!gsdm.equals("")) {
            Login_gsdm.setText(gsdm);
            Login_uname.setText(uname);
            Login_pwd.setFocusable(true);
            Login_pwd.setFocusableInTouchMode(true);
            Login_pwd.requestFocus();
            Login_pwd.requestFocusFromTouch();
            DisplayUtil.displayHeadPhoto(this, login_photo, "", userpic, "" + YxGlobal.thisApp.userType, R.mipmap.pho_moren, gsdm);
        } else {
            login_photo.setBackgroundResource(R.mipmap.pho_moren);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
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
     * Records the package name, versionCode and versionName in YxGlobal.thisApp.
     */
    private void setLocalVersion() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            YxGlobal.thisApp.packageName = getPackageName();
            packInfo = packageManager.getPackageInfo(YxGlobal.thisApp.packageName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If getPackageInfo threw, packInfo is still null at this point.
        YxGlobal.thisApp.versionCode = packInfo.versionCode;
        YxGlobal.thisApp.versionName = packInfo.versionName;

    }

    /**
     * createAccountOnServer blocks, so it runs on a new thread. On success, LoginHx is called from
     * that background thread. On an EaseMobException, the handling moves to the UI thread: -1015
     * (an existing user, per the comment) logs in, and every other code goes straight to gotoMain
     * without a chat login.
     */
    private void registHx(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMChatManager.getInstance().createAccountOnServer(YxGlobal.getGsdm()+YxGlobal.thisApp.userType+YxGlobal.getPhone(), xhpwd);
                    LoginHx();
                } catch (EaseMobException e) {
                    final int errorCode = e.getErrorCode();
                    // 界面操作须在主线程执行
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errorCode == -1001) {
                                gotoMain();
                            } else if (errorCode == -1015) {
                                // 用户已存在，直接登录
                                LoginHx();

                            } else if (errorCode == -1021) {
                                gotoMain();
                            } else {
                                gotoMain();
                            }
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Logs in asynchronously with the same account name and password that registHx used. Both
     * callbacks switch to the UI thread and end in gotoMain; only success loads groups and
     * conversations and sets isxhLogin first.
     */
    private void LoginHx() {
        EMChatManager.getInstance().login(YxGlobal.getGsdm()+YxGlobal.thisApp.userType+YxGlobal.getPhone(), xhpwd, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();

                        YxGlobal.thisApp.isxhLogin=true;
                        gotoMain();

                    }
                });
            }
            @Override
            public void onProgress(int progress, String status) {
            }
            @Override
            public void onError(int code, String message) {
                Log.d("main", "登陆聊天服务器失败！");
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gotoMain();
                    }
                });
            }
        });
    }

    private void gotoMain(){
        // The message turns blue and reads as progress, because login has already succeeded even
        // if the chat login failed.
        message_text.setTextColor(getApplication().getResources().getColor(R.color.textblue));
        message_text.setText("登陆中，请稍候...");
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);

        // finish only schedules the activity's close, so the isLogin flag below is still set.
        this.finish();
        YxGlobal.thisApp.isLogin = true;

    }
}
