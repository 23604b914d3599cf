/*
 * Shows a web page inside the app and closes when the user backs out of its history.
 * readIntentExtras takes the address and title from the Intent extras "url" and "name". initViews
 * sets up the title bar and a WebView with JavaScript and DOM storage on, a progress bar tied to
 * page start and finish, downloads passed to another app, and loads that fail certificate checks
 * cancelled. initData then loads the address. initViews uses the title and initData uses the
 * WebView, so readIntentExtras must run first and initViews before initData.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;

public class H5WithdrawActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Both come from Intent extras and are null when the caller leaves the extra out.
     */
    private String title, url;
    private ImageView titleBackView;
    private TextView titleView;

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        url = getIntent().getStringExtra("url");
        Log.e("abc",url);
        title = getIntent().getStringExtra("name");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_web;
    }

    @Override
    public void initViews() {
        titleBackView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setText(title);
        progressBar = (ProgressBar) findViewById(R.id.web_view_progressbar);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The WebView does not download anything itself: the download URL, the first parameter, is
        // opened with ACTION_VIEW by whatever app handles it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                Uri uri = Uri.parse(s);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // The bar is shown at page start and hidden here, so it stays visible across the whole
            // load of each page, including each redirect.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            public void onPageStarted(WebView webView1, String s, Bitmap bitmap) {
                super.onPageStarted(webView1, s, bitmap);
                progressBar.setVisibility(View.VISIBLE);
                // Progress is set to 1 so the bar shows a thin start; nothing in this class raises
                // it after that.
                progressBar.setProgress(1);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Do not load pages whose certificate failed validation
                handler.cancel();
            }
        });
        // removeJavascriptInterface exists only from API 11 (HONEYCOMB), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJavascriptInterfaces();
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        //初始化地址
        webView.loadUrl(url);
    }

    /**
     * Removes any objects registered on the WebView under these three names, so scripts in the
     * loaded page cannot call them.
     */
    private void removeJavascriptInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void onBackPressed() {
        // Back first walks back through the WebView's page history and only closes the activity
        // when there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
