package com.ixtetix.flashloan.view.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

/**
 * 选中标签下的指示: 按选中标签的左右位置绘制。
 */
public interface IPagerIndicator {
    void onPageSelected(View selectedTitle);
}
