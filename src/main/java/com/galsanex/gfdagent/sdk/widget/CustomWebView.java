package com.galsanex.gfdagent.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;

import com.galsanex.cordova.CordovaPlugin;
import com.galsanex.cordova.CordovaWebView;
import com.galsanex.cordova.PluginEntry;
import com.galsanex.cordova.engine.SystemWebView;
import com.galsanex.treefinancetools.GlobalScreenShot;
import com.galsanex.treefinancetools.LogUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * 代用户访问第三方网站的 WebView: 每页加载完注入给定的 js/css, 到达结束页时交回该页的 cookie 和 UA
 */
public class CustomWebView extends SystemWebView {

    /** 用 PC 端 UA 打开网页时的 UA */
    static final String PC_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36";

    public interface OnVisitEndUrl {
        void onVisitEnd(String endUrl, String cookies, String userAgent);

        void onVisitFailed(String message);
    }

    private GlobalScreenShot screenshot;
    private OnVisitEndUrl onVisitEndUrl;
    private String[] endUrls;
    private Map<String, String> jsMap;
    private Map<String, String> cssMap;
    private boolean visitEnded;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenshot(GlobalScreenShot screenshot) {
        this.screenshot = screenshot;
    }

    public void setOnVisitEndUrl(OnVisitEndUrl onVisitEndUrl) {
        this.onVisitEndUrl = onVisitEndUrl;
    }

    /**
     * @param visitUrls     要访问的页面 (由页面自己加载)
     * @param endUrls       到达其中之一 (url 以它开头) 即结束
     * @param jsMap         url 片段 -> 在含该片段的页面上执行的 js
     * @param cssMap        url 片段 -> 注入含该片段的页面的 css
     * @param usePcUa       是否用 PC 端 UA
     * @param cordovaWebView 承载本 WebView 的 Cordova 容器, 其页面事件由此到达
     */
    public void setupVisit(String[] visitUrls, String[] endUrls, Map<String, String> jsMap, Map<String, String> cssMap,
                           boolean usePcUa, CordovaWebView cordovaWebView) {
        this.endUrls = endUrls == null ? new String[0] : endUrls;
        this.jsMap = jsMap;
        this.cssMap = cssMap;
        if (usePcUa) {
            getSettings().setUserAgentString(PC_USER_AGENT);
        }
        cordovaWebView.getPluginManager().addService(new PluginEntry("CustomWebViewVisit", new CordovaPlugin() {
            @Override
            public Object onMessage(String id, Object data) {
                if ("onPageFinished".equals(id)) {
                    onPageFinished(String.valueOf(data));
                } else if ("onReceivedError".equals(id) && !visitEnded) {
                    onVisitEndUrl.onVisitFailed(((JSONObject) data).optString("description"));
                }
                return null;
            }
        }));
    }

    void onPageFinished(String url) {
        if (visitEnded) {
            return;
        }
        inject(url);
        for (String endUrl : endUrls) {
            if (url.startsWith(endUrl)) {
                visitEnded = true;
                String cookies = CookieManager.getInstance().getCookie(url);
                LogUtil.i("visit end: " + url);
                onVisitEndUrl.onVisitEnd(url, cookies, getSettings().getUserAgentString());
                return;
            }
        }
    }

    private void inject(String url) {
        if (jsMap != null) {
            for (Map.Entry<String, String> js : jsMap.entrySet()) {
                if (url.contains(js.getKey())) {
                    evaluateJavascript(js.getValue(), null);
                }
            }
        }
        if (cssMap != null) {
            for (Map.Entry<String, String> css : cssMap.entrySet()) {
                if (url.contains(css.getKey())) {
                    evaluateJavascript("(function(){var s=document.createElement('style');s.innerHTML="
                            + JSONObject.quote(css.getValue()) + ";document.head.appendChild(s);})()", null);
                }
            }
        }
    }
}
