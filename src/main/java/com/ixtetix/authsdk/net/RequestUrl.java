package com.ixtetix.authsdk.net;

/**
 * 授权SDK服务端地址
 */
public class RequestUrl {

    private static final String BASE_URL = System.getProperty("flashloan.server", "https://auth.hdsdk.example") + "/auth";

    /**
     * 芝麻信用认证Url
     */
    public static String getZmAuthUrl() {
        return BASE_URL + "/zm/auth";
    }

    /**
     * 运营商、京东、淘宝等H5认证的数据源
     */
    public static String getH5AuthUrl() {
        return BASE_URL + "/h5/source";
    }
}
