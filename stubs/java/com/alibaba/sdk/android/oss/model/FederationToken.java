/*
 * Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss, not served by the
 * registry): a temporary STS credential.
 */
package com.alibaba.sdk.android.oss.model;

public class FederationToken {
    private final String tempAk;
    private final String tempSk;
    private final String securityToken;
    private final long expiration;

    public FederationToken(String tempAk, String tempSk, String securityToken, long expiration) {
        this.tempAk = tempAk;
        this.tempSk = tempSk;
        this.securityToken = securityToken;
        this.expiration = expiration;
    }
}
