/*
 * Runs a loan SDK's startup sequence on a loading screen, then sends the user to login or to one
 * of two home screens. onCreate asks for phone-state permission, but grant, denial and
 * never-ask-again all lead to runInitChecks. runInitChecks validates configuration, checks that
 * the loan service is available, optionally verifies the server key, and then matches the stored
 * account to the mobile passed in. Account handling may refresh tokens, check that the account
 * exists or register it, and its failures fall back to checkLogin. Logged-in users go to
 * requestDataPermission, and onCollectionStart asks the server whether the user is new before
 * opening the home screen.
 */
package com.daldetec.loan.v3.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.log.Logger;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.CredentialStore;
import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.ui.LoginActivity;
import com.daldetec.loan.util.AppVerifyTask;
import com.daldetec.loan.util.DebugUtil;
import com.daldetec.maf.app.AppLifecycleTracker;
import com.daldetec.maf.util.Md5Utils;
import com.daldetec.maf.util.ToastHelper;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

/**
 * Initialize and check status of login
 */
@RuntimePermissions
public class InitActivity extends DCPermissionRequestActivity {
    /**
     * Phone number supplied by the caller, or "" when none was given; it decides whether stored
     * credentials are reset, whether a token refresh and registration are tried, and it prefills
     * the login screen.
     */
    private String mobile;
    /**
     * Set when runInitChecks begins; startActivity subtracts it from the current time to report
     * how long initialisation took.
     */
    private long startTime;

    /**
     * A null or empty mobile is stored as "". FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
     * start this screen, and CLEAR_TOP drops any activities above an existing instance.
     */
    public static void start(Context context, String mobile) {
        Intent intent = new Intent(context, InitActivity.class);
        intent.putExtra("extra_mobile", TextUtils.isEmpty(mobile) ? "" : mobile);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static Intent createLoginIntent(Context context) {
        return LoginActivity.createIntent(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.setEnabled(true);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ppd_activity_loading);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
        readMobileFromIntent(getIntent());
        // A target SDK of M or higher means the permission must be requested at run time through
        // the PermissionsDispatcher helper; below that it is granted at install, so the checks
        // start at once.
        if (PermissionUtils.getTargetSdkVersion(this) >= Build.VERSION_CODES.M) {
            InitPermissionsRuntimePermissions.requestPhoneStatePermission(this);
        } else {
            onPhoneStatePermissionGranted();
        }
    }

    /**
     * The checks run whether or not READ_PHONE_STATE is granted, so this handler, permissionDenied
     * and neverAskAgain all call runInitChecks and startup never stops on this permission.
     */
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    void onPhoneStatePermissionGranted() {
        runInitChecks();
    }

    @OnShowRationale
    void showRationale(PermissionRequest request) {
        showRationaleDialog(request);
    }

    @OnPermissionDenied
    void permissionDenied() {
        runInitChecks();
    }

    @OnNeverAskAgain
    void neverAskAgain() {
        runInitChecks();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is forwarded to the helper so that it can call the annotated granted, denied
        // or never-ask-again handler for this request.
        InitPermissionsRuntimePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void readMobileFromIntent(Intent intent) {
        // An absent extra yields "" rather than null, so later TextUtils.isEmpty checks and map
        // values see an empty string.
        if (intent.hasExtra("extra_mobile")) {
            mobile = intent.getStringExtra("extra_mobile");
        } else {
            mobile = "";
        }
    }

    private void runInitChecks() {
        startTime = System.currentTimeMillis();
        // The first Runnable runs only when configuration is validated and the service reports
        // itself available. The second runs on either failure and broadcasts the dismiss action
        // before finishing.
        checkLoanService(this, new Runnable() {
            @Override
            public void run() {
                //检验服务端公钥
                verifyServerKey();
            }
        }, new Runnable() {
            @Override
            public void run() {
                sendDismissBroadcast();
                closeScreen();
            }
        });
    }

    private void verifyServerKey() {
        // The server-key request is sent only in debug builds; other builds go straight to
        // ensureAccountReady.
        if (DebugUtil.isDebugBuild()) {
            try {
                String appId = CredentialStore.getInstance().getAppId();
                // The app id is encrypted and sent together with its plain form, so the server can
                // check the pair; a result code other than 0, a network error or any exception
                // here shows a toast and finishes without going on to account handling.
                String cipher = ApiClient.getInstance().encryptPassword(appId);
                HashMap<String, String> params = new HashMap<>(1);
                params.put("KeyAuth", cipher);
                params.put("AppId", appId);
                ApiClient.getInstance().sendWithErrorCallback(InitActivity.this, ApiEndpoints.getInstance().appServerKeyAuthUrl, params, new ProcessCallback() {
                    @Override
                    public void onResponse(int resultCode, String response) {
                        if (resultCode == 0) {
                            ensureAccountReady();
                        } else {
                            appTracker.showToast("服务端公钥校验失败，请新重试！");
                            finish();
                        }
                    }
                }, new ErrorCallback() {
                    @Override
                    public void error(VolleyError error) {
                        appTracker.showToast("服务端公钥校验请求失败，请新重试！");
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                appTracker.showToast("服务端公钥校验失败，请新重试！");
                finish();
            }
        } else ensureAccountReady();
    }

    private void closeScreen() {
        finish();
    }

    /**
     * finish is called again after super.onDestroy, through closeScreen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeScreen();
    }

    /**
     * Public and static so that it can run from any Context. requestServerKey runs the
     * AppVerifyTask only after configuration validation returns a response, so "service
     * unavailable" and "network error" are told apart by which toast appears before onFailure
     * runs.
     */
    public static void checkLoanService(Context context, final Runnable onSuccess, final Runnable onFailure) {
        String appId = CredentialStore.getInstance().getAppId();
        // The task is passed to requestServerKey as its success Runnable, so AppVerifyTask must
        // implement Runnable; its callback reports whether the loan service is available for this
        // app id.
        AppVerifyTask task = new AppVerifyTask(appId, new AppVerifyTask.VerifyCallback() {
            @Override
            public void onResult(boolean available) {
                if (available) onSuccess.run();
                else {
                    // 鉴权判断借款服务是否可用
                    AppLifecycleTracker.getInstance().showToast("借款服务不可用，请联系客服");
                    onFailure.run();
                }
            }
        });
        requestServerKey(context, task, new Runnable() {
            @Override
            public void run() {
                // 网络异常
                AppLifecycleTracker.getInstance().showToast("网络异常，请检查网络连接状态");
                onFailure.run();
            }
        });
    }

    private static void requestServerKey(Context context, final Runnable onSuccess, final Runnable onFailure) {
        // Any response, whatever its result code, counts as success; only the error callback
        // reaches onFailure, which may be null.
        ApiClient.getInstance().validateConfig(context, new ProcessCallback() {
            @Override
            public void onResponse(int resultCode, String response) {
                onSuccess.run();
            }
        }, new ErrorCallback() {
            @Override
            public void error(VolleyError error) {
                if (onFailure != null) {
                    onFailure.run();
                }
            }
        });
    }

    private void checkLogin() {
        // Any showing toast is dismissed first so that messages from earlier steps do not linger
        // over the next screen.
        ToastHelper.getInstance().dismiss();
        if (UserSession.getInstance().isLoggedIn(SdkContext.getContext())) {
            // 设置用户id供与taging联动
            try {
                // The analytics user id is the MD5 of the stored mobile, not the raw number. Any
                // exception is swallowed so that a tracking failure cannot block the flow.
                String userID = UserSession.getInstance().getMobile(this);
                userID = Md5Utils.md5(userID);
                EventTracker.getInstance().setUserId(userID);
            } catch (Exception e) {

            }
            // Logged-in users stay on this screen; requestDataPermission comes from the base
            // class, and the home screen is opened from onCollectionStart.
            requestDataPermission(false);
        } else {
            // 跳转登录页
            LoginActivity.launchWithMessage(this, mobile);
            closeScreen();
        }
    }

    private void checkFirstUser() {
        // The request carries no parameters of its own.
        final HashMap<String, String> params = new HashMap<>();
        final ProcessCallback processCallback = new ProcessCallback() {
            @Override
            public void onResponse(int resultCode, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing IsNewUser key counts as a new user because the default is true.
                    boolean isFirst = json.optBoolean("IsNewUser", true);
                    openHomeScreen(isFirst);
                } catch (JSONException e) {
                    Logger.logError(">>>", "isFirstUser", e);
                    e.printStackTrace();

                    // An unparseable body neither opens a home screen nor leaves this one: it
                    // broadcasts the dismiss action and finishes.
                    sendDismissBroadcast();
                    closeScreen();
                }
            }
        };
        ApiClient.getInstance().sendWithErrorCallback(this, ApiEndpoints.getInstance().isFirstUserForAppUrl, params, processCallback, new ErrorCallback() {
            @Override
            public void error(VolleyError error) {
                // On a network error the flag saved by the last openHomeScreen call is used, so a
                // returning user keeps the same home screen while offline.
                openHomeScreen(AppLifecycleTracker.getBoolean("isFirst"));
            }
        });
    }

    private void openHomeScreen(boolean isFirst) {
        // The flag is saved so that checkFirstUser's error path can reuse it.
        AppLifecycleTracker.putBoolean("isFirst", isFirst);
        Intent intent;
        // true opens NewsMainActivity and false opens MainActivity; both use CLEAR_TOP, and this
        // screen finishes afterwards.
        if (isFirst) {
            intent = new Intent(this, NewsMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        closeScreen();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from here records an init event whose description is the elapsed
        // seconds to four decimals, e.g. 1234 ms gives "1.2340".
        EventTracker.track(Event.newWizBuilder("wiz_init", Event.Builder.categoryPath("init", new String[]{"sdk"}), "初始化 SDK")
                .setDesc(String.format("%.4f", (System.currentTimeMillis() - startTime) / 1000F))
                .toJson());
        super.startActivity(intent);
    }

    private void ensureAccountReady() {
        // 系统没有登录或手机号发生变化 清除旧用户信息
        if (!UserSession.getInstance().isPassedMobile(this, mobile)) {
            UserSession.getInstance().clearCredentials(this);
            UserSession.getInstance().savePassedMobile(this, mobile);
        }
        // A token refresh is tried only when no one is logged in and a mobile was given; an empty
        // mobile goes straight to checkLogin, which then shows the login screen unless a session
        // exists.
        if (!UserSession.getInstance().isLoggedIn(SdkContext.getContext()) && !TextUtils.isEmpty(mobile)) {
            refreshLoginToken();
        } else {
            checkLogin();
        }
    }

    private void refreshLoginToken() {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("Mobile", mobile);
        ApiClient.getInstance().sendWithErrorCallback(InitActivity.this, ApiEndpoints.getInstance().queryRefreshTokenUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int resultCode, String response) {
                if (resultCode == 0) {
                    try {
                        // The body must hold a Content object with RefreshToken, OpenId and Flag;
                        // a missing key throws, is tracked, and falls through to checkLogin.
                        JSONObject content = new JSONObject(response).getJSONObject("Content");
                        String refreshToken = content.getString("RefreshToken");
                        String openId = content.getString("OpenId");
                        boolean flag = content.getBoolean("Flag");//是否免短信
                        // Flag is saved as the no-SMS setting, which registerWhitelist later reads
                        // to decide whether it may register the number.
                        UserSession.getInstance().setNoSmsFlag(InitActivity.this, flag);
                        checkAccountRegistered(refreshToken, openId);
                        // Returning here stops the fallback checkLogin below, so it runs only once
                        // on each path.
                        return;
                    } catch (Exception e) {
                        EventTracker.track(Event.newExceptionBuilder("refreshtoken_exce", "【解析】获取RefreshToken异常")
                                .setDesc("【解析】获取RefreshToken异常")
                                .setRemark1(response)
                                .toJson());
                    }
                } else {
                    EventTracker.track(Event.newExceptionBuilder("refreshtoken_exce", "获取RefreshToken异常")
                            .setDesc("获取RefreshToken异常")
                            .setRemark1(response)
                            .toJson());
                }
                //异常一律走checklogin方法
                checkLogin();
            }
        }, new ErrorCallback() {

            @Override
            public void error(VolleyError error) {
                // Only ServerError is tracked; timeouts and other Volley errors go straight to
                // checkLogin without an event.
                if (error instanceof ServerError) {
                    EventTracker.track(Event.newExceptionBuilder("refreshtoken_exce", "获取RefreshToken异常")
                            .setDesc("获取RefreshToken异常")
                            .setRemark1(error.getClass().getSimpleName() + " : " + (error == null ? null : error.getMessage()))
                            .toJson());
                }
                checkLogin();
            }
        });
    }

    private void checkAccountRegistered(final String refreshToken, final String openId) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("AccountName", mobile);
        ApiClient.getInstance().sendWithErrorCallback(InitActivity.this, ApiEndpoints.getInstance().accountExistUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int resultCode, String response) {
                if (resultCode == 0) {
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean isExist = json.getBoolean("IsExist");
                        if (isExist) {
                            // An existing account with both tokens present gets a new access
                            // token, and checkLogin runs afterwards either way; if the refresh
                            // fails, the credentials are cleared first so that checkLogin sends
                            // the user to login.
                            if (!TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(openId)) {
                                ApiClient.getInstance().refreshAccessToken(InitActivity.this, refreshToken, openId, new Runnable() {
                                    @Override
                                    public void run() {
                                        checkLogin();
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        UserSession.getInstance().clearCredentials(InitActivity.this);
                                        checkLogin();
                                    }
                                });
                                return;
                            }
                        } else {
                            registerWhitelist();
                            return;
                        }
                    } catch (Exception e) {
                        EventTracker.track(Event.newExceptionBuilder("acctexst_exce", "【解析】判断手机号是否已注册异常")
                                .setDesc("【解析】判断手机号是否已注册异常")
                                .setRemark1(response)
                                .toJson());
                    }
                } else {
                    EventTracker.track(Event.newExceptionBuilder("acctexst_exce", "判断手机号是否已注册异常")
                            .setDesc("判断手机号是否已注册异常")
                            .setRemark1(response)
                            .toJson());
                }
                checkLogin();
            }
        }, new ErrorCallback() {

            @Override
            public void error(VolleyError error) {
                if (error instanceof ServerError) {
                    EventTracker.track(Event.newExceptionBuilder("acctexst_exce", "判断手机号是否已注册异常")
                            .setDesc("判断手机号是否已注册异常")
                            .setRemark1(error.getClass().getSimpleName() + " : " + (error == null ? null : error.getMessage()))
                            .toJson());
                }
                checkLogin();
            }
        });
    }

    private void registerWhitelist() {
        // Registration is tried only when the no-SMS flag from the refresh-token response is set;
        // otherwise the user goes through the normal login check.
        if (!UserSession.getInstance().isNoSms(this)) {
            checkLogin();
            return;
        }
        HashMap<String, String> params = new HashMap<>(1);
        params.put("Mobile", mobile);
        params.put("Role", "8");
        ApiClient.getInstance().sendWithErrorCallback(InitActivity.this, ApiEndpoints.getInstance().registerUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int resultCode, String response) {
                // A response that arrives after this screen has begun finishing is ignored
                // entirely, including the checkLogin call.
                if (!isFinishing()) {
                    if (resultCode == 0) {
                        try {

                            JSONObject json = new JSONObject(response);
                            String refreshToken = json.getString("RefreshToken");
                            String openId = json.getString("OpenID");
                            // The access and refresh tokens, open id, user name and mobile are
                            // saved together, so the checkLogin below finds a logged-in session.
                            UserSession.getInstance()
                                    .saveTokens(InitActivity.this, json.getString("AccessToken"), refreshToken)
                                    .saveOpenId(InitActivity.this, openId)
                                    .saveUsername(InitActivity.this, json.getString("UserName"))
                                    .saveMobile(InitActivity.this, mobile);
                            EventTracker.track(Event.newWizBuilder("wiz_init", Event.Builder.path(new String[]{"reg", "whitelist"}), "白名单注册-成功")
                                    .setDesc("白名单注册")
                                    .toJson());
                            // Runs only after a successful registration.
                            CouponActivity.setCouponTimesOnce();
                        } catch (Exception e) {
                            EventTracker.track(Event.newWizBuilder("wiz_init", Event.Builder.path(new String[]{"reg", "whitelist"}), "白名单注册-解析失败")
                                    .setActionStatus("1")
                                    .setDesc("白名单注册")
                                    .toJson());
                            EventTracker.track(Event.newExceptionBuilder("whitelist_reg_exce", "【解析】一键白名单异常")
                                    .setDesc("【解析】一键白名单异常")
                                    .setRemark1(response)
                                    .toJson());
                            // Credentials are cleared after a parse failure so that a partial save
                            // cannot look like a login when checkLogin runs.
                            UserSession.getInstance().clearCredentials(InitActivity.this);
                        }
                    } else {
                        EventTracker.track(Event.newExceptionBuilder("whitelist_reg_exce", "一键白名单异常")
                                .setDesc("一键白名单异常")
                                .setRemark1(response)
                                .toJson());
                    }
                    checkLogin();
                }
            }
        }, new ErrorCallback() {

            @Override
            public void error(VolleyError error) {
                // Every error is tracked as a registration failure; the detailed exception event
                // is added only for ServerError.
                EventTracker.track(Event.newWizBuilder("wiz_init", Event.Builder.path(new String[]{"reg", "whitelist"}), "白名单注册-接口失败")
                        .setActionStatus("1")
                        .setDesc("白名单注册")
                        .toJson());
                if (error instanceof ServerError) {
                    EventTracker.track(Event.newExceptionBuilder("whitelist_reg_exce", "一键白名单异常")
                            .setDesc("一键白名单异常")
                            .setRemark1(error.getClass().getSimpleName() + " : " + (error == null ? null : error.getMessage()))
                            .toJson());
                }
                checkLogin();
            }
        });
    }

    private void sendDismissBroadcast() {
        // The broadcast carries only the action string and is sent through the SDK context, so it
        // does not depend on this activity still being alive.
        Intent intent = new Intent("action_dismiss");
        SdkContext.getContext().sendBroadcast(intent);
    }

    /**
     * Base-class hook; it starts the new-user check that chooses which home screen to open.
     */
    @Override
    protected void onCollectionStart() {
        checkFirstUser();
    }
}
