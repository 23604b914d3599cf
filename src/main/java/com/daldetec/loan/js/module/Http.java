package com.daldetec.loan.js.module;

/**
 * JS 模块 Http: 经 SDK 的签名通道请求开放平台
 */
public interface Http {

    /** url 为开放平台路径, data 为 JSON 参数, 答复交给页面函数 callback */
    void post(String url, String data, String callback);
}
