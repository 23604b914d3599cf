package com.priderex.caesar.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.priderex.caesar.sdk.common.NativeStoreStrategy;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class WebSessionStore {
    public static String randomAlphanumeric(int len) {
        StringBuffer sb = new StringBuffer();
        String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random r = new Random();
        for (int i = 0; i < len; i++) {
            int n = r.nextInt(str.length());
            char c = str.charAt(n);
            sb.append(c);
        }
        return sb.toString();
    }

    public static String getSessionId(Context context) {
        return getPref(context, "sessionid");
    }

    public static void setSessionId(Context context, String sessionid) {
        putPref(context, "sessionid", sessionid);
    }

    private static String getPref(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("websession",
                Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    public static void setCdswer(Context context, String cdswer) {
        putPref(context, "cdswer", cdswer);
    }

    public static String decrypt(String cipherText) {
        String plainText;
        try {
            byte[] ciphertextBytes = Base64
                    .decode(cipherText.getBytes(), Base64.NO_WRAP);
            byte[] plainTextBytes = NativeStoreStrategy.dencrypted(ciphertextBytes,
                    ciphertextBytes.length);
            plainText = new String(plainTextBytes);
        } catch (Exception e) {
            e.printStackTrace();
            plainText = "";
        }
        return plainText;
    }

    public static String encrypt(String sourceText) {
        byte[] cipherText = NativeStoreStrategy.encrypted(sourceText.getBytes(),
                sourceText.getBytes().length);
        String encoded = "";
        try {
            encoded = new String(Base64.encode(cipherText, Base64.NO_WRAP),
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return encoded;
    }

    public static String getCdswer(Context context) {
        String cipherText = getPref(context, "cdswer");
        return TextUtils.isEmpty(cipherText) ? "" : decrypt(cipherText);
    }

    public static String getQijdue(Context context) {
        String cipherText = getPref(context, "qijdue");
        return TextUtils.isEmpty(cipherText) ? "" : decrypt(cipherText);
    }

    public static void setQijdue(Context context, String qijdue) {
        putPref(context, "qijdue", qijdue);
    }

    public static String getUrl(Context context) {
        return getPref(context, "url");
    }

    public static void setUrl(Context context, String url) {
        putPref(context, "url", url);
    }

    private static void putPref(Context context, String key, String val) {
        SharedPreferences pref = context.getSharedPreferences("websession",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static String getCdseq(Context context) {
        return getPref(context, "cdseq");
    }

    public static void setCdseq(Context context, String cdseq) {
        putPref(context, "cdseq", cdseq);
    }

    public static String getVrrr(Context context) {
        return getPref(context, "vrrr");
    }

    public static void setVrrr(Context context, String vrrr) {
        putPref(context, "vrrr", vrrr);
    }

    public static void setHardAddress(Context context, String macAddress) {
        if (!TextUtils.isEmpty(macAddress) && !"00:00:00:00:00:00".equals(macAddress)
                && !"02:00:00:00:00:00".equals(macAddress)) {
            putPref(context, "hardaddress", macAddress);
        }

    }

    public static String getHardAddress(Context context) {
        return getPref(context, "hardaddress");
    }

    public static void setAppId(Context context, String appId) {
        putPref(context, "appid", appId);
    }

    public static void setAppKey(Context context, String appKey) {
        putPref(context, "appkey", appKey);
    }

    public static void saveUuid(Context context, String uuid) {
        putPref(context, "uuid", uuid);
    }

    public static void saveDeviceId(Context context, String deviceId) {
        putPref(context, "deviceid", deviceId);
    }
}
