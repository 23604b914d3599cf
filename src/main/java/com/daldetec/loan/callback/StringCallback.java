/*
 * Passes one text message back to the caller through onMessage.
 */
package com.daldetec.loan.callback;

public interface StringCallback {
    void onMessage(String message);
}
