/*
 * Stand-in for the JPush SDK's JPushInterface, written for this app; not the vendor's code. There
 * is no push service: setting the alias and tags always succeeds at once.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    /** Intent extra with the notification id (an int). */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    /** Intent extra telling whether the push connection is up (a boolean). */
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    /** Intent extra with the message's extra fields (a JSON string). */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private JPushInterface() {
    }

    /** Answers callback.gotResult(0, alias, tags) with the alias and tags it was given. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
            TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
