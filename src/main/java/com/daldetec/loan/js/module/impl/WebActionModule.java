/*
 * Gives page JavaScript navigation and UI actions under the "WebAction" namespace, all acting on
 * the Context given at construction. A URL opens in a new HybridWebClientActivity, goes to the
 * JsCallback, or goes to a system VIEW intent. The page registers one function name with
 * registerPageStatus. The host calls onPageResume and onPagePause, which invoke that function with
 * 'resume' or 'pause'.
 */
package com.daldetec.loan.js.module.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.daldetec.loan.common.LoadingManager;
import com.daldetec.loan.js.JsCallback;
import com.daldetec.loan.js.JsInject;
import com.daldetec.loan.js.module.WebAction;
import com.daldetec.loan.v3.ui.HybridWebClientActivity;
import com.daldetec.maf.app.AppLifecycleTracker;

public class WebActionModule implements JsInject, WebAction {

    /**
     * Name of the page's status function. It is null until registerPageStatus runs, and each
     * registration replaces the previous one.
     */
    private String mJsFunction;
    private Context mContext;
    private JsCallback mCallback;

    private WebView mWebView;

    public WebActionModule(Context context, WebView wv, JsCallback cb) {
        this.mContext = context;
        this.mWebView = wv;
        this.mCallback = cb;
    }

    @Override
    public String getNameSpace() {
        return "WebAction";
    }

    @Override
    @JavascriptInterface
    public void open(String url) {
        HybridWebClientActivity.launch(mContext, url);
    }

    @Override
    @JavascriptInterface
    public void openSelf(String url) {
        // The URL goes to the callback unchanged; the same callback also receives the javascript:
        // strings built below.
        mCallback.callback(url);
    }

    @Override
    @JavascriptInterface
    public void openSystem(String url) {
        final Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mContext.startActivity(intent);
    }

    @Override
    @JavascriptInterface
    public void registerPageStatus(String onPageChanged) {
        mJsFunction = onPageChanged;
    }

    public void onPageResume() {
        if (!TextUtils.isEmpty(mJsFunction)) {
            // With "onStatus" registered, this sends javascript:onStatus('resume'). The name is
            // inserted as given, without quoting.
            mCallback.callback(String.format(String.format("%s%s('%s')", "javascript:", mJsFunction, "resume")));
        }
    }

    public void onPagePause() {
        if (!TextUtils.isEmpty(mJsFunction)) {
            mCallback.callback(String.format(String.format("%s%s('%s')", "javascript:", mJsFunction, "pause")));
        }
    }

    @Override
    @JavascriptInterface
    public void finish() {
        // Finishes only when the module was built with an Activity; any other Context ignores the
        // call.
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    @Override
    @JavascriptInterface
    public void showToast(String message) {
        // String.valueOf turns a null message into the text "null" instead of passing null on.
        AppLifecycleTracker.getInstance().showToast(String.valueOf(message));
    }

    @Override
    @JavascriptInterface
    public void showLoading() {
        LoadingManager.getInstance().show(mContext);
    }

    @Override
    @JavascriptInterface
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(mContext);
    }

    @Override
    @JavascriptInterface
    public void tel(String number) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the dialer start even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri content_url = Uri.parse("tel:" + number);
        intent.setData(content_url);
        mContext.startActivity(intent);
    }

}
