package com.galsanex.cordova;

import android.content.Intent;

import com.galsanex.cordova.engine.SystemCookieManager;
import com.galsanex.cordova.engine.SystemWebViewEngine;

import java.util.List;
import java.util.Map;

public class CordovaWebViewImpl implements CordovaWebView {

    private final SystemWebViewEngine engine;
    private CordovaInterfaceImpl cordova;
    private PluginManager pluginManager;
    private Map<String, String> preferences;

    public CordovaWebViewImpl(SystemWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(CordovaInterfaceImpl cordova, List<PluginEntry> pluginEntries, Map<String, String> preferences) {
        if (this.cordova != null) {
            throw new IllegalStateException();
        }
        this.cordova = cordova;
        this.preferences = preferences;
        pluginManager = new PluginManager(this, cordova, pluginEntries);
        engine.init(this, cordova);
    }

    @Override
    public boolean isInitialized() {
        return cordova != null;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public SystemWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public Map<String, String> getPreferences() {
        return preferences;
    }

    @Override
    public void loadUrl(String url) {
        if (url != null) {
            engine.loadUrl(url);
        }
    }

    @Override
    public void sendJavascript(final String statement) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                engine.evaluateJavascript(statement);
            }
        });
    }

    @Override
    public Object postMessage(String id, Object data) {
        return pluginManager.postMessage(id, data);
    }

    @Override
    public SystemCookieManager getCookieManager() {
        return engine.getCookieManager();
    }

    @Override
    public void clearHistory() {
        engine.getView().clearHistory();
    }

    @Override
    public void clearCache() {
        engine.getView().clearCache(true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        pluginManager.onNewIntent(intent);
    }

    @Override
    public void handleStop() {
        pluginManager.onStop();
    }

    @Override
    public void handleDestroy() {
        pluginManager.onDestroy();
        engine.destroy();
    }
}
