package com.daldetec.loan.js.module;

/**
 * JS 模块 WebAction: 页面跳转、提示与加载框
 */
public interface WebAction {

    void open(String url);

    void openSelf(String url);

    void openSystem(String url);

    void finish();

    void showToast(String message);

    void showLoading();

    void dismissLoading();

    void tel(String number);

    /** 页面切回前台或后台时回调页面函数 */
    void registerPageStatus(String onPageChanged);
}
