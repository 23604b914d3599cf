package com.daldetec.loan.v3.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.daldetec.loan.R;
import com.daldetec.loan.custom.view.HybridWebView;
import com.daldetec.loan.js.module.Step;
import com.daldetec.loan.polling.PollingScheduler;
import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.ui.AreaChoiceActivity;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.ui.SchoolChoiceActivity;
import com.daldetec.maf.util.PreferenceUtil;
import com.daldetec.maf.util.ToastHelper;

import java.io.ByteArrayInputStream;

/**
 * Hosts the hybrid web view. The page URL comes from the "page" extra, and page script drives the
 * native flow through next().
 */
public class HybridWebClientActivity extends BaseActivity implements HybridWebView.OnWebBehaviorListener, Step {
    protected View titleBar;
    private HybridWebView webView;
    private String pageUrl;
    private String extraTitle;

    public static void launch(Context context, String pageUrl) {
        context.startActivity(createIntent(context, pageUrl));
    }

    public static Intent createIntent(Context context, String pageUrl) {
        Intent intent = new Intent(context, HybridWebClientActivity.class);
        // NEW_TASK lets callers launch this screen from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("page", pageUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras take precedence over saved state. Without a "page" key in either, the
        // activity finishes before building its views, so webView stays null.
        if (restorePageFromIntent(getIntent()) || !restorePageState(savedInstanceState)) {
            setContentView(R.layout.activity_hybrid_web_client);
            initTitleBar();
            this.webView = (HybridWebView) findViewById(R.id.webView);
            this.webView.setStepCallback(this);
            this.webView.setOnWebBehaviorListener(this);
            this.webView.loadUrl(this.pageUrl);
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Listeners are cleared so late web callbacks do not reach a destroyed activity. The null
        // check covers the early finish in onCreate.
        if (this.webView != null) {
            this.webView.setStepCallback(null);
            this.webView.setOnWebBehaviorListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        this.titleBar = findViewById(R.id.titlebar);
        // Hidden by default. Page script shows it with next("title"), and subclasses may show it
        // after this call.
        this.titleBar.setVisibility(View.GONE);
    }

    @Override
    protected String getPageTitle() {
        return "正在加载中...";
    }

    private boolean restorePageFromIntent(Intent intent) {
        return restorePageState(intent == null ? null : intent.getExtras());
    }

    protected boolean restorePageState(Bundle bundle) {
        if (bundle == null || !bundle.containsKey("page")) {
            return false;
        }
        this.pageUrl = bundle.getString("page");
        this.extraTitle = bundle.getString("extra_title");
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys that restorePageState reads back.
        outState.putString("page", this.pageUrl);
        outState.putString("extra_title", this.extraTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.webView.resume();
    }

    @Override
    protected void onPause() {
        this.webView.pause();
        super.onPause();
    }

    @Override
    public void onPageTitle(String title) {
        // A non-empty extra_title overrides the page's own title.
        if (!TextUtils.isEmpty(this.extraTitle)) {
            title = this.extraTitle;
        }
        setTitleText(title);
    }

    @Override
    public void onPageJsAlert(String url, String message) {
        ToastHelper.getInstance(this).show(message);
    }

    @Override
    public boolean shouldOverridePageUrl(WebView view, String url) {
        // URLs containing "protocol", in any case, open in a new instance of this screen instead
        // of loading in place.
        if (url.toLowerCase().contains("protocol")) {
            launch(this, url);
        } else if (isWapUrl(url)) {
            finish();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public WebResourceResponse interceptPageRequest(WebView view, String url) {
        // A request to the matched host is treated as completion. The screen closes and a short
        // plain-text body replaces the real response. Below API 11, null is returned and the
        // request goes through.
        if (!url.contains("hm.baidu.com")) {
            return null;
        }
        finish();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return null;
        }
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("认证成功!".getBytes()));
    }

    @Override
    public void onPageHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    private boolean isWapUrl(String url) {
        try {
            return url.contains("wap.loanapp.example");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void next(String before) {
        // The contains checks come first, so any value containing "login", "register" or
        // "bindCard" is caught before the exact matches below. Unknown values are ignored.
        if (before.contains("login") || before.contains("register")) {
            UserSession.getInstance().clearCachedFields(this);
            QueryUserStatusActivity.start(this);
        } else if (before.contains("bindCard")) {
            setResult(RESULT_OK);
            finish();
        } else if (before.equalsIgnoreCase("title")) {
            this.titleBar.setVisibility(View.VISIBLE);
        } else if (before.equalsIgnoreCase("noTitle")) {
            this.titleBar.setVisibility(View.GONE);
        } else if ("polling".equals(before)) {
            PollingScheduler.getInstance().start(this);
        } else if ("qq_auth".equals(before)) {
            // Request code 288 is shared by these three pickers. onActivityResult resumes the web
            // view only for an OK result under 288.
            startActivityForResult(new Intent(this, QQNumberInputActivity.class), 288);
        } else if ("choose_school_area".equals(before)) {
            startActivityForResult(new Intent(this, AreaChoiceActivity.class), 288);
        } else if ("choose_school_name".equals(before)) {
            startActivityForResult(new Intent(this, SchoolChoiceActivity.class), 288);
        } else if ("ThirdPartyUrl".equals(before)) {
            String authUrl = PreferenceUtil.getString(this, "authUrl");
            if (!TextUtils.isEmpty(authUrl)) {
                HybridWebClientTitleActivity.launchWithTitle(this, authUrl);
            }
        } else if (before.equalsIgnoreCase("bankCard")) {
            QueryBankBindsStatusActivity.start(this, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 288 || resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            this.webView.resume();
        }
    }
}
