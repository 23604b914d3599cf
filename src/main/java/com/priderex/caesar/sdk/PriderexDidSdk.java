package com.priderex.caesar.sdk;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.WebView;

import com.priderex.caesar.sdk.common.DeviceIdManager;
import com.priderex.caesar.sdk.common.DeviceInfoCollector;
import com.priderex.caesar.sdk.common.ObtainCallbacks;
import com.priderex.caesar.sdk.crash.CrashReporter;
import com.priderex.caesar.sdk.net.NetworkChangeReceiver;
import com.priderex.caesar.sdk.service.DefendService;
import com.priderex.caesar.sdk.service.DynamicSdkService;
import com.priderex.caesar.sdk.util.WebSessionStore;
import com.priderex.caesar.sdk.util.log.Logger;

import java.util.Date;

import org.json.JSONObject;

/**
 * Process-wide singleton. It is also the Handler.Callback that the NetworkChangeReceiver created
 * here reports to.
 */
public class PriderexDidSdk implements Handler.Callback {

	private static PriderexDidSdk instance;
	private PriderexDidCallback callback;
	private PriderexBaseContext context;
	/**
	 * Static, so it is shared by every startInit call. It is built once and reused until the last
	 * pending result arrives, then nulled so the next init builds a new one.
	 */
	private static ObtainCallbacks.ObtainListener obtainListener;
	/** 是否需要通知调用者。 每次调用Init，都会重置为true。 */
	private boolean notifyCaller;
	private boolean alternateMode;

	private boolean receiverRegistered = false;
	
	private NetworkChangeReceiver networkReceiver = null;

    private boolean bgTry;

	private PriderexDidSdk() {
		
	}

	private void registerNetworkReceiver() {
		try {
			if (!receiverRegistered) {
				Logger.logInfo(getClass().getCanonicalName(), "register networkreceiver");
				
				networkReceiver = new NetworkChangeReceiver(this);

                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.getContext().registerReceiver(networkReceiver, filter);
				
				receiverRegistered = true;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * brandMode adds 2 pending results to retryCount, otherwise 1. Only the result seen at that
	 * count reaches the caller. For example, in brand mode the count goes 0 → 2; the first result
	 * sees 2, notifies, and leaves 1; the second only drops it to 0.
	 */
	private void startInit(final PriderexDidCallback cb, boolean notifyCaller,
			boolean brandMode) {
		this.callback = cb;
		this.notifyCaller = notifyCaller;
		this.alternateMode = brandMode;

		DeviceIdManager did = DeviceIdManager.getInstance();
		
		String serverUrl = context.getDidServerUrl();
		if (serverUrl != null){
			DeviceIdManager.DID_URL = serverUrl;
		}
		
		if (alternateMode) {
			DeviceInfoCollector.retryCount += 2;
		} else {
			DeviceInfoCollector.retryCount += 1;
		}
		if (obtainListener == null) {
			obtainListener = new ObtainCallbacks.ObtainListener() {
				@Override
				public void obtainFailed(int code, String msg) {
					// The caller gets a result only on the first callback of a run, and only while
					// notifyCaller is set.
					if (callback != null
							&& PriderexDidSdk.this.notifyCaller
							&& (DeviceInfoCollector.retryCount == 2
									&& alternateMode || DeviceInfoCollector.retryCount == 1
									&& !alternateMode)) {
						PriderexDidMessage message = new PriderexDidMessage();
						message.setStatus(code);
						message.setMessage(msg);
						
						CrashReporter.getInstance().appendLog("did obtainFailed" + msg);
						
						callback.actionFailed(message);
						// Nulled so the caller receives at most one success or failure per init.
						callback = null;
					}

					DeviceInfoCollector.retryCount--;
					if (DeviceInfoCollector.retryCount <= 0) {
						// debugEnabled and retryCount are the re-entry guard checked in
						// generateDeviceId; clearing both lets a new init start.
						DeviceInfoCollector.debugEnabled = false;
						DeviceInfoCollector.retryCount = 0;
						obtainListener = null;
						
						// Only when background retry is enabled, and only for these network-type
						// codes, does a final failure register the connectivity receiver for a
						// later retry.
						if (bgTry){
							if (code == 105 || code == 105
									|| code == 108 || code == 109
									|| code == 107) {
								registerNetworkReceiver();
							}
						}
						
					}

				}

				@Override
				public void obtainSucceed(String deviceId) {
					if (callback != null
							&& PriderexDidSdk.this.notifyCaller
							&& (DeviceInfoCollector.retryCount == 2
									&& alternateMode || DeviceInfoCollector.retryCount == 1
									&& !alternateMode)) 
					{						
						Logger.logWarning("return data to customer", "return data to customer (from server)" + new Date().toString());
						PriderexDidMessage message = new PriderexDidMessage();
						message.setStatus(0);
						message.setMessage(deviceId);
						
						CrashReporter.getInstance().appendLog("did obtainSucceed");
						
						callback.actionSucceed(message);
						callback = null;
						
						DeviceIdManager.getInstance().unregisterBatteryReceiver();
					}

					DeviceInfoCollector.retryCount--;
					if (DeviceInfoCollector.retryCount <= 0) {
						DeviceInfoCollector.debugEnabled = false;
						DeviceInfoCollector.retryCount = 0;
						DeviceIdManager.getInstance().unregisterBatteryReceiver();
						obtainListener = null;
					}
				}
			};
		}
		DeviceIdManager.getInstance().generateDeviceId();
		did.requestDeviceId(context, alternateMode, obtainListener, 1);
		
		DeviceIdManager.getInstance().registerBatteryReceiver();
	}

	public static PriderexDidSdk getInstance() {
		if (instance == null) {
			instance = new PriderexDidSdk();
		}

		return instance;
	}

	/**
	 * Only the battery receiver is released here; the network receiver and started services are
	 * left as they are.
	 */
	public void destroy() {

		DeviceIdManager.getInstance().unregisterBatteryReceiver();
	}

	/**
	 * Checks run in this order: app id and key (104), session id (-306), URL (107), tag (103),
	 * then already initializing (101). The app id and key are persisted even if a later check
	 * fails.
	 */
	public void generateDeviceId(PriderexBaseContext context, String sessionId,
			PriderexDidCallback callback) {
		Logger.logDebug("init", "sdk start excute");

		if (context.getAppId() == null || context.getAppKey() == null
				|| context.getAppId().contains(" ")
				|| context.getAppKey().contains(" ")) {
			if (callback != null) {
				PriderexDidMessage message = new PriderexDidMessage();
				message.setStatus(104);
				message.setMessage("APPID或者APPKEY格式不正确");
				callback.actionFailed(message);
			}

			return;
		}

		WebSessionStore.setAppId(context.getContext(), context.getAppId());
		WebSessionStore.setAppKey(context.getContext(), context.getAppKey());

		// Accepted session ids are 1 to 127 characters long.
		if (TextUtils.isEmpty(sessionId) || sessionId.length() >= 128) {

			if (callback != null) {
				PriderexDidMessage message = new PriderexDidMessage();
				message.setStatus(-306);
				message.setMessage("SessionId is blank or too long");
				callback.actionFailed(message);
			}

			return;
		}

		String serverUrl = context.getDidServerUrl();

		if (!TextUtils.isEmpty(serverUrl)) {
			if (!Patterns.WEB_URL.matcher(serverUrl).matches()) {
				if (callback != null) {
					PriderexDidMessage message = new PriderexDidMessage();
					message.setStatus(107);
					message.setMessage("The URL is invalid");
					callback.actionFailed(message);
				}

				return;

			} else {
				DeviceIdManager.DID_URL = serverUrl;
			}
		}
		
		// Stores either the validated override or the DID_URL already in effect.
		WebSessionStore.setUrl(context.getContext(), DeviceIdManager.DID_URL);
		
		if (TextUtils.isEmpty(context.getTag())) {
			// An empty tag defaults to OTHERS and is written back into the caller's context.
			context.setTag(EnumTag.OTHERS.toString());
		} else if (!isValidTag(context.getTag())) {
			if (callback != null) {
				PriderexDidMessage message = new PriderexDidMessage();
				message.setStatus(103);
				message.setMessage("Tag is error");
				callback.actionFailed(message);
			}

			return;
		}

		// The context is kept only after every check has passed; a rejected call leaves the
		// earlier context in place.
		this.context = context;
		this.context.setSessionId(sessionId);

		CrashReporter crashReporter = CrashReporter.getInstance();
		crashReporter.init(context);
		crashReporter.appendLog("sdk start generateDeviceid");
		
		DeviceInfoCollector deviceInfoCollector = DeviceInfoCollector
				.getInstance(context.getContext());
		String uuid = deviceInfoCollector.getUuid(context.getContext(), 1);

		// Refuses a second init while a run is marked in progress or still has pending results.
		if (DeviceInfoCollector.debugEnabled || DeviceInfoCollector.retryCount > 0) {
			if (callback != null) {
				PriderexDidMessage message = new PriderexDidMessage();
				message.setStatus(101);
				message.setMessage("sdk is initializing, please don't init repeatedly");
		
				crashReporter.appendLog("Sdk is initializing, please don't init repeatedly");
				
				callback.actionFailed(message);
			}

			return;
		}

		if (!TextUtils.isEmpty(uuid)) {
			Logger.logWarning("uuid not null", "uuid not null uuid is " + uuid);
			
			// When the device is not seen as changed, brand mode is used and two results are
			// expected; otherwise one.
			if (!deviceInfoCollector.checkDeviceChange(1)) {
				startInit(callback, true, true);
			} else {
				startInit(callback, true, false);
			}
		} else {
			Logger.logWarning("uuid is null", "uuid is null");
			startInit(callback, true, false);
		}

		// Marks the run as in progress; the listener clears it once the last pending result
		// arrives.
		DeviceInfoCollector.debugEnabled = true;
		WebSessionStore.setSessionId(context.getContext(),
				context.getSessionId());
		
		// The background services start only when no server URL was given or the URL contains this
		// address.
		if (TextUtils.isEmpty(serverUrl) || serverUrl.indexOf("203.0.113.6") != -1){
			Intent intent = new Intent(context.getContext(), DynamicSdkService.class);
			context.getContext().startService(intent);
			
			Intent intent2 = new Intent(context.getContext(), DefendService.class);
			context.getContext().startService(intent2);
			
		}
		
	}

	/**
	 * Exact, case-sensitive match against each EnumTag's toString().
	 */
	private boolean isValidTag(String tag) {
		EnumTag[] tags = EnumTag.values();

		boolean isValid = false;
		for (EnumTag enumTag : tags) {
			if (tag.equals(enumTag.toString())) {
				isValid = true;

				break;
			}
		}

		return isValid;
	}

	public static final String BASE_VERSION="5.5.0";
	
	public PriderexBaseContext getPriderexBaseContext() {
		return context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		
		
		switch (msg.what) {
		case 10:
			try{
				
				Bundle data = msg.getData();
		  		String response = String.valueOf(data.get("responseStr"));
		  		
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt("code");
				
				if (code == 105 || code == 105
						|| code == 108 || code == 109
						|| code == 107){					
					
					if (networkReceiver != null && networkReceiver.getReconnectCount() >= 5) {
						unregisterNetworkReceiver();
					}
					
				} else {
					unregisterNetworkReceiver();
				}
			} catch (Exception e){return result;}
			
			break;

		default:
			break;
		}

		return result;
	}

	private void unregisterNetworkReceiver() {
		
		if (receiverRegistered) {
			
			// bgTry is cleared as well, so later failures do not re-register until setBgTry(true)
			// is called.
			bgTry = false;
			receiverRegistered = false;
			
			try {
				Logger.logInfo(getClass().getCanonicalName(), "unregister networkreceiver");				
				context.getContext().unregisterReceiver(networkReceiver);
				networkReceiver = null;
			} catch (Exception e) {}
		}
		
	}

	public boolean isBgTry() {
		return bgTry;
	}

	/**
	 * Passing false unregisters at once. Passing true registers nothing; registration happens only
	 * after a final network failure.
	 */
	public void setBgTry(boolean bgTry) {
		this.bgTry = bgTry;
		
		if (bgTry == false){
			unregisterNetworkReceiver();
		}
	}

	/**
	 * Validates only the app id and key. It re-points the crash reporter at this context but does
	 * not change the SDK's own context.
	 */
	public void setWebview(PriderexBaseContext context, WebView wv){
		if (context.getAppId() == null || context.getAppKey() == null
				|| context.getAppId().contains(" ")
				|| context.getAppKey().contains(" ")){
			Logger.logWarning("payegisdidsdk", "APPID或者APPKEY非法");
			return;
		}
		
		CrashReporter crashReporter = CrashReporter.getInstance();
		crashReporter.init(context);
		crashReporter.appendLog("sdk start setWebview");
		DeviceInfoCollector.getInstance(context.getContext()).setWebViewToken(context, wv);
	}
}
