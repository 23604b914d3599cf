package com.daldetec.loan.callback;

public interface ProcessCallback {
    void divisionSystemProcess(int code, String message);
}
