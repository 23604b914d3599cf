/*
 * Stand-in for Getui's push SDK (com.igexin.sdk.PushManager), which no registry serves.
 * Only the members the app calls: there is no push service here, so nothing arrives.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        Log.d("PushManager", "initialize " + context.getPackageName());
    }
}
