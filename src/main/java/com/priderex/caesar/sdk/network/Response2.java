package com.priderex.caesar.sdk.network;

/**
 * 请求结果的回调
 */
public class Response2 {

    public interface SuccessListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(NetworkError error);
    }
}
