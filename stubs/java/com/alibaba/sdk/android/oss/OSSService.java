/*
 * Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss, not served by the
 * registry): the service's global configuration. The first commit only configures it (GFDAgent.init)
 * and uploads nothing, so this plain stand-in accepts the settings and writes no transfer.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;

public class OSSService {
    public void setApplicationContext(Context context) {
    }

    public void setGlobalDefaultHostId(String hostId) {
    }

    public void setAuthenticationType(AuthenticationType type) {
    }

    public void setClientConfiguration(ClientConfiguration configuration) {
    }
}
