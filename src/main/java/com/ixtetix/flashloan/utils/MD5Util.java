package com.ixtetix.flashloan.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要, 返回 32 位小写十六进制(接口签名取其第 8~24 位)。
 */
public class MD5Util {

    public static String md5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }

    public static String getMD5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return md5(str);
    }

    public static String encode(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return md5(str);
    }

    public static String encrypt(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return md5(str);
    }

    public static String hash(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return md5(str);
    }
}
