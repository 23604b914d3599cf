package com.daldetec.module.datacollection.base;

/**
 * 一次上传的结果
 */
public interface ResultCallback {

    void uploadSuccess(String response);

    void uploadFail(Throwable error);
}
