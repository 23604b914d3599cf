package com.ixtetix.flashloan.main.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;

/**
 * 信用报告 H5: 打开传入的 url (creditReportUrl + uid)。H5 还款页 (H5RepaymentActivity) 也是这样一页。
 */
public class H5CreditReportActivity extends BaseActivity {

    protected WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_credit_report;
    }

    @Override
    public void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        initTitleBar("信用报告");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
