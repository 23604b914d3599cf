/*
 * Runs one polling round each time the scheduled service hands it an intent. It posts the app id
 * to the amount-status endpoint, waits for the JSON reply, and then either stops polling through
 * PollingScheduler or asks it to count another attempt. When the server asks for a message, it
 * saves the amount under a per-user preference key and posts a notification that opens
 * FakeInitActivity. The static helpers later read, clear or reset that key and cancel the
 * notification.
 */
package com.daldetec.loan.polling;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.android.volley.ServerError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.RequestFuture;
import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.CredentialStore;
import com.daldetec.loan.v3.ui.ProgressActivity;
import com.daldetec.maf.util.PreferenceUtil;
import com.daldetec.module.watchdog.ScheduleCoreService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PollingCoreService extends ScheduleCoreService {

	@Override
	public void onCreate() {
		super.onCreate();
		SdkContext.initialize(getApplicationContext());
	}

	@Override
	public void handleIntent(Intent intent) {
		requestPollingInfo();
	}

	private void requestPollingInfo() {
		try {
			final RequestFuture<JSONObject> future = RequestFuture.newFuture();
			final Map<String, String> params = new HashMap<String, String>();
			params.put("AppId", CredentialStore.getInstance().getAppId());
			params.put("SourceType", "1");
			ApiClient.getInstance().postRequest(this,
					ApiEndpoints.getInstance().getLoopInitAppAmountStatusUrl, params, 20, future, future);
			// Blocks the calling thread for up to 20 seconds; a timeout or interruption is caught
			// below like any other failure.
			JSONObject response = future.get(20, TimeUnit.SECONDS);
			VolleyLog.d("RESPONSE => \n%s", response);
			handlePollingResult(response);
		} catch (Exception e) {
			VolleyLog.e(e, "RESPONSE => \n%s", "Error");
			// Only a ServerError counts as an attempt. Timeouts, other network errors and
			// malformed JSON are logged and leave the attempt counter unchanged.
			if (e instanceof ServerError) {
				PollingScheduler.getInstance().postCheck(this);
			}
		}
	}

	private void handlePollingResult(JSONObject result) throws JSONException {
		int resultCode = result.getInt("Result");
		// Three cases fall through to postCheck: a non-zero Result, and Result 0 with isShowMsg
		// false and isContinueRequest true.
		if (resultCode == 0) {
			JSONObject content = result.getJSONObject("Content");
			if (content.getBoolean("isShowMsg")) {
				showAmountNotification(result.getString("ResultMessage"), content.getInt("Amount"));
				PollingScheduler.getInstance().stop(this);
				return;
			}
			if(!content.getBoolean("isContinueRequest")){
				PollingScheduler.getInstance().stop(this);
				return;
			}
		}
		PollingScheduler.getInstance().postCheck(this);
	}

	private void showAmountNotification(String message, int amount) {
		// The amount is saved before the notification is built, so it stays pending even if
		// building or posting the notification throws.
		savePendingAmount(amount);
		try {
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, FakeInitActivity.class),
			        PendingIntent.FLAG_ONE_SHOT);
			Notification noti = new NotificationCompat.Builder(this)
			        .setSmallIcon(android.R.drawable.ic_notification_overlay)
			        .setTicker(getString(R.string.ppd_notify_ticket_amount))
			        .setContentTitle(getString(R.string.ppd_notify_ticket_amount)).setContentText(message)
			        .setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentIntent(contentIntent).build();
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(
			        288, noti);
		} catch (Exception e) {
		}
	}

	private void savePendingAmount(int amount) {
		PreferenceUtil.putInt(this, "polling_amount_" + PreferenceUtil.getString(this, "userid"), amount);
	}

	public static void clearPendingAmount(Context context) {
		PreferenceUtil.putInt(context, "polling_amount_" + PreferenceUtil.getString(context, "userid"), 0);
	}

	public static void showPendingProgress(Context context) {
		// -1 means nothing is pending and is also the default when no value is stored. The 0
		// written by clearPendingAmount still passes the check and opens the progress page.
		int pendingAmount = PreferenceUtil.getInt(context, "polling_amount_" + PreferenceUtil.getString(context, "userid"), -1);
		if (pendingAmount >= 0) {
			Intent intent = new Intent(context, ProgressActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			// Resetting to -1 after launching means each saved amount opens the page only once.
			resetPendingAmount(context);
		}
	}

	public static void resetPendingAmount(Context context) {
		PreferenceUtil.putInt(context, "polling_amount_" + PreferenceUtil.getString(context, "userid"), -1);
	}

	public static void cancelNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
		        .cancel(288);
	}
}
