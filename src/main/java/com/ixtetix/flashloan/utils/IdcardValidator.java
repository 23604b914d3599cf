package com.ixtetix.flashloan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号校验(GB 11643): 18 位的地区码、出生日期、校验码; 15 位的老号码。
 */
public class IdcardValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public boolean isValid(String idcard) {
        if (idcard == null) {
            return false;
        }
        idcard = idcard.trim().toUpperCase();
        if (idcard.length() == 15) {
            return idcard.matches("\\d{15}") && isValidDate("19" + idcard.substring(6, 12)) && isValidArea(idcard);
        }
        return isValidIdcard(idcard);
    }

    /** 18 位号码 */
    public boolean isValidIdcard(String idcard) {
        if (idcard == null || !idcard.trim().toUpperCase().matches("\\d{17}[0-9X]")) {
            return false;
        }
        idcard = idcard.trim().toUpperCase();
        if (!isValidArea(idcard) || !isValidDate(idcard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == idcard.charAt(17);
    }

    private boolean isValidArea(String idcard) {
        int province = Integer.parseInt(idcard.substring(0, 2));
        return province >= 11 && province <= 91;
    }

    private boolean isValidDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date.getTime() <= System.currentTimeMillis() && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
