package com.ixtetix.flashloan.view.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 轮播的一页: 创建页面视图, 并按数据更新它。
 */
public interface Holder<T> {
    View createView(Context context);

    void updateView(Context context, int position, T data);
}
