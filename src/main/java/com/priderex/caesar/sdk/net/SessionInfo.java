package com.priderex.caesar.sdk.net;

/**
 * session信息
 */
public class SessionInfo {
    private String userId;
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

}
