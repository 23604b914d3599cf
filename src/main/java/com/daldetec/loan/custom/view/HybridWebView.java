/*
 * Wraps a WebView for hybrid pages: construction configures settings, installs page and chrome
 * clients, and registers four JavaScript bridge modules that each receive this view. Modules call
 * callback or next on this view, and each posts a message to a main-looper Handler. handleMessage
 * then either passes the string to loadUrl or forwards the navigator to the step callback. Page
 * events (titles, alerts, HTTP errors, URL overrides and request interception) go to an optional
 * listener that is set after construction. The caller's lifecycle must be forwarded through resume
 * and pause.
 */
package com.daldetec.loan.custom.view;

import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldetec.loan.js.JsCallback;
import com.daldetec.loan.js.module.Step;
import com.daldetec.loan.js.module.impl.DataStorageModule;
import com.daldetec.loan.js.module.impl.HttpModule;
import com.daldetec.loan.js.module.impl.StepModule;
import com.daldetec.loan.js.module.impl.WebActionModule;
import com.daldetec.maf.util.DeviceInfo;

/**
 * 混合Web View，包含API，Callback等核心JS功能与常用页面API接口
 */
public class HybridWebView extends WebView implements Handler.Callback, JsCallback, Step {

    /**
     * Bound to the main looper with this view as its callback, so messages 10 and 11 are handled
     * on the UI thread, where WebView calls belong.
     */
    private Handler handler;
    /**
     * Optional; every client hook checks it for null before using it.
     */
    private OnWebBehaviorListener listener;
    private Step stepCallback;
    /**
     * Kept as a field, unlike the other modules, because resume and pause forward lifecycle events
     * to it.
     */
    private WebActionModule actionModule;

    public HybridWebView(Context context) {
        this(context, null);
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Created first, so the handler exists before any module is given this view as its
        // callback.
        handler = new Handler(Looper.getMainLooper(), this);
        configureSettings();
        setupClients();
        registerJsInterfaces();
    }

    private void registerJsInterfaces() {
        HttpModule httpModule = new HttpModule(getContext(), this);
        DataStorageModule dataModule = new DataStorageModule(this);
        actionModule = new WebActionModule(getContext(), this, this);

        // Both values are stored in the data module before the module is registered with the page.
        dataModule.save("DeviceFP", DeviceInfo.getDeviceFingerprint(getContext()));
        dataModule.save("IMEI", DeviceInfo.getImei(getContext()));

        StepModule stepModule = new StepModule(this);

        // Each module is exposed under its own getNameSpace value, which page JavaScript uses as a
        // global object name.
        addJavascriptInterface(httpModule, httpModule.getNameSpace());
        addJavascriptInterface(dataModule, dataModule.getNameSpace());
        addJavascriptInterface(stepModule, stepModule.getNameSpace());
        addJavascriptInterface(actionModule, actionModule.getNameSpace());
    }

    private void configureSettings() {
        WebSettings settings = this.getSettings();
        settings.setAppCacheEnabled(true); // 启用缓存
        // Even with app cache enabled, LOAD_NO_CACHE makes each load fetch from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 加载模式：不使用缓存
        settings.setBlockNetworkImage(false); // 阻止网络图片加载：否
        settings.setBlockNetworkLoads(false); // 阻止网络加载：否
        settings.setDomStorageEnabled(true); // 启用DOM本地存储数据
        settings.setAllowFileAccess(false);
        settings.setDatabaseEnabled(false); // 关闭web SQL
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
    }

    private void setupClients() {
        this.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The listener decides first. If it is absent or returns false, the default
                // decision applies.
                return (listener != null && listener.shouldOverridePageUrl(view, url))
                        || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (listener != null) {
                    listener.onPageHttpError(view, request, errorResponse);
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding, so a page with an
                // invalid certificate does not display.
                handler.cancel();
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response;
                if (listener != null) {
                    // A non-null response from the listener replaces the network fetch. A null
                    // response falls through to normal loading.
                    response = listener.interceptPageRequest(view, url);
                    if (response != null) return response;
                }
                return super.shouldInterceptRequest(view, url);
            }

        });

		/* WebChromeClient, 辅助 WebView 处理JavaScript的对话框、网站图标、网站标题、加载进度等 */
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    listener.onPageTitle(title);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                if (listener != null) {
                    listener.onPageJsAlert(url, message);
                }
                // Cancelling the result means no native dialog is shown. Returning true tells the
                // WebView that the alert was handled here.
                result.cancel();
                return true;
            }
        });
    }

    @Override
    public final void callback(String cbIdentifier) {
        // 切换到主线程后通过 loadUrl 执行
        handler.sendMessage(Message.obtain(handler, 10, cbIdentifier));
    }

    @Override
    public final void next(String navigator) {
        // Code 11 routes the navigator to dispatchNext on the main thread.
        handler.sendMessage(Message.obtain(handler, 11, navigator));
    }

    /* 调用者需要对应生命周期调用 */
    public void resume() {
        if (actionModule != null) {
            actionModule.onPageResume();
        }
    }

    public void pause() {
        if (actionModule != null) {
            actionModule.onPagePause();
        }
    }

    public void setOnWebBehaviorListener(OnWebBehaviorListener listener) {
        this.listener = listener;
    }

    public void setStepCallback(Step callback) {
        this.stepCallback = callback;
    }

    /**
     * Any code other than 10 or 11 returns false, so the Handler treats that message as unhandled.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        final int what = msg.what;
        if (10 == what) {
            // String.valueOf turns a null obj into the string "null" instead of throwing.
            loadPage(String.valueOf(msg.obj));
        } else if (11 == what) {
            dispatchNext(String.valueOf(msg.obj));
        } else {
            return false;
        }
        return true;
    }

    private void loadPage(String page) {
        loadUrl(page);
    }

    private void dispatchNext(String navigator) {
        // If no step callback is set, the navigation request is dropped without notice.
        if (stepCallback != null) {
            stepCallback.next(navigator);
        }
    }

    /**
     * Its methods are called only while a listener is set. interceptPageRequest may return null to
     * keep the default loading.
     */
    public interface OnWebBehaviorListener {
        void onPageHttpError(WebView view, WebResourceRequest request,
                                  WebResourceResponse errorResponse);

        void onPageTitle(String title);

        void onPageJsAlert(String url, String message);

        boolean shouldOverridePageUrl(WebView view, String url);

        WebResourceResponse interceptPageRequest(WebView view, String url);
    }

}
