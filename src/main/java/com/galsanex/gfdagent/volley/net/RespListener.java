package com.galsanex.gfdagent.volley.net;

import com.galsanex.gfdagent.sdk.net.RespError;

/**
 * 一次请求的成功与失败回调
 */
public class RespListener {

    public RespError errorListener;

    public OnRespSuccess successListener;

    public interface OnRespSuccess {
        /**
         * @param response 服务端返回的 JSON 原文
         * @param message  服务端给的提示
         */
        void onSuccess(String response, String message);
    }
}
