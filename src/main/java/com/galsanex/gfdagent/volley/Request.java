package com.galsanex.gfdagent.volley;

import com.android.volley.Response;

/**
 * SDK 的 Volley 请求基类
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }
}
