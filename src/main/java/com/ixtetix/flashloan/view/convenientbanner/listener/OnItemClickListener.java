package com.ixtetix.flashloan.view.convenientbanner.listener;

/**
 * 轮播页被点击。
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
