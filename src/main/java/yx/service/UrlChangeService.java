/*
 * Keeps the app's server address current. Each hour it posts the company code and a line type to
 * the main server's getAppUrl action, and it stores the returned message as the global appUrl when
 * that message differs. This is a started service: onStartCommand runs the check at once and
 * begins the hourly chain, and onDestroy removes the pending run. The company code is read from
 * global state on the first check and cached for later ones. Failed requests and error replies
 * leave appUrl unchanged.
 */
package yx.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.MyHttp;
import yx.util.JsonUtil;
import yx.util.YxGlobal;

//监视服务器地址变化的类
public class UrlChangeService extends Service {
    public UrlChangeService() {
    }

    private Notification notification;
    private Handler handler = new Handler();
    private String gsdm = null;
    /**
     * 1 * 60 * 60 * 1000 = 3600000 ms, one hour between checks.
     */
    private long delayTime = 1 * 60 * 60 * 1000;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only through start commands.
        return null;
    }

    public void urlChange() {
        // The code is cached after the first lookup; if getGsdm returns null, the lookup is
        // repeated on the next check.
        if (gsdm == null)
            gsdm = YxGlobal.getGsdm();
        RequestParams params = new RequestParams();
        params.addBodyParameter("gsdm", gsdm);
        params.addBodyParameter("xl", "电信");
        HttpUtils http = new HttpUtils();

        // This request is sent to MyHttp.mainServerUrl with its own HttpUtils instead of going
        // through MyHttp.post.
        http.send(HttpRequest.HttpMethod.POST, MyHttp.mainServerUrl + "/getAppUrl.action", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    if (!JsonUtil.isError(json)) {
                        // Only a differing message overwrites appUrl, and the equals call requires
                        // appUrl to be non-null before the first successful check.
                        if (!YxGlobal.thisApp.appUrl.equals(JsonUtil.getMessage(json))) {
                            YxGlobal.thisApp.appUrl = JsonUtil.getMessage(json);
                        }
                        Log.i("", "url服务运行中:" + JsonUtil.getMessage(json));
                    }
                } catch (JSONException e) {
                    Log.i("0", "转化为json出错!");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (msg.indexOf("ConnectException") >= 0) {

                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("", "url服务开始");
        // Runs the first check immediately, unlike the three-minute services, and then schedules
        // the hourly repeats. A later start command replaces the waiting repeat rather than
        // adding a second hourly loop.
        handler.removeCallbacks(runnable);
        runnable.run();
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        // Removing the pending run stops the hourly chain, so a destroyed service leaves no
        // callback queued on the handler.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The check is asynchronous, so the next run is scheduled an hour from now whether or
            // not this request has finished.
            urlChange();
            handler.postDelayed(this, delayTime);//间隔一个小时
        }
    };


}
