/*
 * Holds app-wide state that screens reach through YxGlobal.thisApp: the signed-in user and user
 * type, the permission list, message handlers, server settings, and a key-to-object share map that
 * activities use to pass values. onCreate registers the instance, optionally redirects server
 * addresses, then starts Fresco and the chat SDK.
 */
package yx.control;

import android.app.Application;

import com.easemob.chat.EMChat;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.apache.http.client.CookieStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import yx.Myhttp.MyHttp;
import yx.dto.XtGpmbmenuDTO;
import yx.mi.DoMiMessage;
import yx.util.IAppUser;
import yx.util.YxGlobal;

/**
 * 应用程序对象：保存登录用户、权限、服务器地址和界面间共享的数据
 */
public class YxApp extends Application {
    public IAppUser user;
    public int userType = 0;//0 管理端 1 业务员
    public List<XtGpmbmenuDTO> qxList = new ArrayList<XtGpmbmenuDTO>();
    public Map<String, DoMiMessage> doMiMesssageMap = new ConcurrentHashMap<String, DoMiMessage>();
    public String appUrl = "";
    public CookieStore cookieStore;
    public boolean isbusy = false;
    public boolean isLogin = false;
    public boolean isxhLogin = false;
    public boolean isUpgrade = false;
    public String packageName;
    public int versionCode;
    public String versionName;
    private Map<String, Object> share = new HashMap<String, Object>();

    @Override
    public void onCreate() {
        super.onCreate();
        YxGlobal.thisApp = this;
        // 设置 yx.server 时使用该主机（如本机的后台替身）
        String server = System.getProperty("yx.server");
        if (server != null) {
            // With yx.server set to S, user photos come from S + "/files/userpic/"; when it is
            // unset, the YxGlobal defaults stay.
            MyHttp.mainServerUrl = server;
            YxGlobal.aliyunpath_userpic = server + "/files/userpic/";
            YxGlobal.aliyunpath_msg = server + "/files/msg/";
            YxGlobal.aliyunpath_ygpic = server + "/files/ygpic/";
        }
        // Fresco must be initialized before any SimpleDraweeView is used, as the photo adapters
        // do.
        Fresco.initialize(this);
        EMChat.getInstance().init(this);
    }

    public void addShare(String key, Object value) {
        // Entries are only ever overwritten, never removed, so a value stays until the same key is
        // put again.
        share.put(key, value);
    }

    public Object getShare(String key) {
        return share.get(key);
    }
}
