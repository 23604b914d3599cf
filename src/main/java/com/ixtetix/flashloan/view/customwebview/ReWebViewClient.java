package com.ixtetix.flashloan.view.customwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 加载时显示进度条; 主页面加载出错时通知页面重试(页面实现 OpenFileChooserCallBack 时)。
 */
public class ReWebViewClient extends WebViewClient {
    private final Context context;
    private final ProgressBar progressBar;

    public ReWebViewClient(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame() && context instanceof ReWebChomeClient.OpenFileChooserCallBack) {
            ((ReWebChomeClient.OpenFileChooserCallBack) context).onRetry();
        }
    }
}
