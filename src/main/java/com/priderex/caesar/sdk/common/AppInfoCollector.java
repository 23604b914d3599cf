package com.priderex.caesar.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priderex.caesar.sdk.util.SignatureUtil;
import com.priderex.caesar.sdk.util.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoCollector {

    private PackageManager packageManager;

    private Context context;

    private static final String TAG = AppInfo2.class.getSimpleName();

    public AppInfoCollector(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * 所有安装的非系统app
     */
    @SuppressLint("NewApi")
    public List<AppInfo2> getInstalledApps() {
        List<AppInfo2> appInfos = new ArrayList<AppInfo2>();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

        for (PackageInfo packageInfo : packageInfoList) {
            AppInfo2 appInfo = new AppInfo2();
            String packageName = packageInfo.packageName;
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            String versionName = packageInfo.versionName;

            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            String appName = applicationInfo.loadLabel(packageManager).toString();

            String srcDirPath = applicationInfo.sourceDir;
            File srcDirFile = new File(srcDirPath);
            long lastModifyTime = srcDirFile.lastModified();

            appInfo.setPackageName(packageName);
            appInfo.setAppName(appName);
            appInfo.setInstallTime(firstInstallTime);
            appInfo.setUpdateTime(lastUpdateTime);
            appInfo.setLastModifiedTime(lastModifyTime);
            appInfo.setVersionName(versionName);
            appInfo.setSignature(SignatureUtil.getFormattedSignature(context, packageName));
            if (isSystemApp(applicationInfo)) {
                appInfo.setSystemApp(true);
            } else {
                appInfo.setSystemApp(false);
                appInfos.add(appInfo);
            }
        }
        return appInfos;
    }

    public JSONArray toJsonArray(List<AppInfo2> appInfos) {
        JSONArray jsonArray = new JSONArray();
        int index = 0;
        for (AppInfo2 appInfo : appInfos) {
            JSONObject json = appInfo.toJson();
            try {
                jsonArray.put(index, json);
            } catch (JSONException e) {
                Logger.logError(TAG, TAG, e);
            }
            index++;
        }
        return jsonArray;
    }

    public boolean isSystemApp(ApplicationInfo appInfo) {
        return (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }
}
