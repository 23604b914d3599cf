/*
 * Builds an encrypted request envelope for the web layer. execute takes the JSON object in
 * argument 0. getAndAddDefaultParams merges it over default fields such as token, app version,
 * signature, SDK version, package name and user id into one JSON string. getEncryptMap then
 * encrypts that string with AES or RSA, as GFDAgent.useAes decides, and wraps it with the app id
 * and platform.
 */
package com.galsanex.gfdagent.plugin;

import com.galsanex.cordova.CallbackContext;
import com.galsanex.cordova.CordovaPlugin;
import com.galsanex.gfdagent.sdk.GFDAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncryptPlugin extends CordovaPlugin {

    // 加密请求参数
    private static final String PLUGIN_ENCRYPT = "encrypt";

    /**
     * Executes the request and returns boolean.
     *
     * @param action the action to execute.
     * @param args   the exec() arguments.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean returnResult = false;

        if (PLUGIN_ENCRYPT.equals(action)) {
            // optJSONObject yields null when argument 0 is missing or is not an object;
            // getAndAddDefaultParams then sends the defaults alone.
            JSONObject jsonObject = args.optJSONObject(0);
            JSONObject result = getEncryptMap(jsonObject);
            if (result != null) {
                callbackContext.success(result);
            } else {
                callbackContext.error("");
            }
            returnResult = true;
        }
        return returnResult;
    }

    /**
     * 数据加密，使用aes或rsa加密
     */
    private JSONObject getEncryptMap(JSONObject jsonObject) {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("appId", GFDAgent.getAppId());
            result.put("platform", "android");
            // encSeq is present only in the AES envelope; the RSA envelope carries appId, platform
            // and params alone.
            if (GFDAgent.useAes()) {
                result.put("encSeq", GFDAgent.ENC_AES);
                GFDAgent.getInstance();
                result.put("params", GFDAgent.aesEncryptData(getAndAddDefaultParams(jsonObject)));
            } else {
                result.put("params", GFDAgent.getInstance().rsaEncryptData(getAndAddDefaultParams(jsonObject)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 得到一个jsonstring 并添加默认的必传参数 例如token appVersion 等
     */
    private String getAndAddDefaultParams(JSONObject jsonStr) {
        Map<String, String> tempMap = new HashMap<String, String>();
        JSONObject obj = new JSONObject();
        // token and userId are added only for a signed-in user.
        if (GFDAgent.getInstance().getLoginUserInfo() != null && !tempMap.containsKey("token")) {
            tempMap.put("token", GFDAgent.getInstance().getLoginUserInfo().getToken());
        }
        if (!tempMap.containsKey("appVersion")) {
            tempMap.put("appVersion", GFDAgent.getAppVersion());
        }
        if (!tempMap.containsKey("signature")) {
            tempMap.put("signature", GFDAgent.getSHA1());
        }
        if (!tempMap.containsKey("sdkVersion")) {
            tempMap.put("sdkVersion", GFDAgent.SDK_VERSION);
        }
        if (!tempMap.containsKey("packageName")) {
            tempMap.put("packageName", GFDAgent.getInstance().getAppContext().getPackageName());
        }
        if (GFDAgent.getInstance().getLoginUserInfo() != null && !tempMap.containsKey("userId")) {
            tempMap.put("userId", GFDAgent.getInstance().getLoginUserInfo().getUserId());
        }
        // Caller keys are copied after the defaults, so a caller value replaces a default with the
        // same key: passing appVersion '9' sends '9' instead of the app's own version. optString
        // turns every value into a string, so 5 becomes '5' and a nested object becomes its JSON
        // text.
        if (jsonStr != null) {
            Iterator<String> iterator = jsonStr.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonStr.optString(key);
                tempMap.put(key, value);
            }
        }
        // HashMap iteration order is unspecified, so key order in the resulting string is not
        // fixed; putOpt skips null values, such as a null token.
        for (String key : tempMap.keySet()) {
            try {
                obj.putOpt(key, tempMap.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj.toString();
    }
}
