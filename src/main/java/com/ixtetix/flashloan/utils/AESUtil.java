package com.ixtetix.flashloan.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据的 AES 加解密: AES-128-CBC, PKCS5 填充, 密钥即向量(密钥字符串的前 16 字节), 密文 Base64。
 */
public class AESUtil {

    private static AESUtil instance;

    public static synchronized AESUtil getInstance() {
        if (instance == null) {
            instance = new AESUtil();
        }
        return instance;
    }

    private Cipher cipher(int mode, String key) throws Exception {
        byte[] k = new byte[16];
        byte[] src = key.getBytes("UTF-8");
        System.arraycopy(src, 0, k, 0, Math.min(src.length, 16));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return cipher;
    }

    public String encrypt(String key, String content) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String key, String content) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, Base64.DEFAULT)), "UTF-8");
    }
}
