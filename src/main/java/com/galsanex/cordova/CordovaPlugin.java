package com.galsanex.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 插件基类: 页面 exec(服务名, action, 参数) 到达 execute, 结果经 CallbackContext 回到页面
 */
public class CordovaPlugin {

    public CordovaWebView webView;
    public CordovaInterfaceImpl cordova;
    protected String serviceName;

    public final void privateInitialize(String serviceName, CordovaInterfaceImpl cordova, CordovaWebView webView) {
        this.serviceName = serviceName;
        this.cordova = cordova;
        this.webView = webView;
        pluginInitialize();
    }

    protected void pluginInitialize() {
    }

    /**
     * @return 是否认得这个 action (false 时页面收到 INVALID_ACTION)
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /**
     * 页面的消息: onPageStarted, onPageFinished, onReceivedError ...
     */
    public Object onMessage(String id, Object data) {
        return null;
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
    }
}
