/*
 * Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss, not served by the
 * registry): how requests are signed.
 */
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    FEDERATION_TOKEN
}
