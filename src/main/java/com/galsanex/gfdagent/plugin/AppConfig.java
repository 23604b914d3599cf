/*
 * Exposes app configuration to the web layer through three actions: 'load' returns a JSON object
 * with the page and gateway base URLs plus the signed-in user's id and token, 'get' returns either
 * device-info JSON or a stored preference string, and 'set' stores a preference string. execute
 * dispatches on the action name, and each branch answers its callback synchronously, reading its
 * arguments through getParamAtIndex.
 */
package com.galsanex.gfdagent.plugin;

import com.galsanex.cordova.CallbackContext;
import com.galsanex.cordova.CordovaPlugin;
import com.galsanex.gfdagent.sdk.DsApi;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.sdk.MDTDTools;
import com.galsanex.treefinancetools.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig extends CordovaPlugin {

    // 获取配置
    private static final String PLUGIN_GET_CONFIG = "get";

    // 设置配置
    private static final String PLUGIN_SET_CONFIG = "set";

    // 加载配置
    private static final String PLUGIN_LOAD_CONFIG = "load";

    /**
     * 获取action的参数(处理异常)
     */
    private String getParamAtIndex(JSONArray actions, int param) {
        // Yields null when the index is past the end of the array or when reading it throws
        // JSONException, which is printed rather than propagated, so callers get null instead of
        // an exception.
        String returnValue = null;
        if (param < actions.length()) {
            try {
                returnValue = actions.getString(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * Executes the request and returns boolean.
     *
     * @param action the action to execute.
     * @param args   the exec() arguments.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (PLUGIN_LOAD_CONFIG.equals(action)) {
            load(callbackContext);
        } else if (PLUGIN_GET_CONFIG.equals(action)) {
            String deviceInfo = getParamAtIndex(args, 0);
            // The literal key 'deviceInfo' is reserved: it returns built device JSON instead of a
            // preference lookup.
            if ("deviceInfo".equals(deviceInfo)) {
                callbackContext.success(MDTDTools.buildDeviceInfoJson());
            } else {
                // A key with no stored value comes back as the empty string, never as a missing
                // result.
                String value = PreferenceUtils.getPrefString(cordova.getActivity(), getParamAtIndex(args, 0), "");
                callbackContext.success(value);
            }
        } else if (PLUGIN_SET_CONFIG.equals(action)) {
            // Writes argument 1 under the key in argument 0; either is null when the caller left
            // it out.
            PreferenceUtils.setPrefString(cordova.getActivity(), getParamAtIndex(args, 0), getParamAtIndex(args, 1));
            callbackContext.success();
        }

        // Returns true for every action name, including names that match no branch and get no
        // callback reply.
        return true;
    }

    /**
     * 加载app配置项
     */
    private void load(CallbackContext callbackContext) {
        GFDAgent gfdAgent = GFDAgent.getInstance();
        Map<String, String> data = new HashMap<>();

        String h5_base_url = DsApi.h5BaseUrl;
        String app_base_url = DsApi.appBaseUrl;
        // Appends a trailing slash only when one is missing, so 'a/b' becomes 'a/b/' while 'a/b/'
        // stays as it is; the gateway URL below gets the same treatment.
        if ('/' == h5_base_url.charAt(h5_base_url.length() - 1)) {
            h5_base_url = h5_base_url;
        } else {
            h5_base_url = h5_base_url + "/";
        }
        if ('/' == app_base_url.charAt(app_base_url.length() - 1)) {
            app_base_url = app_base_url;
        } else {
            app_base_url = app_base_url + "/";
        }

        data.put("page_url", h5_base_url);
        data.put("biz_gateway_url", app_base_url);
        // When no user is signed in, user_id and token are sent as empty strings rather than left
        // out.
        data.put("user_id", gfdAgent.getLoginUserInfo() == null ? "" : gfdAgent.getLoginUserInfo().getUserId());
        data.put("token", gfdAgent.getLoginUserInfo() == null ? "" : gfdAgent.getLoginUserInfo().getToken());
        JSONObject jsonObject = new JSONObject(data);
        callbackContext.success(jsonObject);
    }
}
