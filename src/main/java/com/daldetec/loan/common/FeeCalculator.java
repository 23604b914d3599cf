/*
 * Runs a downloaded JavaScript fee calculator inside a WebView that is never attached to a layout,
 * and passes its results back to native code. fetchScript gets the script on a background thread,
 * or reuses the cached file when the stored URL matches and the file still contains the
 * calforandroid marker. loadCalculator then loads the file into the WebView and calls
 * ScriptListener.onReady a second later, or calls onFailed. Only after that can calculate send the
 * rates and amount to the script's calforandroid function. The script answers through
 * JsBridge.cbkrate, which parses the JSON on the main thread into a PayFeeCallback result.
 */
package com.daldetec.loan.common;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daldetec.loan.common.loading.LoadingViews;
import com.daldetec.loan.model.PayFeeResult;
import com.daldetec.loan.model.Rates;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.SslSocketFactoryProvider;
import com.daldetec.maf.util.PreferenceUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLSocketFactory;

/**
 * 计费工具类
 */
public class FeeCalculator {

    private Context context;
    private AsyncTask scriptTask;
    private RequestQueue requestQueue;
    private ScriptListener listener;
    private PayFeeCallback payCallback;
    private WebView webView;
    /**
     * Bound to the main looper so the delayed onReady and the bridge results run on the UI thread.
     * release sets it to null, and JsBridge checks for that.
     */
    private Handler handler;

    // 计费脚本文件缓存位置
    private File scriptFile;

    public FeeCalculator(Context context, ScriptListener listener, PayFeeCallback callback) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        // The cache lives at files/script/feeCalc.script in the app's private directory.
        scriptFile = new File(context.getFilesDir() + File.separator + "script", "feeCalc.script");
        this.listener = listener;
        this.payCallback = callback;
    }

    /**
     * Nulls the listener and callback so later results are ignored, and removes queued runnables
     * such as the pending onReady. Do not reuse the instance afterwards, because context and
     * scriptFile are null.
     */
    public void release() {
        if (scriptTask != null) {
            scriptTask.cancel(true);
        }
        ApiClient.getInstance().getRequestQueue().cancelAll("script-request");
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        context = null;
        scriptFile = null;
        listener = null;
        payCallback = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @MainThread
    public void calculate(String amount, Rates rate) throws Exception {
        if (webView != null) {
            // Rates fields become JSON properties and amount is added as a string. For example,
            // amount "5000" adds "amount":"5000".
            JSONObject json = (JSONObject) JSON.toJSON(rate);
            json.put("amount", amount);
            // escaped so the JSON stays inside the single-quoted JS argument
            String js = String.format("javascript:%s('%s')", "calforandroid",
                    json.toJSONString().replace("\\", "\\\\").replace("'", "\\'"));
            // Backslashes are doubled before quotes are escaped. In the other order, the backslash
            // added before each quote would itself be doubled and end the JS string early. For
            // example, it's becomes it\'s.
            webView.loadUrl(js);
        } else {
            // Thrown when no script has been loaded yet, that is, before a successful
            // loadCalculator.
            throw new IllegalStateException("calculator should setup before calculate.");
        }
    }

    /**
     * Each call replaces scriptTask, so release cancels only the most recent task.
     */
    public void fetchScript(String url) {
        scriptTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LoadingViews.obtain(context).show();
            }

            @Override
            protected Boolean doInBackground(Object[] params) {
                // execute receives the String[] itself as its varargs array, so this cast
                // succeeds.
                return loadScriptInBackground((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onScriptPrepared((Boolean) result);
            }

            protected Boolean loadScriptInBackground(String... params) {
                boolean success = false;
                // saveScript writes this stored URL. A changed URL forces a new download even when
                // a file exists.
                String oldUrl = PreferenceUtil.getString(context, "jsUrl", "");
                final String url = params[0];

                // isScriptCached also deletes a file that lacks the marker, so a bad cache is not
                // reused.
                if (oldUrl.equals(url) && isScriptCached()) {
                    success = true;
                } else {
                    try {
                        String script = downloadScript(url);
                        success = saveScript(url, script);
                    } catch (Exception e) {
                        // Network errors, timeouts and interruption all end here with success
                        // false, which leads to onFailed.
                        Log.e("##", "get remote calc script fail", e);
                    }
                }
                return success;
            }

            protected void onScriptPrepared(Boolean result) {
                // A cancelled task skips loading and leaves the loader showing.
                if (!isCancelled()) {
                    loadCalculator(result);
                    LoadingViews.obtain(context).hide();
                }
            }
        }.execute(new String[]{url});
    }

    @WorkerThread
    private String downloadScript(String url) throws ExecutionException, InterruptedException {
        // Blocks the worker thread until Volley delivers the body or an error. An error comes out
        // of get as ExecutionException.
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // Uses the charset from the response headers, or UTF-8 when none is given. An
                    // unknown charset name falls back to the platform default.
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return Response.success(parsed,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Each attempt times out after 5000 ms, with up to 2 retries. Caching is off, so the
        // script is fetched from the network each time.
        request.setTag("script-request")
                .setRetryPolicy(new DefaultRetryPolicy(5000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
                .setShouldCache(false);
        getRequestQueue().add(request);
        return future.get();
    }

    /**
     * Built once per instance with the shared SSL socket factory. If building it fails for any
     * reason, a default Volley queue is used instead.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            try {
                final SSLSocketFactory sslSocketFactory = SslSocketFactoryProvider.getSslSocketFactory();
                HurlStack hurlStack = new HurlStack(null, sslSocketFactory);
                requestQueue = Volley.newRequestQueue(context, hurlStack);
            } catch (Exception e) {
                e.printStackTrace();
                requestQueue = Volley.newRequestQueue(context);
            }
        }
        return requestQueue;
    }

    @MainThread
    private void loadCalculator(boolean result) {
        if (!result) {
            if (listener != null) {
                listener.onFailed();
            }
        } else {
            // A WebView created by an earlier fetch is reused and only reloaded.
            if (webView == null) {
                webView = new WebView(context);
                WebSettings settings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    settings.setAllowUniversalAccessFromFileURLs(false);
                }
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                // The script reaches JsBridge under the global name daldetec, for example
                // daldetec.cbkrate(json).
                webView.addJavascriptInterface(new JsBridge(), "daldetec");
            }
            webView.loadUrl(Uri.fromFile(scriptFile).toString());
            // onReady fires a fixed 1000 ms after loading starts, not when the page finishes.
            // release removes it if it is still pending.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onReady();
                    }
                }
            }, 1000);
        }
    }

    @WorkerThread
    private boolean isScriptCached() {
        // Returns true only if some line contains calforandroid. A file without it is deleted,
        // while a read error leaves the result false and keeps the file.
        boolean flag = false;
        if (scriptFile.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(scriptFile));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("calforandroid")) {
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    scriptFile.delete();
                }

            } catch (Exception e) {
                // ignore
            } finally {
                closeQuietly(reader);
            }
        }
        return flag;
    }


    @WorkerThread
    private boolean saveScript(String url, String script) {
        // A null script, or one without the marker, is rejected and leaves the old file and URL
        // untouched. The URL is stored before writing, so if the write fails, the file's contents
        // decide caching next time.
        boolean success = false;
        if (script != null && script.contains("calforandroid")) {
            PreferenceUtil.putString(context, "jsUrl", url);
            if (scriptFile.exists()) {
                scriptFile.delete();
            } else {
                // The directory is created only when no file exists, which covers the first run.
                scriptFile.getParentFile().mkdirs();
            }
            FileWriter writer = null;
            try {
                writer = new FileWriter(scriptFile);
                writer.write(script);
                writer.flush();
                success = true;
            } catch (Exception e) {
                Log.e("##", "cache script fail", e);
            } finally {
                closeQuietly(writer);
            }
        }
        return success;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public interface ScriptListener {
        void onReady();

        void onFailed();
    }

    public interface PayFeeCallback {
        void onResult(@Nullable PayFeeResult result);
    }

    /**
     * The script calls these methods on a WebView background thread, so results are posted to the
     * main handler. After release, the null handler or callback drops them. Malformed JSON
     * produces onResult(null).
     */
    public class JsBridge {
        @JavascriptInterface
        public void cbkrate(final String json) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (payCallback != null) {
                            try {
                                PayFeeResult res = JSON.parseObject(json, PayFeeResult.class);
                                payCallback.onResult(res);
                            } catch (Exception e) {
                                payCallback.onResult(null);
                            }
                        }
                    }
                });
            }
        }
    }

}
