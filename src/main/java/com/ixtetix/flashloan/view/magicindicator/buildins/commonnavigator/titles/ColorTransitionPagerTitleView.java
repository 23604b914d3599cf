package com.ixtetix.flashloan.view.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

/**
 * 切换时在两种颜色间过渡的文字标签(此处选中即换色)。
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }
}
