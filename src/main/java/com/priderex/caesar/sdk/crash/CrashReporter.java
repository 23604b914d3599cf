package com.priderex.caesar.sdk.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.priderex.caesar.sdk.PriderexBaseContext;
import com.priderex.caesar.sdk.PriderexDidSdk;
import com.priderex.caesar.sdk.common.DeviceIdManager;
import com.priderex.caesar.sdk.common.DeviceInfoCollector;
import com.priderex.caesar.sdk.network.NetworkError;
import com.priderex.caesar.sdk.network.RequestQueue2;
import com.priderex.caesar.sdk.network.Response2;
import com.priderex.caesar.sdk.network.request.SignedJsonRequest;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来处理崩溃报告的类。 该类将未捕获的异常捕获下来，并将崩溃报告发送到服务器上。
 * <p>
 * 这是一个单例，需要通过调用 {@link #getInstance()} 来获取。
 *
 */

@SuppressLint("SimpleDateFormat")
public class CrashReporter implements UncaughtExceptionHandler {
	/**
	 * Singleton installed as the default uncaught-exception handler. It posts a report, then
	 * passes the crash on.
	 */
	public static String TAG = "Crash";

	/** 上一个异常处理器 */
	private UncaughtExceptionHandler previousHandler = null;

	private static CrashReporter instance;

	private PriderexBaseContext context;
	/**
	 * Grows with every appendLog call and is sent whole in each report; nothing here clears it.
	 */
	private StringBuffer errorLog;

	private CrashReporter() {
		
	}

	public static synchronized CrashReporter getInstance() {
		if (instance == null) {
			instance = new CrashReporter();
		}
		return instance;

	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	private Map<String, String> collectDeviceInfo(Context ctx) {
		Map<String, String> infos = new HashMap<String, String>();
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				ApplicationInfo applicationInfo = pi.applicationInfo;
				String appName = applicationInfo.loadLabel(pm).toString();
				infos.put("app-name", appName);

				String versionName = pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("app_version", versionName + "," + versionCode);
			}
		} catch (NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}

		infos.put("chplatform", Build.MODEL);
		infos.put("os_version", Build.VERSION.RELEASE);

		infos.put("sdk-version", PriderexDidSdk.BASE_VERSION);
		// Reads the stored context rather than ctx, so init must have run first.
		infos.put("is-debug", String.valueOf(isDebuggable(context.getContext())));
		return infos;
	}

	/*
	 * 处理异常
	 */
	private boolean handleCrash(Throwable ex) {
		if (ex == null) {
			return false;
		}
		try {
			sendCrashReport(ex);
			// The report is only queued, not sent synchronously. The pause keeps the process alive
			// for 3 seconds so the request can go out before the crash is handed on.
			SystemClock.sleep(3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 发送异常日志也服务器 
	 * @param ex
	 */
	private void sendCrashReport(Throwable ex) {
		// Nothing is sent before init has supplied a context.
		if (context == null) {
			return;
		}
		RequestQueue2 requestQueue = DeviceInfoCollector.getInstance(
				context.getContext()).getRequestQueue(context.getContext());

		Map<String, String> params = new HashMap<String, String>();
		String appId = context.getAppId();
		String appKey = context.getAppKey();
		params.put("appId", context.getAppId());
		params.put("sessionId", context.getSessionId());

		Map<String, String> infos = collectDeviceInfo(context.getContext());
		JSONObject jsonResult = null;
		String fpstr = "";
		try {
			jsonResult = new JSONObject();

			if (infos != null) {
				for (String paramName : infos.keySet()) {
					String paramValue = infos.get(paramName);
					jsonResult.put(paramName, paramValue);
				}
			}

			jsonResult.put("app-type", "android");
			if (ex != null) {
				jsonResult.put("error_crash", Log.getStackTraceString(ex));
			}
			if (errorLog != null) {
				jsonResult.put("error_log", errorLog.toString());
			}
			jsonResult.put("ts", System.currentTimeMillis());

			try {
				// fp is Base64 (NO_WRAP) of the JSON. For example, versionName "1.2" with
				// versionCode 12 appears as app_version "1.2,12".
				fpstr = new String(Base64.encode(jsonResult.toString().getBytes(),
						Base64.NO_WRAP), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Left as an empty string if building or encoding the JSON failed.
		params.put("fp", fpstr);

		String url = DeviceIdManager.DID_URL + "/sdk/errors";
		SignedJsonRequest reportRequest = new SignedJsonRequest(appId,
				appKey, Request.Method.POST, url, params, null,
				new Response2.SuccessListener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

					}
				}, new Response2.ErrorListener() {
					@Override
					public void onErrorResponse(NetworkError error) {

					}
				});
		// Sent uncached, and both responses are ignored.
		reportRequest.setShouldCache(false);
		requestQueue.add(reportRequest);
	}

	/**
	 * 是否是测试状态
	 * @param ctx
	 */
	private boolean isDebuggable(Context ctx) {
		boolean debuggable = false;
		try {
			debuggable = (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) {
		}
		return debuggable;
	}

	/**
	 * 初始化崩溃处理器。每个程序的入口最好都调用下。
	 * 
	 * @param context
	 *            上下文
	 */
	public void init(PriderexBaseContext context) {
		// The context is replaced on every call. The handler is swapped in only while no previous
		// handler has been captured.
		this.context = context;

		if (previousHandler == null) {
			// 替换掉默认的异常处理器
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void appendLog(String log) {
		if (errorLog == null) {
			errorLog = new StringBuffer();
		}

		// Each entry is stored as "<epoch millis>:<message>" followed by a newline.
		errorLog.append(System.currentTimeMillis() + ":" + log);
		errorLog.append('\n');
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i(TAG, "catch my uncaughtException");
		handleCrash(ex);

		// With a previous handler, the crash is passed to it and that handler is restored. Without
		// one, the process is killed and exits with status 1.
		if (previousHandler != null) {
			// 交给之前的处理器处理，并将其恢复为默认处理器
			previousHandler.uncaughtException(thread, ex);
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);

		} else {
			// 交由系统处理
			Process.killProcess(Process.myPid());
			System.exit(1);
		}
	}
}
