/*
 * Receives a request's result code and raw JSON text; callers in this code treat 0 as success.
 */
package com.daldetec.loan.callback;

public interface ProcessCallback {
    void onResponse(int resultCode, String responseJson);
}
