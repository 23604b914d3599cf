/*
 * Sends POST requests through one shared AsyncHttpClient on ports 80 and 443. A 20000 ms timeout
 * is applied once when the class loads, and responses reach the caller's handler.
 */
package com.ixtetix.flashloan.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RequestClient {
    private static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

    static {
        client.setTimeout(20000);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }


}
