package com.ixtetix.flashloan.view.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * 标签的数据源: 标签数, 各标签视图和指示器。
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
