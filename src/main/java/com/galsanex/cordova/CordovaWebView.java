package com.galsanex.cordova;

import android.content.Intent;

import com.galsanex.cordova.engine.SystemCookieManager;
import com.galsanex.cordova.engine.SystemWebViewEngine;

import java.util.List;
import java.util.Map;

/**
 * 页面容器: 加载页面, 把页面的 exec 交给插件, 把插件的结果送回页面
 */
public interface CordovaWebView {

    void init(CordovaInterfaceImpl cordova, List<PluginEntry> pluginEntries, Map<String, String> preferences);

    boolean isInitialized();

    PluginManager getPluginManager();

    SystemWebViewEngine getEngine();

    Map<String, String> getPreferences();

    void loadUrl(String url);

    /** 在页面里执行一段 JS (插件结果等) */
    void sendJavascript(String statement);

    /** 引擎的消息 (onPageStarted, onPageFinished, onReceivedError ...) 交给插件和 CordovaInterface */
    Object postMessage(String id, Object data);

    SystemCookieManager getCookieManager();

    void clearHistory();

    void clearCache();

    void onNewIntent(Intent intent);

    void handleStop();

    void handleDestroy();
}
