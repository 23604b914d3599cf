/*
 * Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss, not served by the
 * registry): hands out the one OSSService.
 */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
    private static final OSSService SERVICE = new OSSService();

    public static OSSService getService() {
        return SERVICE;
    }
}
