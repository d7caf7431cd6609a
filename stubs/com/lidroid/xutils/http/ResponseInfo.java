/*
 * Stand-in for the xUtils 2 class ResponseInfo, written for this app (the library is not served
 * by any registry). The app only reads result: the body text for send, the file for download.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
