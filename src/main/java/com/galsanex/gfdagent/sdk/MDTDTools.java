package com.galsanex.gfdagent.sdk;

import android.content.Context;
import android.os.Build;

import cn.tongdun.android.shell.gfd.FMAgent;

import com.galsanex.gfdagent.sdk.net.CustomStringRequest;
import com.galsanex.gfdagent.sdk.net.RespError;
import com.galsanex.gfdagent.volley.net.NetUtils;
import com.galsanex.gfdagent.volley.net.RespListener;
import com.galsanex.gfdagent.volley.net.VolleyUtil;
import com.galsanex.treefinancetools.AndroidUtil;
import com.galsanex.treefinancetools.EmulatorDetector;
import com.galsanex.treefinancetools.GetAppInfoUtil;
import com.galsanex.treefinancetools.LogUtil;
import com.galsanex.treefinancetools.PreferenceUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点 (MD) 与同盾 (TD): 设备信息、业务步骤、同盾黑匣子和应用列表上报
 */
public class MDTDTools {

    /**
     * 设备信息 JSON, 含同盾黑匣子
     */
    public static String buildDeviceInfoJson() {
        Context context = GFDAgent.getInstance().getAppContext();
        JSONObject json = new JSONObject();
        try {
            json.put("blackBox", FMAgent.onEvent(context));
            json.put("platform", "android");
            json.put("phoneBrand", Build.MANUFACTURER);
            json.put("phoneModel", Build.MODEL);
            json.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            json.put("imei", AndroidUtil.getImei(context));
            json.put("macAddress", AndroidUtil.getWifiMacAddress(context));
            json.put("netModel", NetUtils.getNetworkType(context));
            json.put("operatorName", NetUtils.getOperatorName(context));
            json.put("isRoot", EmulatorDetector.isDeviceRooted());
            json.put("isEmulator", EmulatorDetector.isEmulator());
            json.put("latitude", PreferenceUtils.getPrefString(context, "location_latitude", ""));
            json.put("longitude", PreferenceUtils.getPrefString(context, "location_longitude", ""));
            json.put("appVersion", GFDAgent.getAppVersion());
            json.put("sdkVersion", GFDAgent.SDK_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** 上报页面的业务步骤 */
    public static void uploadStepPoint(String step) {
        HashMap<String, String> params = new HashMap<>();
        params.put("step", step);
        upload("/log/step", params);
    }

    /** 在页面给的业务节点上报同盾黑匣子 */
    public static void uploadBlackbox(String event) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", event);
        params.put("blackBox", FMAgent.onEvent(GFDAgent.getInstance().getAppContext()));
        upload("/log/blackbox", params);
    }

    /** 在页面给的业务节点上报已安装的第三方应用 */
    public static void uploadAppInfo(String event) {
        Context context = GFDAgent.getInstance().getAppContext();
        HashMap<String, String> params = new HashMap<>();
        params.put("event", event);
        params.put("appList", new Gson().toJson(GetAppInfoUtil.queryFilterAppInfo(context, GetAppInfoUtil.FILTER_THIRD_APP, null)));
        upload("/log/appInfo", params);
    }

    private static void upload(final String path, HashMap<String, String> params) {
        RespListener listener = new RespListener();
        listener.errorListener = new RespError(new RespError.ICustomError() {
            @Override
            public void onError(int errorCode, String msg, String error) {
                LogUtil.e(path + " 上报失败: " + errorCode + " " + msg);
            }
        });
        listener.successListener = new RespListener.OnRespSuccess() {
            @Override
            public void onSuccess(String response, String message) {
                LogUtil.d(path + " 已上报");
            }
        };
        VolleyUtil.addRequest(new CustomStringRequest(1, String.format(DsApi.appBaseUrl, path), listener, params));
    }
}
