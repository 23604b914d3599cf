package com.priderex.caesar.sdk.common;

import com.priderex.caesar.sdk.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo2 {

    private static final String TAG = AppInfo2.class.getSimpleName();

    private String packageName;

    private String appName;

    private long installTime;

    private long updateTime;

    private long lastModifiedTime;

    private String versionName;
    
    private String signature;

    private boolean isSystemApp;

    private static String KEY_PACKAGE_NAME = "apn";

    private static String KEY_APP_NAME = "an";

    private static String KEY_INSTALL_TIME = "it";

    private static String KEY_LAST_UPDATE_TIME = "lut";

    private static String KEY_LAST_MODIFIED_TIME = "lmt";

    private static String KEY_VERSION_NAME  = "avn";
    
    private static String KEY_SIGNATURE = "acf";

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_PACKAGE_NAME, packageName);
            json.put(KEY_INSTALL_TIME, installTime);
            json.put(KEY_LAST_UPDATE_TIME, updateTime);
            json.put(KEY_VERSION_NAME, versionName);
            json.put(KEY_APP_NAME, appName);
            json.put(KEY_LAST_MODIFIED_TIME, lastModifiedTime);
            json.put(KEY_SIGNATURE, signature);
        } catch (JSONException e) {
            Logger.logError(TAG, TAG, e);
        }
        return json;
    }

    protected void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    protected void setAppName(String appName) {
        this.appName = appName;
    }

    protected void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    protected void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    protected void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    protected void setSystemApp(boolean isSystemApp) {
        this.isSystemApp = isSystemApp;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
