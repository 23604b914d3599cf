/*
 * Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss, not served by the
 * registry): connection settings.
 */
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
    public void setConnectTimeout(int millis) {
    }

    public void setSocketTimeout(int millis) {
    }

    public void setMaxConnections(int count) {
    }
}
