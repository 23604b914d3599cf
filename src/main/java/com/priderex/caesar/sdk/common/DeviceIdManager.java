/*
 * Fetches a device identifier from a remote service and reports the outcome to a listener.
 * requestDeviceId builds the request parameters and starts one or two DeviceIdRequest runnables on
 * new threads. Those runnables post their results to a Handler whose callback is this singleton's
 * handleMessage, which parses the JSON reply and calls the most recently supplied listener. The
 * singleton also keeps a locally generated fallback id, the last SessionInfo delivered with what
 * 0, and a battery broadcast receiver. requestDeviceId must run before registerBatteryReceiver,
 * because the receiver is registered on the baseContext that requestDeviceId stores.
 */
package com.priderex.caesar.sdk.common;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.priderex.caesar.sdk.PriderexBaseContext;
import com.priderex.caesar.sdk.net.BatteryReceiver;
import com.priderex.caesar.sdk.net.SessionInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdManager extends ObtainCallbacks implements Handler.Callback {

    /**
     * Built once, when the class loads, from the "flashloan.server" system property, with a fixed
     * base when the property is unset; each request appends its endpoint path.
     */
    public static String DID_URL = System.getProperty("flashloan.server", "http://pws.example") + "/did";
    private static DeviceIdManager instance;

    private Handler handler;
    private BatteryReceiver batteryReceiver;
    private boolean receiverRegistered = false;
    public PriderexBaseContext baseContext;
    private SessionInfo cachedResult;
    private static String cachedDeviceId;
    private ObtainListener callback;

    /**
     * Lazily creates the shared instance on the first call and returns that same instance on every
     * later call.
     */
    public static DeviceIdManager getInstance() {
        if (instance == null) {
            instance = new DeviceIdManager();
        }
        return instance;
    }

    public void requestDeviceId(PriderexBaseContext baseContext, boolean isConn,
                                ObtainListener listener, int sdkType) {
        Map<String, String> params;
        Thread thread;
        // The listener is replaced on every call, so replies still pending from an earlier request
        // are delivered to the newest listener.
        callback = listener;
        // Created only once and bound to the looper of the thread that makes the first call, so
        // every reply is handled on that thread.
        if (handler == null) {
            handler = new Handler(this);
        }
        this.baseContext = baseContext;
        params = new HashMap<String, String>();
        params.put("applicationId", "app");
        if (baseContext.getSessionId() != null) {
            params.put("sessionId", baseContext.getSessionId());
        }
        // With isConn set, two requests run at once against the same URL: a quick one with
        // ignore_make set, and a full one. Both report to the same handler, so the listener can be
        // called twice. In every branch, sdkType 1 selects the asyn path and any other value
        // selects the syn path.
        if (isConn) {
            DeviceIdRequest asynRequest = new DeviceIdRequest(baseContext.getAppId(), baseContext.getAppKey(), baseContext.getContext(), DID_URL + (sdkType == 1? "/rest/device/deviceId/asyn/flatten":"/rest/device/deviceId/syn/flatten"), params, "post", handler, "responseStr", true, baseContext.getTag(),sdkType);
            asynRequest.setIgnoreMake(true);
            thread = new Thread(asynRequest);
            thread.start();

            DeviceIdRequest synRequest = new DeviceIdRequest(baseContext.getAppId(), baseContext.getAppKey(), baseContext.getContext(), DID_URL + (sdkType == 1? "/rest/device/deviceId/asyn/flatten":"/rest/device/deviceId/syn/flatten"), params,
                    "post", handler, "responseStr", false, baseContext.getTag(),sdkType);
            thread = new Thread(synRequest);
            thread.start();
        } else {
            DeviceIdRequest request = new DeviceIdRequest(baseContext.getAppId(), baseContext.getAppKey(), baseContext.getContext(), DID_URL + (sdkType == 1? "/rest/device/deviceId/asyn/flatten":"/rest/device/deviceId/syn/flatten"), params,
                    "post", handler,"responseStr", false, baseContext.getTag(),sdkType);
            thread = new Thread(request);
            thread.start();
        }
    }

    /**
     * The id is static, so it is shared process-wide. It is regenerated only when it is null or
     * empty.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(cachedDeviceId)) {
            generateDeviceId();
        }
        return cachedDeviceId;
    }

    /**
     * The id is "a" followed by the current milliseconds and a random value from 0 to 999, with no
     * padding. For example, 1000 ms and 7 give "a10007", so the length of the id varies.
     */
    public void generateDeviceId() {
        Random random = new Random();
        cachedDeviceId = "a" + System.currentTimeMillis() + random.nextInt(1000);
    }

    /**
     * The flag keeps repeated calls from registering a second receiver. baseContext must already
     * be set by requestDeviceId.
     */
    public void registerBatteryReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new BatteryReceiver(this);
            baseContext.getContext().registerReceiver(batteryReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    public void unregisterBatteryReceiver() {
        if (receiverRegistered) {
            try {
                // Any exception from unregistering is swallowed, so the flag still resets and a
                // later register call can proceed.
                baseContext.getContext().unregisterReceiver(batteryReceiver);
            } catch (Exception e) {}
            receiverRegistered = false;
        }
        batteryReceiver = null;
    }

    public SessionInfo getCachedResult() {
        return cachedResult;
    }

    @Override
    public boolean handleMessage(Message message) {
        SessionInfo result;
        String responseStr;
        // what 0 carries a SessionInfo, which is only cached and never reported to the listener.
        // Any other what, such as the 10 that DeviceIdRequest sends, is read as a JSON reply
        // stored under "responseStr".
        if (message.what == 0) {
            result = (SessionInfo) message.obj;
            cachedResult = result;
        } else {
            responseStr = null;
            int errorCode = 0;
            try {
                // A missing key becomes the text "null". The JSONObject constructor rejects that
                // text, so it is reported as a failure with code 0.
                responseStr = String.valueOf(message.getData().get("responseStr"));
                JSONObject json = new JSONObject(responseStr);
                errorCode = json.getInt("code");
                String obj;
                // Chooses the failure text: sdk_type 1 uses "message", and other types use "data".
                // Error replies from DeviceIdRequest carry an empty data string, so for non-1
                // types their failure text is empty.
                int sdk_type = json.getInt("sdk_type");
                if(sdk_type==1){
                    obj = json.optString("message");
                }else{
                    obj = json.optString("data");
                }
                // 20000 is the success code from DeviceIdRequest.handleResponse, whose data holds
                // the server JSON. Even then, a status other than "1" is reported as a failure
                // carrying code 20000.
                if(20000==errorCode){
                    JSONObject obj2 = new JSONObject(json.optString("data"));
                    if("1".equals(obj2.optString("status"))){
                        if (callback != null) {
                            callback.obtainSucceed(obj2.optString("deviceId"));
                        }
                    }else{
                        if (callback != null) {
                            callback.obtainFailed(errorCode,obj);
                        }
                    }
                }else{
                    if (callback != null) {
                        callback.obtainFailed(errorCode,obj);
                    }
                }
            } catch (JSONException e) {
                if (callback != null) {
                    // errorCode keeps whatever was parsed before the failure, so it is 0 if "code"
                    // itself could not be read.
                    callback.obtainFailed(errorCode,e.getMessage());
                }
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

}
