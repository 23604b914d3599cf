package com.ixtetix.flashloan.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 设备与应用信息、输入校验。
 */
public class PhoneUtil {

    /** 设备 IMEI, 无权限或取不到时为空串 */
    public static String getImei(Context context) {
        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm == null ? null : tm.getDeviceId();
                return imei == null ? "" : imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** AndroidManifest 中 application 的 meta-data (如 UMENG_CHANNEL) */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppMetaData(Context context, String key) {
        return getMetaData(context, key);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 含有数字、字母或标点等非姓名字符 */
    public static boolean containsIllegalChar(String str) {
        return str.matches(".*[0-9a-zA-Z`~!@#$%^&*()+=|{}':;,\\[\\]<>/?！￥…（）—【】‘；：”“’，、？\\s].*");
    }

    /** 中文姓名(可含少数民族姓名的间隔点) */
    public static boolean isValidName(String name) {
        return name.matches("[\\u4e00-\\u9fa5·•]{2,20}");
    }
}
