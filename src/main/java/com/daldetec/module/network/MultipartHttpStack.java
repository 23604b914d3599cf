/*
 * Sends MultipartRequest instances through Apache HttpClient as multipart form bodies and leaves
 * all other requests to Volley's HurlStack. For a multipart request, it builds an Apache request
 * whose type and body follow the Volley method and copies the extra and request headers onto it.
 * It then applies a fixed 5-second connect timeout and the request's own socket timeout, and
 * executes the request on a new DefaultHttpClient. Form fields become text or binary parts, each
 * part's content type taken from a header of the same name when one was set.
 */
package com.daldetec.module.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MultipartHttpStack extends HurlStack {

    private final static String TAG = MultipartHttpStack.class.getSimpleName();

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // The instanceof test alone decides the path, so a MultipartRequest with any method,
        // including GET or DELETE, which carry no body here, still goes through Apache.
        if (request instanceof MultipartRequest) {
            return executeMultipart((MultipartRequest<?>) request, additionalHeaders);
        }
        return super.performRequest(request, additionalHeaders);
    }

    /**
     * setHeader replaces an existing header of the same name, so a later call wins over an earlier
     * one for the same key.
     */
    private static void setHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    public HttpResponse executeMultipart(MultipartRequest request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        HttpUriRequest mRequest = createHttpRequest(request, additionalHeaders);

        // Request headers are applied second, so they override an additional header with the same
        // name. MultipartRequest does not override Volley's getHeaders(), so the builder's header
        // map is not sent here; it is read only through getHeader as part content types.
        setHeaders(mRequest, additionalHeaders);
        setHeaders(mRequest, request.getHeaders());

        HttpParams httpParams = mRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // Connection setup is capped at 5000 ms whatever the request says; only the read timeout
        // follows getTimeoutMs(), which in Volley comes from the retry policy.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);

        // A fresh client is made per call, so no connections are pooled between multipart uploads.
        HttpClient client = new DefaultHttpClient(httpParams);
        return client.execute(mRequest);
    }

    /**
     * Maps the Volley method to an Apache request type; only POST, PUT and PATCH get the multipart
     * body, and an unrecognised method throws IllegalStateException.
     */
    static HttpUriRequest createHttpRequest(MultipartRequest request, Map<String, String> additionalHeaders) throws AuthFailureError {
        HttpUriRequest result;
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST: {
                // For the legacy method code, a non-null getBody() becomes a POST with that raw
                // byte body and the request's body content type; otherwise it becomes a bodiless
                // GET.
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    if (request.getBodyContentType() != null) {
                        postRequest.addHeader("Content-Type", request.getBodyContentType());
                    }
                    HttpEntity entity = new ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                    result = postRequest;
                } else {
                    result = new HttpGet(request.getUrl());
                }
                break;
            }
            case Request.Method.GET: {
                result = new HttpGet(request.getUrl());
                break;
            }
            case Request.Method.DELETE: {
                result = new HttpDelete(request.getUrl());
                break;
            }
            case Request.Method.POST: {
                HttpPost httpPost = new HttpPost(request.getUrl());
                addMultipartBody(httpPost, request);
                result = httpPost;
                break;
            }
            case Request.Method.PUT: {
                HttpPut putRequest = new HttpPut(request.getUrl());
                addMultipartBody(putRequest, request);
                result = putRequest;
                break;
            }
            case Request.Method.PATCH: {
                HttpClientStack.HttpPatch patchRequest = new HttpClientStack.HttpPatch(request.getUrl());
                addMultipartBody(patchRequest, request);
                result = patchRequest;
                break;
            }
            default:
                throw new IllegalStateException("Unknown request method.");
        }
        return result;
    }

    /**
     * Builds the entity in browser-compatible mode and attaches it only when there is at least one
     * form field; with none, the request goes out with no entity at all.
     */
    private static void addMultipartBody(@NonNull HttpEntityEnclosingRequestBase httpRequest, @NonNull MultipartRequest request) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        Map<String, Object> formFields = request.getFormFields();
        if (formFields == null || formFields.isEmpty()) return;

        Set<Map.Entry<String, Object>> entrySet = formFields.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            Object val = entry.getValue();
            // Null values are dropped, so a field set to null is left out of the body.
            if (val == null) continue;

            String key = entry.getKey();
            // 与表单字段同名的 header 作为该字段的 Content-Type
            String contentType = request.getHeader(key);
            // For example, formField("avatar", file) together with header("avatar", "image/png")
            // sends the file as image/png under its own file name; without that header, it goes as
            // application/octet-stream.
            if (val instanceof File) {
                builder.addBinaryBody(
                        key, (File) val,
                        TextUtils.isEmpty(contentType) ? ContentType.APPLICATION_OCTET_STREAM : ContentType.create(contentType),
                        ((File) val).getName());
            } else if (val instanceof byte[]) {
                // Byte arrays and streams are sent with no file name, unlike File parts, which use
                // File.getName().
                builder.addBinaryBody(key, (byte[]) val,
                        TextUtils.isEmpty(contentType) ? ContentType.APPLICATION_OCTET_STREAM : ContentType.create(contentType),
                        null);
            } else if (val instanceof InputStream) {
                builder.addBinaryBody(key, (InputStream) val,
                        TextUtils.isEmpty(contentType) ? ContentType.APPLICATION_OCTET_STREAM : ContentType.create(contentType),
                        null);
            } else {
                // Any other value is sent as text through toString(), e.g. the Integer 42 becomes
                // "42" as text/plain UTF-8 unless a same-named header gives another type.
                builder.addTextBody(key, val.toString(),
                        TextUtils.isEmpty(contentType) ? ContentType.create("text/plain", "UTF-8") : ContentType.create(contentType));
            }
        }

        httpRequest.setEntity(builder.build());
    }

}
