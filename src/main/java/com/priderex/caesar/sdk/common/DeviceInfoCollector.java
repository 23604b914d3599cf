package com.priderex.caesar.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.priderex.caesar.sdk.PriderexBaseContext;
import com.priderex.caesar.sdk.network.RequestQueue2;
import com.priderex.caesar.sdk.util.SignatureUtil;
import com.priderex.caesar.sdk.util.WebSessionStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采集设备参数 (快速: 标识本机的参数; 完整: 再加存储, CPU, 内存, IP, 签名, 已装应用, 电池), 生成请求参数
 */
public class DeviceInfoCollector {

    /** 尚未返回的设备号请求数 */
    public static int retryCount = 0;
    /** 正在获取设备号 */
    public static boolean debugEnabled = false;

    private static DeviceInfoCollector instance;

    private Context context;
    private RequestQueue2 requestQueue;
    private String uuid;
    private String appType = "android";
    private final Map<String, String> battery = new HashMap<String, String>();

    public static synchronized DeviceInfoCollector getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoCollector();
        }
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    public String getUuid(Context context, int sdkType) {
        if (TextUtils.isEmpty(uuid)) {
            uuid = DeviceParams.getStringParam(context, DeviceParams.uuidKey, sdkType);
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    /** 本机的标识参数与存下的不同 (或从未存过) */
    public boolean checkDeviceChange(int sdkType) {
        Map<String, String> now = getInfoMapQuickly();
        return !now.equals(DeviceParams.getDeviceParams(context, new ArrayList<String>(now.keySet()), sdkType));
    }

    public synchronized RequestQueue2 getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue2(context);
        }
        return requestQueue;
    }

    /** 由 BatteryReceiver 记下, 随完整采集上报 */
    public void setBatteryInfo(Map<String, String> info) {
        synchronized (battery) {
            battery.clear();
            battery.putAll(info);
        }
    }

    public Map<String, String> getInfoMapQuickly() {
        Map<String, String> map = new HashMap<String, String>();
        put(map, "app_type", appType);
        put(map, "android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        put(map, "brand", Build.BRAND);
        put(map, "manufacturer", Build.MANUFACTURER);
        put(map, "model", Build.MODEL);
        put(map, "device", Build.DEVICE);
        put(map, "board", Build.BOARD);
        put(map, "hardware", Build.HARDWARE);
        put(map, "serial", Build.SERIAL);
        put(map, "mac", NativeStoreStrategy.getMachineHardwareAddress(context));
        put(map, "os_version", Build.VERSION.RELEASE);
        put(map, "package", context.getPackageName());
        return map;
    }

    public Map<String, String> getInfoMap(int sdkType) {
        Map<String, String> map = getInfoMapQuickly();
        put(map, DeviceParams.uuidKey, getUuid(context, sdkType));
        put(map, "sdk_version", DeviceParams.sdkVersion);
        put(map, "cpu_model", DeviceInfo.readCpuModel());
        put(map, "cpu_frequency", DeviceInfo.readCpuFrequency());
        put(map, "cpu_cores", String.valueOf(DeviceInfo.countCpuCores()));
        put(map, "total_memory", DeviceInfo.readTotalMemory());
        put(map, "data_total", String.valueOf(DeviceInfo.getDataTotalSize()));
        put(map, "data_available", String.valueOf(DeviceInfo.getDataAvailableSize()));
        put(map, "external_total", String.valueOf(DeviceInfo.getExternalTotalSize()));
        put(map, "external_available", String.valueOf(DeviceInfo.getExternalAvailableSize()));
        put(map, "elapsed_realtime", String.valueOf(DeviceInfo.getElapsedRealtime()));
        DeviceInfo.putIpAddresses(map);
        SignatureUtil.putSignatureInfo(context, context.getPackageName(), map);
        AppInfoCollector apps = new AppInfoCollector(context);
        put(map, "app_list", apps.toJsonArray(apps.getInstalledApps()).toString());
        synchronized (battery) {
            map.putAll(battery);
        }
        return map;
    }

    /** 快速采集的参数原样放进 fp */
    public Map<String, String> generateRequestParamsQuickly(Map<String, String> collected, Map<String, String> params)
            throws UnsupportedEncodingException {
        return withFingerprint(new JSONObject(collected), params);
    }

    /** 完整采集的参数连同存下的 uuid, deviceId 放进 fp */
    public Map<String, String> generateRequestParams(Map<String, String> collected, Map<String, String> params, int sdkType)
            throws UnsupportedEncodingException {
        return withFingerprint(DeviceParams.buildJsonParams(context, collected, sdkType), params);
    }

    private Map<String, String> withFingerprint(JSONObject fp, Map<String, String> params) throws UnsupportedEncodingException {
        Map<String, String> result = new HashMap<String, String>(params);
        result.put("fp", new String(Base64.encode(fp.toString().getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8"));
        return result;
    }

    /** 网页经 window.PriderexDid.getToken() 取得本机的会话与设备号 */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setWebViewToken(final PriderexBaseContext baseContext, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getToken() {
                JSONObject token = new JSONObject();
                try {
                    token.put("appId", baseContext.getAppId());
                    token.put("sessionId", WebSessionStore.getSessionId(baseContext.getContext()));
                    token.put("deviceId", DeviceParams.getStringParam(baseContext.getContext(), DeviceParams.deviceIdKey, 1));
                } catch (JSONException e) {
                }
                return token.toString();
            }
        }, "PriderexDid");
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
