package com.priderex.caesar.sdk.common;

/**
 * 错误码类
 *
 */
public interface ErrorCode {
    int SUCCESS = 20000;

    int NETWORK_ERR = 105;
    int SOCKET_TIMEOUT = 108;
    int CONNECTION_TIMEOUT = 109;
    int SERVER_ERR = 106;
    int SYS_ERR = 107;
    int UNKNOW_ERR = 110;
    @Deprecated
    int PIN_INCORRECT = 111;
    @Deprecated
    int ACCOUNT_INCORRECT = 112;
}
