/*
 * Polls the server for the message count every three minutes while a client is bound, and reports
 * the result as a broadcast on the "yx.service.MsgBroadcast" action that only this app receives. A
 * client binds, takes the service from MsgBinder.getService and calls startGetMsgCount. The first
 * request goes out only after one delay, and the runnable then re-posts itself after each request
 * until onUnbind removes it. An error reply or a failed request sends a "netError" extra, while a
 * valid reply sends the count as the "MsgCount" extra.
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

public class MsgService extends Service {
    private MsgBinder myBinder=new MsgBinder();
    /**
     * A Service is constructed on the main thread, so this Handler posts every poll there.
     */
    private Handler handler=new Handler();
    /**
     * 3 * 60 * 1000 = 180000 ms, three minutes between polls.
     */
    private long delayTime=3*60*1000;

    public MsgService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // removeCallbacks drops every queued post of this runnable, so polling stops until
        // startGetMsgCount is called again after a new bind.
        handler.removeCallbacks(runnable);
        return super.onUnbind(intent);
    }

    //获取消息数
    public void getMsgCount(){
        MyHttpCallBack callBack=new MyHttpCallBack();
        callBack.onSuccessFunction = new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json=new JSONObject(responseInfo.result.toString());
                    if(JsonUtil.isError(json)){
                        Intent broadIntent=new Intent();
                        broadIntent.setAction("yx.service.MsgBroadcast");
                        // setPackage limits delivery to receivers inside this app.
                        broadIntent.setPackage(getPackageName());
                        broadIntent.putExtra("netError", "网络连接有误！");
                        sendBroadcast(broadIntent);
                    }else{
                        // The count is read from the "vo" field through its string form, so either
                        // a JSON number or a numeric string parses.
                        long msgCount=Long.parseLong(json.get("vo").toString());
                        // Zero is broadcast too, so the tiles' badge goes once the feeds are
                        // read. A negative count sends nothing.
                        if(msgCount>=0){
                            Intent broadIntent=new Intent();
                            broadIntent.setAction("yx.service.MsgBroadcast");
                            broadIntent.setPackage(getPackageName());
                            broadIntent.putExtra("MsgCount", msgCount);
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
        MyHttp.post("/msg/msgAction_getMsgNum.action", null, callBack);
    }

    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            getMsgCount();
            // Each run schedules the next one, so a single call to startGetMsgCount keeps one
            // chain going.
            handler.postDelayed(this, delayTime);
        }
    };

    //开始服务
    public void startGetMsgCount(){
        handler.postDelayed(runnable, delayTime);
    }
    public class MsgBinder extends Binder{

        public MsgService getService(){
            return MsgService.this;
        }
    }
}
