package com.daldetec.maf.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 开放平台 RSA: 用平台公钥加密 (RSA/ECB/PKCS1Padding), 用应用私钥签名 (SHA1withRSA)。
 * 公钥为 Base64 的 X.509, 私钥为 Base64 的 PKCS#8。
 */
public class CryptoUtil {

    public static byte[] encrypt(byte[] data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(EncodeUtil.decode(publicKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /** 返回 Base64 签名 */
    public static String sign(byte[] data, String privateKey) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(EncodeUtil.decode(privateKey)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data);
        return EncodeUtil.encode(signature.sign());
    }
}
