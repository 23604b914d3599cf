package com.priderex.caesar.sdk.network;

/**
 * 连不上服务器 (拒绝连接, 找不到主机, 超时)
 */
public class ConnectionError extends NetworkError {

    public ConnectionError(String message, Throwable cause) {
        super(message, cause);
    }
}
