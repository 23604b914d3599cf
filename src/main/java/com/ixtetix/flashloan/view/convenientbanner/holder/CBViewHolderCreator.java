package com.ixtetix.flashloan.view.convenientbanner.holder;

/**
 * 为轮播的每一页创建一个 Holder。
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
