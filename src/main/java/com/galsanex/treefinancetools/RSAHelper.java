package com.galsanex.treefinancetools;

import android.util.Base64;

import com.galsanex.gfdagent.sdk.GFDAgent;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密 (RSA/ECB/PKCS1Padding), 超过一块的数据分段加密后拼接
 */
public class RSAHelper {

    /** 用移动端公钥加密 */
    public static byte[] encryptData(byte[] data) throws Exception {
        return encryptData(GFDAgent.MOBILE_KEY_STR, data);
    }

    /**
     * @param publicKeyStr Base64 的 X.509 公钥
     */
    public static byte[] encryptData(String publicKeyStr, byte[] data) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyStr, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
