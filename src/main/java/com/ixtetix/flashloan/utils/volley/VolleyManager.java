/*
 * Holds one app-wide Volley queue and adds requests to it, failing them at once when there is no
 * network.
 */
package com.ixtetix.flashloan.utils.volley;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixtetix.flashloan.utils.NetWorkUtils;

public class VolleyManager {

    private static RequestQueue requestQueue;

    /**
     * Must run before addRequest, because the queue field starts as null.
     */
    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
    }


    /**
     * 添加一个网络请求
     *
     * @param request 网络请求
     * @param tag     tag,用于cancel使用
     */
    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        if (NetWorkUtils.isNetworkAvailable()) {
            requestQueue.add(request);
        } else {
            // Delivered synchronously on the calling thread, so the listener's onError runs before
            // addRequest returns.
            request.deliverError(new NoConnectionError());
        }
    }
}
