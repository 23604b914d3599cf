/*
 * Delivers one integer code to the caller through onCode.
 */
package com.daldetec.loan.callback;

public interface IntCallback {
    void onCode(int code);
}
