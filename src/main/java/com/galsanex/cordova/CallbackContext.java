package com.galsanex.cordova;

import org.json.JSONObject;

/**
 * 一次 exec 的回调: 把结果交回页面 (cordova.callbackFromNative), 只回一次
 */
public class CallbackContext {

    /** 与 cordova.js 的 PluginResult.Status 一致 */
    public static final int STATUS_OK = 1;
    public static final int STATUS_CLASS_NOT_FOUND = 2;
    public static final int STATUS_INVALID_ACTION = 7;
    public static final int STATUS_JSON_EXCEPTION = 8;
    public static final int STATUS_ERROR = 9;

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success() {
        send(STATUS_OK, null);
    }

    public void success(String message) {
        send(STATUS_OK, JSONObject.quote(message));
    }

    public void success(JSONObject message) {
        send(STATUS_OK, message.toString());
    }

    public void success(int message) {
        send(STATUS_OK, String.valueOf(message));
    }

    public void error(String message) {
        send(STATUS_ERROR, JSONObject.quote(message));
    }

    public void error(int message) {
        send(STATUS_ERROR, String.valueOf(message));
    }

    /**
     * @param encodedMessage 结果的 JS 字面量, null 为无结果
     */
    public synchronized void send(int status, String encodedMessage) {
        if (finished) {
            return;
        }
        finished = true;
        webView.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + (status == STATUS_OK) + "," + status
                + ",[" + (encodedMessage == null ? "" : encodedMessage) + "],false);");
    }
}
