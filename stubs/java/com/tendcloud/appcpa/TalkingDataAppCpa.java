/*
 * Stand-in for TalkingData's ad-tracking SDK (com.tendcloud.appcpa.TalkingDataAppCpa), which no registry serves.
 * Only the members the app calls; nothing is sent.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

public class TalkingDataAppCpa {

    public static void init(Context context, String appId, String channel) {
        Log.d("TalkingDataAppCpa", "init " + appId + " " + channel);
    }

    public static void onRegister(String accountId) {
        Log.d("TalkingDataAppCpa", "register " + accountId);
    }
}
