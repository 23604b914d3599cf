/*
 * Checks whether the host app is registered for this SDK and reports true or false through the
 * callback. run first trusts a cached success flag, stored under a hashed key per appKey, together
 * with a non-empty channel id from CredentialStore; otherwise it posts to the application-info
 * endpoint and matches the reply against the hashed local package name and two fixed type codes.
 * On a match the flag is saved and a channel id derived from the returned app name is stored, so
 * later runs skip the network. The network results reach the callback through notifyResult, which
 * ignores a null callback.
 */
package com.daldetec.loan.util;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.CredentialStore;
import com.daldetec.maf.util.HashUtil;
import com.daldetec.maf.util.PreferenceUtil;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

import java.util.HashMap;

import org.json.JSONObject;

public class AppVerifyTask implements Runnable {

    /**
     * Receives the outcome of one verification run, either directly from run or from the request
     * listeners.
     */
    public interface VerifyCallback {

        void onResult(boolean success);
    }

    private String appKey;
    private VerifyCallback callback;

    public AppVerifyTask(String appKey, VerifyCallback callback) {
        this.appKey = appKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Both the saved flag and a channel id are needed; if either is missing, for example the
        // flag is true but no channel id is stored, the server is asked again.
        boolean verifySuccess =
                PreferenceUtil.load(SdkContext.getContext(), getVerifyStatusKey(), false);
        String channelId = CredentialStore.getInstance().getChannelId();
        if (verifySuccess && !TextUtils.isEmpty(channelId)) {
            // 本地已验证
            callback.onResult(true);
        } else {
            requestAppInfo();
        }
    }

    /**
     * The key depends only on appKey, so each app key keeps its own flag and the same appKey
     * always reads the same entry.
     */
    private String getVerifyStatusKey() {
        return HashUtil.hash("app_verify_status_" + appKey);
    }

    private void requestAppInfo() {
        // The request sends no parameters; the capacity of 0 only sizes the empty map.
        HashMap<String, String> params = new HashMap<String, String>(0);
        Response.Listener<JSONObject> successListener =
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                    }

                    public void parseResponse(final JSONObject response) {
                        try {
                            // A Result other than "0" is only recorded as an event; parsing
                            // continues, so the field match below still decides the outcome.
                            if (!"0".equals(response.optString("Result"))) {
                                EventTracker.track(
                                        Event.newExceptionBuilder(
                                                        "appinfobyid_exce", "初始化验证异常")
                                                .setDescription("初始化验证异常")
                                                .setDetail(response.toString())
                                                .build());
                            }
                            // getString throws if any of these fields is missing, which lands in
                            // the catch block and reports false.
                            boolean verifySuccess =
                                    matchesAppInfo(
                                            response.getString("PackageName"),
                                            response.getString("BusinessType"),
                                            response.getString("AppType"));
                            // The flag is saved before AppName is checked, so with an empty name
                            // the flag stays true but no channel id is written, and the next run
                            // still goes to the server unless a channel id was stored earlier.
                            if (verifySuccess) {
                                PreferenceUtil.save(
                                        SdkContext.getContext(),
                                        getVerifyStatusKey(),
                                        verifySuccess);
                                String appName = response.getString("AppName");
                                if (!TextUtils.isEmpty(appName)) {
                                    // For example an AppName of "demo" stores the channel id
                                    // "loan_sdk_demo".
                                    CredentialStore.getInstance()
                                            .saveChannelId(buildSdkKey(appName));
                                } else {
                                    // 应用名为空，认为验证失败
                                    notifyResult(false);
                                    return;
                                }
                            }
                            // Reached with false when the fields do not match, and with true only
                            // after the channel id was saved.
                            notifyResult(verifySuccess);
                        } catch (Exception e) {
                            EventTracker.track(
                                    Event.newExceptionBuilder(
                                                    "appinfobyid_exce","【解析】初始化验证异常")
                                            .setDescription("【解析】初始化验证解析异常")
                                            .setDetail(response.toString())
                                            .build());
                            notifyResult(false);
                        }
                    }
                };

        Response.ErrorListener errorListener =
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only ServerError is recorded; other Volley errors such as timeouts or
                        // connection failures go straight to a false result.
                        if (error instanceof ServerError) {
                            EventTracker.track(
                                    Event.newExceptionBuilder("appinfobyid_exce", "初始化验证接口异常")
                                            .setDescription("初始化验证接口异常")
                                            .setDetail(
                                                    error.getClass().getSimpleName()
                                                            + " : "
                                                            + (null == error
                                                                    ? null
                                                                    : error.getMessage()))
                                            .build());
                        }
                        notifyResult(false);
                    }
                };

        // Each path through both listeners ends in a notifyResult call, so the callback hears back
        // whether the request succeeds or fails.
        ApiClient.getInstance()
                .postRequest(
                        SdkContext.getContext(),
                        ApiEndpoints.getInstance().queryApplicationInfoByAppIdUrl,
                        params,
                        60,
                        successListener,
                        errorListener);
    }

    /** 根据应用名创建标识 */
    private String buildSdkKey(String appName) {
        return "loan_sdk_" + appName;
    }

    /**
     * The reply must hold the package name in hashed form, so the local name is hashed the same
     * way before comparing; businessType and appType must both be the string "2".
     */
    private boolean matchesAppInfo(String packageName, String businessType, String appType) {
        String toMatch = HashUtil.hash(SdkContext.getContext().getPackageName());
        return toMatch.equals(packageName) && "2".equals(businessType) && "2".equals(appType);
    }

    /**
     * When the task was built with a null callback, results from the network path are dropped
     * here.
     */
    private void notifyResult(boolean result) {
        if (null != callback) {
            callback.onResult(result);
        }
    }
}
