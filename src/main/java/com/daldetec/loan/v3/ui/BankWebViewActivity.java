package com.daldetec.loan.v3.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Web page for opening the custodian account. The page reports its outcome by navigating to a URL
 * that carries a "status" query parameter.
 */
public class BankWebViewActivity extends HybridWebClientActivity {
    private AlertDialog errorDialog;

    public static void launchBankPage(Context context, String page) {
        Intent intent = new Intent(context, BankWebViewActivity.class);
        intent.putExtra("page", page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "存管户开户";
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        this.titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onPageHttpError(view, request, errorResponse);
        // The dialog is built once and reused, so repeated HTTP errors never stack several
        // dialogs.
        if (this.errorDialog == null) {
            this.errorDialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("开通存管页面加载失败，请稍后尝试").setPositiveButton("返回重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BankWebViewActivity.this.finish();
                }
            }).create();
        }
        if (!this.errorDialog.isShowing()) {
            this.errorDialog.show();
        }
    }

    @Override
    public boolean shouldOverridePageUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String status = uri.getQueryParameter("status");
        if (status == null) {
            return super.shouldOverridePageUrl(view, url);
        }
        // Only "1" counts as success. Any other value, including an empty one, opens the failure
        // screen. This page closes in either case.
        if ("1".equals(status)) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, OpenAccountFailActivity.class));
        }
        finish();
        return true;
    }

    /**
     * Left empty so that page titles never replace the fixed title.
     */
    @Override
    public void onPageTitle(String title) {
    }
}
