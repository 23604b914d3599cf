/*
 * Hosts a Cordova web view inside a pull-to-refresh container under a coloured header. onCreate
 * asks for missing location, storage and phone permissions, restores the saved title and binds the
 * views. It then reads the URL and title from the launching intent, installs the web and chrome
 * clients, and loads the URL into the inherited webView. Page progress drives a loading animation
 * and a shade overlay and switches pull-to-refresh on and off. Each intercepted navigation updates
 * originalUrl, so reloads and the error page target the latest address. A child result with a
 * positive popCount finishes this screen and passes popCount minus one upward.
 */
package com.galsanex.gfdagent.sdk.activity;

import android.Manifest;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanex.cordova.engine.SystemWebChromeClient;
import com.galsanex.cordova.engine.SystemWebView;
import com.galsanex.cordova.engine.SystemWebViewClient;
import com.galsanex.cordova.engine.SystemWebViewEngine;
import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.pulltorefresh.library.PullToRefreshBase;
import com.galsanex.gfdagent.pulltorefresh.library.PullToRefreshWebView;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.sdk.activity.base.BaseActivity;
import com.galsanex.treefinancetools.PreferenceUtils;
import com.galsanex.treefinancetools.ToastUtils;
import com.galsanex.treefinancetools.ViewUtils;

import icepick.Icepick;
import icepick.Icicle;

import java.util.ArrayList;

/**
 * Cordova Common Activity for Agent
 */
public class GFDCordovaCommonActivity extends BaseActivity {

    /**
     * Saved by Icepick in onSaveInstanceState and restored in onCreate. loadIntentData runs after
     * the restore and reassigns it from the intent extra.
     */
    @Icicle
    String title;

    TextView titleView;
    ImageButton operationButton;
    RelativeLayout headerLayout;
    ImageButton backButton;
    ImageView loadingView;
    PullToRefreshWebView pullRefreshWebView;
    View shadeView;
    private String permissionMessage;
    /**
     * Passed to requestPermissions. onRequestPermissionsResult does not check it.
     */
    private final int permissionRequestCode = 127;


    /**
     * A null argument falls back to getIntent(). The view fields must already be bound, because
     * this method colours headerLayout and titleView.
     */
    protected void loadIntentData(Intent intent) {
        if (null == intent) {
            intent = getIntent();
        }
        if (null != intent) {
            originalUrl = intent.getStringExtra("cordova_load_url");
            title = intent.getStringExtra("cordova_title");
            headerLayout.setBackgroundColor(
                    PreferenceUtils.getPrefInt(this,
                            "agent_navbar_background_COLOR",
                            getResources().getColor(R.color.infocomp_bg_header_creditman)));
            titleView.setTextColor(PreferenceUtils.getPrefInt(this,
                    "agent_navbar_title_btn_COLOR",
                    getResources().getColor(R.color.infocomp_yellow)));
        }
    }


    /**
     * The drawable of loadingView must be an AnimationDrawable, or the cast throws. The isRunning
     * check makes repeated calls from each progress tick harmless.
     */
    void startLoadingAnimation() {
        AnimationDrawable pAnim = (AnimationDrawable) loadingView
                .getDrawable();
        if (!pAnim.isRunning()) {
            pAnim.start();
        }
    }

    /**
     * Mirrors startLoadingAnimation and only stops an animation that is running.
     */
    void stopLoadingAnimation() {
        AnimationDrawable pAnim = (AnimationDrawable) loadingView
                .getDrawable();
        if (pAnim.isRunning()) {
            pAnim.stop();
        }
    }


    /**
     * Takes the extras from the new intent and reloads the page from the new originalUrl.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntentData(intent);
        webView.loadUrl(originalUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set. The page loads whatever the user answers, because nothing
        // waits for the permission result.
        this.checkAndRequestPermissions();

        // Must come before loadIntentData, so that the intent's title replaces the restored one.
        Icepick.restoreInstanceState(this, savedInstanceState);
        setContentView(R.layout.activity_infocomp_cordova);
        operationButton = (ImageButton) ViewUtils.findViewById(this, R.id.ibtn_operation);
        titleView = (TextView) ViewUtils.findViewById(this, R.id.tv_title);
        headerLayout = (RelativeLayout) ViewUtils.findViewById(this, R.id.llyt_header);
        backButton = (ImageButton) ViewUtils.findViewById(this, R.id.ibtn_back);

        loadingView = (ImageView) ViewUtils.findViewById(this, R.id.loading_iv);
        pullRefreshWebView = (PullToRefreshWebView) ViewUtils.findViewById(this, R.id.pull_refresh_webview);
        shadeView = ViewUtils.findViewById(this, R.id.shade_view);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateOperationAndReload();
            }
        });

        // A null argument makes loadIntentData use the intent that launched the activity.
        loadIntentData((Intent) null);
        titleView.setText(title);

        updateNavBar();

        // The clients below are built from webView's engine, so they are installed after
        // initWebView.
        SystemWebView cordovaWebView = (SystemWebView) pullRefreshWebView.getRefreshableView();
        initWebView(cordovaWebView);

        // 设置WebViewClient
        cordovaWebView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) webView.getEngine()) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with the bundled error page and appends originalUrl as
                // a raw query value, so the page knows which address failed.
                view.loadUrl("file:///android_asset/tf_sdk_error.html?originalUrl=" + originalUrl);
                ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), "连接出错,请检查网络连接");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Records the latest address so that rotateOperationAndReload and the error page
                // use it. The return value is left to the superclass.
                originalUrl = url;
                updateNavBar();
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        cordovaWebView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) webView.getEngine()) {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Below 100 the loader and shade are shown and pulling from the top is allowed. At
                // 100 they are hidden. A refresh that is running, or held at release, is then
                // completed, and otherwise pulling is disabled. For example, a pull starts a
                // reload, progress 40 shows the loader, and 100 calls onRefreshComplete. When the
                // view returns to RESET, the pull listener disables the mode.
                if (newProgress < 100) {
                    ViewUtils.setGone(loadingView, false);
                    ViewUtils.setGone(shadeView, false);

                    setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    startLoadingAnimation();

                } else {

                    ViewUtils.setGone(loadingView, true);
                    ViewUtils.setGone(shadeView, true);

                    stopLoadingAnimation();

                    if (pullRefreshWebView.isRefreshing() || pullRefreshWebView.getState() == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
                        pullRefreshWebView.onRefreshComplete();
                    } else {
                        setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            }
        });


        pullRefreshWebView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<SystemWebView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<SystemWebView> refreshView,
                          PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Turns pull-to-refresh off whenever the view returns to RESET, so pulling is only
                // enabled again while a page is loading.
                if (state.name() == PullToRefreshBase.State.RESET.name()) {
                    setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        });


        webView.loadUrl(originalUrl);
    }

    /**
     * Skips setMode when the mode is already set, which avoids redundant calls on every progress
     * update.
     */
    void setRefreshMode(final PullToRefreshBase.Mode mode) {
        if (pullRefreshWebView.getMode() != mode) {
            pullRefreshWebView.setMode(mode);
        }
    }

    /**
     * Called from onCreate and on every intercepted navigation. It restores the back icon, clears
     * the operation icon, binds the same click actions as onCreate and re-tints both buttons with
     * the preference colour.
     */
    public void updateNavBar() {
        backButton.setImageResource(R.drawable.back2x);
        operationButton.setImageResource(0);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateOperationAndReload();
            }
        });
        ViewUtils.setInvisible(operationButton, true);
        backButton.setColorFilter(PreferenceUtils.getPrefInt(this, "agent_navbar_title_btn_COLOR", getResources().getColor(R.color.infocomp_yellow)));
        operationButton.setColorFilter(PreferenceUtils.getPrefInt(this, "agent_navbar_title_btn_COLOR", getResources().getColor(R.color.infocomp_yellow)));
    }

    public void closeActivity() {
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored. For example, popCount 3 sets
        // RESULT_OK with popCount 2 on this activity and finishes it. Each parent of the same kind
        // repeats this until the count reaches 0.
        if (resultCode != RESULT_CANCELED && data != null) {
            // Read but not used by anything below.
            boolean cordovaContinue = data.getBooleanExtra("cordova_continue", true);
            int popCount = data.getIntExtra("popCount", 0);
            if (popCount > 0) {
                Intent intent = new Intent();
                intent.putExtra("popCount", --popCount);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Reuses the animator stored in the button's tag. On the first call it creates a 0 to 720
     * degree rotation lasting 1700 ms. Each call restarts the spin and reloads originalUrl.
     */
    public void rotateOperationAndReload() {
        ValueAnimator animator = null;

        if (operationButton.getTag() != null && operationButton.getTag() instanceof ValueAnimator) {
            animator = (ValueAnimator) operationButton.getTag();
        }

        if (animator == null) {
            animator = ObjectAnimator.ofFloat(operationButton, "rotation", 0, 720);
            animator.setDuration(1700);
            animator.setEvaluator(new FloatEvaluator());
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        animator.start();
        operationButton.setTag(animator);
        webView.loadUrl(originalUrl);
    }

    @TargetApi(23)
    private void checkAndRequestPermissions() {
        // Applies only on API 23 and later. The location permissions are added whenever they are
        // not granted. Storage and phone state are added only when addPermissionIfMissing adds
        // them. Everything collected is requested in a single batch, and only if the list is not
        // empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (this.addPermissionIfMissing(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Reached when addPermissionIfMissing returned true, that is when the permission
                // is already granted or a rationale should be shown.
                permissionMessage += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            if (this.addPermissionIfMissing(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionMessage += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), permissionRequestCode);
            }
        }
    }

    @TargetApi(23)
    private boolean addPermissionIfMissing(ArrayList<String> permissions, String permission) {
        if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (!this.shouldShowRequestPermissionRationale(permission)) {
                permissions.add(permission);
                return false;
            }
        }
        return true;
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP
                && event.getRepeatCount() == 0) {

            finish();

        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
