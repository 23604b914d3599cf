package com.daldetec.maf.util;

import android.util.Base64;

/**
 * 二进制 ↔ Base64 文本 (无换行)
 */
public class EncodeUtil {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
