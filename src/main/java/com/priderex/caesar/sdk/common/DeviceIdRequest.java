/*
 * Collects device parameters, sends them as a signed POST through a shared request queue, and
 * turns every outcome into a Message for the given handler. run picks the quick or the full
 * collection path from the quick flag. Both paths route server replies to handleResponse and
 * network errors to handleError. handleResponse decrypts and stores uuid, repScore and deviceId,
 * possibly persists them, and forwards the modified JSON with code 20000. Every other outcome is
 * turned into a numeric error code. buildMessage is the single place that packs code, message,
 * data and sdk_type into the JSON string the receiving handler parses.
 */
package com.priderex.caesar.sdk.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Request;
import com.priderex.caesar.sdk.crash.CrashReporter;
import com.priderex.caesar.sdk.network.ConnectionError;
import com.priderex.caesar.sdk.network.NetworkError;
import com.priderex.caesar.sdk.network.Response2;
import com.priderex.caesar.sdk.network.RequestQueue2;
import com.priderex.caesar.sdk.network.request.SignedJsonRequest;
import com.priderex.caesar.sdk.util.WebSessionStore;
import com.priderex.caesar.sdk.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdRequest
        implements ErrorCodes, Runnable {
    private Context context;
    private String url;
    private String method;
    private Map<String, String> params;
    private Handler handler;
    private String responseKey;
    private String appId;
    private String appKey;
    /**
     * Set from isConn, and selects the path taken in run.
     */
    private boolean quick;
    private int sdkType;
    private String tag;
    /**
     * Sent to the server as the string "true" or "false" under "ignore_make". Only the quick
     * request started by DeviceIdManager sets it.
     */
    private boolean ignoreMake = false;

    public DeviceIdRequest(String appId, String appKey, Context context, String url, Map<String, String> params, String method, Handler handler, String responseKey, boolean isConn,String tag,int sdkType) {
        this.handler = handler;
        this.appId = appId;
        this.appKey = appKey;
        this.url = url;
        this.params = params;
        this.responseKey = responseKey;
        this.method = method;
        this.context = context;
        this.quick = isConn;
        this.tag = tag;
        this.sdkType = sdkType;
    }

    /**
     * Returns null when there is no handler. Every caller checks the handler first, so sendMessage
     * never receives null from them.
     */
    private Message buildMessage(String responseKey, int code, String message,String data) {
        Message msg = null;
        if (handler == null) {
            return msg;
        }
        msg = handler.obtainMessage();
        msg.what = 10;
        Bundle bundle = new Bundle();
        JSONObject json = new JSONObject();
        try {
            // A JSONException here is only printed, and the message is still sent. JSONObject.put
            // with a null value drops the key, so a null message or data string leaves that field
            // out.
            json.put("code", code);
            json.put("message", message);
            json.put("data", data);
            json.put("sdk_type", sdkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString(responseKey, json.toString());
        msg.setData(bundle);
        return msg;
    }

    /**
     * Maps the failure type to a code. An unreachable or unknown host gives 105, a socket timeout
     * 108, a connect timeout or ConnectionError 109, and a JSONException 106. Any other throwable
     * keeps 107.
     */
    private void handleError(Throwable e) {
        Logger.logWarning("Priderex.log",
                "Exception." + e.getCause() + e.getMessage() );
        String errorMSG = e.getMessage();
        // result code by failure type
        int errorCode = 107;
        if ((e instanceof HttpHostConnectException)
                || (e instanceof UnknownHostException)) {
            errorCode = 105;
        } else if (e instanceof SocketTimeoutException) {
            errorCode = 108;
        } else if (e instanceof ConnectTimeoutException) {
            errorCode = 109;
        } else if (e instanceof JSONException) {
            errorCode = 106;
        } else if (e instanceof ConnectionError) {
            errorCode = 109;
        }
        if (this.handler != null) {
            this.handler.sendMessage(buildMessage(this.responseKey, errorCode, errorMSG,""));
        }
    }

    public void handleResponse(JSONObject response) {
        try {
            Logger.logWarning("caesar did server response:","caesar did server response: " + response.toString()+" "+new Date().toString());
                if ("1".equals(response.optString("status"))){

                Map<String, String> appTypeParams = new HashMap<String, String>();
                Map<String, String> updateParams = new HashMap<String, String>();

                boolean isChange = false;
                // Stored values are read, and later saved, only when
                // DeviceInfoCollector.retryCount is 1. Other counts still decrypt and forward the
                // response but persist nothing.
                if (DeviceInfoCollector.retryCount == 1) {
                    List<String> keyList = new ArrayList<String>();
                    keyList.add("app_type");
                    keyList.add(DeviceParams.uuidKey);
                    keyList.add(DeviceParams.deviceIdKey);
                    appTypeParams = DeviceParams.getDeviceParams(this.context, keyList,sdkType);

                    String appType = appTypeParams.get("app_type");
                    // An empty stored app_type loads the full device info, pushes its app_type to
                    // the collector, and makes that whole map the base of updateParams. isChange
                    // then forces the uuid to be rewritten.
                    if ((appType == null) || ("".equals(appType))){
                        updateParams = DeviceParams.getDeviceInfo(this.context);
                        DeviceInfoCollector.getInstance(this.context).setAppType(updateParams.get("app_type"));
                        isChange = true;
                    }
                }



                if (response.has("uuid")){
                    String uuid = response.optString("uuid");
                    // The encrypted value is saved before it is decrypted. The response field is
                    // then replaced with the clear text, so the JSON forwarded below carries
                    // decrypted values.
                    WebSessionStore.saveUuid(this.context, uuid);
                    String clearUuid = WebSessionStore.decrypt(uuid);
                    response.put("uuid", clearUuid);
                    Logger.logWarning("uuid","\"uuid: " + clearUuid+"\"");
                    String oldUuid = appTypeParams.get(DeviceParams.uuidKey);
                    // When retryCount is not 1, appTypeParams is empty and oldUuid is null, so the
                    // collector always gets the new uuid, but nothing is saved.
                    if ((oldUuid == null) || (!oldUuid.equals(clearUuid)) || (isChange)){
                        updateParams.put(DeviceParams.uuidKey, clearUuid);
                        DeviceInfoCollector.getInstance(this.context).setUuid(clearUuid);
                    }
                }


                if (response.has("repScore")){
                    String clearScore = WebSessionStore.decrypt(response.optString("repScore"));
                    response.put("repScore", clearScore);
                    Logger.logWarning("score","\"score: " + clearScore+"\"");
                    updateParams.put("repScore", clearScore);
                }

                if (response.has("deviceId")){
                    String deviceid = response.optString("deviceId");
                    WebSessionStore.saveDeviceId(this.context, deviceid);
                    String clearId = WebSessionStore.decrypt(deviceid);
                    response.put("deviceId", clearId);
                    Logger.logInfo("deviceid","deviceid is " + clearId);
                    updateParams.put("deviceId",clearId);
                }


                // Persists only when there is something to write and retryCount is 1. saveParams
                // can still skip the write if the storage permission is missing.
                if ((!updateParams.isEmpty()) && (DeviceInfoCollector.retryCount == 1)) {
                    DeviceParams.saveParams(this.context, updateParams,sdkType);
                }

                if (this.handler != null) {
                    // The whole modified response travels as the data string, and DeviceIdManager
                    // parses it back.
                    this.handler.sendMessage(buildMessage(this.responseKey,
                            20000, "Success", response.toString()));
                }
            } else {
                if (this.handler != null) {
                    // The status is used as the error code. A missing or non-numeric status throws
                    // NumberFormatException, which the catch below reports as code 107.
                    this.handler.sendMessage(buildMessage(this.responseKey, Integer.parseInt(response.optString("status")),
                            response.optString("errorMessage"),""));
                }
            }
        } catch (Exception e) {
            // Decryption, storage and parsing failures in this method all end up as an error
            // message through handleError.
            handleError(e);
        }
    }

    public void setIgnoreMake(boolean ignoreMake) {
        this.ignoreMake = ignoreMake;
    }

    @Override
    public void run() {
        Map<String, String> initParams = null;
        CrashReporter.getInstance().appendLog("sdk sendRequestRunable start");
        DeviceInfoCollector collector = DeviceInfoCollector.getInstance(this.context);
        // Both paths share the collector singleton and the request queue it supplies.
        RequestQueue2 requestQueue = DeviceInfoCollector.getInstance(this.context).getRequestQueue(this.context);
        if (this.quick) {
            Logger.logWarning("Quickly collect params start","Quickly collect params start " + new Date().toString());
            try {
                // The quick path uses the collector's fast parameter set. The full path calls
                // getInfoMap with sdkType.
                Map<String, String> collectedParams = collector.getInfoMapQuickly();
                collectedParams.put("tag", this.tag);
                collectedParams.put("ignore_make", String.valueOf(this.ignoreMake));
                Logger.logWarning("Quickly collect params end","Quickly collect params end " + new Date().toString());
                try {
                    initParams = collector.generateRequestParamsQuickly(collectedParams, this.params);
                } catch (UnsupportedEncodingException e) {}
                // The quick path posts the freshly generated initParams. The full path posts
                // this.params, which it overwrites with the generated parameters.
                SignedJsonRequest request = new SignedJsonRequest(this.appId, this.appKey, Request.Method.POST, this.url, initParams, null,
                        new Response2.SuccessListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DeviceIdRequest.this.handleResponse(response);
                    }
                }, new Response2.ErrorListener() {
                    @Override
                    public void onErrorResponse(NetworkError error) {
                        DeviceIdRequest.this.handleError(error);
                    }
                });
                Logger.logWarning("Quickly collect params change list","Quickly collect params change list end,start post to server");
                request.setShouldCache(true);
                // When the queue is null, the quick path sends nothing and no message reaches the
                // handler. In the full path, a null queue throws inside the try and is reported as
                // code 110.
                if (requestQueue != null) {
                    requestQueue.add(request);
                }
            } catch (Throwable e) {
                if (this.handler != null) {
                    // Any failure while collecting or building the request becomes code 110, with
                    // "unknow error" when the throwable has no message.
                    this.handler.sendMessage(buildMessage(this.responseKey, 110,
                            TextUtils.isEmpty(e.getMessage()) ? "unknow error" : e.getMessage(), ""));
                }
            }
        } else {
            try {
                Logger.logWarning("collect params start","collect params start " + new Date().toString());
                initParams = collector.getInfoMap(sdkType);

                initParams.put("tag", this.tag);
                initParams.put("ignore_make", String.valueOf(this.ignoreMake));
                Logger.logWarning("collect params end","collect params end " + new Date().toString());

                try {
                    this.params = collector.generateRequestParams(initParams, this.params,sdkType);
                } catch (UnsupportedEncodingException e) {

                }
                Logger.logWarning("collect params change list","collect params change list end,start post to server");
                SignedJsonRequest request = new SignedJsonRequest(this.appId, this.appKey, Request.Method.POST, this.url, this.params, null,
                        new Response2.SuccessListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only the full path records success and error in the crash reporter log.
                        CrashReporter.getInstance().appendLog("sdk sendRequestRunable success");
                        DeviceIdRequest.this.handleResponse(response);
                    }
                }, new Response2.ErrorListener() {
                    @Override
                    public void onErrorResponse(NetworkError error) {
                        CrashReporter.getInstance().appendLog("sdk sendRequestRunable error");
                        DeviceIdRequest.this.handleError(error);
                    }
                });
                request.setShouldCache(true);
                requestQueue.add(request);
            } catch (Throwable e) {
                if (this.handler != null) {
                    this.handler.sendMessage(buildMessage(this.responseKey, 110,
                            TextUtils.isEmpty(e.getMessage()) ? "unknow error" : e.getMessage(), ""));
                }
            }
        }
    }
}
