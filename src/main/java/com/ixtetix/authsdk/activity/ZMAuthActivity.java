package com.ixtetix.authsdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixtetix.authsdk.R;
import com.ixtetix.authsdk.net.HttpClient;
import com.ixtetix.authsdk.net.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ZMAuthActivity extends BaseActivity {

    private WebView webView;
    private String name, idCard, phone, appId, uid, url, host;
    private int ways;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void initView() {
        ways = getIntent().getIntExtra("ways", 0);
        appId = getIntent().getStringExtra("appId");
        uid = getIntent().getStringExtra("uid");
        setContentView(R.layout.activity_auth);
        webView = (WebView) findViewById(R.id.auth_webview);
        name = getIntent().getStringExtra("name");
        idCard = getIntent().getStringExtra("idcard");
        phone = getIntent().getStringExtra("phone");
        setHeaderTitle("芝麻信用认证");
    }

    @Override
    protected void initListener() {

        ((ImageView) findViewById(R.id.header_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBuiltInZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains(host)) {
                    finish();
                } else {
                    view.loadUrl(url);
                }
                return false;
            }

        });

        webView.setWebChromeClient(new WebChromeClient());

        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        requestAuthUrl();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 请求认证Url
     */
    private void requestAuthUrl() {
        new Thread() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append("appid=").append(appId).append("&uid=").append(uid);
                switch (ways) {
                    case 1:
                        builder.append("&ways=").append("1").append("&phone=").append(phone);
                        break;
                    case 2:
                        builder.append("&ways=").append("2").append("&name=").append(name).append("&idcard=").append(idCard);
                        break;
                }
                String result = HttpClient.request(RequestUrl.getZmAuthUrl(), builder.toString());
                Log.d("zm_result", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optString("ret").equals("0")) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            url = data.optString("url");
                            host = data.optString("host");
                            Message message = Message.obtain();
                            message.what = 1001;
                            handler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    webView.loadUrl(url);
                    break;
                case 1002:
                    webView.loadUrl("");
                    break;
                case 1003:
                    webView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };


}
