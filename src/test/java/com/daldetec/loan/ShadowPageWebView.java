package com.daldetec.loan;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 宿主一侧: 记下 WebView 依次加载的每个地址 (ShadowWebView 只留最后一个), PageScript 逐个执行它们.
 * 由 src/test/resources/robolectric.properties 登记.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loaded.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }
}
