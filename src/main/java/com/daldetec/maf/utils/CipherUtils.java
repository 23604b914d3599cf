package com.daldetec.maf.utils;

import com.daldetec.maf.util.Md5Utils;

/**
 * 凭据 (AppId、公钥、私钥) 落盘前的加密, 与 {@link Md5Utils} 同一算法
 */
public class CipherUtils {

    public static String encrypt(String plain) throws Exception {
        return Md5Utils.encrypt(plain);
    }

    public static String decrypt(String secret) throws Exception {
        return Md5Utils.decrypt(secret);
    }
}
