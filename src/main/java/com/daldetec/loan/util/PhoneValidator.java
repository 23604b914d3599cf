/*
 * Accepts exactly eleven digits starting with 1; null and every other form are rejected.
 */
package com.daldetec.loan.util;

public class PhoneValidator {

    public static boolean isValidPhone(String phone) {
        return (null != phone && phone.matches("^1\\d{10}$"));
    }
}
