/*
 * Checks the server for a newer app version every three minutes while a client is bound. A client
 * gets the service through upgradeBinder.getService and calls startUpgradeService, and the
 * runnable then calls getServersion after each delay. Each request sends the client type and an
 * app type derived from the global user type. When the server's version code exceeds the installed
 * one, the global isUpgrade flag is set and a broadcast on "yx.service.upgradeBroadcast" carries
 * the new code and the download url. Once the flag is set, later checks skip the request. Failures
 * and error replies show a short toast instead of sending a broadcast.
 */
package yx.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.util.JsonUtil;
import yx.util.YxGlobal;

public class UpgradeService extends Service {
    private upgradeBinder myBinder=new upgradeBinder();
    private Handler handler=new Handler();
    /**
     * 3 * 60 * 1000 = 180000 ms, three minutes between checks.
     */
    private long delayTime= 3*60*1000;

    public UpgradeService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the version checks once the last client unbinds, as the other polling services do.
        handler.removeCallbacks(runnable);
        return super.onUnbind(intent);
    }


    //获取服务器版本号
    public void getServersion(){
        // isUpgrade is shared app state, so once it is true, from here or from anywhere else, no
        // further version request is sent.
        if(!YxGlobal.thisApp.isUpgrade){
            MyHttpCallBack callBack=new MyHttpCallBack();
            RequestParams params=new RequestParams();
            params.addBodyParameter("clientType","android");

            //用户的分类分为0管理，1业务员
            if(YxGlobal.thisApp.userType==1){
                params.addBodyParameter("appType", "ywy");
            }else if(YxGlobal.thisApp.userType==0){
                params.addBodyParameter("appType", "manage");
            }

            callBack.onSuccessFunction = new IonSuccess() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject json=new JSONObject(responseInfo.result.toString());
                        if(JsonUtil.isError(json)){
                            Toast.makeText(getApplicationContext(),"连接升级服务失败！",Toast.LENGTH_SHORT).show();
                        }else{
                            JSONObject vo=json.getJSONObject("vo");
                            Map<String,Object> map=JsonUtil.jsonToMap(vo);
                            // The code is parsed from its string form, so it may arrive as a
                            // number or a string. For example, server 12 against installed 11
                            // triggers the broadcast, while 11 against 11 does nothing.
                            int serverVcode=Integer.parseInt(map.get("vcode").toString());
                            String updateurl=map.get("url").toString();
                            if(serverVcode>YxGlobal.thisApp.versionCode){
                                // The flag is set before the broadcast, so the next run skips the
                                // request and the notice is not repeated unless the flag is
                                // cleared.
                                YxGlobal.thisApp.isUpgrade=true;
                                //发送广播
                                Intent broadIntent=new Intent();
                                broadIntent.setAction("yx.service.upgradeBroadcast");
                                broadIntent.setPackage(getPackageName());
                                broadIntent.putExtra("vcode", serverVcode);
                                broadIntent.putExtra("url", updateurl);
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
                    Toast.makeText(getApplicationContext(),"连接升级服务失败！",Toast.LENGTH_SHORT).show();
                }
            };
            MyHttp.post("/xtgl/appUpGradeAction_getServerVersion.action", params, callBack);
        }
    }
    

    /**
     * Only onUnbind removes runnable. Once started, the loop keeps running even after an upgrade
     * is found, but each run then does no request.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            getServersion();
            handler.postDelayed(this, delayTime);
        }
    };

    //开始服务
    public void startUpgradeService(){
        // The first check happens only after one full delay, not at once.
        handler.postDelayed(runnable, delayTime);
    }
    public class upgradeBinder extends Binder{

        public UpgradeService getService(){
            return UpgradeService.this;
        }
    }
}
