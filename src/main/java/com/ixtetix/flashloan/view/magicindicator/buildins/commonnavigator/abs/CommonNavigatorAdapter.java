package com.ixtetix.flashloan.view.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * 标签的数据源。(调用方所用的名字: a()=标签数, a(context, index)=标签视图, a(context)=指示器)
 */
public abstract class CommonNavigatorAdapter {

    public abstract int a();

    public abstract IPagerTitleView a(Context context, int index);

    public abstract IPagerIndicator a(Context context);
}
