package com.daldetec.module.camera;

/**
 * 打开或切换摄像头失败
 */
public class CameraException extends Exception {

    public CameraException(String message, Throwable cause) {
        super(message, cause);
    }
}
