/*
 * Stand-in for the Baidu location SDK (com.baidu.location, not served by the registry). It reports the
 * location that the setting gives: the system property baidu.location = "latitude,longitude[,province]"
 * (a network location); without it, every request ends in TypeCriteriaException (no location).
 * Results reach the listeners on the main thread, after start() and after each requestLocation().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    public static final String SETTING = "baidu.location";

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        deliver();
    }

    /** Asks for one more location; 0 when it was asked, 1 while the client is not started (as the SDK). */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliver();
        return 0;
    }

    private void deliver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation locate() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        String setting = System.getProperty(SETTING, "");
        String[] parts = setting.split(",");
        try {
            return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(parts[0].trim()),
                    Double.parseDouble(parts[1].trim()), parts.length > 2 ? parts[2].trim() : null, time);
        } catch (RuntimeException e) {
            return new BDLocation(BDLocation.TypeCriteriaException, 4.9E-324, 4.9E-324, null, time);
        }
    }
}
