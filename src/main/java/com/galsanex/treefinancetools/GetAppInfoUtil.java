/*
 * Builds lists of AppInfo records from installed packages, filtered to all, system, third-party or
 * currently running apps. queryFilterAppInfo uses the caller's package list or fetches one,
 * selects entries by filter code, and converts each through getAppInfo, which loads labels with
 * the PackageManager that getInstalledPackeges stores in a static field. Running apps are found by
 * matching each running process name to a package's main process name.
 */
package com.galsanex.treefinancetools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galsanex.treefinancetools.pojo.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class GetAppInfoUtil {
	/**
	 * Set by getInstalledPackeges and read by getAppInfo, so getInstalledPackeges must have run at
	 * least once before any AppInfo is built.
	 */
	private static PackageManager pm;
	// 筛选全部应用
	public static final int FILTER_ALL_APP = 0;
	// 筛选系统应用
	public static final int FILTER_SYSTEM_APP = 1;
	// 筛选第三方应用
	public static final int FILTER_THIRD_APP = 2;
	// 筛选正在运行的应用
	public static final int FILTER_RUNNING_APP = 3;

	/**
	 * 获取应用信息
	 */
	public static List<PackageInfo> getInstalledPackeges(Context context) {
		pm = context.getPackageManager();
		return pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	/**
	 * 筛选应用
	 */
	public static List<AppInfo> queryFilterAppInfo(Context context,
			int filterCode, List<PackageInfo> packageInfos) {
		// A null or empty list triggers a fresh fetch; an unknown filter code matches no case and
		// returns an empty list.
		if (packageInfos == null || packageInfos.isEmpty()) {
			packageInfos = getInstalledPackeges(context);
		}
		ApplicationInfo applicationInfo;
		AppInfo appInfo;
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		switch (filterCode) {
		case FILTER_ALL_APP:// 全部应用
			appInfos.clear();
			for (PackageInfo packageInfo : packageInfos) {
				appInfos.add(getAppInfo(packageInfo, 0));
			}
			break;
		case FILTER_SYSTEM_APP:// 系统应用
			appInfos.clear();
			for (PackageInfo packageInfo : packageInfos) {
				applicationInfo = packageInfo.applicationInfo;
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					appInfos.add(getAppInfo(packageInfo, 0));
				}
			}
			break;
		case FILTER_THIRD_APP:// 第三方应用
			appInfos.clear();
			for (PackageInfo packageInfo : packageInfos) {
				applicationInfo = packageInfo.applicationInfo;
				// Masking with FLAG_SYSTEM gives either 0 or the flag, so this keeps exactly the
				// packages the system case rejects.
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					appInfos.add(getAppInfo(packageInfo, 0));
				}
			}
			break;
		case FILTER_RUNNING_APP:
			appInfos.clear();
			List<ActivityManager.RunningAppProcessInfo> appProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo>();
			appProcesses.addAll(((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getRunningAppProcesses());
			PackageInfo packageInfo;
			for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcesses) {
				// Processes with no matching package are skipped; matched ones get isRunning 1,
				// while the other filters always set 0.
				packageInfo = getInfo(appProcessInfo.processName, packageInfos);
				if (packageInfo != null) {
					appInfo = getAppInfo(packageInfo, 1);
					appInfos.add(appInfo);
				}
			}
			break;
		}
		return appInfos;
	}

	/**
	 * 按进程名查找对应的包信息
	 */
	private static PackageInfo getInfo(String pName,
			List<PackageInfo> packageInfos) {
		// Returns the first package whose main process name equals pName, or null for a null name
		// or no match.
		if (pName == null)
			return null;
		for (PackageInfo packageInfo : packageInfos) {
			if (pName.equals(packageInfo.applicationInfo.processName))
				return packageInfo;
		}
		return null;
	}

	private static AppInfo getAppInfo(PackageInfo packageInfo, int isRunning) {
		ApplicationInfo applicationInfo = packageInfo.applicationInfo;
		AppInfo appInfo = new AppInfo();
		appInfo.setAppName(applicationInfo.loadLabel(pm).toString());
		appInfo.setPackegeName(applicationInfo.packageName);
		appInfo.setLastUpdateTime(packageInfo.lastUpdateTime);
		appInfo.setFirstInstallTime(packageInfo.firstInstallTime);
		appInfo.setVersionName(packageInfo.versionName);
		appInfo.setIsRunning(isRunning);
		return appInfo;
	}
}
