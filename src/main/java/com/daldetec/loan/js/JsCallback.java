package com.daldetec.loan.js;

/**
 * JS 回调: 在页面中执行一段 javascript: 地址
 */
public interface JsCallback {

    void callback(String cbIdentifier);
}
