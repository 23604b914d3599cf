package com.daldetec.loan.js.module;

/**
 * JS 模块 Step: 页面流程的下一步
 */
public interface Step {

    void next(String navigator);
}
