/*
 * Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss, not served by the
 * registry): the SDK's log switch.
 */
package com.alibaba.sdk.android.oss.util;

public class OSSLog {
    public static void enableLog() {
    }
}
