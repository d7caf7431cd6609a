/*
 * Stand-in for the xUtils 2 class RequestCallBack, written for this app (the library is not served
 * by any registry). HttpUtils calls every method on the main thread: onStart first, then any
 * number of onLoading, then exactly one of onSuccess or onFailure (msg is never null).
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
