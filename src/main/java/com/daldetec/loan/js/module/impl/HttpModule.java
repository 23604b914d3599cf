/*
 * Lets page JavaScript send POST requests under the Http namespace. The JSON body becomes a string
 * map and is sent through ApiClient against ApiEndpoints.baseUrl. The reply is passed back by
 * evaluating the named JavaScript function with a JSON object argument. Server replies are first
 * normalised so that Result and ResultCode both exist and ResultMessage is filled. Network errors
 * give ResultCode -1 with the error's message, and replies whose message mentions an
 * authentication error are also reported to EventTracker.
 */
package com.daldetec.loan.js.module.impl;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.js.JsCallback;
import com.daldetec.loan.js.JsInject;
import com.daldetec.loan.js.module.Http;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

import java.util.HashMap;

import org.json.JSONException;

public class HttpModule implements JsInject, Http {

    /**
     * Receives each javascript: URL built by invokeCallback; when it is null, replies are dropped.
     */
    private JsCallback mCallback;
    private Context mContext;

    public HttpModule(Context context, JsCallback cb) {
        mContext = context;
        mCallback = cb;
    }

    @Override
    public String getNameSpace() {
        return "Http";
    }

    @Override
    @JavascriptInterface
    public void post(String url, String data, final String callback) {
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = JSONObject.parseObject(data, HashMap.class);

        ApiClient.getInstance().sendWithPasswordEncryption(mContext,
                ApiEndpoints.baseUrl + url,
                params,
                new ProcessCallback() {
                    @Override
                    public void onResponse(int failedResponseType, String response) {
                        invokeCallback(callback, compatResponseJson(response));
                    }
                },
                new ErrorCallback() {
                    @Override
                    public void error(VolleyError error) {
                        // This default is kept when the error is null or its message is empty.
                        String message = "网络请求失败";
                        if (error != null) {
                            if (!TextUtils.isEmpty(error.getMessage())) {
                                message = error.getMessage();
                            }
                        }
                        // quote() escapes the message so it stays a valid JSON string literal
                        invokeCallback(callback, "{\"ResultCode\":-1, \"ResultMessage\":"
                                + org.json.JSONObject.quote(message) + "}");
                    }
                });
    }

    private String compatResponseJson(String response) {
        // Returned as is when the reply is not valid JSON, because the JSONException below is
        // caught.
        String json = "{\"ResultCode\":-1, \"ResultMessage\":\"网络请求失败\"}";
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
            // Copies whichever of Result and ResultCode is present into the other, so {"Result":0}
            // gains ResultCode 0 and {"ResultCode":5} gains Result 5. A reply with neither gets -1
            // for both, plus the default message.
            if (jsonObject.has("Result")) {
                if (!jsonObject.has("ResultCode")) {
                    jsonObject.put("ResultCode", jsonObject.get("Result"));
                }
            } else if (jsonObject.has("ResultCode")) {
                if (!jsonObject.has("Result")) {
                    jsonObject.put("Result", jsonObject.get("ResultCode"));
                }
            } else {
                jsonObject.put("ResultCode", -1);
                jsonObject.put("Result", -1);
                jsonObject.put("ResultMessage", "网络请求失败");
            }

            String message = jsonObject.optString("ResultMessage", null);
            // optString returns the text null for a JSON null, hence the second check; an absent,
            // empty or null message is replaced by the default.
            if (TextUtils.isEmpty(message) || "null".equalsIgnoreCase(jsonObject.getString("ResultMessage"))) {
                jsonObject.put("ResultMessage", "网络请求失败");
            } else {
                // Only messages containing this text are tracked, and the reply itself is still
                // returned unchanged.
                if (message.contains("认证异常")) {
                    EventTracker.track(
                            Event.newWizBuilder("info_jd",
                                    ((Event.EventNames) null)
                                            .join("jd", new String[]{"auth", "error"}),
                                    "京东认证 异常数据")
                                    .code("1").message(message)
                                    .detail("服务端公钥错误")
                                    .build());
                }
            }
            json = jsonObject.toString();
        } catch (JSONException ex) {
        }

        return json;
    }

    private void invokeCallback(String method, String json) {
        if (mCallback != null) {
            // The JSON is inserted unquoted, so the page function receives an object, as in
            // javascript:cb({"ResultCode":-1,...}).
            mCallback.callback(String.format("%s%s(%s)", "javascript:", method, json));
        }
    }
}
