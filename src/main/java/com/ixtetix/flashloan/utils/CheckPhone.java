package com.ixtetix.flashloan.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号及表单字段格式校验。
 */
public class CheckPhone {

    /** 大陆手机号: 1 开头, 第二位 3~9, 共 11 位 */
    public static boolean isMobileNumber(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static boolean isMobileNO(String mobile) {
        return isMobileNumber(mobile);
    }

    /** 按字段给出的正则校验, 没有正则时不限制 */
    public static boolean matches(String regex, String value) {
        return TextUtils.isEmpty(regex) || Pattern.compile(regex).matcher(value).matches();
    }
}
