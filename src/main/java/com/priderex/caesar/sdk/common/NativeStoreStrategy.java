package com.priderex.caesar.sdk.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.priderex.caesar.sdk.util.WebSessionStore;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * 基于so库文件的key存储策略
 *
 */
public class NativeStoreStrategy {

    public static final String SECURITY_SO_VERSION = "5.5.0";

    static {
        System.loadLibrary("egis_security");
        if (!SECURITY_SO_VERSION.equals(getSecuritySoVersion())) {
            throw new RuntimeException("please use version " + SECURITY_SO_VERSION + " libegis_security.so");
        }
    }

    //从security.so中获取DID所需要的动态数据
    public static native byte[] getParams(Context ctx, String key);

    public static native ArrayList<String> getFileListValues3_4(String TAG, String BaseDirPath, int allowExpireDays);

    public static native void saveFile3_4(String access, String fileName, int fileType, String content,
                                          int lastTryLoadCount);

    public static native void deleteFileList3_4(String TAG, String BaseDirPath, int allowExpireDays);

    public static native String decodeJSONVersion3_4(String content);

    public static native byte[] dencrypted(byte[] acc, int leng);

    public static native String splitArray(String[] strAcc, int len, String[] strMfac);

    public static native String encodeJSONVersion3_4(String content);

    public static native String[] splitString(String strAcc, int len);

    public static native byte[] encrypted(byte[] acc, int leng);

    public static native String getSecuritySoVersion();

    /**
     * MAC地址
     */
    public static String getMachineHardwareAddress(Context context) {
        String hardWareAddress = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (TextUtils.isEmpty(hardWareAddress)) {
                Enumeration<NetworkInterface> enumeration = null;
                try {
                    enumeration = NetworkInterface.getNetworkInterfaces();
                } catch (SocketException e) {
                }
                if (enumeration != null) {
                    hardWareAddress = null;
                    while (enumeration.hasMoreElements()) {
                        NetworkInterface nif = enumeration.nextElement();
                        try {
                            byte[] mac = nif.getHardwareAddress();
                            hardWareAddress = formatHardwareAddress(mac);
                        } catch (SocketException e) {
                        }
                    }
                }
                if (!TextUtils.isEmpty(hardWareAddress)) {
                    WebSessionStore.setHardAddress(context, hardWareAddress);
                }
            }
        }
        return hardWareAddress;
    }

    private static String formatHardwareAddress(byte[] mac) {
        if (mac == null || mac.length == 0) {
            return null;
        }
        StringBuilder macAddress = new StringBuilder();
        for (byte value : mac) {
            macAddress.append(String.format("%02X:", value));
        }
        if (macAddress.length() > 0) {
            macAddress.deleteCharAt(macAddress.length() - 1);
        }
        return macAddress.toString();
    }
}
