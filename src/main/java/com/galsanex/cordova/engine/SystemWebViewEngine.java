package com.galsanex.cordova.engine;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.galsanex.cordova.CordovaInterfaceImpl;
import com.galsanex.cordova.CordovaWebView;

/**
 * 基于系统 WebView 的引擎: 页面经 window._cordovaNative.exec(服务名, action, callbackId, 参数JSON)
 * 调用插件, 结果以 cordova.callbackFromNative(...) 回到页面
 */
public class SystemWebViewEngine {

    public static final String JS_INTERFACE_NAME = "_cordovaNative";

    protected final SystemWebView webView;
    protected CordovaWebView parentWebView;
    protected CordovaInterfaceImpl cordova;
    private SystemCookieManager cookieManager;

    public SystemWebViewEngine(SystemWebView webView) {
        this.webView = webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(CordovaWebView parentWebView, CordovaInterfaceImpl cordova) {
        this.parentWebView = parentWebView;
        this.cordova = cordova;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new SystemWebViewClient(this));
        webView.setWebChromeClient(new SystemWebChromeClient(this));
        webView.addJavascriptInterface(new ExposedJsApi(), JS_INTERFACE_NAME);
        cookieManager = new SystemCookieManager(webView);
    }

    public SystemWebView getView() {
        return webView;
    }

    public SystemCookieManager getCookieManager() {
        return cookieManager;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void evaluateJavascript(String statement) {
        webView.evaluateJavascript(statement, null);
    }

    Object postMessage(String id, Object data) {
        return parentWebView.postMessage(id, data);
    }

    public void destroy() {
        webView.removeJavascriptInterface(JS_INTERFACE_NAME);
        webView.destroy();
    }

    /**
     * 页面可调用的桥
     */
    public class ExposedJsApi {
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String arguments) {
            parentWebView.getPluginManager().exec(service, action, callbackId, arguments);
        }
    }
}
