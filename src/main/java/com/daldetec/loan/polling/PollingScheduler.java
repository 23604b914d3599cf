/*
 * Keeps one scheduler that starts and stops the repeating polling service and counts attempts in
 * the "polling_conf" preferences. start uses a 15-minute period with a 5-minute retry. After the
 * sixth counted attempt the service restarts with a 20-minute period, and the seventh stops it and
 * resets the count.
 */
package com.daldetec.loan.polling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.daldetec.module.watchdog.ScheduleDaemonService;

public class PollingScheduler {
	private static PollingScheduler instance;
	private static int normalIntervalMs = 15 * 60 * 1000;
	private static int retryIntervalMs = 5 * 60 * 1000;
	private static int longIntervalMs = 20 * 60 * 1000;
	private static int maxTimes = 7;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public static PollingScheduler getInstance() {
		if (instance == null) {
			synchronized (PollingScheduler.class) {
				if (instance == null) {
					instance = new PollingScheduler();
				}
			}
		}
		return instance;
	}

	private PollingScheduler() {
	}

	public void start(Context context) {
		ScheduleDaemonService.startService(context, normalIntervalMs, retryIntervalMs);
		resetTimes(context);
	}

	public void stop(Context context) {
		ScheduleDaemonService.stopService(context);
		resetTimes(context);
	}

	public void postCheck(final Context context) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				checkAndAdvance(context);
			}
		});
	}

	public int checkAndAdvance(Context context) {
		// Example: a stored 5 becomes 6, which is the last attempt, so the 20-minute schedule
		// starts. The next call returns 7, which is stored as 0, so the service stops.
		int times = incrementTimes(context);
		if (isMaxReached(times)) {
			ScheduleDaemonService.stopService(context);
			resetTimes(context);
		}
		if (isLastAttempt(times)) {
			ScheduleDaemonService.startService(context, longIntervalMs);
		}
		return times;
	}

	private boolean isLastAttempt(int times) {
		return times + 1 == maxTimes;
	}

	private boolean isMaxReached(int times) {
		return times == maxTimes;
	}

	private int incrementTimes(Context context) {
		int times = getTimes(context) + 1;
		saveTimes(context, times);
		return times;
	}

	private void resetTimes(Context context) {
		saveTimes(context, 0);
	}

	private int getTimes(Context context) {
		return context.getSharedPreferences("polling_conf", Context.MODE_PRIVATE).getInt("times", 0);
	}

	private void saveTimes(Context context, int times) {
		context.getSharedPreferences("polling_conf", Context.MODE_PRIVATE).edit()
		        .putInt("times", times % maxTimes).commit();
	}

}
