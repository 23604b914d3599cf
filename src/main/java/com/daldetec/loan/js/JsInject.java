package com.daldetec.loan.js;

/**
 * 注入页面的 JS 模块, 以命名空间为对象名
 */
public interface JsInject {

    String getNameSpace();
}
