/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which no registry serves.
 * Only the members the app calls; nothing is sent.
 */
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
        Log.d("MobclickAgent", "debug mode " + debug);
    }
}
