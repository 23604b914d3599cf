/*
 * Volley request that carries form fields for a multipart body, a header map, a response parser
 * and a success listener. All of these are supplied by RequestBuilder, because the constructor is
 * private. Volley runs parseNetworkResponse on a network thread, which passes the raw response to
 * the parser and attaches cache headers. deliverResponse then hands the result to the listener on
 * the delivery thread.
 */
package com.daldetec.module.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class MultipartRequest<T> extends Request<T> {

    private Response.Listener<T> listener;
    private Map<String, String> headers;
    private Map<String, Object> params;
    private ResponseParser<T> parser;

    private MultipartRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // A parser is required here; build() copies whatever was set, so a request built without
        // parser() fails at this point with NullPointerException.
        T parseResult = parser.parse(response);
        return Response.success(parseResult, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * Returns null when the builder added no fields; addMultipartBody treats null and empty alike.
     */
    @NonNull
    protected Map<String, Object> getFormFields() {
        return params;
    }

    /**
     * Returns null when no header was added or none matches the key, and the stack then falls back
     * to a default content type for that part.
     */
    @Nullable
    protected String getHeader(String key) {
        return headers == null ? null : headers.get(key);
    }

    public static class RequestBuilder<T> {
        /**
         * Defaults to POST, the method for which the stack attaches the multipart form body.
         */
        int method = Request.Method.POST;
        String url;

        Map<String, Object> formFields;
        Map<String, String> headers;

        ResponseParser<T> parser;
        Response.Listener<T> listener;
        Response.ErrorListener errorListener;

        public RequestBuilder<T> post() {
            this.method = Request.Method.POST;
            return this;
        }

        public RequestBuilder<T> url(String value) {
            this.url = value;
            return this;
        }

        /**
         * The map starts with capacity 1 and is created on first use; adding the same key again
         * replaces the earlier value.
         */
        public RequestBuilder<T> formField(String key, Object val) {
            if (formFields == null) {
                formFields = new HashMap<>(1);
            }
            formFields.put(key, val);
            return this;
        }

        public RequestBuilder<T> header(String key, String val) {
            if (headers == null) {
                headers = new HashMap<>(1);
            }
            headers.put(key, val);
            return this;
        }

        public RequestBuilder<T> parser(ResponseParser<T> parser) {
            this.parser = parser;
            return this;
        }

        public RequestBuilder<T> setListener(Response.Listener<T> listener) {
            this.listener = listener;
            return this;
        }

        public RequestBuilder<T> setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * The builder's maps are handed over without copying, so once a map exists, later
         * formField or header calls on the same builder also change requests already built.
         */
        public MultipartRequest<T> build() {
            MultipartRequest<T> request = new MultipartRequest<>(method, url, listener, errorListener);
            request.parser = parser;
            request.headers = headers;
            request.params = formFields;
            return request;
        }
    }

}
