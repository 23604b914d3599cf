/*
 * Forwards log records from the web layer to MDTDTools: 'logWithStep' uploads a step point,
 * 'logBlackBox' a black-box record and 'logAppInfo' app information. Each takes argument 0 as its
 * payload and answers success right after the upload call returns.
 */
package com.galsanex.gfdagent.plugin;

import com.galsanex.cordova.CallbackContext;
import com.galsanex.cordova.CordovaPlugin;
import com.galsanex.gfdagent.sdk.MDTDTools;

import org.json.JSONArray;
import org.json.JSONException;

public class BusinessLog extends CordovaPlugin {

    // 提交日志
    private static final String PLUGIN_LOG_STEP = "logWithStep";
    // 提交黑匣子
    private static final String PLUGIN_LOG_BLACK_BOX = "logBlackBox";
    // 提交应用信息
    private static final String PLUGIN_LOG_APP_INFO = "logAppInfo";

    /**
     * 获取action的参数(处理异常)
     */
    private String getParamAtIndex(JSONArray actions, int param) {
        // Null when the index is past the end or reading it throws JSONException, which is only
        // printed.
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
     * @param args the exec() arguments.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (PLUGIN_LOG_STEP.equals(action)) {
            logWithStep(getParamAtIndex(args, 0), callbackContext);
        } else if (PLUGIN_LOG_BLACK_BOX.equals(action)) {
            logBlackBox(getParamAtIndex(args, 0), callbackContext);
        } else if (PLUGIN_LOG_APP_INFO.equals(action)) {
            logAppInfo(getParamAtIndex(args, 0), callbackContext);
        }
        
        // Returns true for every action name; an unmatched name gets no callback reply.
        return true;
    }

    private void logWithStep(String value, CallbackContext callbackContext) {
        // Success depends only on this call returning, not on any result from the upload; the two
        // methods below follow the same pattern.
        MDTDTools.uploadStepPoint(value);
        callbackContext.success();
    }

    private void logBlackBox(String value, CallbackContext callbackContext) {
        MDTDTools.uploadBlackbox(value);
        callbackContext.success();
    }

    private void logAppInfo(String value, CallbackContext callbackContext) {
        MDTDTools.uploadAppInfo(value);
        callbackContext.success();
    }
}
