package com.daldetec.loan.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 是否有可用的优惠券
 */
public class CouponStatus {

    @JSONField(name = "HasCoupon")
    public boolean hasCoupon;
}
