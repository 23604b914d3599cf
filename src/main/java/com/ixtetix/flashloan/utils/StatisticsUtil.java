/*
 * Records click events and uploads them in batches. onEvent and flush only post messages to one
 * background HandlerThread, so saving and uploading run one at a time, in posting order, off the
 * caller's thread. Saved events build up as a JSON array under the ACache key "StatisticsPoint".
 * uploadEvents posts that array and removes the key when the server answers rs_code 1000. The
 * static initializer starts the thread and opens the cache when the class is first used, which
 * needs MyApplication's context to be available by then.
 */
package com.ixtetix.flashloan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计点击事件
 */
public class StatisticsUtil {

    private static final HandlerThread workerThread = new HandlerThread("StatisticsPointThread");
    private static final Handler workerHandler;
    private static final ACache cache;

    static {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // arg1 selects the job: 1 appends an event, 2 uploads, and any other value is
                // ignored.
                if (msg.arg1 == 1) {
                    saveEvent(msg.getData().getString("event_code"), msg.getData().getString("value"));
                } else if (msg.arg1 == 2) {
                    uploadEvents(MyApplication.getAppContext());
                }
            }
        };
        cache = ACache.get(MyApplication.getAppContext());
    }

    public static void onEvent(String eventCode, String value) {
        Message msg = workerHandler.obtainMessage();
        msg.arg1 = 1;
        msg.getData().putString("event_code", eventCode);
        msg.getData().putString("value", value);
        msg.sendToTarget();
    }

    /** 上传已记下的事件 */
    public static void flush() {
        Message msg = workerHandler.obtainMessage();
        msg.arg1 = 2;
        msg.sendToTarget();
    }

    private static void saveEvent(String eventCode, String value) {

        // The whole array is read, extended and written back. This relies on every save running on
        // the single worker thread, so that no two updates interleave.
        JSONArray array = cache.getAsJSONArray("StatisticsPoint");
        try {
            if (array == null) {
                array = new JSONArray();
            }
            JSONObject object = new JSONObject();
            object.put("event_code", eventCode);
            object.put("value", value);
            // click_time is whole seconds since the epoch, stored as a string.
            object.put("click_time", "" + System.currentTimeMillis() / 1000);
            array.put(object);
            cache.put("StatisticsPoint", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void uploadEvents(Context context) {
        // With no network or no saved events, the events stay cached for a later flush.
        if (!NetWorkUtils.isNetworkAvailable()) {
            return;
        }
        JSONArray array = cache.getAsJSONArray("StatisticsPoint");
        if (array == null || array.length() <= 0) {
            return;
        }
        final String uid = NetConstantParams.getUid(context);
        String tfd_code = SPUtil.getString(context, "cacheSession", "", 1);
        long currentTimeSec = System.currentTimeMillis() / 1000;
        final String secretKey = NetConstantParams.getSignKey(context);// 密钥
        // The token is characters 8 to 23 of the MD5Util.md5 result for the current seconds
        // followed by the sign key. If hashing throws, the token stays empty.
        String originToken = currentTimeSec + secretKey;
        final String did = NetConstantParams.getDeviceIdOrDefault(context);

        String token = "";

        try {
            token = MD5Util.md5(originToken).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String imei = PhoneUtil.getImei(context);

        if (TextUtils.isEmpty(imei)) {
            // Without an IMEI, a substitute is built from a random five-digit number (10000 to
            // 99999) followed by the current seconds, so it differs on every upload.
            imei = "" + (int) (Math.random() * 90000D + 10000D) + System.currentTimeMillis() / 1000;
        }

        // The query carries the token, the same seconds used to build it, the device id and the
        // uid.
        String url = NetConstantParams.appStatisticsUrl + token + "&auth_tms=" + currentTimeSec
                + "&auth_did=" + did + "&auth_uid=" + uid;

        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("imei", imei);
        params.put("data", array);
        params.put("tfd_code", tfd_code);

        PostRequest postRequest = new PostRequest<String>(url, String.class, new OnVolleyResponseListener() {

            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(Object t) {

                handleUploadResult((String) t);
            }

            public void handleUploadResult(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    int rs_code = resultObject.optInt("rs_code");
                    switch (rs_code) {
                        case 1000:
                            // Only a 1000 response clears the cache. Errors and every other code
                            // keep the events for the next upload.
                            cache.remove("StatisticsPoint");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The reply is kept as a raw string for handleUploadResult. The params go to
        // addEncryptedData with the same sign key used for the token.
        postRequest.setParseJson(false);
        postRequest.addEncryptedData(secretKey, params);
        VolleyManager.addRequest(postRequest, null);
    }
}
