package com.priderex.caesar.sdk.network;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 请求失败: 服务器的错误应答, 或解析失败
 */
public class NetworkError extends Exception {

    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }

    /** 连不上或超时的是 {@link ConnectionError} */
    public static NetworkError of(VolleyError error) {
        String message = error.networkResponse != null
                ? "HTTP " + error.networkResponse.statusCode : String.valueOf(error.getMessage());
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            return new ConnectionError(message, error);
        }
        return new NetworkError(message, error);
    }
}
