package com.daldetec.loan.v3.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.daldetec.maf.util.PreferenceUtil;

public class HybridWebClientTitleActivity extends HybridWebClientActivity {
    private String authTitle;

    public static void launchWithTitle(Context context, String pageUrl) {
        Intent intent = createIntent(context, pageUrl);
        intent.setClass(context, HybridWebClientTitleActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.authTitle = PreferenceUtil.getString(this, "authTitle");
        // titleBar is null only if the parent finished before inflating the layout.
        if (!TextUtils.isEmpty(this.authTitle) && this.titleBar != null) {
            this.titleBar.setVisibility(View.VISIBLE);
            setTitleText(this.authTitle);
        }
        // The loading indicator stays up until the page reports a title or the screen finishes.
        showLoading();
    }

    @Override
    public void onPageTitle(String title) {
        hideLoading();
        // A stored authTitle keeps priority over every page title.
        if (TextUtils.isEmpty(this.authTitle)) {
            super.onPageTitle(title);
        }
    }

    @Override
    public void finish() {
        hideLoading();
        super.finish();
    }
}
