/*
 * Stand-in for SenseTime's licence service (com.sensetime.service.STService), which no registry serves.
 * Activation is a licence check: this stand-in has no licence server and always refuses, so the
 * SenseTime screens (ID-card OCR, liveness) stay locked, as they would without a valid licence.
 */
package com.sensetime.service;

import android.content.Context;
import android.util.Log;

public class STService {
    private static STService instance;
    private volatile boolean activated;

    public static synchronized STService getInstance(Context context) {
        if (instance == null) {
            instance = new STService();
        }
        return instance;
    }

    public void activateInBackground(String apiKey, String apiSecret) {
        activated = false;
        Log.w("STService", "licence activation refused for key " + apiKey);
    }

    public boolean isActivated() {
        return activated;
    }
}
