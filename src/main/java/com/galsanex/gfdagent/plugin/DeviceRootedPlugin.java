/*
 * Answers two device queries from the web layer. 'check' reports whether the device looks rooted,
 * as 1 or 0. 'params' returns a JSON object describing the app, the signed-in user, the device
 * model, the network, hardware identifiers, root and emulator status, and the last stored
 * coordinates. Both answer the callback synchronously, and any other action name returns false.
 */
package com.galsanex.gfdagent.plugin;

import com.galsanex.cordova.CallbackContext;
import com.galsanex.cordova.CordovaPlugin;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.volley.net.NetUtils;
import com.galsanex.treefinancetools.AndroidUtil;
import com.galsanex.treefinancetools.EmulatorDetector;
import com.galsanex.treefinancetools.PreferenceUtils;
import com.galsanex.treefinancetools.VersionUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova获取数据的Plugin
 */

public class DeviceRootedPlugin extends CordovaPlugin {

    // check
    private static final String DEVICE_ROOT_ACTIONS = "check";

    // 获取参数
    private static final String PARAMS_ACTIONS = "params";

    /**
     * Executes the request and returns boolean.
     *
     * @param action the action to execute.
     * @param args   the exec() arguments.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean returnResult = true;
        if (DEVICE_ROOT_ACTIONS.equals(action)) {
            // 设备是否被root检查
            callbackContext.success(EmulatorDetector.isDeviceRooted() ? 1 : 0);
        } else if (PARAMS_ACTIONS.equals(action)) {
            // Fields are added with putOpt, which skips null values, so a helper that returns null
            // leaves its key out instead of failing.
            JSONObject jsonObject = new JSONObject();
            try {
                // userid is omitted entirely, not sent empty, when nobody is signed in.
                if (GFDAgent.getInstance().getLoginUserInfo() != null) {
                    jsonObject.putOpt("userid", GFDAgent.getInstance().getLoginUserInfo().getUserId());
                }
                jsonObject.putOpt("channelsource", GFDAgent.CHANNEL_NAME);
                jsonObject.putOpt("channel", GFDAgent.CHANNEL_CODE);
                jsonObject.putOpt("platformid", 2);
                jsonObject.putOpt("appversion", GFDAgent.SDK_VERSION);
                jsonObject.putOpt("phonebrand", android.os.Build.MANUFACTURER);
                jsonObject.putOpt("operatorname", NetUtils.getOperatorName(GFDAgent.getInstance().getAppContext()));
                jsonObject.putOpt("phoneversion", String.valueOf(android.os.Build.VERSION.SDK_INT));
                jsonObject.putOpt("netmodel", NetUtils.getNetworkType(GFDAgent.getInstance().getAppContext()));
                jsonObject.putOpt("phonemodel", android.os.Build.MODEL);
                jsonObject.putOpt("imei", AndroidUtil.getImei(GFDAgent.getInstance().getAppContext()));
                jsonObject.putOpt("macaddress", AndroidUtil.getWifiMacAddress(GFDAgent.getInstance().getAppContext()));
                jsonObject.putOpt("operatorcode", NetUtils.getOperatorCode(GFDAgent.getInstance().getAppContext()));
                // isjailbreak is sent as a boolean, while isemulator below is sent as 1 or 0.
                jsonObject.putOpt("isjailbreak", EmulatorDetector.isDeviceRooted());
                jsonObject.putOpt("imsi", AndroidUtil.getImsi(GFDAgent.getInstance().getAppContext()));
                jsonObject.putOpt("comment", EmulatorDetector.getDeviceListing());
                // SUPPORTED_ABIS exists from API 21 on and is rendered as a list such as
                // '[arm64-v8a, armeabi-v7a]'; older devices get the two legacy CPU_ABI fields
                // joined into one labeled string.
                if (VersionUtils.hasLollipop()) {
                    jsonObject.putOpt("cpuabi", Arrays.toString(android.os.Build.SUPPORTED_ABIS));
                } else {
                    jsonObject.putOpt("cpuabi", "CPU_ABI：" + android.os.Build.CPU_ABI + "，CPU_ABI2：" + android.os.Build.CPU_ABI2);
                }
                jsonObject.putOpt("isemulator", EmulatorDetector.isEmulator() ? 1 : 0);
                // Joins the stored latitude and longitude with a comma, e.g. '30.1,120.2'; with
                // nothing stored, the value is just ','.
                jsonObject.put("positionData", PreferenceUtils.getPrefString(GFDAgent.getInstance().getAppContext(), "location_latitude", "")
                        + "," + PreferenceUtils.getPrefString(GFDAgent.getInstance().getAppContext(), "location_longitude", ""));
            } catch (JSONException e) {
                // A JSONException stops the filling, but the fields added so far are still
                // returned below.
                e.printStackTrace();
            }
            callbackContext.success(jsonObject);
        } else {
            returnResult = false;
        }
        return returnResult;
    }
}
