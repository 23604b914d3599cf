package com.ixtetix.flashloan.main.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;

/**
 * 信用报告 H5: 打开传入的 url (creditReportUrl + uid)。
 */
public class H5CreditReportActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView titleTv;
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_credit_report;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findViewById(R.id.title_back_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleTv.setText("信用报告");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
