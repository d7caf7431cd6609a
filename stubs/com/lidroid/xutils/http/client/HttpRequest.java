/*
 * Stand-in for the xUtils 2 class HttpRequest, written for this app (the library is not served by
 * any registry). Only the method enum is needed, and the app only ever sends POST.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        POST
    }
}
