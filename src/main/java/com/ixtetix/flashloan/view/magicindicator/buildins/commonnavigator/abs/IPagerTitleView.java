package com.ixtetix.flashloan.view.magicindicator.buildins.commonnavigator.abs;

/**
 * 一个标签: 被选中 / 取消选中。
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
