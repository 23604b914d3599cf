/*
 * Sends signed JSON POST requests through one shared Volley queue, and turns gateway error codes
 * into retries, token refreshes, clock corrections or user messages. The public send methods all
 * lead into sendJsonRequest, which calls postRequest and then postSignedRequest. That last step
 * builds the headers, computes the parameter and timestamp signatures, converts the parameters to
 * a JSON body and queues the request. Responses come back on the listeners set up in
 * sendJsonRequest: success extracts a result code for the ProcessCallback, and failure inspects
 * the X-PPD-CODE response header. The instance fields retryCount, authFailCount and timeOffsetDiff
 * are shared by every request, so a change made while handling one request affects the requests
 * that follow.
 */
package com.daldetec.loan.session;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.common.LoadingManager;
import com.daldetec.loan.log.Logger;
import com.daldetec.loan.ui.LoginActivity;
import com.daldetec.loan.util.PageTracker;
import com.daldetec.loan.util.TagCancelFilter;
import com.daldetec.maf.app.AppLifecycleTracker;
import com.daldetec.maf.util.CryptoUtil;
import com.daldetec.maf.util.DateUtil;
import com.daldetec.maf.util.DeviceInfo;
import com.daldetec.maf.util.EncodeUtil;
import com.daldetec.maf.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API 客户端
 *
 * 核心能力：
 * - Volley RequestQueue 生命周期管理（创建 + 取消）
 * - 请求分发与路由（POST JSON）
 * - 请求签名与 Token 刷新
 * - 密码加密
 */
public class ApiClient {

    /**
     * Shared single instance, created lazily by getInstance; its queue, counters and clock offset
     * are used by every caller.
     */
    static ApiClient mInstance ;
    /**
     * Counts resends after signature or key errors; sendJsonRequest resends while it is below 5
     * and resets it to 0 on any successful response.
     */
    private int retryCount = 0;
    /**
     * Default timeout in seconds for the send entry points; postSignedRequest turns it into
     * milliseconds, so 120 becomes 120000.
     */
    private int TIME_OUT_TIME = 120;
    /**
     * Counts token refreshes that were followed by a resend. refreshTokenAndRetry ends the session
     * once it exceeds 3, and a successful response or handleSessionExpired sets it back to 0.
     */
    private AtomicInteger authFailCount = new AtomicInteger(0);
    /**
     * Server-adjusted time that buildHeaders stamped into the most recent request.
     */
    private long lastRequestServerTime = 0;
    /**
     * Local clock minus server clock in milliseconds. It is set from a timestamp error and
     * subtracted in getServerTimestamp; at 0 the local clock is used as is.
     */
    private long timeOffsetDiff = 0;
    private String mContentType = "application/json; charset=utf-8";
    private Context appContext;
    private RequestQueue mRequestQueue;
    private AppLifecycleTracker mAppLifecycleTracker = AppLifecycleTracker.getInstance();

    /**
     * SdkContext must already hold a context before the first call, because the constructor reads
     * it.
     */
    public static ApiClient getInstance() {
        if (mInstance == null) {
            mInstance = new ApiClient();
        }
        return mInstance;
    }

    private ApiClient() {
        // appContext is assigned first because getRequestQueue needs it, both for the raw resource
        // and for Volley's cache directory.
        appContext = SdkContext.getContext();
        mRequestQueue = getRequestQueue();
    }

    /**
     * Builds the queue once and returns the same instance afterwards; the constructor calls this
     * so the field is set before any request is posted.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // 使用 raw 资源创建 SSL 工厂，并禁止自动重定向
            SSLSocketFactory factory = createSslSocketFactory();
            // When createSslSocketFactory returned null, HurlStack applies no custom factory and
            // HTTPS connections use the platform default.
            HurlStack httpStack = new HurlStack(null, factory) {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    // A 3xx reply is handed to Volley as it is instead of being followed to
                    // another location.
                    connection.setInstanceFollowRedirects(false);
                    // The user agent is computed for each connection, so a change in network type
                    // shows up on the next request.
                    connection.setRequestProperty("User-agent", getUserAgent());
                    return connection;
                }
            };
            mRequestQueue = Volley.newRequestQueue(appContext, httpStack);
        }
        return mRequestQueue;
    }

    /**
     * 创建 SSL 工厂，失败时返回 null
     */
    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssf = null;
        try {
            // A failure while opening the raw resource or building the factory is logged and
            // yields null, which getRequestQueue passes on to HurlStack.
            InputStream crtStream = appContext.getResources().openRawResource(R.raw.a);
            ssf = SslSocketFactoryProvider.createSocketFactory(crtStream);
        } catch (Exception e) {
            Logger.logError("SSL", "createSSLSocketFactory error", e);
        }
        return ssf;
    }

    public String getUserAgent() {
        String bd = Build.BRAND;
        String md = Build.MODEL;
        String dId = DeviceInfo.getDeviceId(appContext);
        String os = Build.VERSION.RELEASE;
        String platform = NetworkUtil.getNetworkType() + "";
        // Produces text of the form loan-sdk-<app version>  (brand;model;deviceId;os
        // release;network type), with two spaces before the parenthesis; the network type is
        // whatever NetworkUtil.getNetworkType returns, turned into text.
        return "loan-sdk-" + DeviceInfo.getAppVersion(SdkContext.getContext()) + String.format("  (%s)", bd + ";" + md + ";" + dId + ";" + os + ";" + platform);
    }

    /**
     * 登录/注册密码字段加密
     */
    public String encryptPassword(String rawPassword) {
        // Returns the password unchanged when no public key is stored or when encryption or
        // encoding throws. A null password makes getBytes throw, so null comes back.
        try {
            String publicKey = CredentialStore.getInstance().getPublicKey();
            if (!TextUtils.isEmpty(publicKey)) {
                return EncodeUtil.encode(CryptoUtil.encrypt(rawPassword.getBytes(), publicKey));
            }
        } catch (Exception ignored) {}
        return rawPassword;
    }

    /**
     * Builds a fresh header map for each request. The timestamp comes from getServerTimestamp, so
     * any clock offset learned from the server is applied.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> map = new HashMap<>();
        String appId = CredentialStore.getInstance().getAppId();
        map.put("X-PPD-APPID", appId);
        lastRequestServerTime = this.getServerTimestamp();
        String ppsTime = DateUtil.format(DateUtil.TIMESTAMP_FORMAT, lastRequestServerTime);
        map.put("X-PPD-TIMESTAMP", ppsTime);
        map.put("X-PPD-DEVICEID", "" + DeviceInfo.getDeviceId(appContext));
        map.put("X-PPD-APPVERSION", "" + DeviceInfo.getAppVersion(appContext));
        map.put("X-PPD-APPOS", "2");
        map.put("X-PPD-M-PRODUCTLINE", "1");
        map.put("X-PPD-M-PRODUCTID", "4");
        map.put("X-PPD-M-AID", appId);
        map.put("X-PPD-CUSTOM-SDKID", "10080109");

        try {
            // With no stored token, getToken throws MissingTokenException and both token headers
            // are left out instead of being sent empty.
            String accessToken = UserSession.getInstance().getToken(appContext);
            map.put("X-PPD-ACCESSTOKEN", accessToken);
            map.put("X-PPD-TOKEN", accessToken);
        } catch (Exception ignored) {}
        return map;
    }

    /**
     * Builds the text that postSignedRequest signs. Keys are lowercased and sorted, each key is
     * followed directly by its value, and accessToken goes at the end. Example: {Amount=100,
     * UserId=-1} with an empty token gives amount100userid-1. Values go through string
     * concatenation, so a null value becomes the text null.
     */
    private String buildSignOrigin(Map<String, Object> params, String accessToken) {
        StringBuilder parmsSign = new StringBuilder();
        Map<String, String> map2 = new HashMap<>();
        for (String key : params.keySet()) {
            // An ExtraInfo or ExtroInfo entry, in any letter case, is signed as the fixed literal
            // below rather than by its content, while buildJsonBody sends its parsed JSON.
            // Changing the literal changes the signature of every request that carries such a key.
            if (key.equalsIgnoreCase("extroinfo") || key.equalsIgnoreCase("extrainfo"))
                map2.put(key.toLowerCase(), "System.Collections.Generic.Dictionary`2[System.String,System.String]");
            else
                map2.put(key.toLowerCase(), "" + params.get(key));
        }
        Object[] keys = map2.keySet().toArray();
        // Every key is a String, so Arrays.sort uses natural string order, for example amount
        // before userid.
        Arrays.sort(keys);
        for (Object key : keys) {
            parmsSign.append(key);
            parmsSign.append(map2.get(key));
        }
        parmsSign.append(accessToken);
        return parmsSign.toString();
    }

    // ===================== 请求发送入口 =====================

    public void sendWithCallback(Context context, String route, Map<String, String> params,
                                 ProcessCallback callback) {
        // The entry points below all end here with the default timeout. This one passes no
        // ErrorCallback, so a failure only shows a message.
        sendJsonRequest(context, route, params, callback, null, TIME_OUT_TIME);
    }

    public void sendWithErrorCallback(Context context, String route, Map<String, String> params,
                                      ProcessCallback callback, ErrorCallback errorCallback) {
        sendJsonRequest(context, route, params, callback, errorCallback, TIME_OUT_TIME);
    }

    // 调用方使用的同义入口
    public void request(Context context, String route, Map<String, String> params, ProcessCallback callback) {
        sendWithCallback(context, route, params, callback);
    }

    public void request(Context context, String route, Map<String, String> params,
                        ProcessCallback callback, ErrorCallback errorCallback) {
        sendWithErrorCallback(context, route, params, callback, errorCallback);
    }

    public void post(Context context, String route, Map<String, String> params, ProcessCallback callback) {
        sendWithCallback(context, route, params, callback);
    }

    public void sendRequest(Context context, String route, Map<String, String> params, ProcessCallback callback) {
        sendWithCallback(context, route, params, callback);
    }

    public void sendRequestWithErrorListener(Context context, String route, Map<String, String> params,
                                             ProcessCallback callback, ErrorCallback errorCallback) {
        sendWithErrorCallback(context, route, params, callback, errorCallback);
    }

    public void sendWithPasswordEncryption(final Context context, final String route, final Map<String, String> params,
                                           final ProcessCallback callback, final ErrorCallback errorCallback) {
        // Sends only after validateConfig confirms that both keys are stored (type 0). When keys
        // are missing, validateConfig calls errorCallback instead.
        validateConfig(context, new ProcessCallback() {
            @Override
            public void onResponse(int type, String result) {
                if (type == 0) {
                    if (params.containsKey("Password")) {
                        // The Password entry is replaced in the caller's own map, so afterwards it
                        // holds the encrypted text. Resends triggered inside sendJsonRequest reuse
                        // this value without encrypting again.
                        params.put("Password", encryptPassword(params.get("Password").toString()));
                    }
                    sendJsonRequest(context, route, params, callback, errorCallback, TIME_OUT_TIME);
                } else {
                    if (callback != null) {
                        callback.onResponse(type, result);
                    }
                }
            }
        }, errorCallback);
    }

    // ===================== 核心 JSON 请求 =====================

    public void sendJsonRequest(final Context context, final String route, final Map<String, String> params,
                                final ProcessCallback callback, final ErrorCallback errorCallback,
                                final long time_out) {
        // Wraps the caller's callbacks around postRequest. Success extracts a result code, and
        // failure maps the X-PPD-CODE header to a resend, a token refresh, a clock correction or a
        // message.
        postRequest(context, route, params, time_out, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any successful HTTP response clears the token-refresh counter, even before the
                // finishing check, so a later token error starts counting from 0.
                authFailCount.set(0);
                // If the calling Activity is finishing, the callback is skipped entirely.
                if (context instanceof Activity && ((Activity) context).isFinishing()) return;
                String dataStr = response.toString();
                retryCount = 0;
                mAppLifecycleTracker.log("Response:", route + "————" + dataStr);
                try {
                    JSONObject dataJson = new JSONObject(dataStr);
                    // The result code is looked up as Result, then ResultCode, then ReturnCode,
                    // and is -1 when none is present. Example: {"ResultCode":5} yields 5, with the
                    // whole JSON text passed as the second argument.
                    int resultCode = -1;
                    if (dataJson.has("Result")) {
                        resultCode = dataJson.getInt("Result");
                    } else if (dataJson.has("ResultCode")) {
                        resultCode = dataJson.getInt("ResultCode");
                    } else if (dataJson.has("ReturnCode")) {
                        resultCode = dataJson.getInt("ReturnCode");
                    }
                    if (callback != null) {
                        callback.onResponse(resultCode, dataStr);
                    }
                } catch (JSONException e) {
                    // A non-numeric code field makes getInt throw JSONException; the callback is
                    // then never called and only a message is shown.
                    mAppLifecycleTracker.showMessage("JSONException：" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                final ErrorCallback fCallback = errorCallback;
                // The loading indicator is hidden before the finishing check, so it is cleared
                // even when nothing else happens.
                LoadingManager.getInstance().hide(context);
                if (context instanceof Activity && ((Activity) context).isFinishing()) return;
                String msg = "网络通信异常，请稍后再试";
                // With no networkResponse, as with a timeout or the no-network error from
                // postSignedRequest, the generic message is used.
                if (error.networkResponse != null) {
                    // A response without headers returns here, so neither the ErrorCallback nor a
                    // message is produced.
                    if (error.networkResponse.headers == null) return;
                    if (error.networkResponse.headers != null) {
                        // A missing X-PPD-CODE header gives null, which matches no branch and
                        // falls through to the generic message.
                        final String exceptionType = error.networkResponse.headers.get("X-PPD-CODE");
                        // 签名或密钥错误
                        if ("SRV-BRQ-INVALIDSIGN".equals(exceptionType) ||
                                "SRV-BRQ-NOSIGN".equals(exceptionType) ||
                                "SRV-BRQ-NOKEY".equals(exceptionType) ||
                                "SRV-BRQ-INVALIDKEY".equals(exceptionType) ||
                                "SRV-BRQ-NOKEYVERSION".equals(exceptionType) ||
                                "SRV-BRQ-INVALIDKEYVERSION".equals(exceptionType) ||
                                "SRV-BRQ-OLDKEYVERSION".equals(exceptionType)) {
                            resetState();
                            // Signature and key errors trigger validateConfig and a full resend.
                            // retryCount values 0 to 4 each allow one resend; at 5, the error
                            // falls through to the generic message and the ErrorCallback.
                            if (retryCount < 5) {
                                retryCount++;
                                // validateConfig calls this callback only with type 0; when keys
                                // are missing it calls errorCallback, and no resend happens.
                                validateConfig(context, new ProcessCallback() {
                                    @Override
                                    public void onResponse(int type, String result) {
                                        sendJsonRequest(context, route, params, callback, errorCallback, time_out);
                                    }
                                }, errorCallback);
                                // Returning skips the ErrorCallback and the message, because the
                                // resent request reports its own outcome.
                                return;
                            } else {
                                msg = "网络通信异常，请稍后再试";
                            }
                        }
                        // 时间戳无效 → 按服务端时间校正偏移
                        else if ("GTW-BRQ-INVALIDTIMESTAMP".equals(exceptionType)) {
                            resetState();
                            // The Date header is preferred; otherwise X-PPD-TIMESTAMP is used as
                            // epoch milliseconds. Example: a local clock of 1,000,500 and a server
                            // time of 1,000,000 give an offset of 500, so later headers carry
                            // local time minus 500.
                            if (error.networkResponse.headers.containsKey("Date")) {
                                String dateString = error.networkResponse.headers.get("Date");
                                setTimeOffset(DateUtil.parse(DateUtil.DATE_HEADER_FORMAT, dateString));
                            } else if (error.networkResponse.headers.containsKey("X-PPD-TIMESTAMP")) {
                                try {
                                    long serviceTime = Long.valueOf(error.networkResponse.headers.get("X-PPD-TIMESTAMP"));
                                    setTimeOffset(serviceTime);
                                } catch (Exception ignored) {}
                            }
                            // No resend happens for this code; the corrected offset applies only
                            // to later requests, and the caller still gets the ErrorCallback.
                            msg = "[011]网络繁忙，请稍后重试";
                        }
                        // Token 无效或缺少请求头 → 刷新后重试
                        else if ("GTW-BRQ-INVALIDTOKEN".equals(exceptionType) ||
                                "GTW-BRQ-NOHEADER".equals(exceptionType)) {
                            // The token is refreshed, and on success the counter rises and the
                            // request is resent with new headers. If the refresh fails,
                            // handleSessionExpired runs and the caller's callbacks are not called.
                            refreshTokenAndRetry(context, new Runnable() {
                                @Override
                                public void run() {
                                    authFailCount.incrementAndGet();
                                    sendJsonRequest(context, route, params, callback, errorCallback, time_out);
                                }
                            });
                            return;
                        }
                        // 时间戳签名错误
                        else if ("GTW-BRQ-INVALIDTIMESTAMPSIGN".equals(exceptionType)) {
                            msg = "[013]网络繁忙，请稍后重试";
                        }
                        // 未知错误
                        else if ("GTW-UNKNOW".equals(exceptionType)) {
                            msg = "[021]网络繁忙，请稍后重试";
                        }
                        // 请求不被信任
                        else if ("GTW-BRQ-DISTRUST".equals(exceptionType)) {
                            msg = "[031]网络繁忙，请稍后重试";
                        }
                        // 无 IP 错误
                        else if ("GTW-BRQ-NOIP".equals(exceptionType)) {
                            msg = "[032]网络繁忙，请稍后重试";
                        }
                        // TokenService 错误
                        else if ("GTW-SRV-TOKENSERVICEERROR".equals(exceptionType)) {
                            // This code ends the session and opens the login screen, but still
                            // reports the failure to the caller.
                            handleSessionExpired(context);
                            msg = "网络通信异常，请稍后再试";
                        } else {
                            msg = "网络通信异常，请稍后再试";
                        }
                    } else {
                        msg = "网络通信异常，请稍后再试";
                    }
                }
                // Each path that reaches here calls the ErrorCallback if one is set, shows one
                // message and hides the loading indicator again.
                if (fCallback != null) fCallback.error(error);
                mAppLifecycleTracker.log("url-error", route);
                mAppLifecycleTracker.showMessage(msg);
                LoadingManager.getInstance().hide(context);
            }
        });
    }

    /**
     * Token 刷新并重试
     */
    protected void refreshTokenAndRetry(final Context context, final Runnable retryTask) {
        resetState();
        // Trace with repeated token errors and no success in between: the counter reads 0, 1, 2
        // and 3 on the first four errors, each leading to a refresh and resend. On the fifth error
        // it reads 4, which exceeds 3 and ends the session.
        int count = authFailCount.get();
        if (count > 3) {
            handleSessionExpired(context);
        } else {
            String refreshToken = null;
            try {
                // A missing stored refresh token leaves null here, which refreshAccessToken treats
                // as a failure, so the session ends.
                refreshToken = UserSession.getInstance().getRefreshToken(context);
            } catch (MissingTokenException ignored) {}

            refreshAccessToken(context, refreshToken, UserSession.getInstance().getOpenId(context),
                    retryTask, new Runnable() {
                        @Override
                        public void run() {
                            handleSessionExpired(context);
                        }
                    });
        }
    }

    private void handleSessionExpired(Context context) {
        // The message and the login-expired notice appear only while the app is in the foreground.
        // The counter reset and the login screen launch happen in every case.
        if (mAppLifecycleTracker.isInForeground(context)) {
            mAppLifecycleTracker.showMessage("登录信息过期，请重新登录");
            mAppLifecycleTracker.onLoginExpired();
        }
        authFailCount.set(0);
        LoginActivity.launch(context);
    }

    /**
     * 刷新访问令牌
     */
    public void refreshAccessToken(final @NonNull Context context, String refreshToken, final String openId,
                                   @NonNull final Runnable onSuccess, final @NonNull Runnable onFailed) {
        // Fails at once, without a network call, when either value is empty; onFailed then runs on
        // the calling thread.
        if (TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(openId)) {
            onFailed.run();
            return;
        }
        // The server base comes from the flashloan.server system property, with a built-in default
        // when the property is unset.
        String url = System.getProperty("flashloan.server", "https://ac.lender.example") + "/lending" + "/oauth2/refreshtoken";
        Map<String, String> map = new HashMap<>(3);
        map.put("AppID", CredentialStore.getInstance().getAppId());
        map.put("OpenID", openId);
        map.put("RefreshToken", refreshToken);
        // Goes through postRequest, so this call is signed like any other and uses a 10 second
        // timeout. Its errors reach only onFailed and skip sendJsonRequest's error-code handling.
        postRequest(context, url, map, 10, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Both tokens must be present to count as success. The new pair and the openId
                    // are stored before onSuccess runs, so buildHeaders in the resent request
                    // picks up the new token.
                    if (response.has("AccessToken") && response.has("RefreshToken")) {
                        UserSession.getInstance().saveTokens(context, response.getString("AccessToken"), response.getString("RefreshToken")).saveOpenId(context, openId);
                        onSuccess.run();
                    } else {
                        onFailed.run();
                    }
                } catch (JSONException e) {
                    onFailed.run();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onFailed.run();
            }
        });
    }

    public void postRequest(Context context, String route, Map<String, String> params, long timeOutSecond,
                            final Response.Listener<JSONObject> responseListener,
                            Response.ErrorListener errorListener) {
        // Copies the map, so fillDefaultUserId never changes the caller's map. A null tag makes
        // postSignedRequest build one from the URL and listeners.
        Map<String, Object> hashMap = new HashMap<>(params);
        postSignedRequest(context, route, hashMap, timeOutSecond, responseListener, errorListener, null);
    }

    /**
     * 带签名的 JSON POST 请求
     */
    public void postSignedRequest(Context context, String fullUrl, Map<String, Object> params, long timeOutSecond,
                                  Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener,
                                  Object requestTag) {
        // Without a network the request is never queued. The error listener gets a VolleyError
        // with no networkResponse, which sendJsonRequest reports with its generic message.
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            mAppLifecycleTracker.showMessage("当前网络不可用，请检查网络！");
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError("当前网络不可用，请检查网络！"));
            }
            return;
        }

        // Headers, including the timestamp, are fixed now; getHeaders returns this same map
        // however long the request waits in the queue.
        final Map<String, String> headers = buildHeaders();
        // UserId is defaulted before signing, so the signature and the body both carry -1.
        fillDefaultUserId(params);
        // 计算参数签名
        String parmsSignOrigin = buildSignOrigin(params, "");
        mAppLifecycleTracker.log("parmsSignOrigin", parmsSignOrigin);

        String sign = "", timeStampSign = "";
        try {
            String secretKey = CredentialStore.getInstance().getSecretKey();
            // With no secret key, or if signing throws, both signature headers are sent as empty
            // strings. The timestamp signature covers the app id followed by the formatted
            // timestamp header value.
            if (!TextUtils.isEmpty(secretKey)) {
                String appId = CredentialStore.getInstance().getAppId();
                sign = CryptoUtil.sign(parmsSignOrigin.getBytes(), secretKey);
                timeStampSign = CryptoUtil.sign((appId + headers.get("X-PPD-TIMESTAMP")).getBytes(), secretKey);
            }
        } catch (Exception ignored) {}

        headers.put("X-PPD-SIGN", sign);
        headers.put("X-PPD-TIMESTAMP-SIGN", timeStampSign);

        JSONObject jsonParams = buildJsonBody(params);

        JsonObjectRequest request = new JsonObjectRequest(fullUrl, jsonParams,
                responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            public Request<?> setRetryPolicy(final RetryPolicy retryPolicy) {
                // Volley's Request constructor calls setRetryPolicy itself, so this override
                // replaces every policy, including that default. The replacement makes a single
                // attempt with a timeout of timeOutSecond in milliseconds, for example 10 seconds
                // gives 10000 ms.
                return super.setRetryPolicy(new DefaultRetryPolicy(
                        (int) TimeUnit.SECONDS.toMillis(timeOutSecond),
                        0,
                        1.0F));
            }

            @Override
            public String getBodyContentType() {
                return mContentType;
            }
        };

        // The tag is what cancelRequests matches later; callers that need a known tag pass it as
        // requestTag.
        if (requestTag == null) {
            request.setTag(PageTracker.buildRequestTag(fullUrl, responseListener, errorListener));
        } else {
            request.setTag(requestTag);
        }

        // Turns off HTTP keep-alive for HttpURLConnection across the whole process, before each
        // enqueue.
        System.setProperty("http.keepAlive", "false");
        mRequestQueue.add(request);
    }

    /**
     * 填充默认用户标识
     */
    private void fillDefaultUserId(Map<String, Object> params) {
        // Only an existing UserId key is touched, and an empty or null value becomes -1. The value
        // must be a CharSequence or null, or the cast throws ClassCastException.
        if (params != null && params.containsKey("UserId")) {
            if (TextUtils.isEmpty((CharSequence) params.get("UserId"))) {
                params.put("UserId", "-1");
            }
        }
    }

    /**
     * ExtraInfo and ExtroInfo arrive as JSON text and are replaced by nested objects. For example,
     * ExtraInfo={"a":"1"} is sent as an object, not as a quoted string.
     */
    private JSONObject buildJsonBody(Map<String, Object> params) {
        JSONObject jsonParams = new JSONObject(params);
        parseEmbeddedJson(jsonParams, "ExtraInfo");
        parseEmbeddedJson(jsonParams, "ExtroInfo");
        return jsonParams;
    }

    private void parseEmbeddedJson(JSONObject json, String key) {
        // The lookup is case-sensitive, unlike in buildSignOrigin. If the value is not valid JSON
        // object text, the exception is printed and the original string stays in place.
        if (json.has(key)) {
            try {
                JSONObject obj = new JSONObject(json.getString(key));
                json.remove(key);
                json.put(key, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setTimeOffset(long serverTime) {
        // The offset is positive when the local clock runs ahead of the server; a local time of
        // 2000 and a server time of 1500 give 500.
        timeOffsetDiff = System.currentTimeMillis() - serverTime;
    }

    private long getServerTimestamp() {
        Logger.logDebug(">>> " + System.currentTimeMillis() + "   " + timeOffsetDiff);
        // Returns epoch milliseconds shifted by the learned offset.
        return System.currentTimeMillis() - timeOffsetDiff;
    }

    private void resetState() {}

    /**
     * 验证配置是否完整
     */
    public void validateConfig(final Context context, final ProcessCallback callback, final ErrorCallback errorCallback) {
        CredentialStore credentialStore = CredentialStore.getInstance();
        String publicKey = credentialStore.getPublicKey();
        final String secretKey = credentialStore.getSecretKey();
        // Both keys must be non-empty. On success the callback receives type 0 and a fixed JSON
        // text synchronously, before this method returns; on failure only the log entry and the
        // errorCallback happen.
        if (!TextUtils.isEmpty(publicKey) && !TextUtils.isEmpty(secretKey)) {
            if (callback != null) {
                callback.onResponse(0, "{\"Result\": 0}");
            }
        } else {
            Log.e("LOANSDK", "公私钥为空，请在 PPDLoanAgent.initConfig() 中设置");
            if (errorCallback != null) {
                errorCallback.error(new VolleyError("请设置公私钥"));
            }
        }
    }

    /**
     * 取消指定标签的所有请求
     */
    public void cancelRequests(final String tag) {
        // Does nothing when the queue was never built or the tag is null. Otherwise it gives
        // Volley a TagCancelFilter that reports this tag, and that filter decides which queued
        // requests are cancelled.
        if (mRequestQueue != null && tag != null) {
            mRequestQueue.cancelAll(new TagCancelFilter() {
                @Override
                public @NonNull Object getFilterTag() {
                    return tag;
                }
            });
        }
    }
}
