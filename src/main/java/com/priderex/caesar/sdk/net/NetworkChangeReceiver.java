package com.priderex.caesar.sdk.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.priderex.caesar.sdk.PriderexBaseContext;
import com.priderex.caesar.sdk.common.DeviceIdManager;
import com.priderex.caesar.sdk.common.DeviceIdRequest;
import com.priderex.caesar.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private Handler handler;
    private int reconnectCount = 0;

    public NetworkChangeReceiver(Handler.Callback callback) {
        handler = new Handler(callback);
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                        Logger.logInfo("networkbroadcastreceiver", "network change");
                        PriderexBaseContext baseContext = DeviceIdManager.getInstance().baseContext;
                        if (baseContext != null) {
                            DeviceIdManager.getInstance().generateDeviceId();
                            Map<String, String> header = new HashMap<String, String>();
                            header.put("applicationId", "app");
                            header.put("sessionId", baseContext.getSessionId());
                            DeviceIdRequest req = new DeviceIdRequest(baseContext.getAppId(),
                                    baseContext.getAppKey(), baseContext.getContext(),
                                    DeviceIdManager.DID_URL + "/rest/device/deviceId/asyn/flatten", header,
                                    "post", handler, "responseStr", false, baseContext.getTag(),
                                    1);
                            new Thread(req).start();
                            reconnectCount++;
                        }
                    }

                    if (activeNetInfo != null) {
                        activeNetInfo.getType();
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
