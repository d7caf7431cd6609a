/*
 * Shows the date returned as lastdate and a count of days without a setting, and lets the user
 * send a new setting request. init posts a request for both values and writes them into the two
 * text views. onCreate calls init once, and the set button's success handler calls it again so the
 * labels show the values after the change. Both requests are sent without parameters.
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
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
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
import yx.x6manage.R;

/**
 * 零售客户价格设置
 *
 */
public class LSkhSetActivity extends AppCompatActivity {


    @ViewInject(R.id.come_back)
    private ImageButton come_back;

    @ViewInject(R.id.set_btn)
    private Button set_btn;

    @ViewInject(R.id.preSetDate)
    private TextView preSetDate;//上期设置日期

    @ViewInject(R.id.notSetDay)
    private TextView notSetDay;//未设置时间

    @OnClick(R.id.come_back)
    public void come_back_on_click(View v){

        //返回
        this.finish();
    }

    /**
     * The set request carries no parameters; a success toast is followed by a refresh through
     * init.
     */
    @OnClick(R.id.set_btn)
    public void set_btn_on_click(View v){
        //提交价格设置请求
        MyHttpCallBack ajaxCallBack = new MyHttpCallBack();

        // 数据提交到服务器之前加进度遮罩
        ajaxCallBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(LSkhSetActivity.this, "请稍候，系统处理中");
            }
        };

        // 数据成功返回,加载数据
        ajaxCallBack.onSuccessFunction = new IonSuccess() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                GlobFunction.pgHide();
                JSONObject object = null;
                try {
                    //转化为json数据
                    object = new JSONObject(responseInfo.result.toString());
                    //如果返回错误
                    if (JsonUtil.isError(object)) {
                        //返回错误提示
                        GlobFunction.autoShow(LSkhSetActivity.this,
                                JsonUtil.getMessage(object),
                                2000L);
                    } else {

                        // init posts its own request with its own progress mask, so the labels
                        // update only when that second reply arrives.
                        Toast.makeText(LSkhSetActivity.this,"设置成功！",Toast.LENGTH_SHORT).show();
                        //刷新本页面，设定相关信息
                        init();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged; the labels keep their previous
                    // text.
                    Log.i("0", "转化为json出错!");
                }
            }
        };

        // 数据返回错误
        ajaxCallBack.onFailureFunction = new IonFailure() {

            // A network failure only hides the mask; no message is shown and nothing is refreshed.
            @Override
            public void onFailure(HttpException t, String strMsg) {

                // 关闭进度框
                GlobFunction.pgHide();
            }
        };
        //提交请求
        MyHttp.post("/jcxx/dmPriceAction_setkhPrice.action", null, ajaxCallBack);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lskh_set);
        // Injection must follow setContentView so the labels written by init are bound before its
        // reply arrives.
        ViewUtils.inject(this);
        //刷新本页面，设定相关信息
        init();
    }

    /**
     * Each call posts a fresh request; the reply's "vo" object supplies both labels.
     */
    public void init(){
        //获取上期设置日期及未设置天数
        MyHttpCallBack ajaxCallBack = new MyHttpCallBack();

        // 数据提交到服务器之前加进度遮罩
        ajaxCallBack.onStartFunction = new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(LSkhSetActivity.this, "请稍候，系统处理中");
            }
        };

        // 数据成功返回,加载数据
        ajaxCallBack.onSuccessFunction = new IonSuccess() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();
                JSONObject object = null;
                try {
                    //转化为json数据
                    object = new JSONObject(responseInfo.result.toString());
                    //如果返回错误
                    if (JsonUtil.isError(object)) {
                        //返回错误提示
                        GlobFunction.autoShow(LSkhSetActivity.this,
                                JsonUtil.getMessage(object),
                                2000L);
                    } else {
                        //显示上期设置日期及未设置天数
                        JSONObject map =(JSONObject) object.get("vo");
                        // "vo" must contain lastdate and days, or JSONException leaves the labels
                        // unchanged. days gets a text suffix, so a value of 3 is shown as "3天未设置".
                        preSetDate.setText(map.get("lastdate").toString());
                        notSetDay.setText(map.get("days").toString()+"天未设置");
                    }
                } catch (JSONException e) {
                    Log.i("0", "转化为json出错!");
                }
            }
        };

        // 数据返回错误
        ajaxCallBack.onFailureFunction = new IonFailure() {

            // A failed request only hides the mask; the labels keep whatever they showed before.
            @Override
            public void onFailure(HttpException t, String strMsg) {

                // 关闭进度框
                GlobFunction.pgHide();
            }
        };
        //加载参数，去拿数据
        MyHttp.post("/jcxx/dmPriceAction_getLastSetDate.action", null, ajaxCallBack);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lskh_set, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; other items fall through to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
