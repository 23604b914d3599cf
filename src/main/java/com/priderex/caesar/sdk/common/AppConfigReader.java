package com.priderex.caesar.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地存下的设备参数 (按 sdk_type 分开存), 以及本机当前的标识参数
 */
class AppConfigReader {

    private static SharedPreferences prefs(Context context, int sdkType) {
        return context.getSharedPreferences("caesar_did_" + sdkType, Context.MODE_PRIVATE);
    }

    static String readValue(Context context, String key, int sdkType) {
        return prefs(context, sdkType).getString(key, "");
    }

    /** 本机当前的标识参数 (含 app_type) */
    static Map<String, String> readAll(Context context) {
        return DeviceInfoCollector.getInstance(context).getInfoMapQuickly();
    }

    /** 只含存过的键 */
    static Map<String, String> readValues(Context context, List<String> keys, int sdkType) {
        SharedPreferences pref = prefs(context, sdkType);
        Map<String, String> values = new HashMap<String, String>();
        for (String key : keys) {
            if (pref.contains(key)) {
                values.put(key, pref.getString(key, ""));
            }
        }
        return values;
    }

    static void writeValues(Context context, Map<String, String> values, int sdkType) {
        SharedPreferences.Editor editor = prefs(context, sdkType).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    /** 参数连同存下的 uuid 和 deviceId */
    static JSONObject toJson(Context context, Map<String, String> params, int sdkType) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : readValues(context,
                    Arrays.asList(DeviceParams.uuidKey, DeviceParams.deviceIdKey), sdkType).entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
        }
        return json;
    }
}
