/*
 * Asks the server every three minutes, while a client is bound, whether the current user's
 * permissions have changed. A client gets the service from QxBinder.getService and calls
 * startQxService. The runnable first runs after one delay, re-posts itself after each run, and
 * stops when onUnbind removes it. A reply whose message is "Y" sends an empty broadcast on
 * "yx.service.QxBroadcast", and any other message sends nothing. Error replies and failed requests
 * reuse the "yx.service.MsgBroadcast" action with a "netError" extra, so a receiver for that
 * action gets network errors from both polling services.
 */
package yx.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.util.JsonUtil;

//权限变更服务
public class QxService extends Service {
    private QxBinder myBinder = new QxBinder();
    private Handler handler = new Handler();
    /**
     * 3 * 60 * 1000 = 180000 ms, three minutes between checks.
     */
    private long delayTime = 3 * 60 * 1000;

    public QxService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Removing the pending post ends the loop, so no check runs again until startQxService is
        // called after a new bind.
        handler.removeCallbacks(runnable);
        return super.onUnbind(intent);
    }

    //检查当前人的权限是否有变化
    public void checkQxChange() {
        MyHttpCallBack callBack = new MyHttpCallBack();
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    if (JsonUtil.isError(json)) {
                        Intent broadIntent = new Intent();
                        broadIntent.setAction("yx.service.MsgBroadcast");
                        broadIntent.setPackage(getPackageName());
                        broadIntent.putExtra("netError", "网络连接有误！");
                        sendBroadcast(broadIntent);
                    } else {
                        // The comparison is exact: only "Y" triggers the broadcast, while "y" or
                        // "N" send nothing.
                        if (JsonUtil.getMessage(json).equals("Y")) {
                            Intent broadIntent = new Intent();
                            broadIntent.setAction("yx.service.QxBroadcast");
                            broadIntent.setPackage(getPackageName());
                            sendBroadcast(broadIntent);
                        }
                    }
                } catch (JSONException e) {
                    Log.i("0", "转化为json出错!");
                }
            }
        };
        callBack.onFailureFunction = new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // The same notice as an error reply, so the main screen learns of the failure
                sendBroadcast(new Intent("yx.service.MsgBroadcast").setPackage(getPackageName()).putExtra("netError", "网络连接有误！"));
            }
        };
        MyHttp.post("/xtgl/xtuserAction_CheckMbQxChanged.action", null, callBack);
    }

    //无限执行
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkQxChange();
            handler.postDelayed(this, delayTime);
        }
    };

    //开始服务
    public void startQxService() {
        // Nothing is requested at start; the first check waits a full delay.
        handler.postDelayed(runnable, delayTime);
    }

    public class QxBinder extends Binder {

        public QxService getService() {
            return QxService.this;
        }
    }
}
