package com.ixtetix.authsdk.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtetix.authsdk.R;
import com.ixtetix.authsdk.beans.CreditDataBean;
import com.ixtetix.authsdk.net.HttpClient;
import com.ixtetix.authsdk.net.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5认证（运营商、京东、淘宝）：向服务端取数据源，加载其登录页，
 * 登录成功跳到 succUrl 时结束，回到调用页面
 */
public class H5AuthActivity extends BaseActivity {

    private WebView webView;
    private String type, appId, uid, name, idCard, phone;
    private CreditDataBean dataBean;

    @Override
    protected void initView() {
        type = getIntent().getStringExtra("type");
        appId = getIntent().getStringExtra("appId");
        uid = getIntent().getStringExtra("uid");
        name = getIntent().getStringExtra("name");
        idCard = getIntent().getStringExtra("idcard");
        phone = getIntent().getStringExtra("phone");
        setContentView(R.layout.activity_auth);
        webView = (WebView) findViewById(R.id.auth_webview);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (dataBean != null && url.startsWith(dataBean.getArgs().getSuccUrl())) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        final StringBuilder builder = new StringBuilder();
        builder.append("appid=").append(appId).append("&uid=").append(uid).append("&type=").append(type);
        if (phone != null) {
            builder.append("&phone=").append(phone).append("&name=").append(name).append("&idcard=").append(idCard);
        }
        new Thread() {
            @Override
            public void run() {
                final String result = HttpClient.request(RequestUrl.getH5AuthUrl(), builder.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openAuthPage(result);
                    }
                });
            }
        }.start();
    }

    /**
     * 加载数据源的登录页；服务端拒绝时提示并返回
     */
    private void openAuthPage(String result) {
        try {
            JSONObject object = new JSONObject(result);
            JSONObject data = object.optJSONObject("data");
            if (object.optString("ret").equals("0") && data != null) {
                dataBean = new CreditDataBean(data.toString());
                webView.loadUrl(dataBean.getArgs().getUrl());
                return;
            }
            showToast(object.optString("msg"));
        } catch (JSONException e) {
            showToast("网络异常，请稍后重试");
        }
        finish();
    }
}
