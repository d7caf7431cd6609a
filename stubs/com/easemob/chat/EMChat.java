/*
 * Stand-in for the Easemob chat SDK 2.x EMChat singleton, written for this app; not the vendor's
 * code. It only records the application context and that the app has finished its start-up.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    private volatile boolean appInited;

    private Context appContext;

    private EMChat() {
    }

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setAppInited() {
        appInited = true;
    }

    boolean isAppInited() {
        return appInited;
    }
}
