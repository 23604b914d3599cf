package com.galsanex.treefinancetools.pojo;

/**
 * 一个已安装应用的信息
 */
public class AppInfo {

    private String appName;
    private String packegeName;
    private long lastUpdateTime;
    private long firstInstallTime;
    private String versionName;
    private int isRunning;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackegeName(String packegeName) {
        this.packegeName = packegeName;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setIsRunning(int isRunning) {
        this.isRunning = isRunning;
    }
}
