/*
 * Uploads one image file in two network steps. It first asks the API for an upload URL and token,
 * then posts the file as a multipart form to that URL and passes the returned BaseUrl to the
 * listener. Each instance keeps its own Volley queue. The listener and context of the latest
 * upload call are held in fields, so one call's callbacks can be replaced by the next. The context
 * is held weakly, and once it has been collected, callbacks return without telling the listener.
 */
package com.daldetec.loan.common.upload;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.common.LoadingManager;
import com.daldetec.loan.log.Logger;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.maf.util.HashUtil;
import com.daldetec.module.network.MultipartHttpStack;
import com.daldetec.module.network.MultipartRequest;
import com.daldetec.module.network.ResponseParser2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageUploader {

    public interface UploadListener {
        void onSuccess(@NonNull String url);

        void onFailure(Throwable e, @NonNull String msg);
    }

    /**
     * Created per instance in the constructor; cancel stops it, and requests added after that are
     * not run.
     */
    private RequestQueue requestQueue;
    private UploadListener callback;
    private final Object requestTag;
    /**
     * Held weakly so a pending request does not keep the caller's context alive; every callback
     * checks it first.
     */
    private WeakReference<Context> contextRef;

    private final String appId = "YOUR_APP_ID";
    private final String appSecret = "YOUR_APP_SECRET";
    private final String asyncFlag = "0";
    private final String callbackUrl = "";
    private final String fileExtension = ".jpg";

    private final String uploadFailedMessage = "图片上传失败，请重试";

    public ImageUploader() {
        requestQueue = Volley.newRequestQueue(SdkContext.getContext(), new MultipartHttpStack());
        requestTag = "img_upload_request_tag";
    }

    /**
     * The loading indicator is shown here and hidden when the token reply arrives; uploadFile
     * shows it again for the file post.
     */
    public void upload(Context context, final File file, @NonNull UploadListener callback) {
        contextRef = new WeakReference<Context>(context);
        this.callback = callback;
        LoadingManager.getInstance().show(context);
        requestUploadToken(context, new ProcessCallback() {
            @Override
            public void onResponse(int errorCode, String response) {
                Context ctx = contextRef.get();
                if (ctx == null) {
                    Logger.logDebug("###", "upload token callback weak reference get null");
                    return;
                }
                LoadingManager.getInstance().hide(ctx);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Result 0 carries Content with UploadUrl and Token. Other values fail with
                    // the server's ResultMessage and no throwable.
                    if (0 == jsonObject.getInt("Result")) {
                        JSONObject content = jsonObject.getJSONObject("Content");
                        String uploadUrl = content.getString("UploadUrl");
                        String token = content.getString("Token");
                        uploadFile(uploadUrl, token, file);
                    } else {
                        ImageUploader.this.callback.onFailure(null, jsonObject.getString("ResultMessage"));
                    }
                } catch (Exception e) {
                    // Catches missing fields, a non-JSON body, and any exception thrown by
                    // uploadFile while it builds the request.
                    ImageUploader.this.callback.onFailure(e, ctx.getString(R.string.ppd_network_parse_failed));
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(VolleyError error) {
                Context ctx = contextRef.get();
                if (ctx == null) {
                    Logger.logDebug("###", "upload token error callback weak reference get null");
                    return;
                }
                LoadingManager.getInstance().hide(ctx);
                ImageUploader.this.callback.onFailure(error, ctx.getString(R.string.ppd_network_error));
            }
        });
    }

    /**
     * Sends only the AppId; upload's callbacks handle the reply.
     */
    private void requestUploadToken(Context context, ProcessCallback processCallback, ErrorCallback errorCallback) {
        Map<String, String> requestParams = new HashMap<>(1);
        requestParams.put("AppId", appId);
        ApiClient.getInstance().sendWithErrorCallback(context, ApiEndpoints.getInstance().getUploadTokenUrl, requestParams, processCallback, errorCallback);
    }

    /**
     * Runs only after a token was received. UploadTime is the current time in milliseconds and
     * also goes into Sign, so the signed value and the form field always match.
     */
    private void uploadFile(String uploadUrl, String token, final File file) {
        LoadingManager.getInstance().show(contextRef.get());
        long uploadTime = System.currentTimeMillis();
        MultipartRequest.RequestBuilder<String> builder = new MultipartRequest.RequestBuilder<>();
        // Sign is the MD5 of appId, uploadTime, token, fileExtension, asyncFlag and appSecret,
        // joined in that order with no separator. Changing any of these fields or their order
        // changes the signature.
        builder.post()
                .url(uploadUrl)
                .formField("AppId", appId)
                .formField("UploadTime", uploadTime)
                .formField("Tocken", token)
                .formField("FileExtension", fileExtension)
                .formField("Callbackurl", callbackUrl)
                .formField("Asyn", asyncFlag)
                .formField("Sign", HashUtil.md5(appId + uploadTime + token + fileExtension + asyncFlag + appSecret))
                .formField("FileName", file.getName())
                .formField("file", file)
                .header("file", "image/jpeg")
                .parser(new ResponseParser2())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Context ctx = contextRef.get();
                        Logger.logDebug("###", "upload callback => \n" + response + "\n context => " + (ctx == null));
                        if (ctx == null) {
                            Logger.logDebug("###", "upload callback weak reference get null");
                            return;
                        }
                        LoadingManager.getInstance().hide(ctx);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The URL is read from UpLoadResult.BaseUrl. An empty value is
                            // reported as a failure, with a NullPointerException as the cause.
                            jsonObject = jsonObject.getJSONObject("UpLoadResult");
                            String baseUrl = jsonObject.getString("BaseUrl");
                            if (TextUtils.isEmpty(baseUrl)) {
                                ImageUploader.this.callback.onFailure(new NullPointerException("BaseUrl == null"), uploadFailedMessage);
                            } else {
                                ImageUploader.this.callback.onSuccess(baseUrl);
                            }
                        } catch (Exception e) {
                            ImageUploader.this.callback.onFailure(e, uploadFailedMessage);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors and timeouts report the fixed failure message rather than
                        // Volley's text.
                        Context ctx = contextRef.get();
                        if (ctx == null) {
                            Logger.logDebug("###", "upload error callback weak reference get null");
                            return;
                        }
                        LoadingManager.getInstance().hide(ctx);
                        ImageUploader.this.callback.onFailure(error, uploadFailedMessage);
                    }
                });

        MultipartRequest request = builder.build();
        // Allows up to 120 seconds for the post and makes no retry, so a timeout goes straight to
        // the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 0, 1.0f));
        // The tag lets cancel remove this request from the queue.
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    /**
     * Cancels any tagged file post still queued, then stops the queue. The token request goes
     * through ApiClient and is not cancelled here.
     */
    public void cancel() {
        requestQueue.cancelAll(requestTag);
        requestQueue.stop();
    }
}
