package com.galsanex.cordova.engine;

import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * WebView 的 cookie
 */
public class SystemCookieManager {

    private final CookieManager cookieManager = CookieManager.getInstance();

    public SystemCookieManager(WebView webView) {
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    public void clearCookies() {
        cookieManager.removeAllCookies(null);
    }

    public void flush() {
        cookieManager.flush();
    }
}
