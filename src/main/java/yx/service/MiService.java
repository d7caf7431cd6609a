/*
 * Registers one chat event listener when the service is created and forwards each chat event to
 * the message handlers held in the global handler map. When the map holds more than one handler,
 * the entry keyed "main" is skipped; otherwise every entry, including a lone "main", gets the
 * event. The listener is kept in a field so that onDestroy can unregister the same instance.
 */
package yx.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.util.Map;

import yx.mi.DoMiMessage;
import yx.util.YxGlobal;

public class MiService extends Service {
    /** The chat event listener this service registered; it is unregistered when the service goes. */
    private EMEventListener listener;

    public MiService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only started.
        return null;
    }


    @Override
    public void onCreate() {
        //监听事件
        EMChatManager.getInstance().registerEventListener(
                listener = new EMEventListener() {
                    @Override
                    public void onEvent(EMNotifierEvent emNotifierEvent) {
                        Map<String, DoMiMessage> doMap=YxGlobal.getDoMiMesssageMap();
                        // With "main" and two other handlers the size is 3, so only the two others
                        // get the event; with "main" alone the size is 1 and it receives the
                        // event.
                        if(doMap.size()>1){//跳过"main"
                            for(String key:doMap.keySet()){
                                if(!key.equals("main"))
                                    doMap.get(key).onEvent(emNotifierEvent);
                            }
                        }else{
                            for(String key:doMap.keySet()){
                                doMap.get(key).onEvent(emNotifierEvent);
                            }
                        }

                    }
                }
        );


        //设置初始化已经完成
        EMChat.getInstance().setAppInited();
    }

    @Override
    public void onDestroy() {
        // A service created again registers its own listener, so this one must not stay
        EMChatManager.getInstance().unregisterEventListener(listener);
        super.onDestroy();
    }
}
