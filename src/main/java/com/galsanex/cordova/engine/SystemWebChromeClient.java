package com.galsanex.cordova.engine;

import android.webkit.WebChromeClient;

/**
 * 页面的加载进度等, 各页面按需覆盖
 */
public class SystemWebChromeClient extends WebChromeClient {

    protected final SystemWebViewEngine parentEngine;

    public SystemWebChromeClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
