package com.daldetec.loan.js.module;

/**
 * JS 模块 DataStorage: 本地键值存取
 */
public interface DataStorage {

    void save(String key, String value);

    /** 取值后回调页面函数 callback(value) */
    void get(String key, String callback);
}
