package com.daldetec.loan.model;

/**
 * 优惠券
 */
public interface Coupon {

    String getId();

    String getTitle();

    String getValidateDate();

    String getSN();

    String getValue();

    String getTypeTitle();

    boolean isUsed();

    boolean isExpired();
}
