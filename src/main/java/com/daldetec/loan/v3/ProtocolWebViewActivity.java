/*
 * Opens a full-screen web view for an agreement page whose URL and title the static start helper
 * passes in as intent extras.
 */
package com.daldetec.loan.v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.daldetec.loan.R;
import com.daldetec.loan.ui.BaseActivity;

public class ProtocolWebViewActivity extends BaseActivity {

    private WebView webView;

    private String url;
    private String title;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, ProtocolWebViewActivity.class);
        intent.putExtra("protocol_url", url);
        intent.putExtra("title", title);
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is not an activity, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_protocol_web_view);
        initTitleBar();
        webView = (WebView) findViewById(R.id.web_view);

        Intent intent = getIntent();
        url = intent.getStringExtra("protocol_url");
        title = intent.getStringExtra("title");
        setTitleText(title);

        // The URL is loaded exactly as it was given, with no web view settings or client
        // configured here.
        webView.loadUrl(url);
    }
}
