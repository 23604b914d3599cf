package com.ixtetix.flashloan.view.ptrloadmordview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新容器, 即 ultra-ptr 的经典样式(带"下拉刷新"头部)。
 */
public class PtrClassicFrameLayout extends in.srain.cube.views.ptr.PtrClassicFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
