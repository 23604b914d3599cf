/*
 * Hosts a home screen with up to three radio tabs above a pull-to-refresh web view, and each tab
 * loads its own H5 page built from DsApi's base URL with the common parameters appended. The tab
 * index comes from intent extras, openCordovaPage or onNewIntent, and those can also start a
 * separate Cordova activity by class name. Checking a tab updates the title, the operation button,
 * and the news button and dot; the first two tabs also request notifications tagged "tab1" or
 * "tab2", whose replies fill the shared listData and show the notice dialog once per tab. onResume
 * polls for new messages, and a user-type reply can switch to the second tab.
 */
package com.galsanex.gfdagent.sdk.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanex.cordova.engine.SystemWebChromeClient;
import com.galsanex.cordova.engine.SystemWebView;
import com.galsanex.cordova.engine.SystemWebViewClient;
import com.galsanex.cordova.engine.SystemWebViewEngine;
import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.pulltorefresh.library.PullToRefreshBase;
import com.galsanex.gfdagent.pulltorefresh.library.PullToRefreshWebView;
import com.galsanex.gfdagent.sdk.DsApi;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.sdk.activity.base.BaseActivity;
import com.galsanex.gfdagent.sdk.model.NotificationModel;
import com.galsanex.gfdagent.sdk.net.CustomStringRequest;
import com.galsanex.gfdagent.sdk.net.RespError;
import com.galsanex.gfdagent.sdk.util.DialogUtil;
import com.galsanex.gfdagent.volley.net.RespListener;
import com.galsanex.treefinancetools.LogUtil;
import com.galsanex.treefinancetools.PreferenceUtils;
import com.galsanex.treefinancetools.StringUtils;
import com.galsanex.treefinancetools.ToastUtils;
import com.galsanex.treefinancetools.ViewUtils;

import icepick.Icicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The webView and originalUrl used throughout are not declared here, so they are inherited from
 * BaseActivity; originalUrl always holds the last tab URL chosen, and the error pages receive it.
 */
public class GFDHomeActivity extends BaseActivity {

    ImageButton operationButton, backButton, newsButton;

    TextView titleView;
    PullToRefreshWebView refreshWebView;
    RadioGroup tabGroup;
    RadioButton applyTab, mineTab, settingsTab;
    RelativeLayout headerLayout;
    View shadeView;
    ImageView loadingImage;
    View newsDot;
    boolean hasNewMessage = false;

    @Icicle
    String cordovaUrl;
    @Icicle
    String cordovaClass;
    @Icicle
    String cordovaTitle;
    @Icicle
    String phoneNumber;

    @Icicle
    String userType;

    /**
     * Compared only against 2 and 6 in launchCordovaActivity; a missing extra gives 0, which never
     * launches.
     */
    @Icicle
    int from;
    /**
     * 1 selects the second tab, 2 the third, and any other value (including the default 0) the
     * first.
     */
    @Icicle
    int indexTab;

    /**
     * One list is shared by both tabs and refilled by every notification reply, so the dialog
     * always shows the items of the most recent reply; it stays null until the first reply
     * arrives.
     */
    @Icicle
    List<NotificationModel> listData = null;

    /**
     * Whether the last tab1 and tab2 replies had any items; tab switches read these to decide
     * whether the operation button is visible.
     */
    @Icicle
    boolean hasDropNotification1 = false;
    @Icicle
    boolean hasDropNotification2 = false;
    /**
     * Set when the automatic notice dialog is scheduled, so the dialog pops up by itself at most
     * once per tab while this state is kept.
     */
    @Icicle
    boolean isShowNotificationTab1;
    @Icicle
    boolean isShowNotificationTab2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be found before anything touches them, and setupWebView must
        // configure the web view before bindTabListeners issues the first loadUrl.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infocomp_home);
        initViews();
        readIntentExtras();
        setupWebView();
        bindTabListeners();
        initData();
    }

    /**
     * With no intent, the fields keep their previous values; otherwise each missing extra falls
     * back to 0 or null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", 0);
            cordovaTitle = intent.getStringExtra("cordova_title");
            cordovaClass = intent.getStringExtra("cordova_class_name");
            indexTab = intent.getIntExtra("index", 0);
            cordovaUrl = DsApi.appendCommonParams(intent.getStringExtra("cordova_load_url"));
        }
    }

    /**
     * 启动H5界面
     *
     * @param cordovaTitle cordova titleHeader
     * @param cordovaClass cordova Activity
     * @param cordovaUrl   cordova url
     */
    public void openCordovaPage(String cordovaTitle, String cordovaClass, String cordovaUrl, int indexTab, int from) {
        // Public entry point that reuses this activity: it overwrites the launch fields, switches
        // to the requested tab and then may start the Cordova activity on top.
        this.from = from;
        this.cordovaTitle = cordovaTitle;
        this.cordovaClass = cordovaClass;
        this.indexTab = indexTab;
        this.cordovaUrl = DsApi.appendCommonParams(cordovaUrl);
        loadTabUrl();
        launchCordovaActivity();
    }

    /**
     * 加载H5 Url
     */
    private void loadTabUrl() {
        // runOnUiThread lets callers on other threads use this; on the UI thread the Runnable runs
        // at once, so originalUrl is already updated when loadTabUrl returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: indexTab 1 builds the application-records URL; if the second tab
                // already reports selected it is loaded directly, otherwise checking it fires the
                // tab listener, which loads that same URL itself.
                if (indexTab == 1) {    //我的
                    originalUrl = DsApi.appendCommonParams(String.format(DsApi.h5BaseUrl, DsApi.applicationRecordsPath));
                    if (mineTab.isSelected()) {
                        webView.loadUrl(originalUrl);
                    } else {
                        tabGroup.check(R.id.rbtn_qz);
                    }
                } else if (indexTab == 2) {  //密记
                    originalUrl = DsApi.appendCommonParams(String.format(DsApi.h5BaseUrl, DsApi.settingsPath));
                    if (settingsTab.isSelected()) {
                        webView.loadUrl(originalUrl);
                    } else {
                        tabGroup.check(R.id.rbtn_mj);
                    }
                } else {   //申卡--home
                    originalUrl = DsApi.appendCommonParams(String.format(DsApi.h5BaseUrl, DsApi.emptyPath));
                    if (applyTab.isSelected()) {
                        webView.loadUrl(originalUrl);
                    } else {
                        tabGroup.check(R.id.rbtn_sw);
                    }
                }
            }
        });
    }

    /**
     * 启动cordova 界面
     */
    private void launchCordovaActivity() {
        try {
            // Only from 2 or 6 with a non-blank class name launches; CLEAR_TOP with SINGLE_TOP
            // brings an existing instance of that activity forward instead of stacking a new one.
            if ((from == 2 || from == 6) && StringUtils.isNotTrimBlank(cordovaClass)) {
                Intent intent = new Intent();
                intent.setClassName(this, cordovaClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("cordova_title", cordovaTitle);
                // The URL extra is omitted when blank, so the target activity sees no
                // cordova_load_url at all.
                if (StringUtils.isNotTrimBlank(cordovaUrl)) {
                    intent.putExtra("cordova_load_url", DsApi.appendCommonParams(cordovaUrl));
                }
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // The user type is requested only for a logged-in user with a non-empty id; the first-tab
        // notifications are requested in every case.
        if (null != GFDAgent.getInstance().getLoginUserInfo() && !GFDAgent.getInstance().getLoginUserInfo().getUserId().isEmpty()) {
            fetchUserType();
        }
        loadNotifications("tab1");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the news dot refreshes
        // whenever the screen returns to the front.
        checkNewMessages();
    }

    private void bindTabListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first tab always shows the news button; the operation button follows
                // hasDropNotification1 and the dot follows hasNewMessage, both as they stand at
                // this moment, until the fresh notification reply updates them.
                if (checkedId == R.id.rbtn_sw) {//点击“我要申卡”Tab
                    titleView.setText(R.string.infocomp_home_shenqing);
                    operationButton.setImageResource(R.drawable.btn_infocomp_notifications_selector);
                    originalUrl = DsApi.appendCommonParams(String.format(DsApi.h5BaseUrl, DsApi.emptyPath));
                    webView.loadUrl(originalUrl);
                    if (hasDropNotification1) {
                        ViewUtils.setInvisible(operationButton, false);
                    } else {
                        ViewUtils.setInvisible(operationButton, true);
                    }
                    ViewUtils.setInvisible(newsButton, false);
                    if (hasNewMessage) {
                        ViewUtils.setInvisible(newsDot, false);
                    } else {
                        ViewUtils.setInvisible(newsDot, true);
                    }
                    // Re-registering replaces the earlier click listener with an identical one;
                    // the click handler checks the current tab itself.
                    setupOperationButton();
                    loadNotifications("tab1");//触发拉取通知数据
                } else if (checkedId == R.id.rbtn_qz) {//点击“申请记录”Tab
                    // The second and third tabs need login info; without it this branch only shows
                    // a toast and loads no page.
                    if (null == GFDAgent.getInstance().getLoginUserInfo()) {
                        ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), R.string.infocomp_no_logininfo_tip);
                    } else {
                        titleView.setText(R.string.infocomp_home_wode);
                        operationButton.setImageResource(R.drawable.btn_infocomp_notifications_selector);
                        originalUrl = DsApi.appendCommonParams(String.format(DsApi.h5BaseUrl, DsApi.applicationRecordsPath));
                        webView.loadUrl(originalUrl);

                        if (hasDropNotification2) {
                            ViewUtils.setInvisible(operationButton, false);
                        } else {
                            ViewUtils.setInvisible(operationButton, true);
                        }
                        setupOperationButton();
                        // The second tab hides the news button and dot, and requests "tab2"
                        // notifications, which may reveal the operation button.
                        ViewUtils.setInvisible(newsButton, true);
                        ViewUtils.setInvisible(newsDot, true);
                        loadNotifications("tab2");//触发拉取通知数据
                    }
                } else if (checkedId == R.id.rbtn_mj) {
                    if (null == GFDAgent.getInstance().getLoginUserInfo()) {
                        ToastUtils.showShort(GFDAgent.getInstance().getAppContext(), R.string.infocomp_no_logininfo_tip);
                    } else {

                        ViewUtils.setInvisible(newsButton, true);
                        ViewUtils.setInvisible(newsDot, true);
                        operationButton.setImageResource(R.drawable.btn_infocomp_setting_selector);
                        titleView.setText(R.string.infocomp_home_miji);
                        ViewUtils.setInvisible(operationButton, false);
                        setupOperationButton();
                        originalUrl = DsApi.appendCommonParams(String.format(DsApi.h5BaseUrl, DsApi.settingsPath));
                        webView.loadUrl(originalUrl);
                    }
                }
            }
        });
        // Initial state: registers the operation click handler and loads the first-tab URL
        // directly, because no check() call happens here to fire the listener.
        setupOperationButton();
        originalUrl = DsApi.appendCommonParams(String.format(DsApi.h5BaseUrl, DsApi.emptyPath));
        webView.loadUrl(originalUrl);
    }


    public void setupOperationButton() {
        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the tab checked at click time: the third tab opens
                // UserSettingActivity, any other tab shows the notice dialog with the current
                // listData.
                if (tabGroup.getCheckedRadioButtonId() == R.id.rbtn_mj) {
                    startActivity(new Intent(GFDHomeActivity.this, UserSettingActivity.class));
                } else {
                    DialogUtil.showNoticeDialog(GFDHomeActivity.this, listData);
                }
            }
        });
    }

    private void initViews() {
        phoneNumber = getIntent().getStringExtra("agent_phone_number");
        //header区域
        backButton = (ImageButton) ViewUtils.findViewById(GFDHomeActivity.this, R.id.ibtn_back);
        titleView = (TextView) ViewUtils.findViewById(GFDHomeActivity.this, R.id.tv_title);
        headerLayout = (RelativeLayout) ViewUtils.findViewById(GFDHomeActivity.this, R.id.llyt_header);
        operationButton = (ImageButton) ViewUtils.findViewById(GFDHomeActivity.this, R.id.ibtn_operation);
        newsButton = (ImageButton) ViewUtils.findViewById(GFDHomeActivity.this, R.id.ibtn_news);
        newsDot = ViewUtils.findViewById(GFDHomeActivity.this, R.id.view_hasnew);
        //body区域
        tabGroup = (RadioGroup) ViewUtils.findViewById(GFDHomeActivity.this, R.id.rg_home);
        applyTab = (RadioButton) ViewUtils.findViewById(GFDHomeActivity.this, R.id.rbtn_sw);
        mineTab = (RadioButton) ViewUtils.findViewById(GFDHomeActivity.this, R.id.rbtn_qz);
        settingsTab = (RadioButton) ViewUtils.findViewById(GFDHomeActivity.this, R.id.rbtn_mj);
        refreshWebView = (PullToRefreshWebView) ViewUtils.findViewById(GFDHomeActivity.this, R.id.pull_refresh_webview);
        shadeView = ViewUtils.findViewById(GFDHomeActivity.this, R.id.shade_view);
        loadingImage = (ImageView) ViewUtils.findViewById(GFDHomeActivity.this, R.id.loading_iv);

        //基本信息设置
        operationButton.setImageResource(R.drawable.btn_infocomp_notifications_selector);
        // Header colors come from preferences with resource defaults; one title-color key tints
        // the title text and all three header buttons alike.
        headerLayout.setBackgroundColor(PreferenceUtils.getPrefInt(GFDHomeActivity.this, "agent_navbar_background_COLOR",
                getResources().getColor(R.color.infocomp_bg_header_creditman)));
        titleView.setTextColor(PreferenceUtils.getPrefInt(GFDHomeActivity.this, "agent_navbar_title_btn_COLOR",
                getResources().getColor(R.color.infocomp_yellow)));
        operationButton.setColorFilter(PreferenceUtils.getPrefInt(GFDHomeActivity.this, "agent_navbar_title_btn_COLOR",
                getResources().getColor(R.color.infocomp_yellow)));
        newsButton.setColorFilter(PreferenceUtils.getPrefInt(GFDHomeActivity.this, "agent_navbar_title_btn_COLOR",
                getResources().getColor(R.color.infocomp_yellow)));
        backButton.setColorFilter(PreferenceUtils.getPrefInt(GFDHomeActivity.this, "agent_navbar_title_btn_COLOR",
                getResources().getColor(R.color.infocomp_yellow)));


        titleView.setText(R.string.infocomp_home_shenqing);
        // tabNumber 3 un-hides the group and all three tabs, 2 un-hides the group and the first
        // two tabs only, and any other value hides the whole group.
        if (GFDAgent.tabNumber == 3) {
            ViewUtils.setGone(tabGroup, false);
            ViewUtils.setGone(applyTab, false);
            ViewUtils.setGone(mineTab, false);
            ViewUtils.setGone(settingsTab, false);
        } else if (GFDAgent.tabNumber == 2) {
            ViewUtils.setGone(tabGroup, false);
            ViewUtils.setGone(applyTab, false);
            ViewUtils.setGone(mineTab, false);
        } else {
            ViewUtils.setGone(tabGroup, true);
        }
        // The news button starts shown and the dot hidden; checkNewMessages decides the dot later.
        ViewUtils.setInvisible(newsButton, false);
        ViewUtils.setInvisible(newsDot, true);

        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping clears the unread state before opening the notification page in
                // GFDCordovaCommonActivity, so the dot stays hidden on return until the next check
                // reports messages.
                hasNewMessage = false;
                ViewUtils.setInvisible(newsDot, true);
                Intent intent = new Intent(GFDHomeActivity.this, GFDCordovaCommonActivity.class);
                intent.putExtra("cordova_title", GFDHomeActivity.this.getString(R.string.infocomp_cheats_news));
                intent.putExtra("cordova_load_url", DsApi.appendCommonParams(String.format(DsApi.h5BaseUrl, DsApi.notificationPath)));

                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GFDHomeActivity.this.finish();
            }
        });
    }


    /**
     * 设置下拉刷新模式
     *
     * @param mode
     */
    void setRefreshMode(PullToRefreshBase.Mode mode) {
        // setMode is called only on a real change, so the repeated calls from progress updates do
        // nothing while the mode already matches.
        if (refreshWebView.getMode() != mode) {
            refreshWebView.setMode(mode);
        }
    }

    /**
     * 启动loading动画
     */
    void startLoadingAnimation() {
        // The cast requires the loading image's drawable to be an AnimationDrawable; the running
        // check keeps repeated progress callbacks from restarting the animation.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    /**
     * 停止loading动画
     */
    void stopLoadingAnimation() {
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    /**
     * WebView设置
     */
    private void setupWebView() {
        // This local SystemWebView shadows the inherited webView field; the clients are set on it,
        // while their engine is taken from the field after initWebView.
        final SystemWebView webView = (SystemWebView) refreshWebView.getRefreshableView();//获取刷新的控件
        initWebView(webView);

        webView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) this.webView.getEngine()) {

            @SuppressWarnings("deprecation")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100% the loading image and shade are shown and pulling from the top is
                // enabled; at 100% both are hidden and the animation is stopped.
                if (newProgress < 100) {
                    ViewUtils.setGone(loadingImage, false);
                    ViewUtils.setGone(shadeView, false);
                    setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    startLoadingAnimation();
                } else {
                    ViewUtils.setGone(loadingImage, true);
                    ViewUtils.setGone(shadeView, true);
                    stopLoadingAnimation();
                    // A pull that is refreshing or about to refresh is completed, after which the
                    // RESET event disables pulling; otherwise pulling is disabled here directly.
                    if (refreshWebView.isRefreshing() || refreshWebView.getState() == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
                        refreshWebView.onRefreshComplete();
                    } else {
                        setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }

            }
        });

        webView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) this.webView.getEngine()) {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL error is cancelled and a local asset error page is shown, with
                // originalUrl passed as a query parameter.
                handler.cancel(); // Android默认的处理方式
                view.loadUrl("file:///android_asset/error.html?originalUrl=" + originalUrl);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Other load errors go to a different asset page, also given originalUrl, and a
                // network-error toast is shown.
                view.loadUrl("file:///android_asset/tf_sdk_error.html?originalUrl=" + originalUrl);
                ToastUtils.showShort(GFDAgent.getInstance().getAppContext(),"连接出错,请检查网络连接");
            }
        });

        refreshWebView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<SystemWebView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<SystemWebView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Reaching the RESET state, for example after onRefreshComplete, disables pulling
                // until the next page load enables it again.
                if (state.name() == PullToRefreshBase.State.RESET.name()) {
                    setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // readIntentExtras reads getIntent(), not the intent parameter passed to this method.
        readIntentExtras();
        loadTabUrl();
        launchCordovaActivity();
        // Because onNewIntent runs on the UI thread, loadTabUrl has already set originalUrl, and
        // this loads that URL directly.
        webView.loadUrl(originalUrl);
    }

    /**
     * 检查用户消息
     */
    private void checkNewMessages() {
        // Errors go to RespError; on success the dot is shown only when data.hasMsg is true, the
        // activity is not finishing and the first tab is checked, and is hidden in every other
        // case.
        RespListener respListener = new RespListener();
        respListener.errorListener = new RespError(this);
        respListener.successListener = new RespListener.OnRespSuccess() {
            @Override
            public void onSuccess(String response, String showMessage) {
                try {
                    JSONObject object = new JSONObject(response);
                    object = object.optJSONObject("data");
                    hasNewMessage = object.optBoolean("hasMsg");
                    if (hasNewMessage && null != newsDot && !isFinishing() && null != tabGroup && tabGroup.getCheckedRadioButtonId() == R.id.rbtn_sw) {
                        ViewUtils.setInvisible(newsDot, false);
                    } else {
                        ViewUtils.setInvisible(newsDot, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        CustomStringRequest stringRequest = new CustomStringRequest(1, String.format(DsApi.appBaseUrl, "/msg/check"), respListener, null);
        executeRequest(stringRequest, false);
    }

    /**
     * 获取用户类型
     */
    private void fetchUserType() {
        RespListener respListener = new RespListener();
        respListener.errorListener = new RespError(this);
        respListener.successListener = new RespListener.OnRespSuccess() {
            @Override
            public void onSuccess(String response, String showMessage) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // If parsing fails, userType keeps its previous value and the check below
                    // still runs.
                    userType = obj.optString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For user type "2" or "3" the progress dialog is dismissed and the second tab is
                // checked, which loads its page through the tab listener.
                if ("2".equals(userType) || "3".equals(userType)) {
                    dismissProgressDialog();
                    selectMineTab();
                }
            }
        };
        CustomStringRequest stringRequest = new CustomStringRequest(1, String.format(DsApi.appBaseUrl, "/user/userType"), respListener, null);
        executeRequest(stringRequest, false);
    }

    /**
     * 获取通知内容
     */
    private void loadNotifications(final String view) {
        RespListener respListener = new RespListener();
        respListener.errorListener = new RespError(this);
        respListener.successListener = new RespListener.OnRespSuccess() {
            @Override
            public void onSuccess(String response, String showMessage) {
                LogUtil.e("-------" + response);
                // The shared list is emptied before parsing, so a failed parse leaves it empty
                // rather than holding the older items.
                if (listData == null) {
                    listData = new ArrayList<>();
                } else {
                    listData.clear();
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray array = obj.optJSONArray("data");
                    // If "data" is missing, array is null and the resulting exception is caught by
                    // the generic catch below, leaving the per-tab flags unchanged.
                    int size = array.length();
                    if (size > 0) {
                        if ("tab1".equals(view)) {
                            hasDropNotification1 = true;
                        } else if ("tab2".equals(view)) {
                            hasDropNotification2 = true;
                        }
                    } else {
                        if ("tab1".equals(view)) {
                            hasDropNotification1 = false;
                        } else if ("tab2".equals(view)) {
                            hasDropNotification2 = false;
                        }
                    }

                    for (int i = 0; i < size; i++) {
                        JSONObject arrayElement = array.optJSONObject(i);
                        NotificationModel model = new NotificationModel(arrayElement);
                        listData.add(model);
                    }
                    // Items reveal the operation button only if the tag matches the checked tab;
                    // an empty reply hides it whenever the first or second tab is checked,
                    // whichever tab the request was made for.
                    if (listData.size() > 0) {
                        if (tabGroup.getCheckedRadioButtonId() == R.id.rbtn_sw && "tab1".equals(view)) {
                            ViewUtils.setInvisible(operationButton, false);
                        } else if (tabGroup.getCheckedRadioButtonId() == R.id.rbtn_qz && "tab2".equals(view)) {
                            ViewUtils.setInvisible(operationButton, false);
                        }
                    } else {
                        if (tabGroup.getCheckedRadioButtonId() == R.id.rbtn_sw || tabGroup.getCheckedRadioButtonId() == R.id.rbtn_qz) {
                            ViewUtils.setInvisible(operationButton, true);
                        }
                    }
                    //默认提示Notification消息
                    if ("tab1".equals(view) && !isShowNotificationTab1 && listData.size() > 0) {
                        isShowNotificationTab1 = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showNoticeDialog(GFDHomeActivity.this, listData);
                            }
                        }, 500);
                    }
                    else if ("tab2".equals(view) && !isShowNotificationTab2 && listData.size() > 0) {
                        isShowNotificationTab2 = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showNoticeDialog(GFDHomeActivity.this, listData);
                            }
                        }, 500);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("view", view);
        CustomStringRequest stringRequest = new CustomStringRequest(1, String.format(DsApi.appBaseUrl, "/notifications/v1"), respListener, headerParams);
        executeRequest(stringRequest, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checking the second tab fires the tab listener, which applies the login check and loads the
     * page.
     */
    public void selectMineTab() {
        tabGroup.check(R.id.rbtn_qz);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A single back key release finishes the activity and consumes the event, so back never
        // steps through the web view's history.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
