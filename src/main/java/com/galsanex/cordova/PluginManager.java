package com.galsanex.cordova;

import android.content.Intent;

import com.galsanex.treefinancetools.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按 config.xml 的服务名找到 (第一次用时创建) 插件, 把页面的 exec 交给它
 */
public class PluginManager {

    private final Map<String, PluginEntry> entries = new LinkedHashMap<>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private final CordovaWebView webView;
    private final CordovaInterfaceImpl cordova;

    public PluginManager(CordovaWebView webView, CordovaInterfaceImpl cordova, List<PluginEntry> pluginEntries) {
        this.webView = webView;
        this.cordova = cordova;
        for (PluginEntry entry : pluginEntries) {
            addService(entry);
        }
    }

    public void addService(PluginEntry entry) {
        entries.put(entry.service, entry);
        if (entry.plugin != null) {
            entry.plugin.privateInitialize(entry.service, cordova, webView);
            plugins.put(entry.service, entry.plugin);
        } else if (entry.onload) {
            getPlugin(entry.service);
        }
    }

    public CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        PluginEntry entry = entries.get(service);
        if (plugin == null && entry != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
            } catch (Exception e) {
                LogUtil.e("Error adding plugin " + entry.pluginClass + ": " + e);
                return null;
            }
            plugin.privateInitialize(service, cordova, webView);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /**
     * 页面的一次调用: 找不到插件、不认得 action、参数有误时, 页面收到对应的错误
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            LogUtil.d("exec() call to unknown plugin: " + service);
            callbackContext.send(CallbackContext.STATUS_CLASS_NOT_FOUND, null);
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(rawArgs == null || rawArgs.isEmpty() ? "[]" : rawArgs), callbackContext)) {
                callbackContext.send(CallbackContext.STATUS_INVALID_ACTION, null);
            }
        } catch (JSONException e) {
            callbackContext.send(CallbackContext.STATUS_JSON_EXCEPTION, JSONObject.quote(e.getMessage()));
        }
    }

    /**
     * 把消息发给各插件, 没有插件接手时交给 CordovaInterface
     */
    public Object postMessage(String id, Object data) {
        for (CordovaPlugin plugin : new ArrayList<>(plugins.values())) {
            Object obj = plugin.onMessage(id, data);
            if (obj != null) {
                return obj;
            }
        }
        return cordova.onMessage(id, data);
    }

    public void onNewIntent(Intent intent) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onNewIntent(intent);
        }
    }

    public void onStop() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }
}
