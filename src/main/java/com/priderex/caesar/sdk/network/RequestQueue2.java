package com.priderex.caesar.sdk.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * SDK 的请求队列 (建在 Volley 上), 应答在主线程回调
 */
public class RequestQueue2 extends RequestQueue {

    public RequestQueue2(Context context) {
        super(new DiskBasedCache(new File(context.getCacheDir(), "caesar")), new BasicNetwork(new HurlStack()));
        start();
    }
}
