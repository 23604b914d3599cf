package com.daldetec.loan.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 账户页的更多功能开关
 */
public class OtherFeatureStatus {

    @JSONField(name = "IsShowCoupon")
    public boolean isShowCoupon;

    @JSONField(name = "IsShowOtherFeature")
    public boolean isShowOtherFeature;
}
