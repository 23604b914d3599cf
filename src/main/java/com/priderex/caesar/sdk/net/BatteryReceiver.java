package com.priderex.caesar.sdk.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.priderex.caesar.sdk.common.DeviceIdManager;
import com.priderex.caesar.sdk.common.DeviceInfoCollector;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取设备号期间记下电池状态, 随完整采集上报
 */
public class BatteryReceiver extends BroadcastReceiver {

    private final DeviceIdManager manager;

    public BatteryReceiver(DeviceIdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) || manager.baseContext == null) {
            return;
        }
        Map<String, String> info = new HashMap<String, String>();
        info.put("battery_level", String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)));
        info.put("battery_scale", String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)));
        info.put("battery_status", String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)));
        info.put("battery_plugged", String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)));
        info.put("battery_temperature", String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)));
        info.put("battery_voltage", String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)));
        DeviceInfoCollector.getInstance(manager.baseContext.getContext()).setBatteryInfo(info);
    }
}
