/*
 * Drives ID card photo capture, upload and submission for an activity or one of its fragments. A
 * capture method opens the camera screen, which writes to a shared temp file. The host forwards
 * the result to handleActivityResult, which uploads the file through ImageUploader and stores the
 * returned URL under the request code. submit saves both URLs on the server and then starts the
 * auth request, while authenticate runs that request directly from URLs it is given. Call release
 * when the host is destroyed.
 */
package com.daldetec.loan.common.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.common.LoadingManager;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.log.Logger;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.v3.ui.ImageCaptureActivity;
import com.daldetec.maf.app.AppLifecycleTracker;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdCardAuthHelper {

    /**
     * The first and third arguments carry the front and hand-held URLs, and the second is always
     * null here. onAuthPassed fires after submit's save call reports success.
     */
    public interface PhotoListener {
        void onPhotosReady(String imgUrl1, String imgUrl2, String imgUrl3);

        void onAuthPassed();
    }

    /**
     * Outcome of authenticate's request: success when the response error code is 0, failure for
     * any other code or a network error.
     */
    public interface AuthCallback {
        void onAuthSuccess();

        void onAuthFailure();
    }

    private Activity activity;
    private Fragment fragment;
    private PhotoListener listener;
    // keyed by request code: 65 = front of the ID card, 67 = ID card held in hand
    private SparseArray<String> uploadedUrls;

    private ImageUploader uploader;
    /**
     * One file serves both photo kinds, so each capture overwrites the last, and the upload must
     * read it before the next capture.
     */
    private File tempFile;

    public IdCardAuthHelper(Activity activity, PhotoListener listener, Bundle savedInstanceState) {
        this(activity, null, listener, savedInstanceState);
    }

    /**
     * Restoring state here can call the listener from inside the constructor, so the listener must
     * be ready before the helper is built.
     */
    public IdCardAuthHelper(Activity activity, Fragment fragment, PhotoListener listener, Bundle savedInstanceState) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
        uploadedUrls = new SparseArray<>(3);
        uploader = new ImageUploader();
        prepareTempFile(activity);
        restoreState(savedInstanceState);
    }

    /**
     * Rebuilds the URL map from the parallel arrays written by saveState, where index i of each
     * array belongs to the same entry.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("UploadedLinkValue")) {
            int[] keys = savedInstanceState.getIntArray("UploadedLinkKey");
            String[] urls = savedInstanceState.getStringArray("UploadedLinkValue");
            int len = keys.length;
            for (int i = 0; i < len; i++) {
                uploadedUrls.put(keys[i], urls[i]);
            }
            notifyListener();
        }
    }

    /**
     * Writes nothing while no URL is stored, so restoreState then finds no key. With both sides
     * set, keys becomes [65, 67] and urls holds the matching URLs in the same order.
     */
    public void saveState(Bundle outState) {
        int size = uploadedUrls.size();
        if (0 == size) return;
        int[] keys = new int[size];
        String[] urls = new String[size];
        for (int i = 0; i < size; i++) {
            keys[i] = uploadedUrls.keyAt(i);
            urls[i] = uploadedUrls.valueAt(i);
        }
        outState.putIntArray("UploadedLinkKey", keys);
        outState.putStringArray("UploadedLinkValue", urls);
    }

    private void prepareTempFile(Context context) {
        File dir = new File(context.getCacheDir(), "upload_temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        tempFile = new File(dir, "tmp.jpg");
    }

    public void captureFront() {
        if (activity != null) {
            // Opens the capture screen for the front side with its overlay; the result comes back
            // under request code 65.
            startCapture(ImageCaptureActivity.createIntent(activity, Uri.fromFile(tempFile), R.drawable.ppd_front), 65);
        }
    }

    /**
     * Works like captureFront but opens the front-facing camera by default and returns under
     * request code 67.
     */
    public void captureHandHeld() {
        if (activity != null) {
            Intent intent = ImageCaptureActivity.createIntent(activity, Uri.fromFile(tempFile), R.drawable.ppd_hand_card);
            intent.putExtra(ImageCaptureActivity.EXTRA_DEFAULT_CAMERA_ID, Camera.CameraInfo.CAMERA_FACING_FRONT);
            startCapture(intent, 67);
        }
    }

    /**
     * With a fragment, the support library routes the result to that fragment's onActivityResult.
     * The activity must then be a FragmentActivity, or the cast fails.
     */
    private void startCapture(Intent intent, int requestCode) {
        if (hasFragment()) {
            ((FragmentActivity) activity).startActivityFromFragment(fragment, intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private boolean hasFragment() {
        return fragment != null;
    }

    /**
     * Returns true only for a successful capture with code 65 or 67. A cancelled capture returns
     * false even for these codes and uploads nothing.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isRequestCodeNeedHandle = false;
        if (Activity.RESULT_OK == resultCode) {
            if (65 == requestCode || 67 == requestCode) {
                isRequestCodeNeedHandle = true;
                uploadPhoto(requestCode);
            }
        }
        return isRequestCodeNeedHandle;
    }

    /**
     * The photo type is the request code and becomes the map key, so capturing the same side again
     * replaces its earlier URL.
     */
    private void uploadPhoto(final int photoType) {
        LoadingManager.getInstance().show(activity);
        uploader.upload(activity, tempFile, new ImageUploader.UploadListener() {
            @Override
            public void onSuccess(@NonNull String url) {
                uploadedUrls.put(photoType, url);
                if (65 == photoType) {
                    EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", Event.EventType.click(new String[]{"idcard", "1"}),
                            "正面照上传完成").build());
                } else if (67 == photoType) {
                    EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", Event.EventType.click(new String[]{"idcard", "2"}),
                            "手持照上传完成").build());
                }
                notifyListener();
                Logger.logDebug("###", "上传成功");
                LoadingManager.getInstance().hide(activity);
            }

            @Override
            public void onFailure(Throwable e, @NonNull String msg) {
                LoadingManager.getInstance().hide(activity);
                Logger.logError("##", msg, e);
                AppLifecycleTracker.getInstance().showError(msg);
            }
        });
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onPhotosReady(uploadedUrls.get(65), null, uploadedUrls.get(67));
        }
    }

    /**
     * The click is tracked before validation, so it is logged even when a photo is missing. The
     * front photo is checked first, so when both are missing only the front-photo message shows.
     */
    public void submit() {
        EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", Event.EventType.click(new String[]{"next"}),
                "肖像认证下一步点击").setResultCode("-1").build());
        if (TextUtils.isEmpty(uploadedUrls.get(65))) {
            AppLifecycleTracker.getInstance().showToast("请先拍摄身份证正面照");
        } else if (TextUtils.isEmpty(uploadedUrls.get(67))) {
            AppLifecycleTracker.getInstance().showToast("请先拍摄本人手持身份证照");
        } else {

            LoadingManager.getInstance().show(activity);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("SaveType", "0");
            requestParams.put("PhotoInfo", buildPhotoInfo());
            ApiClient.getInstance().sendWithErrorCallback(activity, ApiEndpoints.getInstance().savePhotoUrl, requestParams, new ProcessCallback() {
                @Override
                public void onResponse(int errorCode, String response) {
                    LoadingManager.getInstance().hide(activity);
                    Logger.logDebug("###", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rs = jsonObject.getInt("Result");
                        // Result 0 means the save succeeded. Any other value carries a
                        // ResultMessage that is shown to the user, and a missing field or non-JSON
                        // body ends in the catch.
                        if (0 == rs) {
                            EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", Event.EventType.click(new String[]{"next"}),
                                    "接口成功").build());
                            finishAuth();
                        } else {
                            String errorMsg = jsonObject.getString("ResultMessage");
                            EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", Event.EventType.click(new String[]{"next"}), errorMsg)
                                    .setResultCode("1").build());
                            AppLifecycleTracker.getInstance().showError(errorMsg);
                        }
                    } catch (Exception e) {
                        EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", Event.EventType.click(new String[]{"next"}),
                                "解析异常").setResultCode("1").build());
                        AppLifecycleTracker.getInstance().showError("保存异常");
                    }
                }
            }, new ErrorCallback() {
                @Override
                public void error(VolleyError error) {
                    EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", Event.EventType.click(new String[]{"next"}),
                            "接口异常").setResultCode("1").build());
                    LoadingManager.getInstance().hide(activity);
                    Logger.logError("##", "error", error);
                    AppLifecycleTracker.getInstance().showError("上传失败，请重试");
                }
            });
        }
    }

    /**
     * The listener is told first. The auth request then runs with no callback, so its outcome is
     * tracked but not reported to any caller.
     */
    private void finishAuth() {
        if (listener != null) {
            listener.onAuthPassed();
        }
        sendAuthRequest(null);
    }

    /**
     * Null or empty URLs make this return at once without calling the callback. Otherwise the
     * given URLs replace any stored ones and go out with the photo info in one request.
     */
    public void authenticate(String frontUrl, String handHeldUrl, @NonNull AuthCallback callback) {
        if (TextUtils.isEmpty(frontUrl) || TextUtils.isEmpty(handHeldUrl)) {
            return;
        }
        uploadedUrls.put(65, frontUrl);
        uploadedUrls.put(67, handHeldUrl);
        sendAuthRequest(callback);
    }

    /**
     * With a callback the request is marked IsThirdUrl True and also carries SaveType and
     * PhotoInfo; without one it sends only the auth fields. TargetUrl is always the hand-held URL.
     */
    private void sendAuthRequest(final AuthCallback callback) {
        Map<String, String> requestParams = new HashMap<>(2);
        requestParams.put("IsThirdUrl", callback != null ? "True" : "False");
        requestParams.put("AuthType", "1");
        requestParams.put("TargetUrl", uploadedUrls.get(67));
        if (callback != null) {
            requestParams.put("SaveType", "0");
            requestParams.put("PhotoInfo", buildPhotoInfo());
        }
        // Start time for the elapsed-seconds figure in the analytics event; an elapsed 1234 ms is
        // recorded as 1.2340.
        final long startTime = System.currentTimeMillis();
        ApiClient.getInstance().sendWithErrorCallback(activity.getApplicationContext(), ApiEndpoints.getInstance().sdkFaceAuthUrl, requestParams, new ProcessCallback() {
            @Override
            public void onResponse(int errorCode, String response) {
                LoadingManager.getInstance().hide(activity);
                // Both the response path and the error path clear the stored URLs, so a later
                // submit needs new uploads or a new authenticate call.
                clearUploadedUrls();
                EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", Event.EventType.buildEventName("biz", new String[]{"idcard", "time"}),
                        "收集肖像认验证 认证时间").setRemark2(String.format("%.4f", (System.currentTimeMillis() - startTime) / 1000f))
                        .setActionStatus(errorCode == 0 ? "success" : "fail").setRemark1(callback != null ? "auto" : "normal").build());
                if (errorCode == 0) {
                    if (callback != null) {
                        callback.onAuthSuccess();
                    }
                } else if (callback != null) {
                    callback.onAuthFailure();
                }
                Logger.logDebug(response);
            }
        }, new ErrorCallback() {
            @Override
            public void error(VolleyError error) {
                EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", Event.EventType.buildEventName("biz", new String[]{"idcard", "time"}),
                        "收集肖像认验证 认证时间").setRemark2(String.format("%.4f", (System.currentTimeMillis() - startTime) / 1000f))
                        .setActionStatus("fail:network").setRemark1(callback != null ? "auto" : "normal").build());
                LoadingManager.getInstance().hide(activity);
                clearUploadedUrls();
                if (callback != null) {
                    callback.onAuthFailure();
                }
            }
        });
    }

    private void clearUploadedUrls() {
        if (uploadedUrls != null) {
            uploadedUrls.clear();
        }
    }

    /**
     * Lists the front entry, then the hand-held one, and Base64-encodes the JSON text with NO_WRAP
     * so the value has no line breaks.
     */
    private String buildPhotoInfo() {
        JSONArray photos = new JSONArray();
        photos.put(buildImageJson(65));
        photos.put(buildImageJson(67));
        return Base64.encodeToString(photos.toString().getBytes(), Base64.NO_WRAP);
    }

    /**
     * Front (65) maps to imgType 1; every other code, 67 included, maps to 3. A side with no URL
     * gets no url key, because org.json's put with a null value removes the name.
     */
    public JSONObject buildImageJson(int photoType) {
        String imgType = "3";
        if (65 == photoType) {
            imgType = "1";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imgType", imgType);
            jsonObject.put("url", uploadedUrls.get(photoType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Cancels pending uploads, stops the uploader's queue, and drops the host, listener and file
     * references.
     */
    public void release() {
        uploader.cancel();
        activity = null;
        fragment = null;
        listener = null;
        tempFile = null;
        uploadedUrls.clear();
        uploadedUrls = null;
    }
}
