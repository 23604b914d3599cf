package com.daldetec.maf.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地敏感信息 (手机号、卡号、证件信息) 的可逆加密, 以及 MD5 摘要。
 * 加密为 AES/ECB/PKCS5Padding + Base64, 同一明文得到同一密文 (可直接比较)。
 * encode/decode 与 encrypt/decrypt 相同。
 */
public class Md5Utils {

    private static final String SEED = "com.daldetec.maf";

    public static String md5(String text) {
        return HashUtil.md5(text);
    }

    public static String encrypt(String plain) throws Exception {
        return EncodeUtil.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String secret) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(EncodeUtil.decode(secret)), StandardCharsets.UTF_8);
    }

    public static String encode(String plain) throws Exception {
        return encrypt(plain);
    }

    public static String decode(String secret) throws Exception {
        return decrypt(secret);
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(SEED.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
