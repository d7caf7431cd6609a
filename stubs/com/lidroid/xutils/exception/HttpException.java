/*
 * Stand-in for the xUtils 2 class HttpException, written for this app (the library is not served
 * by any registry). Handed to RequestCallBack.onFailure; the app only passes it along.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
