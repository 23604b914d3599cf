package com.ixtetix.flashloan.net;

import android.content.Context;

import com.ixtetix.flashloan.utils.PhoneUtil;

/**
 * 各渠道包(包名)对应的配置: SharedPreferences 文件名、ref 渠道号、友盟渠道。
 */
public class RefConfig {

    /** SPUtil 的 store 所选的文件: 1 设备(did/key), 2 用户, 3 缓存, 4 首页tab */
    private static final String[] NAMES = {"ShanDai", "ShanDaiUser", "ShanDaiCache", "ShanDaiTab"};

    public static String getNameByPackage(Context context, int store) {
        String name = NAMES[Math.max(0, Math.min(store, NAMES.length) - 1)];
        switch (context.getPackageName()) {
            case "com.ixtetix.flashloanpre":
                return name + "Pre";
            case "com.ixtetix.flashloanhdk":
                return name + "HDK";
            case "com.ixtetix.flashloanljq":
                return name + "LJQ";
            default:
                return name;
        }
    }

    public static String getRefByPackage(String packageName) {
        switch (packageName) {
            case "com.ixtetix.flashloanpre":
                return "android_pro";
            case "com.ixtetix.flashloanhdk":
                return "android_hdk";
            case "com.ixtetix.flashloanljq":
                return "android_ljq";
            default:
                return "android";
        }
    }

    public static String getUmengChannel(Context context) {
        return PhoneUtil.getMetaData(context, "UMENG_CHANNEL");
    }
}
