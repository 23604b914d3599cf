/*
 * Fetches the user's loan status list once per start: on the IntentService worker thread it posts
 * to getUserLastListingUrl and blocks on a Volley RequestFuture for up to the requested timeout.
 * In every path shown the outcome is broadcast to the app's own package as a code, a JSON array
 * string and a message. Code 0 is sent only when the server reports success and returns a Content
 * array.
 */
package com.daldetec.loan.v3.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.toolbox.RequestFuture;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.log.Logger;
import com.daldetec.loan.util.AppSettingsUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchLoanStatusService extends IntentService {

    public static void startFetch(Context context, long timeout) {
        Intent intent = new Intent(context, FetchLoanStatusService.class);
        intent.putExtra(EXTRA_FETCH_TIMEOUT, timeout);
        AppSettingsUtil.startServiceSafely(context, intent);
    }

    public FetchLoanStatusService() {
        super("ppd-fetch-loan-status-service");
    }

    static final String EXTRA_FETCH_TIMEOUT  = "extra_fetch_timeout";

    @Override
    protected void onHandleIntent(Intent intent) {
        UserSession session = UserSession.getInstance();
        // A logged-out user gets an immediate failure broadcast with an empty array, and no
        // request is made.
        if (!session.isLoggedIn(this)) {
            sendResult(1, "[]", "用户未登录");
            return;
        }
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        long timeout = getTimeout(intent);
        // The future serves as both the success listener and the error listener, so a network
        // error surfaces as ExecutionException from get.
        ApiClient.getInstance().postRequest(this, getSessionKey(), buildParams(), timeout, future, future);
        // Failure defaults; only the success branch below overwrites code and content.
        int code = 1;
        String content = "[]";
        String msg = "获取失败";
        try {
            JSONObject resp = future.get(timeout, TimeUnit.MILLISECONDS);
            if (resp != null) {
                // A missing Result counts as failure (default 1). For example, Result 0 with
                // Content [] yields code 0 and content "[]", while Result 0 without Content keeps
                // code 1 but uses the server's message.
                int resultCode = resp.optInt("Result", 1);
                if(resultCode == 0){
                    JSONArray contentArray = resp.optJSONArray("Content");
                    if(contentArray == null){
                        msg = resp.optString("ResultMessage","获取失败");
                    }else{
                        code = 0;
                        content = contentArray.toString();
                        msg = resp.optString("ResultMessage","获取成功");
                    }
                }
            }
        } catch (InterruptedException e) {
            msg = "获取超时";
            logError(e);
        } catch (ExecutionException e) {
            logError(e);
        } catch (TimeoutException e) {
            msg = "获取超时";
            logError(e);
        } catch (Exception e) {
            logError(e);
        }
        sendResult(code, content, msg);
    }

    private void sendResult(int code, String content, String msg) {
        Intent intent = new Intent();
        // The action is prefixed with the package name, and setPackage limits delivery to this
        // app's receivers.
        intent.setAction(getPackageName() + ".action.DALDETEC_LOAN_STATUS_FETCH_RESULT");
        intent.setPackage(getPackageName());
        intent.putExtra("code", code);
        intent.putExtra("content", TextUtils.isEmpty(content) ? "[]" : content);
        intent.putExtra("msg", msg);
        sendBroadcast(intent);
    }

    private void logError(Throwable e) {
        Logger.logError(">>", "FetchLoanStatusService", e);
    }

    private long getTimeout(Intent intent) {
        // Defaults to 30000 ms; the same value also bounds the request itself.
        return intent != null ? intent.getLongExtra(EXTRA_FETCH_TIMEOUT, 30000) : 30000;
    }

    private String getSessionKey() {
        return ApiEndpoints.getInstance().getUserLastListingUrl;
    }

    private HashMap<String, String> buildParams() {
        return new HashMap<>(0);
    }
}
