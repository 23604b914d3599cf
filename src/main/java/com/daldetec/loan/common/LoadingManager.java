package com.daldetec.loan.common;

import android.content.Context;

import com.daldetec.loan.common.loading.LoadingViews;

/**
 * 页面的加载框: 请求发出时显示, 收到答复后隐藏 (页面须提供 LoadingView, 其余上下文无操作)
 */
public class LoadingManager {

    private static final LoadingManager instance = new LoadingManager();

    public static LoadingManager getInstance() {
        return instance;
    }

    private LoadingManager() {
    }

    public void show(Context context) {
        if (context != null) {
            LoadingViews.obtain(context).show();
        }
    }

    public void hide(Context context) {
        if (context != null) {
            LoadingViews.obtain(context).hide();
        }
    }

    public void showLoading(Context context) {
        show(context);
    }

    public void hideLoading(Context context) {
        hide(context);
    }

    public void dismiss(Context context) {
        hide(context);
    }

    /** 页面托管: 请求进行中 */
    public void register(Context context) {
        show(context);
    }

    /** 解除托管: 请求已答复 */
    public void unregister(Context context) {
        hide(context);
    }

    public void attach(Context context) {
        show(context);
    }
}
